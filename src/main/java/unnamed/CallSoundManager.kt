/*
 * Plays the ringing tone and a short hang-up tone through one ToneGenerator on the voice-call
 * stream, creating it lazily on first use. isRinging keeps playRinging and stopRinging from
 * repeating their work. After release frees the generator, the next play builds a new one.
 */
package unnamed

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator

/**
 * The call's sounds: the ringing tone while a call rings, and a short tone on hang-up.
 */
class CallSoundManager private constructor() {

    private var toneGenerator: ToneGenerator? = null
    var isRinging = false
        private set

    private fun tones(): ToneGenerator =
        toneGenerator ?: ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME).also { toneGenerator = it }

    fun playRinging() {
        if (!isRinging) {
            tones().startTone(ToneGenerator.TONE_SUP_RINGTONE)
            isRinging = true
        }
    }

    fun stopRinging() {
        if (isRinging) {
            toneGenerator?.stopTone()
            isRinging = false
        }
    }

    fun playDisconnect() {
        stopRinging()
        // stopRinging runs first, so this 300 ms prompt tone replaces the ringing on the same
        // generator and isRinging reads false.
        tones().startTone(ToneGenerator.TONE_PROP_PROMPT, 300)
    }

    fun release() {
        isRinging = false
        toneGenerator?.release()
        toneGenerator = null
    }

    companion object {
        private val instance = CallSoundManager()

        /**
         * The context argument is unused; every caller gets the same shared instance.
         */
        @JvmStatic
        fun getInstance(context: Context): CallSoundManager = instance
    }
}
