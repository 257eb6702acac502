package com.jalmetro.call

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import backend.CallServer
import org.robolectric.Shadows.shadowOf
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
