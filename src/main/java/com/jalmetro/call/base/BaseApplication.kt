package com.jalmetro.call.base

import android.app.Application

/**
 * The application base: keeps the running instance for code that has no context at hand.
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: BaseApplication

        @JvmStatic
        fun getInstance(): BaseApplication = instance
    }
}
