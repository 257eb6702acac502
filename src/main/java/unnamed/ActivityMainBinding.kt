/*
 * Finds the main screen's title, settings button, page container and three tabs. bind ties only
 * two things to MainViewModel: the title's visibility, at index 0 (hence the count of 1), and the
 * settings click. The tabs and the container are left to the screen's code.
 */
package unnamed

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.jalmetro.call.R
import com.jalmetro.call.ui2.activity.MainViewModel

/** Binding of activity_main: title, settings button, the page container and the three tabs. */
class ActivityMainBinding(component: DataBindingComponent?, root: View) :
    SimpleBinding<MainViewModel>(component, root, 1) {
    @JvmField val centerTitle: TextView = find(R.id.center_title)
    @JvmField val settingButton: ImageView = find(R.id.setting_button)
    /**
     * The page container. bind puts nothing in it.
     */
    @JvmField val mainContainer: FrameLayout = find(R.id.main_container)
    @JvmField val tabDial: TextView = find(R.id.tab_dial)
    @JvmField val tabCall: TextView = find(R.id.tab_call)
    @JvmField val tabCredits: TextView = find(R.id.tab_credits)

    override fun bind(vm: MainViewModel) {
        visible(0, vm.centerTitleVisibility, centerTitle)
        click(settingButton, vm.settingOnClickCommand)
    }
}
