// Stand-in for the voice SDK's Call and CallException (see Voice.kt): one call placed through the
// app's backend. It ends once: by disconnect() (onDisconnected) or by a failed connect.
package com.twilio.voice

import android.content.Context
import com.google.gson.JsonObject
import kotlin.concurrent.thread

class Call internal constructor(internal val context: Context, val sid: String, private val listener: Listener) {
    var isMuted = false
        private set
    private var ended = false

    fun mute(mute: Boolean) {
        isMuted = mute
    }

    @Synchronized
    fun disconnect() {
        if (ended) return
        ended = true
        val body = JsonObject()
        body.addProperty("call_sid", sid)
        thread(name = "voice-disconnect") {
            try {
                Voice.post(context, "voice/disconnect", body)
            } catch (ignored: Exception) {
                // the call is over on this side either way
            }
        }
        Voice.onMain { listener.onDisconnected(this, null) }
    }

    /** The answer to connecting (null: rings, then connected), on the main looper; dropped once the call has ended. */
    @Synchronized
    internal fun answered(error: CallException?) {
        if (ended) return
        if (error == null) {
            listener.onRinging(this)
            listener.onConnected(this)
        } else {
            ended = true
            listener.onConnectFailure(this, error)
        }
    }

    interface Listener {
        fun onRinging(call: Call)
        fun onConnectFailure(call: Call, callException: CallException)
        fun onConnected(call: Call)
        fun onReconnecting(call: Call, callException: CallException)
        fun onReconnected(call: Call)
        fun onDisconnected(call: Call, callException: CallException?)
        fun onCallQualityWarningsChanged(
            call: Call,
            currentWarnings: MutableSet<CallQualityWarning>,
            previousWarnings: MutableSet<CallQualityWarning>
        )
    }

    /** The stand-in raises no quality warnings. */
    enum class CallQualityWarning
}

class CallException(val errorCode: Int, message: String) : Exception(message)
