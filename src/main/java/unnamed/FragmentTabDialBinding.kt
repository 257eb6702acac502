/*
 * Binds the dial tab's views to a DialViewModel. The constructor looks up each view once and gives
 * the keypad list a three-column grid. Each bind() pass, run by SimpleBinding while the binding is
 * dirty, copies the observable country, number, clear-button visibility, rate and credits values
 * into the views under observable ids 0 to 5, then attaches the keypad items and the click
 * commands. The 6 passed to SimpleBinding is the number of those ids, so a new observable needs
 * the next id and a larger count.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalmetro.call.R
import com.jalmetro.call.ui2.fragment.dial.DialViewModel

/** Binding of fragment_tab_dial: country, typed number, rate, credits, keypad and buttons. */
class FragmentTabDialBinding(component: DataBindingComponent?, root: View) :
    SimpleBinding<DialViewModel>(component, root, 6) {
    @JvmField val countryAreaView: View = find(R.id.country_area_view)
    @JvmField val countryNameText: TextView = find(R.id.country_name_text)
    @JvmField val areaCodeText: TextView = find(R.id.area_code_text)
    @JvmField val phoneNumText: TextView = find(R.id.phone_num_text)
    @JvmField val clearButton: ImageView = find(R.id.clear_button)
    @JvmField val rateText: TextView = find(R.id.rate_text)
    @JvmField val creditsText: TextView = find(R.id.credits_text)
    @JvmField val getButton: Button = find(R.id.get_button)
    @JvmField val keyboardList: RecyclerView = find(R.id.keyboard_list)
    @JvmField val dialButton: Button = find(R.id.dial_button)

    init {
        // Three columns lay out twelve keys as four rows.
        keyboardList.layoutManager = GridLayoutManager(root.context, 3)
    }

    override fun bind(vm: DialViewModel) {
        text(0, vm.mCurrentCountryAreaName, countryNameText)
        text(1, vm.mCurrentCountryAreaCode, areaCodeText)
        text(2, vm.mCurrentPhoneNum, phoneNumText)
        visible(3, vm.clearBtnVisibility, clearButton)
        // Reading the rate through value() registers observable 4, so a rate change marks the
        // binding dirty and the formatted text is rebuilt.
        rateText.text = format(R.string.layout_call_rate, value(4, vm.mCurrentCallRateByCountryCode))
        creditsText.text = format(R.string.layout_credits, value(5, vm.currentCredits))
        list(keyboardList, vm.itemBinding, vm.itemList)
        click(countryAreaView, vm.selectCountryClickCommand)
        click(clearButton, vm.clearInputNumberOnClickCommand)
        // There is no click() helper for long presses. Returning true consumes the event, so the
        // ordinary click does not also fire after a long press.
        clearButton.setOnLongClickListener {
            vm.clearInputNumberOnLongClickCommand.execute()
            true
        }
        click(getButton, vm.getBtnOnClickCommand)
        click(dialButton, vm.dialBtnOnClickCommand)
    }
}
