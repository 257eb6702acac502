/*
 * Sends every toast through show(). show() runs it at once when already on the main thread and
 * otherwise posts it to a main-looper Handler. The resource variants resolve their text first.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Toasts from any thread: they are shown on the main thread.
 */
object ToastUtils {

    fun showShort(text: CharSequence?) = show(text, Toast.LENGTH_SHORT)

    fun showShort(resId: Int) = show(AppContextHolder.getContext().getText(resId), Toast.LENGTH_SHORT)

    fun showLong(text: CharSequence?) = show(text, Toast.LENGTH_LONG)

    fun showLong(resId: Int) = show(AppContextHolder.getContext().getText(resId), Toast.LENGTH_LONG)

    private fun show(text: CharSequence?, duration: Int) {
        val toast = Runnable { Toast.makeText(AppContextHolder.getContext(), text, duration).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) toast.run() else Handler(Looper.getMainLooper()).post(toast)
    }
}
