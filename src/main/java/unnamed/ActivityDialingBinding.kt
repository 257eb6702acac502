/*
 * Holds the dialing screen's views, each found by id while the binding is built, and in bind
 * pushes DialingViewModel's values into them. These values are the number and status texts, the
 * visibility of the status, timer, credit area and keypad, three formatted credit lines, the
 * keypad's items and three click commands. The keypad RecyclerView gets its grid layout in init,
 * before any bind, so bind only supplies the items.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.Chronometer
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalmetro.call.R
import com.jalmetro.call.ui2.activity.dialing.DialingViewModel

/** Binding of activity_dialing: call number and state, timer, credits, keypad and call buttons. */
class ActivityDialingBinding(component: DataBindingComponent?, root: View) :
    SimpleBinding<DialingViewModel>(component, root, 9) {
    /** The call timer. */
    @JvmField val callTimeChronometer: Chronometer = find(R.id.call_time_chronometer)
    /** The mute toggle (selected = muted). */
    @JvmField val muteButton: TextView = find(R.id.mute_button)
    /** The speaker toggle (selected = speaker on). */
    @JvmField val speakerButton: TextView = find(R.id.speaker_button)
    @JvmField val callNumberText: TextView = find(R.id.call_number_text)
    @JvmField val callStatusText: TextView = find(R.id.call_status_text)
    @JvmField val creditContainer: View = find(R.id.credit_container)
    @JvmField val remainCreditsText: TextView = find(R.id.remain_credits_text)
    @JvmField val ratesText: TextView = find(R.id.rates_text)
    @JvmField val remainTimeText: TextView = find(R.id.remain_time_text)
    @JvmField val keyboardContainer: View = find(R.id.keyboard_container)
    @JvmField val keyboardList: RecyclerView = find(R.id.keyboard_list)
    @JvmField val hideKeyboardButton: TextView = find(R.id.hide_keyboard_button)
    @JvmField val showKeyboardButton: TextView = find(R.id.show_keyboard_button)
    @JvmField val hangUpButton: Button = find(R.id.hang_up_button)

    /**
     * Kotlin runs property initializers and init blocks in textual order, so keyboardList is
     * already found here. Three columns lay the keypad items out in rows of three.
     */
    init {
        keyboardList.layoutManager = GridLayoutManager(root.context, 3)
    }

    /**
     * The numbers 0 to 8 passed to text, visible and value are each used once, and the 9 given to
     * the constructor equals their count. list and click take no such number.
     */
    override fun bind(vm: DialingViewModel) {
        text(0, vm.callNumberText, callNumberText)
        text(1, vm.callStatusText, callStatusText)
        // callStatusText takes its text from callStatusText (index 1) and its visibility from a
        // separate field, callStatus (index 2).
        visible(2, vm.callStatus, callStatusText)
        visible(3, vm.callTimeStatus, callTimeChronometer)
        visible(4, vm.creditContainerStatus, creditContainer)
        visible(5, vm.keyBoardStatus, keyboardContainer)
        // Each credit line sets one view-model value into a string resource, so the wording and
        // unit come from the resources rather than from this code.
        remainCreditsText.text = format(R.string.layout_credits, value(6, vm.remainCredits))
        ratesText.text = format(R.string.layout_call_rate, value(7, vm.rates))
        remainTimeText.text = format(R.string.layout_remain_time, value(8, vm.remainTime))
        list(keyboardList, vm.itemBinding, vm.items)
        click(showKeyboardButton, vm.showKeyboardClick)
        click(hideKeyboardButton, vm.hideKeyboardClick)
        click(hangUpButton, vm.hangUpClick)
    }
}
