// Stand-in for the ad network (no ad service can be reached here): an ad "loads" at once — it is
// put in its slot and onAdLoaded is posted to the calling thread's looper — and shows at once
// (see Ads.kt).
package unnamed

import android.os.Handler
import android.os.Looper

object AdManager {
    private var appOpenAd: InterstitialAd? = null
    private var checkInAd: InterstitialAd? = null
    private var rouletteAd: InterstitialAd? = null
    private var rewardVideoAd: RewardVideoAd? = null

    fun obtainAppOpenInterstitialAds(listener: AdCallbacks.AdListener?) {
        val ad = InterstitialAd(listener)
        loaded(listener) { appOpenAd = ad }
    }

    fun getAppOpenInterstitialAds() = appOpenAd

    fun obtainCheckInInterstitialAds(listener: AdCallbacks.AdListener?) {
        val ad = InterstitialAd(listener)
        loaded(listener) { checkInAd = ad }
    }

    fun getCheckInInterstitialAds() = checkInAd

    fun obtainRouletteInterstitialAds(listener: AdCallbacks.AdListener?) {
        val ad = InterstitialAd(listener)
        loaded(listener) { rouletteAd = ad }
    }

    fun getRouletteInterstitialAds() = rouletteAd

    fun setRouletteInterstitialAds(ad: InterstitialAd?) {
        rouletteAd = ad
    }

    fun obtainRewardVideoAds(listener: AdCallbacks.AdListener?) {
        val ad = RewardVideoAd(listener)
        loaded(listener) { rewardVideoAd = ad }
    }

    fun getRewardVideoAds() = rewardVideoAd

    fun setRewardInterstitialAds(ad: RewardVideoAd?) {
        rewardVideoAd = ad
    }

    private fun loaded(listener: AdCallbacks.AdListener?, store: () -> Unit) {
        Handler(Looper.myLooper() ?: Looper.getMainLooper()).post {
            store()
            listener?.onAdLoaded()
        }
    }
}
