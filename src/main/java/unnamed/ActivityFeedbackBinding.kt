/*
 * Finds the feedback screen's two edit fields, word counter, back button and submit button by id,
 * for the screen's own code to wire. bind does nothing, and the count passed to SimpleBinding is 0
 * because no indexed value is bound.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.jalmetro.call.R

/** Binding of activity_feedback: the screen wires its views itself, nothing is bound. */
class ActivityFeedbackBinding(component: DataBindingComponent?, root: View) : SimpleBinding<Any>(component, root, 0) {
    @JvmField val backButton: ImageView = find(R.id.back_button)
    @JvmField val contentEdit: EditText = find(R.id.content_edit)
    @JvmField val emailEdit: EditText = find(R.id.email_edit)
    @JvmField val wordCountText: TextView = find(R.id.word_count_text)
    @JvmField val submitButton: Button = find(R.id.submit_button)

    override fun bind(vm: Any) {}
}
