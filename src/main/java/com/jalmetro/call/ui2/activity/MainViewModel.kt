/*
 * Holds the main screen's UI state and turns token fetches, bus messages and a settings click into
 * one-shot UiEvents that the screen observes. initToken fetches a token in the background and
 * stores it, with a wall-clock time stamp, in the "user_info" preferences. registerRxBus binds
 * four bus tags to the listener properties, and each listener maps its payload onto one event in
 * uc. The listeners are read at registration, so they must already be set when registerRxBus runs.
 */
package com.jalmetro.call.ui2.activity

import android.app.Application
import android.view.View
import androidx.databinding.ObservableInt
import com.facebook.share.model.ShareLinkContent
import com.jalmetro.call.base.BaseViewModel
import com.jalmetro.call.entity.TokenInfo
import com.jalmetro.call.http.ResponseThrowable
import unnamed.ApiRepository
import unnamed.BindingCommand
import unnamed.BindingConsumer
import unnamed.HeaderManager
import unnamed.LogUtils
import unnamed.PreferenceUtils
import unnamed.RxBus
import unnamed.RxUtils
import unnamed.SingleLiveEvent
import unnamed.ToastUtils

class MainViewModel(application: Application, repository: ApiRepository) :
    BaseViewModel<ApiRepository>(application, repository) {

    /**
     * 主页标题是否可见
     */
    var centerTitleVisibility = ObservableInt(View.VISIBLE)

    /**
     * Activity view events
     */
    var uc: UiEvents = UiEvents()

    //跳转到设置页面
    var settingOnClickCommand = BindingCommand<Any>({ uc.settingEvent.value = true })


    /**
     * events
     */
    class UiEvents {
        var settingEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()
        var switchPageEvent: SingleLiveEvent<Int> = SingleLiveEvent()
        var checkInNotificationEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()
        var rouletteNotificationEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()
        var startGuideToCreditsFragmentEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()
        var shareToFaceBookEvent: SingleLiveEvent<ShareLinkContent> = SingleLiveEvent()
    }


    /**
     * A token is stored only when the code is "0"; any other code leaves the stored token and time
     * stamp as they were. Errors are cast to ResponseThrowable and logged with their code and
     * message, and the message is shown in a short toast.
     */
    fun initToken() {
        val header = HeaderManager.getInstance().obtainHeader
        addDisposable(
            model.obtainToken(header)
                .compose(RxUtils.schedulersTransformer()) //线程调度
                .compose(RxUtils.exceptionTransformer()) // 网络错误的异常转换
                .doOnSubscribe { }
                .subscribe(
                    { t ->
                        val tokenInfo = t as TokenInfo
                        // 不在日志中输出 token 本身
                        LogUtils.d("token code ${tokenInfo.code}")
                        if (tokenInfo.code == "0") {
                            PreferenceUtils.getInstance("user_info")
                                .put("token_info", tokenInfo.token)
                            // Wall-clock time, which goes on across a reboot, as the dialing screen
                            // compares it.
                            PreferenceUtils.getInstance("user_info")
                                .put("token_time_stamp", System.currentTimeMillis())
                        }
                    }
                ) { throwable ->
                    val error = throwable as ResponseThrowable
                    LogUtils.e("code = ${error.code} message = ${error.message}")
                    ToastUtils.showShort(error.message)
                }
        )
    }

    /**
     * RxBus注册事件
     */
    override fun registerRxBus() {
        // Base registrations come first, then these four tags, each with its payload class. The
        // Int tags pass Int::class.javaObjectType, the boxed Integer class, because bus payloads
        // are objects.
        super.registerRxBus()
        RxBus.getDefault().register<Int>(
            this,
            "go_to_fragment_page",
            Int::class.javaObjectType,
            switchPageListener
        )
        RxBus.getDefault().register<Int>(
            this,
            "notification_type",
            Int::class.javaObjectType,
            notificationTypeListener
        )
        RxBus.getDefault().register<Int>(
            this,
            "start_guide_to_credits_fragment",
            Int::class.javaObjectType,
            startGuideToCreditsFragmentListener
        )
        RxBus.getDefault().register<ShareLinkContent>(
            this,
            "share_to_facebook",
            ShareLinkContent::class.java,
            shareToFaceBookListener
        )
    }

    /**
     * RxBus事件监听
     */
    var switchPageListener = BindingConsumer<Int> { position ->
        uc.switchPageEvent.value = position
    }
    /**
     * Null payloads are dropped. Type 14 posts checkInNotificationEvent and 15 posts
     * rouletteNotificationEvent; any other type is ignored.
     */
    var notificationTypeListener = BindingConsumer<Int> { type ->
        type?.let {
            if (type == 14) {
                uc.checkInNotificationEvent.postValue(true)
            } else if (type == 15) {
                uc.rouletteNotificationEvent.postValue(true)
            }
        }
    }

    /**
     * Only position 2 posts startGuideToCreditsFragmentEvent; null and every other value do
     * nothing.
     */
    var startGuideToCreditsFragmentListener = BindingConsumer<Int> { position ->
        position?.let {
            when (position) {
                2 -> {
                    uc.startGuideToCreditsFragmentEvent.postValue(true)
                }
            }
        }
    }

    /**
     * Forwards the share content unchanged to shareToFaceBookEvent.
     */
    var shareToFaceBookListener = BindingConsumer<ShareLinkContent> { shareLinkContent ->
        uc.shareToFaceBookEvent.postValue(shareLinkContent)
    }
}
