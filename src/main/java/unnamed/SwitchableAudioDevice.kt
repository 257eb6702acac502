package unnamed

import android.content.Context
import android.media.AudioManager
import com.twilio.voice.AudioDevice

/**
 * The audio device given to the voice service; muting switches the microphone input off.
 */
class SwitchableAudioDevice(context: Context) : AudioDevice {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    fun switchInput(mute: Boolean) {
        audioManager.isMicrophoneMute = mute
    }
}
