/*
 * Shows an ongoing call with a chronometer that the view model starts and stops, mute and speaker
 * toggles, and a finish signal. On each chronometer tick it asks the view model to report the call
 * time. Each toggle flips its button's selected state and passes the new state to the view model.
 * Setup wires these observers, lets the view model initialize, and then resets both toggles to
 * off.
 */
package com.jalmetro.call.ui2.activity.dialing

import android.os.Bundle
import android.os.SystemClock
import android.widget.Chronometer
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalmetro.call.BR
import com.jalmetro.call.R
import com.jalmetro.call.base.BaseActivity
import unnamed.ActivityDialingBinding
import unnamed.AnalyticsUtils
import unnamed.LogUtils
import unnamed.ViewModelFactory

class DialingActivity : BaseActivity<ActivityDialingBinding, DialingViewModel>() {
    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_dialing
    }

    override fun initVariableId(): Int {
        return BR.viewModel
    }

    override fun initViewModel(): DialingViewModel {
        val factory = ViewModelFactory.getInstance(application)
        return ViewModelProviders.of(this, factory)
            .get(DialingViewModel::class.java)
    }

    override fun initViewObservable() {
        // The chronometer ticks about once a second while running, so reportCallTime is called on
        // every tick, not only when the call ends.
        binding.callTimeChronometer.onChronometerTickListener =
            Chronometer.OnChronometerTickListener {
                viewModel.reportCallTime()
            }

        viewModel.uc.callTimeStatusEvent
            .observe(
                this,
                { aBoolean ->
                    if (aBoolean) {
                        // Setting the base to now makes the display count from zero. Each true
                        // restarts it from zero, even when it is already running.
                        binding.callTimeChronometer.base = SystemClock.elapsedRealtime()
                        binding.callTimeChronometer.start()
                    } else {
                        binding.callTimeChronometer.stop()
                    }
                })

        viewModel.uc.finishEvent
            .observe(this,
                Observer { aBoolean ->
                    if (aBoolean) {
                        finish()
                    }
                })

        // The selected state is the toggle value: it flips first, then dealAudioMute gets the new
        // value, so going from unselected to selected sends true.
        binding.muteButton.setOnClickListener { view ->
            LogUtils.d(view.isSelected)
            view.isSelected = !view.isSelected
            LogUtils.d(view.isSelected)
            if (view.isSelected) {
                viewModel.dealAudioMute(true)
            } else {
                viewModel.dealAudioMute(false)
            }
        }

        binding.speakerButton.setOnClickListener { view ->
            view.isSelected = !view.isSelected
            if (view.isSelected) {
                viewModel.dealSpeaker(true)
            } else {
                viewModel.dealSpeaker(false)
            }
        }
        // The reset below runs after this, so its dealAudioMute(false) and dealSpeaker(false) are
        // the last such calls made during setup.
        viewModel.init()
        // Once per screen, not on every resume, so returning to the call keeps mute and speaker
        // as the user set them. Both toggles start unselected, mute and speaker off and the status
        // text cleared, so the view and audio state start out matching.
        init()
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, so each return to this screen counts as a new exposure.
        AnalyticsUtils.sendPageExposeEvent("calling")
    }

    private fun init() {
        binding.muteButton.isSelected = false
        binding.speakerButton.isSelected = false
        viewModel.dealAudioMute(false)
        viewModel.dealSpeaker(false)
        viewModel.callStatusText.set("")
    }
}
