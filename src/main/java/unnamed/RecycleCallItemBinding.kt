/*
 * Binds one call-history row from a CallItemViewModel. The four texts are copied as plain values,
 * so no observables are registered (count 0) and the row changes only when a new view model is
 * set. A tap anywhere on the row runs its itemClickCommand.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.jalmetro.call.R
import com.jalmetro.call.ui2.fragment.call.CallItemViewModel

/** Binding of recycle_call_item: one call record; a tap on the row calls it again. */
class RecycleCallItemBinding(component: DataBindingComponent?, root: View) :
    SimpleBinding<CallItemViewModel>(component, root, 0) {
    @JvmField val callNumberText: TextView = find(R.id.call_number_text)
    @JvmField val callCountsText: TextView = find(R.id.call_counts_text)
    @JvmField val callDurationText: TextView = find(R.id.call_duration_text)
    @JvmField val callTimeText: TextView = find(R.id.call_time_text)

    override fun bind(vm: CallItemViewModel) {
        callNumberText.text = vm.callNumber
        callCountsText.text = vm.callCounts
        callDurationText.text = vm.callDuration
        callTimeText.text = vm.callTime
        click(root, vm.itemClickCommand)
    }
}
