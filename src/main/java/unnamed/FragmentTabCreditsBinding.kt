/*
 * Fills the credits tab from CreditsViewModel. It shows five roulette digits, the balance, today's
 * earnings, spins and videos left against their maxima, and the invite reward, each read through
 * an indexed value. It then wires five click commands to the roulette icon and the earning
 * buttons. rewardRules and avi are only found here, for the screen's own code to use.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.jalmetro.call.R
import com.jalmetro.call.ui2.fragment.credits.CreditsViewModel
import com.wang.avi.AVLoadingIndicatorView

/** Binding of fragment_tab_credits: balance, roulette digits and counts, and the earning buttons. */
class FragmentTabCreditsBinding(component: DataBindingComponent?, root: View) :
    SimpleBinding<CreditsViewModel>(component, root, 12) {
    @JvmField val rewardRules: TextView = find(R.id.reward_rules)
    @JvmField val avi: AVLoadingIndicatorView = find(R.id.avi)
    /** The roulette's start icon. */
    @JvmField val iconView: ImageView = find(R.id.icon_view)
    @JvmField val num1Text: TextView = find(R.id.num1_text)
    @JvmField val num2Text: TextView = find(R.id.num2_text)
    @JvmField val num3Text: TextView = find(R.id.num3_text)
    @JvmField val num4Text: TextView = find(R.id.num4_text)
    @JvmField val num5Text: TextView = find(R.id.num5_text)
    @JvmField val currentCreditsText: TextView = find(R.id.current_credits_text)
    @JvmField val todayEarnedText: TextView = find(R.id.today_earned_text)
    @JvmField val rouletteCountText: TextView = find(R.id.roulette_count_text)
    @JvmField val checkInButton: Button = find(R.id.check_in_button)
    @JvmField val watchVideoButton: Button = find(R.id.watch_video_button)
    @JvmField val rewardAdsCountText: TextView = find(R.id.reward_ads_count_text)
    @JvmField val inviteButton: Button = find(R.id.invite_button)
    @JvmField val buyCreditButton: Button = find(R.id.buy_credit_button)

    /**
     * Indices 0 to 11 are each used once, and the constructor's 12 equals their count. The spins
     * and videos lines each take two indices.
     */
    override fun bind(vm: CreditsViewModel) {
        // The digits use no string resource; each value is shown through its plain toString.
        num1Text.text = value(0, vm.num1).toString()
        num2Text.text = value(1, vm.num2).toString()
        num3Text.text = value(2, vm.num3).toString()
        num4Text.text = value(3, vm.num4).toString()
        num5Text.text = value(4, vm.num5).toString()
        currentCreditsText.text = format(R.string.layout_current_credits, value(5, vm.currentCredits))
        todayEarnedText.text = format(R.string.layout_today_earned, value(6, vm.todayEarnedCredits))
        // Two values fill one string. For example, a count of 2 and a maximum of 5 fill the
        // resource's two placeholders with 2 and 5.
        rouletteCountText.text = format(R.string.layout_spins_left, value(7, vm.rouletteCount), value(8, vm.maxRouletteCount))
        rewardAdsCountText.text = format(R.string.layout_videos_left, value(9, vm.rewardAdsCounts), value(10, vm.maxRewardsCount))
        inviteButton.text = format(R.string.layout_invite, value(11, vm.invitedOneCredits))
        // The roulette starts from a click on its icon, not on a button.
        click(iconView, vm.startRouletteClickCommand)
        click(checkInButton, vm.checkInOnClickCommand)
        click(watchVideoButton, vm.watchVideoOnClickCommand)
        click(inviteButton, vm.inviteOnClickCommand)
        click(buyCreditButton, vm.goToBuyCreditOnClickCommand)
    }
}
