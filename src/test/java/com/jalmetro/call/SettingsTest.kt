/*
 * Opens each settings-area activity on its own under Robolectric and checks what it does: switches
 * backed by the user_info preferences, the activities that its rows start, pages loaded into a
 * WebView, the feedback form's checks and delayed close, the rating dialog, and the notifications
 * sent over RxBus. Started activities are read with nextStartedActivity, which takes each intent
 * off the shadow's queue as it is read, so a check sees the launches made since the last read.
 * Timed steps advance the main looper's clock with idle instead of sleeping. TestSupport.tearDown
 * runs after every test.
 */
package com.jalmetro.call

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.jalmetro.call.ui2.activity.MainActivity
import com.jalmetro.call.ui2.activity.setting.AboutActivity
import com.jalmetro.call.ui2.activity.setting.FeedbackActivity
import com.jalmetro.call.ui2.activity.setting.RewardRulesActivity
import com.jalmetro.call.ui2.activity.setting.SettingActivity
import com.jalmetro.call.ui2.widget.RatingBar
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.PreferenceUtils
import unnamed.RxBus
import java.time.Duration

/** Settings, About, Feedback, Reward rules and the notifications. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read calls getInstance again and an assertion after a click reads the
     * preferences as they are then.
     */
    private val userInfo get() = PreferenceUtils.getInstance("user_info")

    @After
    fun tearDown() = TestSupport.tearDown()

    private fun <T : Activity> start(clz: Class<T>): T = TestSupport.open(Robolectric.buildActivity(clz))

    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity
    /**
     * component!! throws for an intent without a component, so the store launch in the rating test
     * is read through started instead.
     */
    private fun startedName(activity: Activity) = started(activity).component!!.className

    /**
     * Advances the main looper's virtual clock by ms, running whatever was posted up to then.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun settingsScreen() {
        val settings = start(SettingActivity::class.java)
        val b = settings.binding
        // On a fresh start both the spin-wheel and the check-in switches are on.
        assertTrue(b.spinWheelSwitch.isChecked && b.checkInSwitch.isChecked)
        b.checkInSwitch.performClick()
        // The default passed is true, so this assertion fails unless the click actually wrote
        // false under the key.
        assertFalse(userInfo.getBoolean("daily_check_in_notification_switch", true))
        b.feedbackView.performClick()
        assertEquals(FeedbackActivity::class.java.name, startedName(settings))
        b.rateUsView.performClick()
        assertTrue(ShadowDialog.getLatestDialog().run { isShowing && findViewById<View>(R.id.rate_bar) != null })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.custom_one).performClick()
        b.aboutView.performClick()
        assertEquals(AboutActivity::class.java.name, startedName(settings))
        val back = ArrayList<View>()
        // The toolbar's back button is found by its content description; single() fails if no
        // view, or more than one, matches it.
        b.toolbar.findViewsWithText(back, settings.getString(R.string.layout_back), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        back.single().performClick()
        assertTrue(settings.isFinishing)
    }

    @Test
    fun aboutScreen() {
        val about = start(AboutActivity::class.java)
        val web = shadowOf(about.binding.webView)
        assertEquals("1.12", about.binding.versionText.text.toString())
        about.binding.privacyButton.performClick()
        assertEquals("https://static-pages.example/privacy.html", web.lastLoadedUrl)
        assertEquals(View.VISIBLE, about.binding.webView.visibility)
        about.binding.serviceTermButton.performClick()
        // The second URL is compared after trim, so surrounding whitespace in the loaded string
        // does not fail the check.
        assertEquals("https://static-pages.example/service_term.html", web.lastLoadedUrl.trim())
    }

    @Test
    fun feedbackScreen() {
        val feedback = start(FeedbackActivity::class.java)
        feedback.binding.contentEdit.setText("Calls drop")
        // "Calls drop" is 10 characters, so the counter reads 10 against the 500 limit.
        assertEquals("10/500", feedback.binding.wordCountText.text.toString())
        feedback.binding.emailEdit.setText("user@mail.example.com")
        feedback.binding.submitButton.performClick()
        assertEquals(app.getString(R.string.submit_feedback_success), ShadowToast.getTextOfLatestToast())
        // The screen closes after a delay: still open at 1900 ms, finished by 2100 ms.
        idle(1900)
        assertFalse(feedback.isFinishing)
        idle(200)
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun rewardRulesScreen() {
        val rules = start(RewardRulesActivity::class.java)
        assertEquals("https://static-pages.example/event_rule.html", shadowOf(rules.binding.webView).lastLoadedUrl)
    }

    @Test
    fun eachNotificationOpensItsOwnTypeAndNoneWhileSwitchedOff() {
        val settings = start(SettingActivity::class.java)
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val manager = shadowOf(notifications)
        // Types 14 and 15 are sent together; the assertions below expect 14 to carry the check-in
        // type and 15 the roulette type.
        RxBus.getDefault().send(14, "notification_type")
        RxBus.getDefault().send(15, "notification_type")
        idle(100)
        // Reads the Intent wrapped in the PendingIntent that a tap on notification id would fire.
        fun tap(id: Int) = shadowOf(manager.getNotification(id).contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap(14).component!!.className)
        // Both shown at once: each keeps its own type.
        assertEquals("notification_status_check_in", tap(14).getStringExtra("notification_type"))
        assertEquals("notification_status_roulette", tap(15).getStringExtra("notification_type"))

        // All notifications are cleared first, so the list checked below holds only what is posted
        // after the switch is turned off.
        notifications.cancelAll()
        settings.binding.checkInSwitch.performClick()
        RxBus.getDefault().send(14, "notification_type")
        RxBus.getDefault().send(15, "notification_type")
        idle(100)
        // With the check-in switch off, only the roulette notification (15) is posted.
        assertEquals(listOf(15), manager.activeNotifications.map { it.id })
    }

    @Test
    fun feedbackEmailCheck() {
        val feedback = start(FeedbackActivity::class.java)
        // Fills both fields, submits, and returns the latest toast, so each call reads the answer
        // to its own submit.
        fun submit(email: String): CharSequence? {
            feedback.binding.contentEdit.setText("No sound")
            feedback.binding.emailEdit.setText(email)
            feedback.binding.submitButton.performClick()
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals(app.getString(R.string.fill_in_your_feedback), submit(""))
        assertEquals("Mailbox format error", submit("user@mail"))
        assertEquals(app.getString(R.string.submit_feedback_success), submit("first.last@mail.example.org"))
    }

    @Test
    fun ratingBelowFiveGoesToFeedbackAndFiveToStore() {
        val settings = start(SettingActivity::class.java)
        fun rate(score: Float) {
            settings.binding.rateUsView.performClick()
            idle(100)
            val dialog = ShadowDialog.getLatestDialog()
            val bar = dialog.findViewById<RatingBar>(R.id.rate_bar)
            // The inner width is split into five stars and the touch lands a quarter star below
            // the score: for 4.5 on a 500-px inner width that is 100 × 4.25 = 425 px past the left
            // padding, inside the fifth star.
            val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) / 5f * (score - 0.25f)
            // Only ACTION_DOWN is sent, at the bar's vertical middle, with metaState 0.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.height / 2f, 0))
            dialog.findViewById<View>(R.id.custom_two).performClick()
            // After custom_two is pressed the dialog must have closed, whatever the score.
            assertFalse(dialog.isShowing)
        }
        rate(4.5f)
        assertEquals(FeedbackActivity::class.java.name, startedName(settings))
        rate(5f)
        // A five-star rating starts a view of the app's store page, checked by its data string
        // with the package name.
        assertEquals("market://details?id=${app.packageName}", started(settings).dataString)
    }
}
