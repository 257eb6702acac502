/*
 * Listens on the RxBus "notification_type" tag and converts code 14 into the check-in event and 15
 * into the roulette event, which RewardRulesActivity observes. Other codes are ignored.
 */
package com.jalmetro.call.ui2.activity.setting

import android.app.Application
import com.jalmetro.call.base.BaseViewModel
import unnamed.ApiRepository
import unnamed.BindingConsumer
import unnamed.RxBus
import unnamed.SingleLiveEvent

class RewardRulesViewModel(application: Application, repository: ApiRepository) : BaseViewModel<ApiRepository>(application, repository) {

    var uc = RewardRulesViewModelEvents()

    /**
     * postValue allows delivery from any thread.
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
        // Registered with the boxed Integer class to match bus values.
        RxBus.getDefault().register(this,"notification_type",Int::class.javaObjectType,notificationTypeListener)
    }


    class RewardRulesViewModelEvents(){
        var checkInNotificationEvent = SingleLiveEvent<Boolean>()

        var rouletteNotificationEvent = SingleLiveEvent<Boolean>()
    }
}
