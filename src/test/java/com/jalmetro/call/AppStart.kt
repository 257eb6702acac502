package com.jalmetro.call

import android.app.Activity
import androidx.startup.InitializationProvider
import com.jalmetro.call.ui2.activity.FlashActivity
import com.jalmetro.call.ui2.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start example (build/start.sh): Robolectric does Android's part. It creates AppApplication,
 * launches FlashActivity, follows the start to MainActivity against the backend that start.sh
 * runs, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        // Android creates the manifest's providers before a process's first screen; Robolectric doesn't.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val flash = Robolectric.buildActivity(FlashActivity::class.java).setup().get()
        show("FlashActivity", flash)
        TestSupport.waitUntil(60000) { shadowOf(flash).peekNextStartedActivity() != null }
        val next = shadowOf(flash).nextStartedActivity
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        TestSupport.waitUntil { TestSupport.texts(main.window.decorView).any { it.startsWith("+") } }
        // Lets the page's requests (balance, country table) answer before printing.
        val settled = System.currentTimeMillis() + 2000
        TestSupport.waitUntil { System.currentTimeMillis() > settled }
        show("MainActivity", main)
    }

    private fun show(name: String, activity: Activity) {
        println("== $name")
        TestSupport.texts(activity.window.decorView).forEach { println("   $it") }
    }
}
