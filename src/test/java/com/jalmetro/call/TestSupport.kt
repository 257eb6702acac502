package com.jalmetro.call

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import backend.CallServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import unnamed.RxBus
import java.net.URI
import java.time.Duration

/**
 * What the tests share: the backend on the port the app's setting names, started once per run,
 * and a wait that lets the main looper and the app's background threads run.
 */
object TestSupport {

    val server: CallServer by lazy {
        val url = RuntimeEnvironment.getApplication().getString(R.string.server_base_url)
        CallServer.start(URI(url).port)
    }

    private val screens = ArrayList<ActivityController<*>>()

    /**
     * Sets a screen up; tearDown() ends it after the test. Before a test's first screen it creates the
     * manifest's startup provider, as Android does for a process (Robolectric creates no providers).
     */
    fun <T : Activity> open(controller: ActivityController<T>): T {
        if (screens.isEmpty()) Robolectric.setupContentProvider(InitializationProvider::class.java)
        return controller.also { screens.add(it) }.setup().get()
    }

    /**
     * Ends what a test left behind, so that none of it runs in a later test: its screens with their
     * bus receivers, the bus's kept messages, the voice stand-in's requests still under way, and the
     * screens' handler threads with their delayed messages.
     */
    fun tearDown() {
        screens.forEach { it.close() }
        screens.clear()
        Thread.getAllStackTraces().keys.filter { it.name.startsWith("voice-") }.forEach { it.join() }
        ShadowLooper.getAllLoopers().filter { it.thread.name.equals("handlerThread", ignoreCase = true) }.forEach { it.quit() }
        shadowOf(Looper.getMainLooper()).idle()
        // Each test's application is a new process: the startup library starts its initializers again.
        AppInitializer::class.java.getDeclaredField("sInstance").also { it.isAccessible = true }.set(null, null)
        fun bus(name: String) = RxBus::class.java.getDeclaredField(name).also { it.isAccessible = true }.get(RxBus.getDefault())
        (bus("receivers") as MutableList<*>).clear()
        (bus("pending") as MutableMap<*, *>).clear()
    }

    /**
     * Runs the main looper, 100 ms of its clock at a time, until the condition holds.
     */
    fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /**
     * The texts of a screen's visible views, in layout order.
     */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
