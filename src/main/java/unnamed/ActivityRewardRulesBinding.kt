package unnamed

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.databinding.DataBindingComponent
import com.jalmetro.call.R

/** Binding of activity_reward_rules: the screen wires its views itself, nothing is bound. */
class ActivityRewardRulesBinding(component: DataBindingComponent?, root: View) : SimpleBinding<Any>(component, root, 0) {
    @JvmField val backButton: ImageView = find(R.id.back_button)
    @JvmField val webView: WebView = find(R.id.web_view)

    override fun bind(vm: Any) {}
}
