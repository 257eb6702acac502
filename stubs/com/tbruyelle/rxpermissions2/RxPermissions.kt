// Small working replacement for the RxPermissions library (not served by any registry here):
// request() emits true at once when every permission is already granted; otherwise it asks the
// system through a headless fragment, emits whether all were granted, and completes.
package com.tbruyelle.rxpermissions2

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class RxPermissions private constructor(private val context: Context, private val fragmentManager: FragmentManager) {

    constructor(activity: FragmentActivity) : this(activity, activity.supportFragmentManager)

    constructor(fragment: Fragment) : this(fragment.requireContext(), fragment.childFragmentManager)

    fun request(vararg permissions: String): Observable<Boolean> {
        if (permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
            return Observable.just(true)
        }
        return Observable.create { emitter ->
            val fragment = RequestFragment()
            fragment.emitter = emitter
            fragmentManager.beginTransaction().add(fragment, "RxPermissions").commitNowAllowingStateLoss()
            @Suppress("DEPRECATION")
            fragment.requestPermissions(arrayOf(*permissions), 42)
        }
    }

    /** Headless fragment that asks for the permissions and hands the answer to the subscriber. */
    class RequestFragment : Fragment() {
        internal var emitter: ObservableEmitter<Boolean>? = null

        @Suppress("OVERRIDE_DEPRECATION")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            emitter?.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            emitter?.onComplete()
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}
