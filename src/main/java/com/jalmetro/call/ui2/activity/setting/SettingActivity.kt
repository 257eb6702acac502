/*
 * Shows the settings screen: two notification switches stored in the "user_info" preferences, a
 * rate-us dialog, and links to the feedback and about screens. Events flow from SettingViewModel's
 * uc live events into observers set up in initViewObservable. Each observer acts on true and then
 * resets its event to false. onResume runs initSetting, which seeds any missing switch key with
 * true and sets the switches to match storage. The switch listeners ignore any state equal to the
 * stored one, so only changes the user makes are saved and reported.
 */
package com.jalmetro.call.ui2.activity.setting

import android.app.PendingIntent
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.jalmetro.call.R
import com.jalmetro.call.base.BaseActivity
import com.jalmetro.call.ui2.activity.MainActivity
import com.jalmetro.call.ui2.widget.RatingBar
import unnamed.ActivitySettingBinding
import unnamed.AnalyticsUtils
import unnamed.CustomDialog
import unnamed.GooglePlayUtils
import unnamed.LogUtils
import unnamed.NotificationUtils
import unnamed.PreferenceUtils
import unnamed.ViewModelFactory

class SettingActivity : BaseActivity<ActivitySettingBinding, SettingViewModel>() {

    /**
     * Last star score from the rating bar. It is reset to 0 each time the dialog is shown, so
     * submitting without touching the stars counts as 0.
     */
    private var rateCounts: Float = 0F
    /**
     * Assigned in initViewObservable; dealCounts and the rate-us observer need it assigned before
     * they use it.
     */
    private lateinit var rateUsDialog: CustomDialog

    /**
     * The ids match the clickable views passed to the dialog in initViewObservable: custom_one
     * only closes the dialog, custom_two submits the rating.
     */
    private val rateUsDialogClickListener = object : CustomDialog.OnDialogItemClickListener {
        override fun onCustomDialogItemClick(dialog: CustomDialog?, view: View?) {
            when (view?.id) {
                R.id.custom_one -> {
                    dialog?.dismiss()
                }

                R.id.custom_two -> {
                    dealCounts()
                }
            }
        }
    }

    /**
     * Closes the dialog and reports the score as text, then routes by score: anything under 5
     * (e.g. 4.5, or an untouched 0.0) opens feedback, and exactly 5 opens Google Play.
     */
    private fun dealCounts() {
        rateUsDialog.dismiss()
        AnalyticsUtils.sendRatePopupSubmitEvent(rateCounts.toString())
        if (rateCounts < 5) {
            // 跳转至反馈
            startActivity(FeedbackActivity::class.java)
        } else {
            // 跳转至google play
            GooglePlayUtils.jumpToGooglePlay(this)
        }
    }

    /**
     * Writes true for any switch key not yet stored, so later reads and the listeners' comparisons
     * find a value. Setting isChecked below fires the change listeners, which return early because
     * the new state equals the stored one.
     */
    private fun initSetting() {
        if (!PreferenceUtils.getInstance("user_info").contains("spin_wheel_notification_switch")) {
            PreferenceUtils.getInstance("user_info").put("spin_wheel_notification_switch", true)
        }

        if (!PreferenceUtils.getInstance("user_info").contains("daily_check_in_notification_switch")) {
            PreferenceUtils.getInstance("user_info").put("daily_check_in_notification_switch", true)
        }

        val rouletteSwitch = PreferenceUtils.getInstance("user_info").getBoolean("spin_wheel_notification_switch", true)
        val checkInSwitch = PreferenceUtils.getInstance("user_info").getBoolean("daily_check_in_notification_switch", true)

        binding.spinWheelSwitch.isChecked = rouletteSwitch
        binding.checkInSwitch.isChecked = checkInSwitch
    }

    /**
     * Request code 0 here and 1 in showRouletteNotification keep two separate PendingIntents. With
     * the same code the two intents would compare equal, since extras are ignored, and
     * FLAG_UPDATE_CURRENT would overwrite one's notification_type with the other's.
     */
    private fun showCheckInNotification() {
        LogUtils.d("showCheckInNotification")
        AnalyticsUtils.sendPushSentEvent("checkin")
        val intent = Intent(this, MainActivity::class.java)
        // SINGLE_TOP lets a MainActivity already on top receive the intent instead of starting a
        // new instance.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra("notification_type", "notification_status_check_in")
        val pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        NotificationUtils.sendCheckInNotification(pending)
    }

    private fun showRouletteNotification() {
        LogUtils.d("showRouletteNotification")
        AnalyticsUtils.sendPushSentEvent("spin")
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra("notification_type", "notification_status_roulette")
        val pending = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        NotificationUtils.sendRouletteNotification(pending)
    }

    override fun initVariableId(): Int {
        // data binding variable id of the view model
        return 3
    }

    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_setting
    }

    override fun initViewModel(): SettingViewModel {
        val factory = ViewModelFactory.getInstance(application)
        return ViewModelProviders.of(this, factory).get(SettingViewModel::class.java)
    }

    override fun initViewObservable() {    // custom dialog
        rateUsDialog = CustomDialog(
            this, R.layout.custom_rate_us, intArrayOf(R.id.custom_one, R.id.custom_two), false,
            Gravity.CENTER
        )
        rateUsDialog.setOnDialogItemClickListener(rateUsDialogClickListener)
        // Three quarters of the physical screen width: a 1080 px wide screen gives 810 px, and
        // integer division drops any remainder.
        rateUsDialog.setDialogWidth(Resources.getSystem().displayMetrics.widthPixels * 3 / 4)
        rateUsDialog.setIsDismissTouchOut(true)
        rateUsDialog.setKeyDownForbid(false)

        // 反馈
        viewModel.uc.feedBackEvent.observe(this) {
            if (it) {
                startActivity(FeedbackActivity::class.java)
                // The observer ignores false, so the reset stops the same true from opening the
                // screen twice.
                viewModel.uc.feedBackEvent.value = false
            }
        }

        // evaluate
        viewModel.uc.rateUsEvent.observe(this) {
            if (it) {
                rateUsDialog.show()
                AnalyticsUtils.sendRatePopupExposeEvent()
                // Resetting per showing keeps an earlier rating from being submitted again.
                rateCounts = 0F
                val lottieView = rateUsDialog.findViewById<LottieAnimationView>(R.id.rate_header_icon)
                lottieView.setImageAssetsFolder("lottie_rate_us/images")
                lottieView.setAnimation("lottie_rate_us/data.json")
                lottieView.repeatCount = LottieDrawable.INFINITE
                lottieView.playAnimation()
                val ratingBar = rateUsDialog.findViewById<RatingBar>(R.id.rate_bar)
                // Clears any stars left from a previous showing, to match rateCounts being 0.
                ratingBar.setStar(0.0f)

                // This listener replaces the one set at the previous showing. It only records the
                // score, which dealCounts reads on submit.
                ratingBar.setOnRatingChangeListener(RatingBar.OnRatingChangeListener { currentScore ->
                    LogUtils.d("current select counts = $currentScore")
                    rateCounts = currentScore
                })
                viewModel.uc.rateUsEvent.value = false
            }
        }

        // toolbar close button listener
        binding.toolbar.setNavigationOnClickListener { finish() }

        // spin wheel switch
        binding.spinWheelSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            LogUtils.d("spinWheelSwitch isChecked = $isChecked")
            // initSetting's check to the stored value calls this too; only a change is reported.
            if (isChecked == PreferenceUtils.getInstance("user_info").getBoolean("spin_wheel_notification_switch", true)) return@setOnCheckedChangeListener
            // Reached only when the new state differs from storage, so each event reports a real
            // toggle.
            if (isChecked) {
                AnalyticsUtils.sendSpinPushSettingEvent("on")
            } else {
                AnalyticsUtils.sendSpinPushSettingEvent("off")
            }
            // Saving after the comparison makes storage match the switch, so the next initSetting
            // sets the same state and the listener returns early.
            PreferenceUtils.getInstance("user_info").put("spin_wheel_notification_switch", isChecked)
        }

        // checkInSwitch
        binding.checkInSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            LogUtils.d("checkInSwitch isChecked = $isChecked")
            if (isChecked == PreferenceUtils.getInstance("user_info").getBoolean("daily_check_in_notification_switch", true)) return@setOnCheckedChangeListener
            if (isChecked) {
                AnalyticsUtils.sendCheckInPushSettingEvent("on")
            } else {
                AnalyticsUtils.sendCheckInPushSettingEvent("off")
            }
            PreferenceUtils.getInstance("user_info").put("daily_check_in_notification_switch", isChecked)
        }

        // about
        binding.aboutView.setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
        }

        // check in notification
        viewModel.uc.checkInNotificationEvent.observe(this) {
            if (it) {
                showCheckInNotification()
                // postValue queues the reset instead of setting it at once, the same way the view
                // model posts these events.
                viewModel.uc.checkInNotificationEvent.postValue(false)
            }
        }

        // spin notification
        viewModel.uc.rouletteNotificationEvent.observe(this) {
            if (it) {
                showRouletteNotification()
                viewModel.uc.rouletteNotificationEvent.postValue(false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsUtils.sendPageExposeEvent("settings")
        // Runs on every resume, so the switches always show the stored values when the screen
        // returns.
        initSetting()
    }
}
