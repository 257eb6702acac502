package com.jalmetro.call.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import unnamed.SingleLiveEvent

/**
 * View model base: holds the data model, the requests to dispose of, and the screen to open, which
 * the hosting screen carries out.
 */
open class BaseViewModel<M>(application: Application, val model: M) : AndroidViewModel(application),
    DefaultLifecycleObserver {

    val repository: M get() = model

    val startActivityEvent = SingleLiveEvent<Class<*>>()

    private val disposables = CompositeDisposable()

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun addSubscribe(disposable: Disposable) = addDisposable(disposable)

    fun startActivity(clz: Class<*>) {
        startActivityEvent.value = clz
    }

    /**
     * Registers the bus listeners; the hosting screen calls it once its views are ready.
     */
    open fun registerRxBus() {
    }

    open fun onDestroy() {
    }

    override fun onDestroy(owner: LifecycleOwner) {
        onDestroy()
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }
}
