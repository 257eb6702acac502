/*
 * Turns stored call records into row view models for a bound list, and sends a tapped row's number
 * to the dial pad over the bus. Each row holds display strings computed once from its record, and
 * the row's tap goes back through executeCall.
 */
package com.jalmetro.call.ui2.fragment.call

import android.app.Application
import androidx.databinding.ObservableArrayList
import com.jalmetro.call.BR
import com.jalmetro.call.R
import com.jalmetro.call.base.BaseViewModel
import com.jalmetro.call.entity.CallRecord
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.tatarka.bindingcollectionadapter2.ItemBinding
import unnamed.ApiRepository
import unnamed.BindingCommand
import unnamed.RxBus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The call-records page: the stored records, newest first; a tap calls the number again.
 */
class CallViewModel(application: Application, repository: ApiRepository) :
    BaseViewModel<ApiRepository>(application, repository) {

    @JvmField
    val items: ObservableArrayList<CallItemViewModel> = ObservableArrayList()

    @JvmField
    val itemBinding: ItemBinding<CallItemViewModel> = ItemBinding.of(BR.viewModel, R.layout.recycle_call_item)

    /**
     * The records query emits again whenever a call is stored, so the list follows the database.
     */
    fun loadCallRecords() {
        addDisposable(model.callRecords
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { records ->
                items.clear()
                // The whole list is rebuilt on each emission rather than patched in place; an
                // empty result leaves an empty list.
                records.forEach { items.add(CallItemViewModel(this, it)) }
            })
    }

    fun executeCall(callNumber: String) {
        // Page 0 is the dial pad in the main screen's tab order; the number follows under its own
        // tag.
        RxBus.getDefault().send(0, "go_to_fragment_page")
        RxBus.getDefault().send(callNumber, "call_record_execute_call")
    }
}

class CallItemViewModel(viewModel: CallViewModel, record: CallRecord) {
    val callNumber: String = record.callNumber
    val callCounts: String = "(${record.callCounts})"
    /**
     * Minutes are not capped at 59 or 99: 6000 seconds gives 100:00.
     */
    val callDuration: String = String.format(Locale.US, "%02d:%02d", record.callDurationTime / 60, record.callDurationTime % 60)
    val callTime: String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(record.callTime))
    val itemClickCommand = BindingCommand<Any> { viewModel.executeCall(callNumber) }
}
