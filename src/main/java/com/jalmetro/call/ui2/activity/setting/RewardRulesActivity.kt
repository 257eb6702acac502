/*
 * Shows the reward rules page in a WebView. RewardRulesWebViewClient keeps link taps inside the
 * view, and the back button closes the screen. As on the other settings screens, check-in and
 * roulette events from the view model become local notifications with MainActivity as their tap
 * target, and each event is reset to false after use.
 */
package com.jalmetro.call.ui2.activity.setting

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.jalmetro.call.R
import com.jalmetro.call.base.BaseActivity
import com.jalmetro.call.ui2.activity.MainActivity
import unnamed.ActivityRewardRulesBinding
import unnamed.AnalyticsUtils
import unnamed.LogUtils
import unnamed.NotificationHelper
import unnamed.ViewModelFactory

class RewardRulesActivity : BaseActivity<ActivityRewardRulesBinding, RewardRulesViewModel>() {

    /**
     * Logs the "checkin" analytics event and builds a single-top MainActivity intent carrying the
     * check-in extra. Request code 0 keeps its PendingIntent apart from the roulette one.
     */
    private fun showCheckInNotification() {
        LogUtils.d("showCheckInNotification")
        AnalyticsUtils.sendPushSentEvent("checkin")
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra("notification_type", "notification_status_check_in")
        // The roulette path uses request code 1, so the two don't share one PendingIntent and its
        // extra.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        NotificationHelper.sendCheckInNotification(pendingIntent)
    }

    /**
     * Roulette counterpart using the "spin" event and request code 1.
     */
    private fun showRouletteNotification() {
        LogUtils.d("showRouletteNotification")
        AnalyticsUtils.sendPushSentEvent("spin")
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra("notification_type", "notification_status_roulette")
        val pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        NotificationHelper.sendRouletteNotification(pendingIntent)
    }

    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_reward_rules
    }

    override fun initVariableId(): Int {
        // Binding variable id
        return 3
    }

    /**
     * The factory is needed because the view model's constructor takes an Application and a
     * repository.
     */
    override fun initViewModel(): RewardRulesViewModel {        
        val factory = ViewModelFactory.getInstance(this.application)
        return ViewModelProviders.of(this, factory).get(RewardRulesViewModel::class.java)
    }

    override fun initViewObservable() {
        // The client must be set before `loadUrl` so that navigations from the loaded page go
        // through it.
        binding.webView.webViewClient = RewardRulesWebViewClient()
        binding.webView.loadUrl("https://static-pages.example/event_rule.html")
        binding.backButton.setOnClickListener {
            finish()
        }

        // The false posted after handling arrives as a later value and is skipped by the `if`.
        viewModel.uc.checkInNotificationEvent.observe(this, { isCheckIn ->
            if (isCheckIn) {
                showCheckInNotification()
                viewModel.uc.checkInNotificationEvent.postValue(false)
            }
        })

        viewModel.uc.rouletteNotificationEvent.observe(this, { isRoulette ->
            if (isRoulette) {
                showRouletteNotification()
                viewModel.uc.rouletteNotificationEvent.postValue(false)
            }
        })
    }
}
