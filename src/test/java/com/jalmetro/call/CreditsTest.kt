/*
 * Exercises the credits page of MainActivity end to end under Robolectric. open() launches the
 * activity, switches to the credits tab and waits for the spins counter. post() sets up backend
 * state for this or another device by calling the API directly. Tests click the page's buttons,
 * wait for dialogs and toasts, and check both the shown balance and the credits the server stores.
 * Ad displays are checked through the Analytics log lines. The tests expect a new account to start
 * with 100 credits and five daily spins and videos.
 */
package com.jalmetro.call

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalmetro.call.TestSupport.server
import com.jalmetro.call.TestSupport.waitUntil
import com.jalmetro.call.ui2.activity.MainActivity
import com.jalmetro.call.ui2.fragment.credits.CreditsFragment
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import unnamed.HeaderManager
import unnamed.PreferenceUtils

/** The credits page of MainActivity, each way to earn against the backend and the ad stand-in. */
@RunWith(RobolectricTestRunner::class)
class CreditsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity
    private lateinit var page: CreditsFragment
    /**
     * A getter, because page is set only in open().
     */
    private val b get() = page.binding
    /**
     * Lazy, so the id is read, and created if absent, only when a test first needs it.
     */
    private val id by lazy { HeaderManager.getInstance().obtainHeader["Device-Id"]!! }
    /**
     * The seven check-in day buttons in order, day 1 first.
     */
    private val days = intArrayOf(R.id.day1_check_btn, R.id.day2_check_btn, R.id.day3_check_btn, R.id.day4_check_btn,
        R.id.day5_check_btn, R.id.day6_check_btn, R.id.day7_check_btn)

    /** Starts MainActivity and goes to the credits page, as a user does, until its user info is shown. */
    private fun open(intent: Intent? = null) {
        server
        main = TestSupport.open(Robolectric.buildActivity(MainActivity::class.java, intent))
        main.findViewById<View>(R.id.tab_credits).performClick()
        page = main.supportFragmentManager.findFragmentByTag("credits") as CreditsFragment
        waitUntil { b.rouletteCountText.text.endsWith("/5") }
        // Idling the main looper runs any bindings and posted work left over from the load.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() = TestSupport.tearDown()

    /** A request of this device (or another) straight to the backend, to set up its state. */
    private fun post(path: String, json: String, device: String = id) {
        server
        // A direct call with its own Device-Id lets a test use up this device's daily limits, or
        // register another device, before the app starts.
        val body = RequestBody.create(MediaType.get("application/json"), json)
        val request = Request.Builder().url(app.getString(R.string.server_base_url) + path).header("Device-Id", device).post(body)
        // execute() is synchronous, so the state is in place when post returns. The response is
        // closed unread.
        OkHttpClient().newCall(request.build()).execute().close()
    }

    private fun dialog(viewId: Int): Dialog {
        // Several dialogs can appear in turn, so this waits for the latest one to be showing and
        // to contain viewId.
        waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(viewId) != null } == true }
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.text(viewId: Int) = findViewById<TextView>(viewId).text.toString()

    private fun toast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    private fun adShown(placement: String) =
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "ad_display {placement=$placement}" })

    /**
     * The balance must match both on screen and on the server.
     */
    private fun balance(credits: Int) {
        waitUntil { b.currentCreditsText.text == "My credits: $credits" }
        assertEquals(credits, server.credits(id))
    }

    /**
     * The five roulette digit views read as one string. "00000" is their idle state.
     */
    private fun digits() = listOf(b.num1Text, b.num2Text, b.num3Text, b.num4Text, b.num5Text).joinToString("") { it.text }

    @Test
    fun rouletteSpinsDrawsAndConfirmAddsTheCreditsAfterItsAd() {
        open()
        b.iconView.performClick()
        waitUntil { digits() != "00000" }
        val congratulations = dialog(R.id.reward_value_tv)
        val won = congratulations.text(R.id.reward_value_tv).toInt()
        // The win is not credited when the dialog appears. Confirm plays an interstitial first and
        // only then adds it.
        assertEquals(100, server.credits(id))
        assertEquals("00000", digits())
        congratulations.findViewById<View>(R.id.confirm_btn).performClick()
        adShown("interstitial_spin")
        balance(100 + won)
        assertEquals("Spins left: 4/5", b.rouletteCountText.text)
    }

    @Test
    fun checkInShowsSevenDaysAndAddsTheFirstDaysCredits() {
        open()
        b.checkInButton.performClick()
        val checkIn = dialog(R.id.check_in_btn)
        val backgrounds = intArrayOf(R.drawable.check_in_bg_5, R.drawable.check_in_bg_10, R.drawable.check_in_bg_15,
            R.drawable.check_in_bg_20, R.drawable.check_in_bg_25, R.drawable.check_in_bg_30, R.drawable.check_in_bg_50)
        // Each day's background shows its reward, from 5 to 50 credits. No day is selected before
        // the first check-in.
        assertEquals(backgrounds.toList(), days.map { shadowOf(checkIn.findViewById<View>(it).background).createdFromResId })
        assertTrue(days.none { checkIn.findViewById<View>(it).isSelected })
        checkIn.findViewById<View>(R.id.check_in_btn).performClick()
        val congratulations = dialog(R.id.reward_value_tv)
        // Day one gives 5 credits, so the balance becomes 105.
        assertEquals("5", congratulations.text(R.id.reward_value_tv))
        congratulations.findViewById<View>(R.id.confirm_btn).performClick()
        adShown("interstitial_checkin")
        balance(105)
    }

    @Test
    fun rewardVideoGrantsTheServersCredits() {
        open()
        b.watchVideoButton.performClick()
        val congratulations = dialog(R.id.reward_value_tv)
        adShown("reward_task")
        // The video reward is the server's value, 10, so the balance becomes 110 and one of five
        // videos is spent.
        assertEquals("10", congratulations.text(R.id.reward_value_tv))
        congratulations.findViewById<View>(R.id.confirm_btn).performClick()
        balance(110)
        waitUntil { b.rewardAdsCountText.text == "Videos left: 4/5" }
    }

    @Test
    fun watchingAgainWhileTheNextVideoLoadsShowsIt() {
        open()
        b.watchVideoButton.performClick()
        // The next video's load is still posted, not done.
        b.watchVideoButton.performClick()
        // Both clicks must display an ad and grant 10 credits each: 100 + 2 × 10 = 120.
        waitUntil { ShadowLog.getLogsForTag("Analytics").count { it.msg == "ad_display {placement=reward_task}" } == 2 }
        waitUntil { server.credits(id) == 120 }
    }

    @Test
    fun inviteDialogShowsTheCountsAndCopiesTheLink() {
        // This device registers first. Another device then registers with this device's id as its
        // invite code, which gives this device the 50-credit invite bonus: 100 + 50 = 150.
        post("api/user/init", """{"advertising_id":"","invite_code":""}""")
        post("api/user/init", """{"advertising_id":"","invite_code":"$id"}""", device = "friend-$id")
        open()
        balance(150)
        b.inviteButton.performClick()
        val invite = dialog(R.id.copy_invite_link_instructions_container)
        assertTrue(invite.text(R.id.instructions).startsWith("You have invited 1 friends and earned 50 credits."))
        val url = app.getString(R.string.server_base_url) + "invite?code=$id"
        invite.findViewById<View>(R.id.share_invite_link_to_whats_app_container).performClick()
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val share = shadowOf(main).nextStartedActivity
        // The share intent targets the messaging app's package and carries the invite URL as its
        // text.
        assertEquals("com.whatsapp" to url, share.`package` to share.getStringExtra(Intent.EXTRA_TEXT))
        invite.findViewById<View>(R.id.copy_invite_link_instructions_container).performClick()
        toast("Invite link copied")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(url, clipboard.primaryClip!!.getItemAt(0).text)
        // Copying the link also closes the dialog.
        waitUntil { !invite.isShowing }
    }

    @Test
    fun noSpinsLeftGivesItsToast() {
        // Five roulette events on the server use up today's spins before the page loads.
        repeat(5) { post("api/event", """{"event_type":"roulette"}""") }
        open()
        assertEquals("Spins left: 0/5", b.rouletteCountText.text)
        b.iconView.performClick()
        toast("No spins left today")
    }

    @Test
    fun aSecondSpinWhileOneRunsGivesPleaseWaitAndDrawsOnce() {
        open()
        b.iconView.performClick()
        b.iconView.performClick()
        // The second tap during a spin only toasts. Closing the result dialog leaves exactly one
        // spin spent.
        toast("Please wait…")
        dialog(R.id.reward_value_tv).findViewById<View>(R.id.close_btn).performClick()
        waitUntil { b.rouletteCountText.text == "Spins left: 4/5" }
    }

    @Test
    fun aSecondCheckInTheSameDayIsRefusedAndTheButtonStaysDisabled() {
        // Checking in on the server first makes day 1 selected and disables the dialog's button.
        post("api/event", """{"event_type":"checkin"}""")
        open()
        b.checkInButton.performClick()
        val checkIn = dialog(R.id.check_in_btn)
        val button = checkIn.findViewById<TextView>(R.id.check_in_btn)
        assertEquals(listOf(true, false), listOf(days[0], days[1]).map { checkIn.findViewById<View>(it).isSelected })
        assertEquals(false to "Checked in today", button.isEnabled to button.text.toString())
        // Calling the view model directly gets past the disabled button and shows the server
        // itself refuses a second check-in. The credits stay at 105.
        page.viewModel.checkIn()
        toast("Check-in failed. Please try again.")
        assertEquals(105, server.credits(id))
        assertFalse(button.isEnabled)
    }

    @Test
    fun noVideosLeftGivesItsToast() {
        // Five reward-ad events on the server use up today's videos, so the balance stays at 150.
        repeat(5) { post("api/event", """{"event_type":"reward_ads"}""") }
        open()
        assertEquals("Videos left: 0/5", b.rewardAdsCountText.text)
        b.watchVideoButton.performClick()
        toast("You have watched all of today's reward videos")
        assertEquals(150, server.credits(id))
    }

    @Test
    fun aBannedAccountChangesNothing() {
        open()
        // The device is banned after the page loads. Spin and video requests then fail with a
        // generic toast, and no spin, video or credit is used.
        server.banDevice(id)
        b.iconView.performClick()
        toast("Request failed. Please try again.")
        b.watchVideoButton.performClick()
        adShown("reward_task")
        // The reset lets the next wait see the video's failure toast rather than the roulette's
        // earlier one.
        ShadowToast.reset()
        toast("Request failed. Please try again.")
        // Each page asks for the user info when it shows, so the dial page's toast is awaited before the credits page's.
        main.findViewById<View>(R.id.tab_dial).performClick()
        toast("The current user is not valid")
        main.findViewById<View>(R.id.tab_credits).performClick()
        toast("This account can no longer earn credits")
        assertEquals(listOf("My credits: 100", "Spins left: 5/5", "Videos left: 5/5"),
            listOf(b.currentCreditsText, b.rouletteCountText, b.rewardAdsCountText).map { it.text.toString() })
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
    }

    @Test
    fun firstRunGuideStartsTheRouletteAndStoresOne() {
        // Status 0 makes the page show the first-run guide, added as the last child of the content
        // view. Clicking the guide's last child starts the roulette.
        PreferenceUtils.getInstance("user_info").put("init_user_status", 0)
        open()
        val content = main.findViewById<ViewGroup>(android.R.id.content)
        val guide = content.getChildAt(content.childCount - 1) as ViewGroup
        guide.getChildAt(guide.childCount - 1).performClick()
        waitUntil { digits() != "00000" }
        // After the guide, status 1 is stored and the guide view is removed.
        assertEquals(1, PreferenceUtils.getInstance("user_info").getInt("init_user_status", -1))
        assertTrue(guide.parent == null)
    }

    @Test
    fun checkInNotificationOpensTheCheckInDialogAfterTheUserInfoLoads() {
        // The notification_type extra asks for the check-in dialog. It must open with its button
        // enabled, which happens only after the user info has loaded.
        open(Intent(app, MainActivity::class.java).putExtra("notification_type", "notification_status_check_in"))
        assertTrue(dialog(R.id.check_in_btn).findViewById<View>(R.id.check_in_btn).isEnabled)
    }
}
