/*
 * Runs a credits screen's reward flows: a five-digit roulette animation, daily check-in, reward
 * videos and invite sharing. Each flow posts an event through repository.addEvent and shows its
 * result to the UI through the SingleLiveEvent fields of uc. obtainCurrentUserInfo is the hub. On
 * code 0 it copies the server's counts into the observable fields and then loads the three ad
 * kinds, whose listeners put loaded ads in queues to be shown later. init() must run before a spin
 * so the handler thread exists, and ads show only after setActivity. adsStatus records which flow
 * last granted credits, so showRouletteOrCheckInAds picks the matching follow-up.
 */
package com.jalmetro.call.ui2.fragment.credits

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import androidx.databinding.ObservableInt
import com.jalmetro.call.R
import com.jalmetro.call.base.BaseApplication
import com.jalmetro.call.base.BaseViewModel
import com.jalmetro.call.entity.AdsStatus
import com.jalmetro.call.entity.EventInfo
import com.jalmetro.call.entity.InviteInfo
import com.jalmetro.call.entity.UserInfo
import com.jalmetro.call.http.ResponseThrowable
import com.jalmetro.call.ui2.activity.pay.BuyCreditActivity
import java.util.LinkedList
import java.util.Queue
import unnamed.AdCallbacks.AdListener
import unnamed.AdLoadError
import unnamed.AdManager
import unnamed.AdShowError
import unnamed.AnalyticsUtils
import unnamed.ApiRepository
import unnamed.BindingCommand
import unnamed.BindingConsumer
import unnamed.ClipboardUtils
import unnamed.HeaderManager
import unnamed.InterstitialAd
import com.google.gson.JsonObject
import unnamed.LogUtils
import unnamed.RewardVideoAd
import unnamed.RxBus
import unnamed.RxUtils
import unnamed.SingleLiveEvent
import unnamed.ToastUtils

class CreditsViewModel(application: Application, repository: ApiRepository) : BaseViewModel<ApiRepository>(application, repository) {
    /**
     * Set by startRoulette and cleared only by stopRoulette; while true, further spin taps get the
     * please-wait toast.
     */
    private var rouletteSpinning = false
    /**
     * True from a reward ad's load until showRewardVideoAd polls it; the watch-video command reads
     * it to choose between showing now and loading then waiting.
     */
    private var rewardVideoLoaded = false
    /**
     * Set by the "show_check_in_dialog" bus topic or setShowCheckInDialogStatus, and consumed by
     * the next code-0 user info response, so the dialog opens with fresh counts.
     */
    private var pendingCheckInDialog = false

    private var inviteInfo: InviteInfo? = null
    /**
     * Server's checkin_count; dealCheckInSuccess reports count + 1 to analytics as the day just
     * claimed, e.g. 3 gives "4".
     */
    var currentCheckInCount = 0
    /**
     * Built on handlerThread's looper, so the thread must already be started; beginRoulette builds
     * it lazily if it is still null.
     */
    private var workHandler: Handler? = null
    var todayCheckInStatus = false

    /**
     * Guards against a second reward ad request while one is in flight; the listener's load and
     * load-failed callbacks clear it.
     */
    var rewardVideoAdsLoading = false
    var rouletteAdsLoading = false

    private var activity: Activity? = null
    /**
     * Ready-to-show ads; the loaders only request a new ad when the matching queue is empty, and
     * the show methods poll from it.
     */
    private val checkInAdQueue: Queue<InterstitialAd> = LinkedList()
    private val rewardVideoAdQueue: Queue<RewardVideoAd> = LinkedList()
    private val rouletteAdQueue: Queue<InterstitialAd> = LinkedList()

    /**
     * Distinct Message.what codes: one per rolling digit, plus the one that ends the spin with a
     * credits request.
     */
    private val msgRouletteDigit1 = 17
    private val msgRouletteDigit2 = 18
    private val msgRouletteDigit3 = 19
    private val msgRouletteDigit4 = 20
    private val msgRouletteDigit5 = 21
    private val msgRequestRouletteCredits = 22

    /**
     * Changes as roulette, check-in or a reward video grants credits, and selects the branch taken
     * by showRouletteOrCheckInAds.
     */
    private var adsStatus: AdsStatus = AdsStatus.RouletteAds

    /**
     * Roulette digits, each kept in 0..9; they are set from the handler thread while spinning and
     * reset to 0 by stopRoulette.
     */
    val num1 = ObservableInt(0)
    val num2 = ObservableInt(0)
    val num3 = ObservableInt(0)
    val num4 = ObservableInt(0)
    val num5 = ObservableInt(0)
    val currentCredits = ObservableInt()
    val todayEarnedCredits = ObservableInt()
    /**
     * Spins left today, computed as max_roulette_count - roulette_count, e.g. 5 - 2 = 3;
     * startRoulette and loadRouletteAds both require it to be above 0.
     */
    val rouletteCount = ObservableInt(0)
    val maxRouletteCount = ObservableInt(0)
    val maxRewardsCount = ObservableInt(0)
    val invitedOneCredits = ObservableInt(0)
    /**
     * event_id from the last successful spin, -1 until one succeeds; confirmGetRouletteCredits
     * sends it back as the second stage.
     */
    var currentEventId = -1

    /**
     * Started in init and quit in onCleared; every roulette message is handled on it.
     */
    private val handlerThread = HandlerThread("handlerThread")
    /**
     * Reward videos left, computed as max_rewards_count - rewards_count; 0 or less blocks both the
     * watch command and loadRewardVideoAds.
     */
    val rewardAdsCounts = ObservableInt(0)

    /**
     * The loaded ad goes into rewardVideoAdQueue, the next ad loads once one is shown, and an
     * earned reward triggers the credits request.
     */
    private val rewardVideoAdListener = object : AdListener {
        override fun onAdLoaded() {
            LogUtils.d("reward Video Ad was Loaded.")
            rewardVideoLoaded = true
            rewardVideoAdsLoading = false
            // Clears the loading indicator that the watch-video command turned on.
            uc.rewardVideoLoadingEvent.value = false
            rewardVideoAdQueue.offer(AdManager.getRewardVideoAds())
        }

        override fun onAdLoadFailed(adError: AdLoadError) {
            LogUtils.d("reward Video Ad was LoadFailed. adError code = " + adError.code + " message = " + adError.message)
            AdManager.setRewardInterstitialAds(null)
            rewardVideoAdsLoading = false
            uc.rewardVideoLoadingEvent.value = false
            rewardVideoLoaded = false
        }

        override fun onAdShown() {
            LogUtils.d("reward Video Ad was Shown.")
            uc.rewardVideoLoadingEvent.value = false
            AnalyticsUtils.sendAdDisplayEvent("reward_task")
            // The queue was already polled in showRewardVideoAd, so this load passes its
            // empty-queue check if views remain.
            loadRewardVideoAds()
        }

        override fun onAdFailedToShow(adError: AdShowError?) {
            LogUtils.d("reward Video Ad was FailedToShow. adError code = " + adError?.code + " message = " + adError?.message)
            AdManager.setRewardInterstitialAds(null)
            loadRewardVideoAds()
            ToastUtils.showShort(R.string.load_ad_failed)
        }

        override fun onAdDismissed() {
            LogUtils.d("reward Video Ad was dismissed.")
        }

        override fun onAdClicked() {
            LogUtils.d("reward Video Ad was onAdClicked.")
            AnalyticsUtils.sendAdOnclickEvent("reward_task")
        }

        /**
         * 发放奖励回调
         */
        override fun onUserEarnedReward(amount: Int) {
            LogUtils.d("onUserEarnedReward = $amount")
            // Set before the request so a later showRouletteOrCheckInAds only refreshes user info
            // instead of showing an interstitial.
            adsStatus = AdsStatus.RewardVideoAds
            requestWatchVideoCredits()
        }

        override fun onAdImpression() {
            LogUtils.d("onAdImpression")
        }
    }

    /**
     * Puts loaded ads in rouletteAdQueue and loads the next ad once one is shown; dismissal
     * refreshes user info so credits and spins left update.
     */
    private val rouletteAdListener = object : AdListener {
        override fun onAdLoaded() {
            LogUtils.d("roulette Ad was Loaded.")
            rouletteAdQueue.offer(AdManager.getRouletteInterstitialAds())
            // Cleared only after queueing, so loadRouletteAds sees a non-empty queue and does not
            // request again.
            rouletteAdsLoading = false
        }

        override fun onAdLoadFailed(adError: AdLoadError) {
            LogUtils.d("roulette Ad was LoadFailed. adError code = " + adError.code + " message = " + adError.message)
            AdManager.setRouletteInterstitialAds(null)
            rouletteAdsLoading = false
        }

        override fun onAdShown() {
            LogUtils.d("roulette Ad was Shown.")
            AnalyticsUtils.sendAdDisplayEvent("interstitial_spin")
            loadRouletteAds()
        }

        override fun onAdFailedToShow(adError: AdShowError?) {
            LogUtils.d("roulette Ad was FailedToShow. adError code = " + adError?.code + " message = " + adError?.message)
            AdManager.setRouletteInterstitialAds(null)
            loadRouletteAds()
        }

        override fun onAdDismissed() {
            LogUtils.d("roulette Ad was dismissed.")
            AdManager.setRouletteInterstitialAds(null)
            obtainCurrentUserInfo()
        }

        override fun onAdClicked() {
            LogUtils.d("roulette Ad was onAdClicked.")
            AnalyticsUtils.sendAdOnclickEvent("interstitial_spin")
        }

        override fun onUserEarnedReward(amount: Int) {
        }

        override fun onAdImpression() {
        }
    }

    /**
     * Has no loading flag, unlike the other two listeners; dismissal refreshes user info so the
     * credits reflect the check-in.
     */
    private val checkInAdListener = object : AdListener {
        override fun onAdLoaded() {
            LogUtils.d("checkIn Ad was Loaded.")
            // Queued ads are consumed by showCheckInInterstitial after a successful check-in.
            checkInAdQueue.offer(AdManager.getCheckInInterstitialAds())
        }

        override fun onAdLoadFailed(adError: AdLoadError) {
            LogUtils.d("checkIn Ad was LoadFailed. adError code = " + adError.code + " message = " + adError.message)
        }

        override fun onAdShown() {
            LogUtils.d("checkIn Ad was Shown.")
            AnalyticsUtils.sendAdDisplayEvent("interstitial_checkin")
        }

        override fun onAdFailedToShow(adError: AdShowError?) {
            LogUtils.d("checkIn Ad was FailedToShow. adError code = " + adError?.code + " message = " + adError?.message)
        }

        override fun onAdDismissed() {
            LogUtils.d("checkIn Ad was dismissed.")
            obtainCurrentUserInfo()
        }

        override fun onAdClicked() {
            LogUtils.d("checkIn Ad was onAdClicked.")
            AnalyticsUtils.sendAdOnclickEvent("interstitial_checkin")
        }

        override fun onUserEarnedReward(amount: Int) {
        }

        override fun onAdImpression() {
        }
    }

    val startRouletteClickCommand = BindingCommand<Any>({
        startRoulette()
    })

    /**
     * A true value means the network is back, so the counts are fetched again; false does nothing.
     */
    private val netAvailableListener: BindingConsumer<Boolean> = BindingConsumer {
        if (it) {
            obtainCurrentUserInfo()
        }
    }

    /**
     * Only sets the flag, so a false value never cancels a pending dialog; the dialog opens after
     * the next code-0 user info.
     */
    private val showCheckInDialogListener: BindingConsumer<Boolean> = BindingConsumer {
        if (it) {
            pendingCheckInDialog = true
        }
    }

    val checkInOnClickCommand = BindingCommand<Any>({
        AnalyticsUtils.sendCreditCheckInClickEvent()
        showCheckInDialog()
    })

    val inviteOnClickCommand = BindingCommand<Any>({
        AnalyticsUtils.sendCreditInviteClickEvent()
        getInviteInfo()
    })

    val goToBuyCreditOnClickCommand = BindingCommand<Any>({
        startActivity(BuyCreditActivity::class.java)
    })

    val watchVideoOnClickCommand = BindingCommand<Any>({
        AnalyticsUtils.sendCreditRewardClickEvent()
        // Based on the counts from the last user info response; at 0 only the limit toast shows.
        if (rewardAdsCounts.get() > 0) {
            if (rewardVideoLoaded) {
                // The reward listener's load, load-failed and shown callbacks turn this indicator
                // off again.
                uc.rewardVideoLoadingEvent.value = true
                showRewardVideoAd()
            } else {
                uc.rewardVideoLoadingEvent.value = true
                loadRewardVideoAds()
                // 2000 ms after the load starts, on the looper of the thread running the command,
                // the ad is shown if it has loaded by then, else the toast.
                Handler().postDelayed({
                    if (rewardVideoLoaded) showRewardVideoAd() else ToastUtils.showShort(R.string.load_ad_failed)
                }, 2000)
            }
        } else {
            ToastUtils.showShort(R.string.limit_reached)
        }
    })

    /**
     * Each digit message starts a self-rescheduling loop in the work handler, and the message sent
     * 2000 ms later makes the credits request. That request's response calls stopRoulette, which
     * ends the loops.
     */
    private fun beginRoulette() {
        if (workHandler == null) {
            initWorkHandler()
        }

        workHandler?.sendEmptyMessage(msgRouletteDigit1)
        workHandler?.sendEmptyMessage(msgRouletteDigit2)
        workHandler?.sendEmptyMessage(msgRouletteDigit3)
        workHandler?.sendEmptyMessage(msgRouletteDigit4)
        workHandler?.sendEmptyMessage(msgRouletteDigit5)
        workHandler?.sendEmptyMessageDelayed(msgRequestRouletteCredits, 2000)
    }

    /**
     * Second stage of a spin: sends stage 1 with the event_id returned by requestRouletteCredits,
     * then refreshes user info on success; errors only toast.
     */
    private fun confirmGetRouletteCredits() {
        val heads = HeaderManager.getInstance().obtainHeader

        val data = JsonObject().apply {
            addProperty("call_sid", "")
            addProperty("event_type", "roulette")
            addProperty("stage", 1)
            addProperty("event_id", currentEventId)
        }

        addDisposable(repository.addEvent(heads, data).compose(RxUtils.schedulersTransformer())
                .compose(RxUtils.exceptionTransformer())
                .doOnSubscribe { }.subscribe({
                    obtainCurrentUserInfo()
                }, {
                    val throwable = it as ResponseThrowable
                    LogUtils.e("code = " + throwable.code + " message = " + throwable.message)
                    ToastUtils.showShort(throwable.message)
                }))
    }

    /**
     * Feeds the congratulation dialog and sets adsStatus so showRouletteOrCheckInAds shows the
     * check-in interstitial. todayCheckInStatus becomes true locally before any refresh, which
     * also stops loadCheckInAds.
     */
    private fun dealCheckInSuccess(credits: Int) {
        LogUtils.d("dealCheckInSuccess")
        AnalyticsUtils.sendCreditCheckInFinishEvent(credits.toString(), (currentCheckInCount + 1).toString())
        uc.creditsObtainEvent.value = credits
        uc.congratulationsEvent.value = true
        uc.congratulationAdsIconStatusEvent.value = true
        adsStatus = AdsStatus.CheckInAds
        todayCheckInStatus = true
    }

    /**
     * Caches the result in inviteInfo, which the share methods read, and then opens the invite
     * dialog; a failure only toasts.
     */
    private fun getInviteInfo() {
        LogUtils.d("getInviteInfo")
        val heads = HeaderManager.getInstance().obtainHeader
        addDisposable(repository.getInviteInfo(heads).compose(RxUtils.schedulersTransformer())
                .compose(RxUtils.exceptionTransformer())
                .doOnSubscribe { }.subscribe({
                    LogUtils.d("inviteInfo " + it as InviteInfo)
                    inviteInfo = it
                    showInviteDialog()
                }, {
                    val throwable = it as ResponseThrowable
                    LogUtils.e("code = " + throwable.code + " message = " + throwable.message)
                    ToastUtils.showShort(throwable.message)
                }))
    }

    /**
     * Runs on handlerThread. Each digit steps up by one and wraps from 9 to 0, then reschedules
     * itself after 100, 80, 50, 30 or 10 ms. In the 2000 ms before the request, the first digit
     * gets about 20 steps and the fifth about 200.
     */
    private fun initWorkHandler() {
        // Each digit rolls 0..9 at its own speed until the credits request stops the roulette
        workHandler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                if (msg.what == msgRouletteDigit1) {
                    num1.set(if (num1.get() == 9) 0 else num1.get() + 1)
                    workHandler?.sendEmptyMessageDelayed(msgRouletteDigit1, 100)
                } else if (msg.what == msgRouletteDigit2) {
                    num2.set(if (num2.get() == 9) 0 else num2.get() + 1)
                    workHandler?.sendEmptyMessageDelayed(msgRouletteDigit2, 80)
                } else if (msg.what == msgRouletteDigit3) {
                    num3.set(if (num3.get() == 9) 0 else num3.get() + 1)
                    workHandler?.sendEmptyMessageDelayed(msgRouletteDigit3, 50)
                } else if (msg.what == msgRouletteDigit4) {
                    num4.set(if (num4.get() == 9) 0 else num4.get() + 1)
                    workHandler?.sendEmptyMessageDelayed(msgRouletteDigit4, 30)
                } else if (msg.what == msgRouletteDigit5) {
                    num5.set(if (num5.get() == 9) 0 else num5.get() + 1)
                    workHandler?.sendEmptyMessageDelayed(msgRouletteDigit5, 10)
                } else if (msg.what == msgRequestRouletteCredits) {
                    requestRouletteCredits()
                }
            }
        }
    }

    /**
     * Code 0 copies the counts into fields and then loads ads, since the loaders check those
     * counts. Code 2 shows the banned toast, other codes show a generic failure, and transport
     * errors toast their message.
     */
    fun obtainCurrentUserInfo() {
        LogUtils.d("obtainCurrentUserInfo")
        val heads = HeaderManager.getInstance().obtainHeader
        addDisposable(repository.getUserInfo(heads).compose(RxUtils.schedulersTransformer())
                .compose(RxUtils.exceptionTransformer())
                .doOnSubscribe { }.subscribe({
                    val userInfo = it as UserInfo
                    LogUtils.d("userInfo " + it)
                    when (userInfo.code) {
                        0 -> {
                            currentCredits.set(userInfo.result.credits)

                            currentCheckInCount = userInfo.result.checkin_count
                            todayEarnedCredits.set(userInfo.result.daily_earn_credits)
                            // Worked case: max 5 and used 5 leave 0, which disables spinning and
                            // roulette ad loading.
                            rouletteCount.set(userInfo.result.max_roulette_count - userInfo.result.roulette_count)
                            rewardAdsCounts.set(userInfo.result.max_rewards_count - userInfo.result.rewards_count)
                            maxRouletteCount.set(userInfo.result.max_roulette_count)
                            todayCheckInStatus = userInfo.result.today_checkin
                            maxRewardsCount.set(userInfo.result.max_rewards_count)
                            invitedOneCredits.set(userInfo.result.invited_one_credits)
                            uc.checkInCreditsArrayEvent.value = userInfo.result.total_checkin_array

                            // Runs after the counts are set so the dialog shows the fresh count
                            // and button state.
                            if (pendingCheckInDialog) {
                                showCheckInDialog()
                                pendingCheckInDialog = false
                            }

                            // Must follow the assignments above, because each loader checks
                            // todayCheckInStatus, rewardAdsCounts or rouletteCount.
                            loadCheckInAds()
                            loadRewardVideoAds()
                            loadRouletteAds()
                        }
                        2 -> {
                            ToastUtils.showLong(R.string.credits_banned)
                        }
                        else -> {
                            ToastUtils.showShort(R.string.request_failed)
                        }
                    }
                }, {
                    val throwable = it as ResponseThrowable
                    LogUtils.e("code = " + throwable.code + " message = " + throwable.message)
                    ToastUtils.showShort(throwable.message)
                }))
    }

    /**
     * First stage of a spin, sent without event_id. On code 0 it records event_id and shows the
     * congratulation dialog with the ads icon. The success path and the error path both call
     * stopRoulette, so the digits return to 0 either way.
     */
    private fun requestRouletteCredits() {
        val heads = HeaderManager.getInstance().obtainHeader

        val data = JsonObject().apply {
            addProperty("call_sid", "")
            addProperty("event_type", "roulette")
        }

        addDisposable(repository.addEvent(heads, data).compose(RxUtils.schedulersTransformer())
                .compose(RxUtils.exceptionTransformer())
                .doOnSubscribe { }.subscribe({
                    val eventInfo = it as EventInfo
                    LogUtils.d("eventInfo " + it)
                    if (eventInfo.code == 0) {
                        uc.creditsObtainEvent.value = eventInfo.credits
                        currentEventId = eventInfo.event_id
                        uc.congratulationsEvent.value = true
                        uc.congratulationAdsIconStatusEvent.value = true
                        adsStatus = AdsStatus.RouletteAds
                        AnalyticsUtils.sendCreditSpinFinishEvent(eventInfo.credits.toString())
                    } else {
                        ToastUtils.showShort(R.string.request_failed)
                    }

                    // Also runs for a non-zero code, so a refused spin still stops the animation.
                    stopRoulette()
                }, {
                    stopRoulette()
                    val throwable = it as ResponseThrowable
                    LogUtils.e("code = " + throwable.code + " message = " + throwable.message)
                    ToastUtils.showShort(throwable.message)
                }))
    }

    /**
     * Posts the reward event after the ad reports an earned reward; on success the congratulation
     * dialog shows without the ads icon.
     */
    private fun requestWatchVideoCredits() {
        val heads = HeaderManager.getInstance().obtainHeader

        val data = JsonObject().apply {
            addProperty("call_sid", "")
            addProperty("event_type", "reward_ads")
        }

        addDisposable(repository.addEvent(heads, data).compose(RxUtils.schedulersTransformer())
                .compose(RxUtils.exceptionTransformer())
                .doOnSubscribe { }.subscribe({
                    val eventInfo = it as EventInfo
                    LogUtils.d("eventInfo " + it)
                    if (eventInfo.code == 0) {
                        AnalyticsUtils.sendCreditRewardFinishEvent(eventInfo.credits.toString())
                        uc.creditsObtainEvent.value = eventInfo.credits
                        uc.congratulationsEvent.value = true
                        uc.congratulationAdsIconStatusEvent.value = false
                    } else {
                        ToastUtils.showShort(R.string.request_failed)
                    }
                }, {
                    val throwable = it as ResponseThrowable
                    LogUtils.e("code = " + throwable.code + " message = " + throwable.message)
                    ToastUtils.showShort(throwable.message)
                }))
    }

    /**
     * The check-in button is enabled only while today's check-in has not happened.
     */
    private fun showCheckInDialog() {
        uc.checkInEvent.value = true
        uc.currentCheckInCountsEvent.value = currentCheckInCount
        uc.currentCheckInBtnEnableEvent.value = !todayCheckInStatus
    }

    /**
     * Returns quietly with no activity or an empty queue and, unlike the roulette version, starts
     * no new load; the analytics event is sent before either check.
     */
    private fun showCheckInInterstitial() {
        AnalyticsUtils.sendAdShouldDisplayEvent("interstitial_checkin")
        if (activity == null) {
            return
        }
        if (checkInAdQueue.size > 0) {
            val ads = checkInAdQueue.poll()
            if (ads != null) {
                // showAd is posted to the activity's UI thread.
                activity!!.runOnUiThread {
                    ads.showAd(activity!!)
                }
            }
        }
    }

    private fun showInviteDialog() {
        uc.inviteEvent.value = true
        uc.currentInviteInfoEvent.value = inviteInfo
    }

    /**
     * Clears rewardVideoLoaded on the first poll, so a second tap before the next load takes the
     * load-then-wait path.
     */
    private fun showRewardVideoAd() {
        AnalyticsUtils.sendAdShouldDisplayEvent("reward_task")
        if (activity == null) {
            return
        }
        if (rewardVideoAdQueue.size > 0) {
            val ads = rewardVideoAdQueue.poll()
            if (ads != null) {
                // The queue is empty again until the next load.
                rewardVideoLoaded = false
                activity!!.runOnUiThread {
                    ads.showAd(activity!!)
                }
            }
        }
    }

    /**
     * When nothing is queued, it starts a load instead of showing, so a later spin may have an ad.
     */
    private fun showRouletteInterstitial() {
        AnalyticsUtils.sendAdShouldDisplayEvent("interstitial_spin")
        if (activity == null) {
            return
        }
        if (rouletteAdQueue.size > 0) {
            val ads = rouletteAdQueue.poll()
            if (ads != null) {
                activity!!.runOnUiThread {
                    ads.showAd(activity!!)
                }
            } else {
                loadRouletteAds()
            }
        } else {
            loadRouletteAds()
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending message on the work handler, ending all
     * five digit loops and any pending request.
     */
    private fun stopRoulette() {
        workHandler?.removeCallbacksAndMessages(null)
        num1.set(0)
        num2.set(0)
        num3.set(0)
        num4.set(0)
        num5.set(0)
        rouletteSpinning = false
    }

    /**
     * Clears checkInLoadingEvent on every outcome, success, refusal or error, so the UI's loading
     * state always ends.
     */
    fun checkIn() {
        val heads = HeaderManager.getInstance().obtainHeader

        val data = JsonObject().apply {
            addProperty("call_sid", "")
            addProperty("event_type", "checkin")
        }

        addDisposable(repository.addEvent(heads, data).compose(RxUtils.schedulersTransformer())
                .compose(RxUtils.exceptionTransformer())
                .doOnSubscribe { }.subscribe({
                    val eventInfo = it as EventInfo
                    LogUtils.d("eventInfo " + it)
                    LogUtils.d("eventInfo.code = " + eventInfo.code)
                    if (eventInfo.code == 0) {
                        dealCheckInSuccess(eventInfo.credits)
                    } else {
                        ToastUtils.showShort(R.string.check_in_failed)
                    }
                    uc.checkInLoadingEvent.value = false
                }, {
                    val throwable = it as ResponseThrowable
                    LogUtils.e("code = " + throwable.code + " message = " + throwable.message)
                    ToastUtils.showShort(throwable.message)
                    uc.checkInLoadingEvent.value = false
                }))
    }

    /**
     * Fetches invite info again instead of using the cached inviteInfo. It posts the dialog
     * dismissal with postValue, then toasts.
     */
    fun copyToClipboard() {
        val heads = HeaderManager.getInstance().obtainHeader

        addDisposable(repository.getInviteInfo(heads).compose(RxUtils.schedulersTransformer())
                .compose(RxUtils.exceptionTransformer())
                .doOnSubscribe { }.subscribe({
                    val info = it as InviteInfo
                    LogUtils.d("inviteInfo = $info")
                    ClipboardUtils.setText(info.invite_url, BaseApplication.getInstance())
                    uc.dismissInviteDialogEvent.postValue(true)
                    ToastUtils.showShort(R.string.copy_to_clipboard_success)
                }, {
                    val throwable = it as ResponseThrowable
                    LogUtils.e("code = " + throwable.code + " message = " + throwable.message)
                    ToastUtils.showShort(throwable.message)
                }))
    }

    /**
     * The thread is started first because initWorkHandler builds the handler on its looper;
     * Thread.start throws IllegalThreadStateException if called a second time.
     */
    fun init() {
        handlerThread.start()
        initWorkHandler()
    }

    /**
     * Quitting the looper discards any pending roulette messages along with the thread.
     */
    override fun onCleared() {
        super.onCleared()
        handlerThread.quit()
    }

    /**
     * Requests an ad only when none is queued and today's check-in is still open.
     */
    fun loadCheckInAds() {
        if (checkInAdQueue.size <= 0
                && !todayCheckInStatus) {
            LogUtils.d("loadCheckInAds")
            AdManager.obtainCheckInInterstitialAds(checkInAdListener)
        }
    }

    /**
     * Needs an empty queue, reward views left, and no load in flight.
     */
    fun loadRewardVideoAds() {
        if (rewardVideoAdQueue.size <= 0
                && rewardAdsCounts.get() > 0
        ) {
            if (rewardVideoAdsLoading) {
                return
            }
            rewardVideoAdsLoading = true
            LogUtils.d("loadRewardVideoAds")
            AdManager.obtainRewardVideoAds(rewardVideoAdListener)
        }
    }

    /**
     * The flag is set after the request; the listener's loaded and load-failed callbacks clear it.
     */
    fun loadRouletteAds() {
        if (rouletteAdsLoading) {
            return
        }
        if (rouletteAdQueue.size <= 0
                && rouletteCount.get() > 0
        ) {
            LogUtils.d("loadRouletteAds")
            AdManager.obtainRouletteInterstitialAds(rouletteAdListener)
            rouletteAdsLoading = true
        }
    }

    /**
     * Subscribes to network availability and check-in dialog requests, each delivered as a Boolean
     * to the consumers above.
     */
    override fun registerRxBus() {
        super.registerRxBus()
        RxBus.getDefault().register(this, "current_network_availability", Boolean::class.java, netAvailableListener)
        RxBus.getDefault().register(this, "show_check_in_dialog", Boolean::class.java, showCheckInDialogListener)
    }

    /**
     * Every show method returns early until this is called.
     */
    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    fun setShowCheckInDialogStatus(status: Boolean) {
        pendingCheckInDialog = status
    }

    /**
     * Posts the cached invite_url, which is null until getInviteInfo has succeeded.
     */
    fun shareToFaceBook() {
        uc.shareToFacebookAppEvent.postValue(inviteInfo?.invite_url)
    }

    fun shareToWhatsApp() {
        uc.openWhatsAppEvent.postValue(inviteInfo?.invite_url)
    }

    /**
     * Roulette shows the interstitial and confirms the spin in the same call without waiting for
     * the ad. Check-in only shows its ad, and reward video only refreshes user info.
     */
    fun showRouletteOrCheckInAds() {
        when (adsStatus) {
            AdsStatus.RouletteAds -> {
                showRouletteInterstitial()
                confirmGetRouletteCredits()
            }
            AdsStatus.CheckInAds -> {
                showCheckInInterstitial()
            }
            AdsStatus.RewardVideoAds -> {
                obtainCurrentUserInfo()
            }
            else -> {
            }
        }
    }

    /**
     * The analytics click event is sent even when the spin is refused for being busy or out of
     * spins.
     */
    fun startRoulette() {
        AnalyticsUtils.sendCreditSpinClickEvent()
        if (!rouletteSpinning) {
            if (rouletteCount.get() <= 0) {
                ToastUtils.showShort(R.string.roulette_limit_reached)
            } else {
                rouletteSpinning = true
                beginRoulette()
            }
        } else {
            ToastUtils.showShort(R.string.please_wait)
        }
    }

    /**
     * One-shot events the screen observes; uc holds a single instance created with the view model.
     */
    class UiEvents {
        var checkInEvent = SingleLiveEvent<Boolean>()
        var inviteEvent = SingleLiveEvent<Boolean>()
        var openWhatsAppEvent = SingleLiveEvent<String>()
        var shareToFacebookAppEvent = SingleLiveEvent<String>()
        var dismissInviteDialogEvent = SingleLiveEvent<Boolean>()
        var checkInCreditsArrayEvent = SingleLiveEvent<IntArray>()
        var congratulationsEvent = SingleLiveEvent<Boolean>()
        var creditsObtainEvent = SingleLiveEvent<Int>()
        var currentCheckInCountsEvent = SingleLiveEvent<Int>()
        var currentInviteInfoEvent = SingleLiveEvent<InviteInfo>()
        var currentCheckInBtnEnableEvent = SingleLiveEvent<Boolean>()
        var checkInLoadingEvent = SingleLiveEvent<Boolean>()
        var rewardVideoLoadingEvent = SingleLiveEvent<Boolean>()
        var congratulationAdsIconStatusEvent = SingleLiveEvent<Boolean>()
    }

    var uc = UiEvents()
}
