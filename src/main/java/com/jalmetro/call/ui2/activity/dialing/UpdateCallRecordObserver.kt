/*
 * Receives completion of a call-record update and logs success, while ignoring subscription and
 * errors.
 */
package com.jalmetro.call.ui2.activity.dialing

import io.reactivex.CompletableObserver
import io.reactivex.disposables.Disposable
import unnamed.LogUtils

class UpdateCallRecordObserver : CompletableObserver {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onComplete() {
        LogUtils.d("update success!")
    }

    override fun onError(e: Throwable) {
    }
}
