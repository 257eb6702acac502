/*
 * Wraps android.util.Log and stringifies any message, so null logs as "null". It uses a fixed tag
 * unless one is given.
 */
package unnamed

import android.util.Log

object LogUtils {
    private const val TAG = "JalmetroCall"

    @JvmStatic
    fun d(message: Any?) {
        Log.d(TAG, message.toString())
    }

    @JvmStatic
    fun d(tag: String, message: Any?) {
        Log.d(tag, message.toString())
    }

    @JvmStatic
    fun e(message: Any?) {
        Log.e(TAG, message.toString())
    }
}
