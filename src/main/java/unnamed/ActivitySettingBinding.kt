/*
 * Finds the settings screen's toolbar, two switches and three text rows, then binds only the
 * feedback and rate-us rows' clicks to SettingViewModel commands.
 */
package unnamed

import android.view.View
import android.widget.TextView
import android.widget.Switch
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingComponent
import com.jalmetro.call.R
import com.jalmetro.call.ui2.activity.setting.SettingViewModel

/** Binding of activity_setting: toolbar, the two notification switches and the three rows. */
class ActivitySettingBinding(component: DataBindingComponent?, root: View) :
    SimpleBinding<SettingViewModel>(component, root, 0) {
    @JvmField val toolbar: Toolbar = find(R.id.toolbar)
    @JvmField val spinWheelSwitch: Switch = find(R.id.spin_wheel_switch)
    @JvmField val checkInSwitch: Switch = find(R.id.check_in_switch)
    @JvmField val feedbackView: TextView = find(R.id.feedback_view)
    @JvmField val rateUsView: TextView = find(R.id.rate_us_view)
    @JvmField val aboutView: TextView = find(R.id.about_view)

    /**
     * The switches, the toolbar and the about row get no binding here. Since no indexed value is
     * used, the count given to the constructor is 0.
     */
    override fun bind(vm: SettingViewModel) {
        click(feedbackView, vm.feedbackOnClickCommand)
        click(rateUsView, vm.rateUsOnClickCommand)
    }
}
