// Stand-ins for the ad network's ads, callbacks and errors (see AdManager.kt). Showing an ad reports
// onAdShown and then onAdDismissed at once on the calling (main) thread; a reward video grants its
// reward (onUserEarnedReward) before it is dismissed.
package unnamed

import android.app.Activity

interface AdCallbacks {
    interface AdListener {
        fun onAdLoaded()
        fun onAdLoadFailed(adError: AdLoadError)
        fun onAdShown()
        fun onAdFailedToShow(adError: AdShowError?)
        fun onAdDismissed()
        fun onAdClicked()
        fun onAdImpression()
        fun onUserEarnedReward(amount: Int)
    }
}

class AdLoadError(val code: Int, val message: String)

class AdShowError(val code: Int, val message: String)

/** Loaded until shown. */
class InterstitialAd internal constructor(private val listener: AdCallbacks.AdListener?) {
    private var loaded = true

    fun getLoadStatus() = loaded

    fun showAd(activity: Activity) {
        loaded = false
        listener?.onAdShown()
        listener?.onAdDismissed()
    }
}

class RewardVideoAd internal constructor(private val listener: AdCallbacks.AdListener?) {
    fun showAd(activity: Activity) {
        listener?.onAdShown()
        listener?.onUserEarnedReward(10)
        listener?.onAdDismissed()
    }
}
