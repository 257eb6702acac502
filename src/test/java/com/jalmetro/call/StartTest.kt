/*
 * Robolectric tests that run the splash and main screens against the local backend from
 * TestSupport. flash() optionally stores a device id and seeds one country row, then opens the
 * splash with a check-in extra. Each test then waits on what the app writes to the "user_info"
 * preferences, or on the next started activity, while TestSupport.waitUntil advances the main
 * looper. The preferences and the repository's database are what the app and the assertions share.
 * tearDown closes every opened screen and clears the bus after each test.
 */
package com.jalmetro.call

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import com.jalmetro.call.entity.CountryAreaCodeRecord
import com.jalmetro.call.ui2.activity.FlashActivity
import com.jalmetro.call.ui2.activity.MainActivity
import com.jalmetro.call.ui2.activity.setting.SettingActivity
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
import unnamed.ViewModelFactory
import java.time.Duration

/** The splash (FlashActivity) and the main screen (MainActivity) against the backend. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks the factory again instead of the test object keeping one
     * repository.
     */
    private val repository get() = ViewModelFactory.getInstance(app).getmRepository()
    private val userInfo get() = PreferenceUtils.getInstance("user_info")

    @After
    fun tearDown() = TestSupport.tearDown()

    private fun flash(deviceId: String? = null, countryTable: Boolean = false): FlashActivity {
        // Reading the lazy server makes sure the backend is listening before the splash sends its
        // first request.
        TestSupport.server
        // Robolectric's application grants no runtime permission unless told to, so record-audio
        // is granted before the splash starts.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        // With null, "device_id" is left as the preferences already hold it.
        deviceId?.let { userInfo.put("device_id", it) }
        // One seeded row; knownUserSkipsInitAndCountryDownload later counts exactly one to show
        // that nothing was downloaded on top of it.
        if (countryTable) {
            val record = CountryAreaCodeRecord()
            record.iso = "GB"
            record.country_name = "United Kingdom"
            record.phone_code = 44
            repository.insertCountryRecord(record).blockingAwait()
        }
        val intent = Intent(app, FlashActivity::class.java).putExtra("notification_type", "notification_status_check_in")
        return TestSupport.open(Robolectric.buildActivity(FlashActivity::class.java, intent))
    }

    /**
     * blockingFirst takes the list that the observable emits first, that is, the table as it is
     * now.
     */
    private fun countries() = repository.countryAreaCodeRecords.blockingFirst()

    @Test
    fun freshInstallFillsCountriesInitsUserAndOpensMain() {
        val flash = flash()
        // 30 s rather than the default 15 s, because the country download and init both go over
        // HTTP first.
        TestSupport.waitUntil(30000) { userInfo.contains("init_user_status") }
        // uptimeMillis is Robolectric's looper clock, which waitUntil moves in 100 ms steps, so
        // the gap below measures the splash's own delay rather than wall time.
        val initialized = SystemClock.uptimeMillis()
        // 0 here, and 2 in the banned test, match the codes the server's init and ban answers
        // return.
        assertEquals(0, userInfo.getInt("init_user_status", -1))
        // More than one row shows that the downloaded list, not merely an empty table, was stored.
        assertTrue(countries().size > 1)
        TestSupport.waitUntil { shadowOf(flash).peekNextStartedActivity() != null }
        assertTrue(SystemClock.uptimeMillis() - initialized >= 2900)
        // peek left the intent in place; nextStartedActivity takes it out.
        val next = shadowOf(flash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The notification extra given to the splash is passed on to the main screen.
        assertEquals("notification_status_check_in", next.getStringExtra("notification_type"))
        assertTrue(flash.isFinishing)
    }

    @Test
    fun failedCountryDownloadIsTriedAgain() {
        // Only the first country-list request gets HTTP 500, so reaching the main screen with
        // countries stored shows that the download was tried again.
        TestSupport.server.refuse("api/country/list", 1)
        val flash = flash()
        TestSupport.waitUntil(30000) { shadowOf(flash).peekNextStartedActivity() != null }
        assertTrue(countries().size > 1)
        assertEquals(0, userInfo.getInt("init_user_status", -1))
    }

    @Test
    fun closedScreensEndTheirThreads() {
        // The server is started before the snapshot, so its own threads are not counted as the
        // screens'.
        TestSupport.server
        val before = Thread.getAllStackTraces().keys
        // The splash's thread, and those of the main screen's dial and credits pages.
        val screens = listOf(Robolectric.buildActivity(FlashActivity::class.java), Robolectric.buildActivity(MainActivity::class.java))
        val flash = TestSupport.open(screens[0])
        // The splash's startup (download, insert, init) runs to its end, so none of it is left for the next test.
        TestSupport.waitUntil(30000) { shadowOf(flash).peekNextStartedActivity() != null }
        TestSupport.open(screens[1])
        // The set difference leaves only threads that appeared during the test; of those, the ones
        // named handlerThread are kept.
        val threads = (Thread.getAllStackTraces().keys - before).filter { it.name == "handlerThread" }
        assertEquals(3, threads.size)
        // Closing drives each screen through destroy; each thread then gets up to 5 s to end.
        screens.forEach { it.close() }
        threads.forEach { it.join(5000); assertFalse(it.isAlive) }
    }

    @Test
    fun bannedDeviceStaysOnSplashWithToast() {
        // Every request carrying this Device-Id is now answered with code 2, the country list
        // included.
        TestSupport.server.banDevice("banned-device")
        // The table is seeded because the server also refuses this device's country-list request.
        val flash = flash("banned-device", countryTable = true)
        TestSupport.waitUntil(30000) { userInfo.contains("init_user_status") }
        assertEquals(2, userInfo.getInt("init_user_status", -1))
        // Five seconds of looper time give any delayed screen start or toast the chance to happen
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(app.getString(R.string.label_device_initialize_fault), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(flash).nextStartedActivity)
        assertFalse(flash.isFinishing)
    }

    @Test
    fun knownUserSkipsInitAndCountryDownload() {
        // Stored as already initialised, so the splash should not call init.
        userInfo.put("init_user_status", 1)
        val flash = flash("known-device", countryTable = true)
        TestSupport.waitUntil(30000) { shadowOf(flash).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(flash).nextStartedActivity.component!!.className)
        // Only the seeded row, so no country list was fetched.
        assertEquals(1, countries().size)
        // The server has never heard of this device: no init, no country list.
        assertEquals(0, TestSupport.server.credits("known-device"))
    }

    @Test
    fun mainScreenSwitchesPagesOpensSettingsAndCheckIn() {
        TestSupport.server
        val intent = Intent(app, MainActivity::class.java).putExtra("notification_type", "notification_status_check_in")
        val main = TestSupport.open(Robolectric.buildActivity(MainActivity::class.java, intent))
        // The pages are looked up by fragment tag; a missing page fails the test at the !!.
        val pages = listOf("dial", "call", "credits").map { main.supportFragmentManager.findFragmentByTag(it)!! }
        // The index of the first page that is not hidden, or -1 if all of them are hidden.
        fun shown() = pages.indexOfFirst { !it.isHidden }
        // With the check-in extra, the credits page (index 2) is the one shown.
        assertEquals(2, shown())
        // The check-in dialog is recognised by its day1_check_btn view.
        TestSupport.waitUntil { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.day1_check_btn) != null } == true }

        // The bus message carries the page index under the "go_to_fragment_page" tag.
        RxBus.getDefault().send(1, "go_to_fragment_page")
        assertEquals(1, shown())
        assertTrue(main.binding.tabCall.isSelected)
        RxBus.getDefault().send(0, "go_to_fragment_page")
        assertEquals(0, shown())

        main.binding.settingButton.performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
