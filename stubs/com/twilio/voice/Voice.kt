// Stand-in for the voice service's SDK (com.twilio.voice): its native core can't load here.
// connect() returns the Call at once and asks the app's backend to place the call (POST
// voice/connect, notes/API.md); once the backend has it, the call rings and connects.
// Call.disconnect() tells it (voice/disconnect).
// Every listener callback arrives on the main looper.
package com.twilio.voice

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import kotlin.concurrent.thread

object Voice {
    private val random = SecureRandom()

    /** The stand-in carries no audio, so it has nothing to hand the device. */
    fun setAudioDevice(device: AudioDevice) {
    }

    fun connect(context: Context, options: ConnectOptions, listener: Call.Listener): Call {
        val sid = "CA" + (1..32).joinToString("") { Integer.toHexString(random.nextInt(16)) }
        val call = Call(context.applicationContext, sid, listener)
        val body = JsonObject()
        body.addProperty("token", options.token)
        body.addProperty("to", options.params["to"])
        body.addProperty("call_sid", sid)
        thread(name = "voice-connect") {
            val error = try {
                val answer = post(call.context, "voice/connect", body)
                if (answer.get("code")?.asInt == 0) null
                else CallException(31000, answer.get("message")?.asString ?: "Call rejected")
            } catch (e: Exception) {
                CallException(31005, "Connection error: ${e.message}")
            }
            onMain { call.answered(error) }
        }
        return call
    }

    internal fun onMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post { block() }
    }

    /** POSTs a JSON body to the backend named by the app's string resource server_base_url. */
    internal fun post(context: Context, path: String, body: JsonObject): JsonObject {
        val id = context.resources.getIdentifier("server_base_url", "string", context.packageName)
        val connection = URL(context.getString(id) + path).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            return connection.inputStream.reader().use { JsonParser.parseReader(it).asJsonObject }
        } finally {
            connection.disconnect()
        }
    }
}

/** The access token and the call's params ("to": the number). */
class ConnectOptions private constructor(internal val token: String, internal val params: Map<String, String>) {
    class Builder(private val token: String) {
        private var params: Map<String, String> = emptyMap()

        fun params(params: Map<String, String>) = apply { this.params = HashMap(params) }

        fun build() = ConnectOptions(token, params)
    }
}

/** The audio device handed to Voice.setAudioDevice; the stand-in moves no audio, so it asks nothing of it. */
interface AudioDevice
