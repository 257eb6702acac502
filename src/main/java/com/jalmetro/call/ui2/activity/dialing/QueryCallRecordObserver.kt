/*
 * Completes the save of a call record after looking it up by number. On a hit it raises the stored
 * count by one, stamps the current time, replaces the duration with this call's and asks the view
 * model to update the record. When the lookup fails with an empty-result message, it builds a new
 * record with count 1 and asks the view model to insert it. Any other failure is only logged.
 */
package com.jalmetro.call.ui2.activity.dialing

import com.jalmetro.call.entity.CallRecord
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import unnamed.LogUtils

class QueryCallRecordObserver(
    private val callDuration: Int,
    private val model: DialingViewModel,
    private val dialNumber: String
) : SingleObserver<CallRecord> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onSuccess(t: CallRecord) {
        LogUtils.d("have this callRecord $t")
        t.callCounts = t.callCounts + 1
        t.callTime = System.currentTimeMillis()
        // Replaces the stored duration with this call's instead of adding to it.
        t.callDurationTime = callDuration
        model.updateCallRecord(t)
    }

    override fun onError(e: Throwable) {
        LogUtils.e("no this callRecord ${e.message}")
        val queryInfo = "Query returned empty result set"
        if (e.message != null) {
            // The prefix match ignores case; errors with any other message, or with no message,
            // create no record.
            if (e.message!!.startsWith(queryInfo, true)) {
                val callRecord = CallRecord()
                callRecord.callCounts = 1
                callRecord.callNumber = dialNumber
                callRecord.callDurationTime = callDuration
                callRecord.callTime = System.currentTimeMillis()
                model.insertCallRecord(callRecord)
            }
        }
    }
}
