package com.jalmetro.call

import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jalmetro.call.entity.CallRecord
import com.jalmetro.call.entity.DialInfo
import com.jalmetro.call.ui2.activity.dialing.DialingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import unnamed.CallSoundManager
import unnamed.HeaderManager
import unnamed.RxBus
import unnamed.ViewModelFactory
import java.time.Duration

/**
 * Calling: the dialing screen gets its DialInfo on the bus, places the call through the voice
 * stand-in with the server's token, follows it to answered, charges each started minute, hangs up
 * and stores the call record.
 */
@RunWith(RobolectricTestRunner::class)
class DialingTest {

    private val app = RuntimeEnvironment.getApplication()
    private val screens = ArrayList<ActivityController<DialingActivity>>()
    private val deviceId get() = HeaderManager.getInstance().obtainHeader["Device-Id"]!!

    @Before
    fun setUp() {
        // A device that has just started (within the 2-hour token cache window) and has no token yet.
        TestSupport.server
    }

    @After
    fun tearDown() = TestSupport.tearDown()

    /** As the dial pad does: the screen is started, then the call's details go on the bus. */
    private fun dial(number: String, balance: Int, rate: Int = 10): DialingActivity {
        // A finished screen is gone before the next one starts.
        screens.filter { it.get().isFinishing }.forEach { it.close(); screens.remove(it) }
        val controller = Robolectric.buildActivity(DialingActivity::class.java)
        screens.add(controller)
        RxBus.getDefault().send(DialInfo().apply {
            countryName = "United Kingdom"; dialNumber = number; rates = rate; scoreBalance = balance
        }, "dialing_user_info")
        return TestSupport.open(controller)
    }

    private fun status(activity: DialingActivity) = activity.binding.callStatusText.text.toString()

    /** The call is answered (server poll): the timer shows and the status text hides. */
    private fun waitAnswered(activity: DialingActivity) = TestSupport.waitUntil {
        activity.binding.callTimeChronometer.visibility == View.VISIBLE && activity.binding.callStatusText.visibility != View.VISIBLE
    }

    /** One tick of the call timer, through its own listener (its clock does not run under Robolectric). */
    private fun tick(activity: DialingActivity) = activity.binding.callTimeChronometer.let { it.onChronometerTickListener!!.onChronometerTick(it) }

    private fun record(number: String): CallRecord? =
        ViewModelFactory.getInstance(app).getmRepository().callRecords.blockingFirst().singleOrNull { it.callNumber == number }

    @Test
    fun callIsAnsweredChargedHungUpAndRecorded() {
        val activity = dial("+447911123456", 100)
        val b = activity.binding
        assertTrue(TestSupport.texts(b.root).containsAll(listOf("+447911123456", "Credits: 100", "10 credits/min", "Minutes left: 10")))
        TestSupport.waitUntil { status(activity) == app.getString(R.string.dialing_ringing) }
        // Answered once the server's poll says so: starting the timer ticks once, which charges a minute.
        waitAnswered(activity)
        TestSupport.waitUntil { TestSupport.server.credits(deviceId) == 90 }
        // The 61st second starts the second minute.
        repeat(60) { tick(activity) }
        TestSupport.waitUntil { TestSupport.server.credits(deviceId) == 80 }
        assertFalse(activity.isFinishing)

        b.hangUpButton.performClick()
        TestSupport.waitUntil { record("+447911123456") != null }
        assertEquals(app.getString(R.string.dialing_call_end), status(activity))
        assertTrue(activity.isFinishing)
        val saved = record("+447911123456")!!
        assertEquals(1, saved.callCounts)
        assertEquals(61, saved.callDurationTime)
    }

    @Test
    fun balanceBelowRateHangsUpAtFirstTickAndRedialUpdatesRecord() {
        val first = dial("+447911000001", 5)
        TestSupport.waitUntil { record("+447911000001") != null }
        assertTrue(first.isFinishing)
        val before = record("+447911000001")!!
        assertEquals(1, before.callCounts)
        assertEquals(1, before.callDurationTime)
        TestSupport.waitUntil { TestSupport.server.credits(deviceId) == 90 }

        // The second call uses the token the first one stored.
        val second = dial("+447911000001", 5)
        TestSupport.waitUntil { record("+447911000001")!!.callCounts == 2 }
        assertTrue(second.isFinishing)
        val after = record("+447911000001")!!
        assertEquals(before.id, after.id)
        assertEquals(1, after.callDurationTime)
        assertTrue(after.callTime > before.callTime)
        TestSupport.waitUntil { TestSupport.server.credits(deviceId) == 80 }
    }

    @Test
    fun incomingCallRingsOnlyWhileTheAppIsVisible() {
        val activity = dial("+447911123456", 100)
        waitAnswered(activity)
        val sound = CallSoundManager.getInstance(app)
        fun incoming() {
            LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("ACTION_INCOMING_CALL"))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // In the background (the process lifecycle goes to stopped 700 ms after its last screen stops).
        screens.last().pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        incoming()
        assertFalse(sound.isRinging)
        screens.last().start().resume()
        incoming()
        assertTrue(sound.isRinging)
        sound.stopRinging()
    }

    @Test
    fun muteAndSpeakerStayAsSetAfterLeavingAndComingBack() {
        val activity = dial("+447911123456", 100)
        waitAnswered(activity)
        activity.binding.muteButton.performClick()
        activity.binding.speakerButton.performClick()
        screens.last().pause().stop().start().resume()
        val audio = app.getSystemService(AudioManager::class.java)
        assertTrue(activity.binding.muteButton.isSelected && audio.isMicrophoneMute)
        assertTrue(activity.binding.speakerButton.isSelected && audio.isSpeakerphoneOn)
    }

    @Test
    fun closedScreenLeavesNoReceiverOrThread() {
        val before = Thread.getAllStackTraces().keys
        val activity = dial("+447911123456", 100)
        TestSupport.waitUntil { status(activity) == app.getString(R.string.dialing_ringing) }
        val thread = (Thread.getAllStackTraces().keys - before).single { it.name == "HandlerThread" }
        screens.last().close()
        val receivers = LocalBroadcastManager::class.java.getDeclaredField("mReceivers").also { it.isAccessible = true }
            .get(LocalBroadcastManager.getInstance(app)) as Map<*, *>
        assertTrue(receivers.keys.none { it!!.javaClass.name.endsWith("VoiceBroadcastReceiver") })
        thread.join(5000)
        assertFalse(thread.isAlive)
    }

    @Test
    fun connectFailureShowsItsTextAndCloses() {
        val activity = dial("+9990001", 100)
        TestSupport.waitUntil { status(activity) == app.getString(R.string.dialing_dial_failed) }
        assertFalse(activity.isFinishing)
        TestSupport.waitUntil { activity.isFinishing }
        assertNull(record("+9990001"))
    }

    @Test
    fun failedTokenRequestPlacesNoCall() {
        TestSupport.server.banDevice(deviceId)
        val activity = dial("+447911123456", 100)
        // The screen logs the server's answer to its token request (here code 2).
        TestSupport.waitUntil { ShadowLog.getLogsForTag("JalmetroCall").any { it.msg.startsWith("token") } }
        // Time for a wrongly placed call to ring or fail.
        val end = System.currentTimeMillis() + 1000
        TestSupport.waitUntil { System.currentTimeMillis() > end }
        assertEquals("", status(activity))
        assertFalse(activity.isFinishing)
    }
}
