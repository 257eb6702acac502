/*
 * Sets up a screen from three pieces that subclasses supply: the layout id, the binding variable
 * id and the view model. onCreate inflates the layout, puts the view model into the binding, ties
 * both to this screen's lifecycle and forwards the view model's screen-open requests. It then runs
 * the subclass's observers before the bus registration.
 */
package com.jalmetro.call.base

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import unnamed.RxBus

/**
 * Screen base: binds the layout to the view model, lets the screen observe it, then registers the
 * view model's bus listeners, which go again on destroy.
 */
abstract class BaseActivity<V : ViewDataBinding, VM : BaseViewModel<*>> : AppCompatActivity() {

    lateinit var binding: V
    lateinit var viewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, initContentView(savedInstanceState))
        viewModel = initViewModel()
        binding.setVariable(initVariableId(), viewModel)
        // Without a lifecycle owner, LiveData used in the layout would not update the views.
        binding.lifecycleOwner = this
        lifecycle.addObserver(viewModel)
        viewModel.startActivityEvent.observe(this) { startActivity(it) }
        initViewObservable()
        viewModel.registerRxBus()
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unregister(viewModel)
    }

    fun startActivity(clz: Class<*>) {
        startActivity(Intent(this, clz))
    }

    abstract fun initContentView(savedInstanceState: Bundle?): Int

    abstract fun initVariableId(): Int

    abstract fun initViewModel(): VM

    open fun initViewObservable() {
    }
}
