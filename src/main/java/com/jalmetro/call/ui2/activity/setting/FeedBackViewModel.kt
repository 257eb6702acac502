/*
 * Maps integer codes arriving on the RxBus "notification_type" tag to the feedback screen's
 * events. Code 14 raises the check-in event and 15 the roulette event; FeedbackActivity observes
 * these and posts the matching notification.
 */
package com.jalmetro.call.ui2.activity.setting

import android.app.Application
import com.jalmetro.call.base.BaseViewModel
import unnamed.ApiRepository
import unnamed.BindingCommand
import unnamed.BindingConsumer
import unnamed.RxBus
import unnamed.SingleLiveEvent

class FeedBackViewModel(application: Application, repository: ApiRepository) : BaseViewModel<ApiRepository>(application, repository) {

    var uc = FeedBackViewModelEvents()

    /**
     * Other codes fall through the `when` silently. postValue lets the bus deliver on any thread.
     */
    val notificationTypeListener = BindingConsumer<Int>{ type ->
        when(type){
            14->{
                uc.checkInNotificationEvent.postValue(true)
            }
            15->{
                uc.rouletteNotificationEvent.postValue(true)
            }
        }
    }

    override fun registerRxBus() {
        super.registerRxBus()
        // Registration uses the boxed Integer class so it matches values posted on the bus.
        RxBus.getDefault().register(this,"notification_type",Int::class.javaObjectType,notificationTypeListener)
    }


    /**
     * Unlike postValue, assigning `.value` must happen on the main thread.
     */
    val loadPolicyOnClickCommand = BindingCommand<Any>{
        uc.openPolicyEvent.value = true
    }

    class FeedBackViewModelEvents(){
        var openPolicyEvent = SingleLiveEvent<Boolean>()

        var checkInNotificationEvent = SingleLiveEvent<Boolean>()

        var rouletteNotificationEvent = SingleLiveEvent<Boolean>()
    }
}
