/*
 * Runs the launch screen: it plays a looping animation, starts loading an app-open ad, warms two
 * repository queries, and then drives a chain of startup steps before handing over to
 * MainActivity. The chain waits for the advertising id, then gets the country area codes from the
 * database or downloads and stores them. Next it reads the user's init status from preferences or
 * fetches and saves it. After 3000 ms, dealOpenAds makes the jump. A background HandlerThread
 * feeds workHandler, which carries the id polling and the download retries, and
 * haveInitPhoneAreaCode keeps the area-code step from starting the user step twice.
 */
package com.jalmetro.call.ui2.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.SystemClock
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.jalmetro.call.R
import com.jalmetro.call.app.AppApplication
import com.jalmetro.call.base.BaseApplication
import com.jalmetro.call.entity.CountryInfo
import com.jalmetro.call.entity.InitStatus
import com.jalmetro.call.http.ResponseThrowable
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.CompletableObserver
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import unnamed.AdCallbacks
import unnamed.AdLoadError
import unnamed.AdManager
import unnamed.AdShowError
import unnamed.AnalyticsUtils
import unnamed.HeaderManager
import unnamed.LogUtils
import unnamed.PreferenceUtils
import unnamed.RxBus
import unnamed.RxUtils
import unnamed.ToastUtils
import unnamed.ViewModelFactory

class FlashActivity : AppCompatActivity() {

    /**
     * Bound to handlerThread's looper in onCreate; it must be set before checkAdvertisingId first
     * runs, because reading an unset lateinit property throws.
     */
    lateinit var workHandler: Handler

    /**
     * Set true once the area-code step has picked a path (download or user init), so a repeated
     * call or a later query emission does not start that path again.
     */
    var haveInitPhoneAreaCode = false

    val handlerThread = HandlerThread("handlerThread")

    /**
     * The only message code workHandler acts on; it answers by calling checkAdvertisingId, and any
     * other code is ignored.
     */
    val checkInitInfoWhat = 17

    lateinit var lottieAnimationViewLauncher: LottieAnimationView

    /**
     * Stays empty unless the launching intent carried one of the two recognised notification
     * types; it is passed unchanged to MainActivity on every exit path.
     */
    var notificationType = ""

    /**
     * 获取AdvertisingId
     */
    private fun checkAdvertisingId() {
        // Polls once per 1000 ms on the handler thread until the advertising id is non-empty or
        // the screen is destroyed.
        val mId = AppApplication.advertisingId
        if (mId.isNotEmpty()) {
            // Drops any poll still queued on workHandler before startup moves on to the area
            // codes.
            workHandler.removeCallbacksAndMessages(null)
            // The first call comes from onCreate on the main thread and later ones from
            // handlerThread; either way the flag stops the area-code step from being started
            // twice.
            if (!haveInitPhoneAreaCode) {
                initPhoneAreaCodeInfo()
            }
        } else {
            workHandler.sendEmptyMessageDelayed(
                checkInitInfoWhat,
                1000
            )
        }
    }

    private fun dealOpenAds() {
        // Reached from initUser after its 3000 ms delay. A missing ad object or one that has not
        // loaded falls through to startMainActivity, so the ad never holds up the jump.
        val appOpenInterstitialAds = AdManager.getAppOpenInterstitialAds()
        if (appOpenInterstitialAds != null) {
            val loadStatus = appOpenInterstitialAds.getLoadStatus()
            LogUtils.d("flash ads loadStatus = $loadStatus")
            if (loadStatus) {
                //加载广告 无论广告是否加载好，始终进行页面跳转
                this.runOnUiThread(Runnable {
                    //进行上报
                    AnalyticsUtils.sendAdShouldDisplayEvent("interstitial_splash")
                    //进行页面跳转
                    val intent = Intent(this@FlashActivity, MainActivity::class.java)
                    intent.putExtra("notification_type", notificationType)
                    // The order is: start MainActivity, show the ad with this activity as its
                    // host, then finish this screen.
                    startActivity(intent)
                    //进行广告展示
                    appOpenInterstitialAds.showAd(this@FlashActivity)
                    //finish
                    this@FlashActivity.finish()
                })
            } else {
                //进行页面跳转
                startMainActivity()
            }
        } else {
            //进行页面跳转
            startMainActivity()
        }

    }

    @SuppressLint("CheckResult")
    private fun executeEmptySql() {
        LogUtils.d("executeEmptySql!")
        //查询聊天列表数据  完成sql冷启动
        val viewModelFactory = ViewModelFactory.getInstance(BaseApplication.getInstance())
        // Both subscriptions have empty handlers, so their results are dropped; subscribing alone
        // makes each query run on the io scheduler.
        viewModelFactory.getmRepository()
            .callRecords
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
            }

        viewModelFactory.getmRepository()
            .countryAreaCodeRecords
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
            }
    }

    private fun initNetMonitor() {
        // registerNetworkCallback needs API 21; the callback logs, shows toasts and tells the
        // screens on the bus when the network comes and goes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val networkRequest = NetworkRequest.Builder().build()
            val cm =
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // The callback object is created with the activity, so it already exists when it is
            // registered here.
            cm.registerNetworkCallback(
                networkRequest,
                networkCallback
            )
        }
    }

    @SuppressLint("CheckResult")
    private fun initPhoneAreaCodeInfo() {
        LogUtils.d("isHaveInitPhoneAreaCode $haveInitPhoneAreaCode")
        // The query runs on io and its results arrive on the main thread, whichever thread calls
        // this method.
        ViewModelFactory.getInstance(BaseApplication.getInstance()).getmRepository()
            .countryAreaCodeRecords
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { countryAreaCodeRecords ->
                LogUtils.d("receive countryAreaCodeRecords")
                //如果没有  从服务端拉取
                if (countryAreaCodeRecords.isEmpty()) {
                    LogUtils.d("CountryAreaCode is empty will request by server!")
                    // The flag is set before the download starts so that a later emission with
                    // rows does not call initUser here; after a download, initUser is started from
                    // the insert callback instead.
                    haveInitPhoneAreaCode = true
                    requestCountryAreaCodeByServer()
                } else {
                    LogUtils.d("CountryAreaCode is not empty!")
                    if (!haveInitPhoneAreaCode) {
                        haveInitPhoneAreaCode = true
                        //初始化user用户信息
                        initUser()
                    }
                }
            }
    }

    private fun initUser() {
        LogUtils.d("initUser")
        //检测本地是否保存了初始化相关数据
        if (PreferenceUtils.getInstance("user_info").contains("init_user_status")) {
            val status =
                PreferenceUtils.getInstance("user_info")
                    .getInt("init_user_status", -1)
            // Example: a saved 1 leads to dealOpenAds 3000 ms later, and a saved 2 shows a toast
            // while the screen stays. Any other value, including the -1 default, leads nowhere
            // further.
            when (status) {
                0, 1 -> {
                    // Handler() binds to the calling thread's looper, which is the main thread
                    // when reached from initPhoneAreaCodeInfo or the insert callback, both
                    // delivered there.
                    Handler().postDelayed(Runnable {
                        dealOpenAds()
                    }, 3000)
                }
                2 -> {
                    ToastUtils.showLong(R.string.label_device_initialize_fault)
                }

            }
        } else {
            //请求接口 并保存initUser
            initUserByServer()
        }
    }

    @SuppressLint("CheckResult")
    private fun initUserByServer() {
        val iniUserBody = HeaderManager.getInstance().getInitUserBody()
        val iniUserHeader = HeaderManager.getInstance().getObtainHeader()
        ViewModelFactory.getInstance(BaseApplication.getInstance()).getmRepository()
            .initUser(iniUserHeader, iniUserBody)
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe({ o ->
                val initStatus = o as InitStatus
                //保存数据
                PreferenceUtils.getInstance("user_info")
                    .put("init_user_status", initStatus.code)

                // After saving, initUser finds the key and branches on the stored code, so a
                // successful fetch calls the server only once.
                initUser()
            }, { e ->
                val responseThrowable = e as ResponseThrowable
                LogUtils.e("code = " + responseThrowable.code + " message = " + responseThrowable.message)
                //弹出toast
                ToastUtils.showLong(responseThrowable.message)
            })
    }

    private fun initWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.white)
            window.navigationBarColor = ContextCompat.getColor(this, R.color.white)
        }

    }

    @SuppressLint("CheckResult")
    private fun insertCountryInfoToDatabase(response: CountryInfo) {
        val countries = response.countries
        // An empty country list inserts nothing and does not continue to initUser from this
        // method.
        if (!countries.isEmpty()) {
            val viewModelFactory = ViewModelFactory.getInstance(
                BaseApplication.getInstance()
            )
            //将id都置为0
            for (countryRecord in countries) {
                countryRecord.id = 0
            }
            //插入数据
            viewModelFactory.getmRepository().insertCountryRecord(*countries.toTypedArray())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CompletableObserver {
                    // Startup moves on to the user step only after every record has been inserted.
                    override fun onComplete() {
                        LogUtils.d("insert countryRecord success!")
                        LogUtils.d("end insert Phone Area code info time = " + SystemClock.elapsedRealtime())
                        //success  进行用户的初始化操作
                        initUser()
                    }

                    // A failed insert ends the chain here without a message or retry.
                    override fun onError(e: Throwable) {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }
                })
        }
    }

    @SuppressLint("CheckResult")
    private fun requestCountryAreaCodeByServer() {
        //可获取服务器的数据
        LogUtils.d("begin request Phone Area code info time = " + SystemClock.elapsedRealtime())
        val header = HeaderManager.getInstance().getObtainHeader()
        ViewModelFactory.getInstance(BaseApplication.getInstance()).getmRepository()
            .getPhoneAreaCodeInfo(header)
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe({ o ->
                insertCountryInfoToDatabase(o as CountryInfo)

            }, { e ->
                val responseThrowable = e as ResponseThrowable
                // A failed download is tried again after 3000 ms on the handler thread, which ends
                // with this screen, so startup goes on once the server answers.
                LogUtils.e("code = " + responseThrowable.code + " message = " + responseThrowable.message)
                // Runs on handlerThread; the retried request again goes through the same
                // transformers and callbacks.
                workHandler.postDelayed({ requestCountryAreaCodeByServer() }, 3000)

            })

    }

    private fun requestPermissionForMicrophone() {
        val rxPermissions = RxPermissions(this)
        // A denial shows only a short toast; the rest of startup goes on either way.
        rxPermissions
            .request(Manifest.permission.RECORD_AUDIO)
            .subscribe(object : Observer<Boolean> {
                override fun onNext(t: Boolean) {
                    if (!t) {
                        ToastUtils.showShort(getText(R.string.label_permission_error))
                    }
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                }

                override fun onSubscribe(d: Disposable) {
                }
            })
    }

    private fun startMainActivity() {
        // Used by both no-ad paths of dealOpenAds; finish takes the launch screen out of the back
        // stack.
        val intent = Intent(this@FlashActivity, MainActivity::class.java)
        intent.putExtra("notification_type", notificationType)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        //设置状态栏和导航栏颜色
        initWindow()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flash)

        val intent = intent
        if (null != intent) {
            LogUtils.d("onCreate intent = $intent")
            // Any other or missing value leaves notificationType empty, and a single extra can
            // match at most one of the two checks.
            if (intent.getStringExtra("notification_type") == "notification_status_check_in") {
                LogUtils.d("NOTIFICATION_STATUS_CHECK_IN")
                notificationType = "notification_status_check_in"
            }

            if (intent.getStringExtra("notification_type") == "notification_status_roulette") {
                LogUtils.d("NOTIFICATION_STATUS_ROULETTE")
                notificationType = "notification_status_roulette"
            }
        }
        // The thread must be started before its looper is read, and workHandler must exist before
        // checkAdvertisingId below can post to it.
        handlerThread.start()
        val defaultLooper = handlerThread.looper
        workHandler = object : Handler(defaultLooper) {
            override fun handleMessage(msg: Message) {
                if (msg.what == checkInitInfoWhat) {
                    LogUtils.d("CHECK_INIT_INFO")
                    checkAdvertisingId()
                }
            }
        }
        //修改第一次启动
        if (!PreferenceUtils.getInstance("user_info")
                .contains("key_first_launch")
        ) {
            PreferenceUtils.getInstance("user_info")
                .put("key_first_launch", true)
        } else {
            PreferenceUtils.getInstance("user_info")
                .put("key_first_launch", false)
        }
        //拉取广告
        AdManager.obtainAppOpenInterstitialAds(openAdListener)

        //执行空的sql
        executeEmptySql()
        //检测 广告ID
        checkAdvertisingId()
        //初始化网络检测
        initNetMonitor()
        lottieAnimationViewLauncher = findViewById(R.id.lottie_animation_view_launcher)
        lottieAnimationViewLauncher.imageAssetsFolder = "lottie_launcher/images"
        lottieAnimationViewLauncher.setAnimation("lottie_launcher/loadingpage.json")
        // Repeats until the activity finishes, covering however long the startup chain takes.
        lottieAnimationViewLauncher.repeatCount = LottieDrawable.INFINITE
        lottieAnimationViewLauncher.playAnimation()
        //申请麦克风权限
        requestPermissionForMicrophone()
    }

    override fun onDestroy() {
        // Ends the advertising-id polling and any download retry with the screen.
        handlerThread.quit()
        super.onDestroy()
    }

    /**
     * Property initializers run when the activity is constructed, so both callback objects exist
     * before onCreate uses them.
     */
    private val networkCallback = NetworkStatusCallback()

    private val openAdListener = OpenAdListener()

    class NetworkStatusCallback : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            LogUtils.d("Network connection successful")
            // Listeners on the bus under the "current_network_availability" tag receive true here
            // and false in onLost.
            RxBus.getDefault().send(true, "current_network_availability")
            super.onAvailable(network)
        }

        override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
            // A pass-through override, as is onLinkPropertiesChanged; neither adds any behaviour.
            super.onBlockedStatusChanged(network, blocked)
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            LogUtils.d("net status change! Network Connection changes")
            // 当前网络连接改变
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    LogUtils.d("Currently using WiFi to access the Internet")
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    LogUtils.d("You are using the data network to access the Internet")
                } else {
                    LogUtils.d("The current other network is in use")
                }
            }
        }

        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties)
        }

        override fun onLosing(network: Network, maxMsToLive: Int) {
            LogUtils.d("The network is disconnecting")
            super.onLosing(network, maxMsToLive)
        }

        override fun onLost(network: Network) {
            LogUtils.d("The network is disconnected")
            ToastUtils.showShort(2131755529)
            // onLosing only logs, so listeners hear about a disconnect here, once the network is
            // actually lost.
            RxBus.getDefault().send(false, "current_network_availability")
            super.onLost(network)
        }

        override fun onUnavailable() {
            LogUtils.d("The network connection timed out or was unreachable")
            // Unlike onLost, this path sends nothing on the bus.
            ToastUtils.showShort(2131755530)
            super.onUnavailable()
        }
    }

    /**
     * 广告回调
     */
    class OpenAdListener :
        AdCallbacks.AdListener {
        /**
         * Apart from the click report to analytics in onAdClicked, each callback only logs or does
         * nothing, and the reward amount is ignored.
         */
        override fun onUserEarnedReward(rewardAmount: Int) {

        }

        override fun onAdShown() {
            LogUtils.d("open Ad was Shown.")
        }

        override fun onAdFailedToShow(showError: AdShowError?) {

            LogUtils.d("open Ad was FailedToShow.")
        }

        override fun onAdDismissed() {
            LogUtils.d("open Ad was dismissed.")

        }

        override fun onAdImpression() {
        }

        override fun onAdClicked() {
            LogUtils.d("open Ad was onAdClicked.")
            AnalyticsUtils.sendAdOnclickEvent("interstitial_splash")

        }

        override fun onAdLoaded() {
            LogUtils.d("open Ad was Loaded.")

        }

        override fun onAdLoadFailed(adError: AdLoadError) {
            LogUtils.d("open Ad was LoadFailed.")
        }
    }

}
