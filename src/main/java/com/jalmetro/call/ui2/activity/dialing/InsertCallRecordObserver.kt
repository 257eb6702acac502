package com.jalmetro.call.ui2.activity.dialing

import io.reactivex.CompletableObserver as CompletionObserver
import io.reactivex.disposables.Disposable as DisposableConsumer
import unnamed.LogUtils

class InsertCallRecordObserver: CompletionObserver {

    override fun onSubscribe(d: DisposableConsumer) {
    }

    /**
     * Only success is logged.
     */
    override fun onComplete() {
        LogUtils.d("insert success!")
    }

    /**
     * Insert failures are dropped without logging.
     */
    override fun onError(e: Throwable) {
    }
}
