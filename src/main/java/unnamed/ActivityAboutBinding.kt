/*
 * Holds the about layout's six views as fields, each found by id when the binding is constructed,
 * for the screen's code to use directly.
 */
package unnamed

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.jalmetro.call.R

/** Binding of activity_about: the screen wires its views itself, nothing is bound. */
class ActivityAboutBinding(component: DataBindingComponent?, root: View) : SimpleBinding<Any>(component, root, 0) {
    @JvmField val backButton: ImageView = find(R.id.back_button)
    @JvmField val privacyButton: TextView = find(R.id.privacy_button)
    @JvmField val serviceTermButton: TextView = find(R.id.service_term_button)
    @JvmField val webView: WebView = find(R.id.web_view)
    @JvmField val loadingView: ProgressBar = find(R.id.loading_view)
    @JvmField val versionText: TextView = find(R.id.version_text)

    override fun bind(vm: Any) {}
}
