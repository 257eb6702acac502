/*
 * The call-records tab. It gets its view model from the factory with the application instance,
 * binds it to the layout's viewModel variable and starts loading the call records in
 * initViewObservable.
 */
package com.jalmetro.call.ui2.fragment.call

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.jalmetro.call.BR
import com.jalmetro.call.R
import com.jalmetro.call.base.BaseApplication
import unnamed.BaseFragment
import unnamed.FragmentTabCallBinding
import unnamed.ViewModelFactory

class CallFragment : BaseFragment<FragmentTabCallBinding, CallViewModel>() {

    override fun initContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): Int {
        return R.layout.fragment_tab_call
    }

    override fun initVariableId(): Int {
        return BR.viewModel
    }

    override fun initViewModel(): CallViewModel {
        // BaseApplication.getInstance relies on the application's onCreate having run, which it
        // has before any fragment exists.
        val factory = ViewModelFactory.getInstance(BaseApplication.getInstance())
        return ViewModelProviders.of(this, factory).get(CallViewModel::class.java)
    }

    override fun initViewObservable() {
        viewModel.loadCallRecords()
    }
}
