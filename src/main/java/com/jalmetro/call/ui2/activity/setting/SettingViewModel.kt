/*
 * Holds the settings screen's events for SettingActivity to observe. Click commands from the
 * layout set the feedback and rate-us events. A RxBus listener on the "notification_type" tag
 * turns codes 14 and 15 into notification events and ignores any other code. The activity resets
 * each SingleLiveEvent<Boolean> to false after acting on it.
 */
package com.jalmetro.call.ui2.activity.setting

import android.app.Application
import com.jalmetro.call.base.BaseViewModel
import unnamed.BindingCommand
import unnamed.BindingConsumer
import unnamed.CreditsRepository
import unnamed.RxBus
import unnamed.SingleLiveEvent

class SettingViewModel(application: Application, dataRepository: CreditsRepository) : BaseViewModel<CreditsRepository>(application, dataRepository) {

    var uc: ViewEvents = ViewEvents()

    override fun registerRxBus() {
        super.registerRxBus()
        // Int::class.javaObjectType is the boxed java.lang.Integer class, so the listener receives
        // boxed ints posted on this tag.
        RxBus.getDefault().register(this, "notification_type", Int::class.javaObjectType, notificationTypeListener)
    }

    // 14: check in notification, 15: roulette notification
    private val notificationTypeListener: BindingConsumer<Int?> = BindingConsumer {
        when (it) {
            14 -> {
                uc.checkInNotificationEvent.postValue(true)
            }

            15 -> {
                uc.rouletteNotificationEvent.postValue(true)
            }
        }
    }

    val feedbackOnClickCommand: BindingCommand<*> = BindingCommand<Any> {
        // Uses value rather than postValue, which is valid because LiveData's setValue runs on the
        // main thread where clicks are handled.
        uc.feedBackEvent.value = true
    }

    val rateUsOnClickCommand: BindingCommand<*> = BindingCommand<Any> {
        uc.rateUsEvent.value = true
    }

    class ViewEvents {
        var feedBackEvent = SingleLiveEvent<Boolean>()
        var rateUsEvent = SingleLiveEvent<Boolean>()
        var checkInNotificationEvent = SingleLiveEvent<Boolean>()
        var rouletteNotificationEvent = SingleLiveEvent<Boolean>()
    }
}
