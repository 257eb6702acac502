/*
 * Collects user feedback. A counter tracks the typed length, and submit checks both fields and the
 * email format. The combined text is then sent as an analytics event, followed by a success toast
 * and a delayed close. Like the other settings screens, it turns check-in and roulette events from
 * its view model into local notifications and resets each event to false afterwards.
 */
package com.jalmetro.call.ui2.activity.setting

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.ViewModelProviders
import com.jalmetro.call.R
import com.jalmetro.call.base.BaseActivity
import com.jalmetro.call.ui2.activity.MainActivity
import unnamed.ActivityFeedbackBinding
import unnamed.AnalyticsUtils
import unnamed.LogUtils
import unnamed.NotificationHelper
import unnamed.ToastUtils
import unnamed.ViewModelFactory
import java.util.regex.Pattern

class FeedbackActivity : BaseActivity<ActivityFeedbackBinding, FeedBackViewModel>() {

    private fun showCheckInNotification() {
        LogUtils.d("showCheckInNotification")
        AnalyticsUtils.sendPushSentEvent("checkin")
        val intent = Intent(this, MainActivity::class.java)
        // SINGLE_TOP lets an existing top MainActivity receive the extra rather than a second copy
        // being created.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra("notification_type", "notification_status_check_in")
        // The roulette path uses request code 1, so the two don't share one PendingIntent and its
        // extra.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        NotificationHelper.sendCheckInNotification(pendingIntent)
    }

    /**
     * Mirrors the check-in path with the "spin" event, the roulette extra and request code 1.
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
        return R.layout.activity_feedback
    }
    override fun initVariableId(): Int {
        // Binding variable id
        return 3
    }

    /**
     * The custom factory supplies the Application and repository that FeedBackViewModel's
     * constructor requires.
     */
    override fun initViewModel(): FeedBackViewModel {        
        val factory = ViewModelFactory.getInstance(this.application)
        return ViewModelProviders.of(this, factory).get(FeedBackViewModel::class.java)
    }

    override fun initViewObservable() {
        binding.backButton.setOnClickListener {
            finish()
        }

        binding.contentEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // For example, 37 typed characters show "37/500". The watcher only displays the count.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    binding.wordCountText.text = StringBuilder(it.length.toString() + "/500")
                }
            }

        })

        binding.submitButton.setOnClickListener {
            val content = binding.contentEdit.text.toString()
            val email = binding.emailEdit.text.toString()
            // Both fields must be non-empty. Whitespace-only text still passes this check.
            if (content.length > 0 && email.length > 0) {
                val emailRegexStr =
                    "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"
                if (Pattern.matches(emailRegexStr, email)) {
                    val feedbackInfo = "版本:1.12 Description：$content \n Email：$email"
                    AnalyticsUtils.sendFeedbackInfoEvent(feedbackInfo)
                    ToastUtils.showLong(R.string.submit_feedback_success)
                    // The no-argument Handler binds to the current thread's Looper, here the main
                    // thread of the click listener. The screen closes 2000 ms after the success
                    // toast appears.
                    Handler().postDelayed({
                        finish()
                    }, 2000)
                } else {
                    ToastUtils.showLong("Mailbox format error")
                }
            } else {
                ToastUtils.showShort(R.string.fill_in_your_feedback)
            }
        }

        // Posting false afterwards re-emits a value the `if` skips, so each true yields a single
        // notification.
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
