package com.jalmetro.call.ui2.activity.dialing

import unnamed.CompletionObserver
import unnamed.DisposableConsumer
import unnamed.LogUtils

class UpdateCallRecordObserver : CompletionObserver {

    override fun onSubscribe(d: DisposableConsumer) {
    }

    /**
     * Only success is logged.
     */
    override fun onComplete() {
        LogUtils.d("update success!")
    }

    /**
     * Update failures are dropped without logging.
     */
    override fun onError(e: Throwable) {
    }
}
