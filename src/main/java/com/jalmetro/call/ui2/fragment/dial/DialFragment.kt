/*
 * The dial pad tab. It reacts to its view model's events by asking for the microphone, confirming
 * a call, offering a country list and showing reward dialogs. One reward dialog is built once and
 * reused for both the first-run and the invite rewards. firstRewardCredits carries the first-run
 * amount from the credits event to the dialog, and on close to the credits page guide. Choosing a
 * country writes its code and name back into the view model and asks for that country's rate.
 */
package com.jalmetro.call.ui2.fragment.dial

import android.Manifest
import android.content.res.Resources
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import com.jalmetro.call.BR
import com.jalmetro.call.R
import com.jalmetro.call.base.BaseApplication
import com.jalmetro.call.entity.CountryCode
import com.jalmetro.call.entity.DialInfo
import com.jalmetro.call.ui2.activity.dialing.DialingActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import unnamed.BaseFragment
import unnamed.CustomDialog
import unnamed.FragmentTabDialBinding
import unnamed.RxBus
import unnamed.ToastUtils
import unnamed.ViewModelFactory

/**
 * The dial pad page.
 */
class DialFragment : BaseFragment<FragmentTabDialBinding, DialViewModel>() {

    /**
     * Created in initViewObservable; every later use comes from events observed there.
     */
    private lateinit var rewardDialog: CustomDialog
    /**
     * Filled by countryCodeDataEvent; the country dialog reads whatever list arrived last and is
     * empty before the first one.
     */
    private val countryCodes = ArrayList<CountryCode>()

    /**
     * Credits of a first-run reward, shown once the reward dialog closes.
     */
    private var firstRewardCredits: Int? = null

    override fun initContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): Int {
        return R.layout.fragment_tab_dial
    }

    override fun initVariableId(): Int {
        return BR.viewModel
    }

    override fun initViewModel(): DialViewModel {
        val factory = ViewModelFactory.getInstance(BaseApplication.getInstance())
        return ViewModelProviders.of(this, factory).get(DialViewModel::class.java)
    }

    override fun initViewObservable() {
        rewardDialog = CustomDialog(requireContext(), R.layout.dialog_congratulations, intArrayOf(R.id.confirm_btn, R.id.close_btn), false, Gravity.CENTER)
        // Eight ninths of the device's screen width, taken from the system metrics rather than
        // from this window.
        rewardDialog.setDialogWidth(Resources.getSystem().displayMetrics.widthPixels * 8 / 9)
        // Touching outside does not close it, so the buttons are the only way out, and their
        // listener is what delivers the first-run reward.
        rewardDialog.setIsDismissTouchOut(false)
        rewardDialog.findViewById<View>(R.id.video_btn)?.visibility = View.GONE
        rewardDialog.setOnDialogItemClickListener { dialog, _ ->
            dialog.dismiss()
            // Closing the first-run reward shows its credits and leads the user to the credits page.
            firstRewardCredits?.let {
                // Cleared first, so closing the same dialog after an invite reward does not credit
                // or guide a second time.
                firstRewardCredits = null
                viewModel.refreshCredits(it)
                RxBus.getDefault().send(2, "start_guide_to_credits_fragment")
            }
        }

        viewModel.uc.obtainMicrophonePermissionEvent.observe(this) {
            if (it) {
                requestMicrophonePermission()
            }
        }
        viewModel.uc.dialConfirmDialogEvent.observe(this) { showDialConfirmDialog(it) }
        // This only stores the amount; the dialog shows it when showFirstInitRewardDialogEvent
        // arrives, and shows 0 if that event comes first.
        viewModel.uc.updateCreditsEvent.observe(this) { firstRewardCredits = it }
        viewModel.uc.showFirstInitRewardDialogEvent.observe(this) {
            if (it) {
                showRewardDialog(firstRewardCredits ?: 0)
            }
        }
        viewModel.uc.inviteRewardDialogEvent.observe(this) { showRewardDialog(it.invited_earn_credits) }
        viewModel.uc.countryCodeDataEvent.observe(this) {
            countryCodes.clear()
            countryCodes.addAll(it)
        }
        viewModel.uc.showSelectCountryDialogEvent.observe(this) {
            if (it) {
                showSelectCountryDialog()
            }
        }

        viewModel.init()
        viewModel.checkPermissionForMicrophone()
        viewModel.queryCountryCodeInfo()
        viewModel.getInviteInfo()
    }

    override fun onResume() {
        super.onResume()
        viewModel.obtainCurrentUserInfo()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Page switches hide this fragment rather than pause it, so the user info is refreshed on
        // each return from hidden as well as on resume.
        if (!hidden) {
            viewModel.obtainCurrentUserInfo()
        }
    }

    private fun requestMicrophonePermission() {
        viewModel.addDisposable(RxPermissions(this).request(Manifest.permission.RECORD_AUDIO).subscribe { granted ->
            if (!granted) {
                ToastUtils.showShort(R.string.label_permission_error)
            }
            // Checked again whether or not the permission was granted, so the view model sees the
            // current permission state.
            viewModel.checkPermissionForMicrophone()
        })
    }

    private fun showRewardDialog(credits: Int) {
        rewardDialog.findViewById<TextView>(R.id.reward_value_tv)?.text = credits.toString()
        rewardDialog.show()
    }

    /**
     * Confirming opens the calling screen and hands it the call's details on the bus; the bus keeps
     * them until the calling screen's view model registers.
     */
    private fun showDialConfirmDialog(dialInfo: DialInfo) {
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.dial_confirm_title, dialInfo.dialNumber))
            .setMessage(getString(R.string.dial_confirm_message, dialInfo.countryName, dialInfo.rates, dialInfo.scoreBalance))
            .setNegativeButton(R.string.dial_cancel, null)
            .setPositiveButton(R.string.dial_call) { _, _ ->
                startActivity(DialingActivity::class.java)
                RxBus.getDefault().send(dialInfo, "dialing_user_info")
            }
            .show()
    }

    private fun showSelectCountryDialog() {
        // Labels read "Name (+code)" in the same order as countryCodes, so the chosen index picks
        // from both.
        val names = countryCodes.map { "${it.countryName} (+${it.phoneCode})" }.toTypedArray()
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.select_country_title)
            .setItems(names) { _, which -> selectCountry(countryCodes[which]) }
            .show()
    }

    private fun selectCountry(countryCode: CountryCode) {
        // The builder is cleared and refilled, so the code field holds exactly one "+code"; phone
        // code 44 gives "+44".
        viewModel.mCurrentCountryAreaCodeBuilder.clear().append("+").append(countryCode.phoneCode)
        viewModel.mCurrentCountryAreaCode.set(viewModel.mCurrentCountryAreaCodeBuilder.toString())
        viewModel.mCurrentCountryAreaName.set(countryCode.countryName)
        // Without an iso code no rate is requested, but the code and name still change.
        countryCode.iso?.let { viewModel.obtainCallRateByCountryCode(it, countryCode.phoneCode.toString()) }
        viewModel.showOrHideDeleteBtn()
    }
}
