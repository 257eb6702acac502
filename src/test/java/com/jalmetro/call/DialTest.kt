/*
 * Drives MainActivity's dial pad and call-records tab under Robolectric, with the country table
 * and the balance coming from the test server that TestSupport provides. Each test calls start,
 * which copies the server's countries into the repository before the activity opens and then waits
 * until the pad shows the expected credits and has its country codes. Every later helper (text,
 * type, click, shows, toastAfterDial) looks views up through the dial field that start sets.
 * Typing goes key by key, flushing the pad's handler thread and then the main looper after each
 * press, so the country split is settled before the next digit. tearDown resets shared state after
 * every test.
 */
package com.jalmetro.call

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jalmetro.call.entity.CallRecord
import com.jalmetro.call.ui2.activity.MainActivity
import com.jalmetro.call.ui2.activity.dialing.DialingActivity
import com.jalmetro.call.ui2.fragment.dial.DialFragment
import io.reactivex.schedulers.Schedulers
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import unnamed.HeaderManager
import unnamed.PreferenceUtils
import unnamed.ViewModelFactory

/**
 * The dial pad and the call-records page in MainActivity, against the backend.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp") // a phone's screen: the whole keypad shows
class DialTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Repository handed out by the factory for this application; records inserted here before
     * start are what the activity reads when it opens.
     */
    private val repository = ViewModelFactory.getInstance(app).getmRepository()
    private lateinit var main: MainActivity
    /**
     * Root view of the DialFragment, set by start; helpers used before start throw
     * UninitializedPropertyAccessException because the field is lateinit.
     */
    private lateinit var dial: View

    /** Stores the server's country table as the splash does, grants the microphone, opens MainActivity. */
    private fun start(credits: String = "Credits: 100") {
        // Evaluated only for effect: the value is discarded, so whatever reading it sets up
        // happens before the country request below.
        TestSupport.server
        val countries = repository.getPhoneAreaCodeInfo(HeaderManager.getInstance().obtainHeader).blockingFirst().countries
        // Each country's id is reset to 0 before the insert, so the server's own ids are not the
        // ones stored.
        countries.forEach { it.id = 0 }
        // blockingAwait holds the test until the insert has finished on the io scheduler, so the
        // activity opened next can already read the countries.
        repository.insertCountryRecord(*countries.toTypedArray()).subscribeOn(Schedulers.io()).blockingAwait()
        // The microphone permission is granted before the activity is built, not after.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        main = TestSupport.open(Robolectric.buildActivity(MainActivity::class.java))
        val pad = main.supportFragmentManager.findFragmentByTag("dial") as DialFragment
        dial = pad.requireView()
        // Waiting on both the credits text and a non-empty code list means the tests that follow
        // type against a loaded country table.
        TestSupport.waitUntil { text(R.id.credits_text) == credits && pad.viewModel.mCountryCodes.isNotEmpty() }
    }

    @After
    fun tearDown() = TestSupport.tearDown()

    private fun text(id: Int) = dial.findViewById<TextView>(id).text.toString()

    /** Taps the keys as a user does: each one after the pad has settled the country search of the one before. */
    private fun type(digits: String) {
        val pad = dial.findViewById<ViewGroup>(R.id.keyboard_list)
        val keys = (0 until pad.childCount).map { pad.getChildAt(it) }
        // Keys are matched by their number_text label, not by position, so the keypad's order does
        // not matter; first throws NoSuchElementException if a digit has no key.
        digits.forEach { d ->
            keys.first { it.findViewById<TextView>(R.id.number_text).text == d.toString() }.performClick()
            // The search runs on the pad's handler thread and posts its split to the main looper.
            ShadowLooper.getAllLoopers().filter { it.thread.name == "handlerThread" && it.thread.isAlive }.forEach { shadowOf(it).idle() }
            // The main looper is idled after the handler thread, so the split that thread posted
            // is applied before the next key is pressed.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun click(id: Int) = dial.findViewById<View>(id).performClick()

    /** Waits for the country code, name and number that the pad shows. */
    private fun shows(code: String, name: String, number: String) = TestSupport.waitUntil {
        text(R.id.area_code_text) == code && text(R.id.country_name_text) == name && text(R.id.phone_num_text) == number
    }

    private fun confirmDialog(): AlertDialog {
        // The as? cast yields null for any other kind of dialog, so the wait goes on until an
        // AlertDialog is actually showing.
        TestSupport.waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * The list holds the dialog's texts in view order; the tests read the title first and the
     * message second.
     */
    private fun dialogTexts(dialog: Dialog) = TestSupport.texts(dialog.window!!.decorView)

    private fun toastAfterDial(): String {
        // The toast count is taken before the tap, so a toast shown earlier in the test is not
        // mistaken for the dial button's answer.
        val shown = ShadowToast.shownToastCount()
        click(R.id.dial_button)
        TestSupport.waitUntil { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    @Test
    fun typedNumberIsSplitRatedAndDialed() {
        start()
        click(R.id.clear_button) // the empty number's clear takes the default "+1" off the code
        // With the code field emptied, all twelve digits are typed: the pad splits off 44 as the
        // code and keeps 7911123456 as the number.
        type("447911123456")
        shows("+44", "United Kingdom", "7911123456")
        TestSupport.waitUntil { text(R.id.rate_text) == "10 credits/min" }

        click(R.id.dial_button)
        val dialog = confirmDialog()
        // The message combines the country name, the rate of 10 from the server and the balance of
        // 100 that start waited for.
        assertEquals(listOf("Call +447911123456", "United Kingdom\nRate: 10 credits per minute\nYour balance: 100 credits"),
            dialogTexts(dialog).take(2))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val next = shadowOf(main).nextStartedActivity
        assertEquals(DialingActivity::class.java.name, next.component!!.className)
        // The intent that MainActivity started is replayed into a new DialingActivity, so its
        // number is the one checked on the dialing screen.
        val dialing = TestSupport.open(Robolectric.buildActivity(DialingActivity::class.java, next))
        TestSupport.waitUntil { dialing.findViewById<TextView>(R.id.call_number_text).text == "+447911123456" }
    }

    @Test
    fun callRecordIsListedAndTapGivesItsConfirmDialog() {
        // The record is stored before start, so the call tab lists it when it first loads.
        val record = CallRecord()
        record.callNumber = "+447911123456"
        record.callCounts = 2
        record.callDurationTime = 65
        record.callTime = System.currentTimeMillis()
        repository.insertCallRecord(record).subscribeOn(Schedulers.io()).blockingAwait()
        start()
        main.findViewById<View>(R.id.tab_call).performClick()
        val calls = main.supportFragmentManager.findFragmentByTag("call")!!.requireView()
        // A duration of 65 seconds is expected as 01:05 and a callCounts of 2 as (2).
        TestSupport.waitUntil { TestSupport.texts(calls).containsAll(listOf("+447911123456", "(2)", "01:05")) }

        (calls.findViewById<TextView>(R.id.call_number_text).parent.parent as View).performClick()
        val dialog = confirmDialog()
        assertEquals("Call +447911123456", dialogTexts(dialog)[0])
        assertTrue(dialogTexts(dialog)[1].startsWith("United Kingdom\n"))
        // Tapping a record switches back to the dial tab: the dial fragment is shown again and the
        // call fragment hidden.
        assertFalse(main.supportFragmentManager.findFragmentByTag("dial")!!.isHidden)
        assertTrue(main.supportFragmentManager.findFragmentByTag("call")!!.isHidden)
    }

    @Test
    fun northAmericaIsSplitByTheCanadianAreaCodes() {
        start() // the code starts as "+1"
        // With +1 kept, 403555 is shown under Canada, while 2125550100 later is shown under United
        // States.
        type("403555")
        shows("+1", "Canada", "403555")
        // A long click on clear empties the whole number but leaves the +1 code, as the next shows
        // call confirms.
        dial.findViewById<View>(R.id.clear_button).performLongClick()
        type("2125550100")
        shows("+1", "United States", "2125550100")
        dial.findViewById<View>(R.id.clear_button).performLongClick()
        type("403")
        shows("+1", "Canada", "403")
        dial.findViewById<View>(R.id.clear_button).performLongClick()
        type("40")
        // With only 40 typed the expected name is United States, not Canada.
        shows("+1", "United States", "40")
    }

    @Test
    fun clearTakesDigitsThenTheCodeAndAnEmptyNumberIsRefused() {
        start()
        click(R.id.clear_button)
        type("999123") // no country has this prefix: nothing is split off
        TestSupport.waitUntil { text(R.id.phone_num_text) == "999123" }
        // Nothing was split off, so the code field is left with only the bare plus.
        assertEquals("+", text(R.id.area_code_text))
        assertEquals("Could not get the call information for this number", toastAfterDial())

        click(R.id.clear_button)
        TestSupport.waitUntil { text(R.id.phone_num_text) == "99912" }
        // The long click empties the number; the short click after it, on an empty number, takes
        // the code away too.
        dial.findViewById<View>(R.id.clear_button).performLongClick()
        click(R.id.clear_button)
        TestSupport.waitUntil { text(R.id.phone_num_text) == "" && text(R.id.area_code_text) == "" }
        // With both fields empty the clear button is hidden but still takes its layout space.
        assertEquals(View.INVISIBLE, dial.findViewById<View>(R.id.clear_button).visibility)
        assertEquals("Please enter a phone number", toastAfterDial())
    }

    @Test
    fun firstRewardDialogShowsTheCreditsThenLeadsToTheCreditsPage() {
        PreferenceUtils.getInstance("user_info").put("init_user_status", 0) // a new user, as init answered
        start(credits = "Credits: 0")
        // For a new user a reward dialog appears on its own while the balance still reads 0.
        TestSupport.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val reward = ShadowDialog.getLatestDialog()
        assertEquals("100", reward.findViewById<TextView>(R.id.reward_value_tv).text.toString())

        // Closing the reward dialog credits the 100 and switches MainActivity to the credits tab.
        reward.findViewById<View>(R.id.close_btn).performClick()
        TestSupport.waitUntil { text(R.id.credits_text) == "Credits: 100" }
        TestSupport.waitUntil { !main.supportFragmentManager.findFragmentByTag("credits")!!.isHidden }
    }

    @Test
    fun countryPickerSetsTheCodeNameAndRate() {
        start()
        click(R.id.country_area_view)
        TestSupport.waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The row is found by its displayed text, name then code in brackets; first throws if no
        // row matches.
        val uk = (0 until list.adapter.count).first { list.adapter.getItem(it) == "United Kingdom (+44)" }
        // The position also serves as the item id in the click.
        list.performItemClick(list, uk, uk.toLong())
        shows("+44", "United Kingdom", "")
        TestSupport.waitUntil { text(R.id.rate_text) == "10 credits/min" }
    }
}
