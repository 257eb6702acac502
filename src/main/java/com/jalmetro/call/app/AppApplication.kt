package com.jalmetro.call.app

import com.jalmetro.call.base.BaseApplication
import unnamed.AdvertisingIdClient

class AppApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        // The advertising id is a blocking lookup, so it is read off the main thread; the splash
        // polls advertisingId until it is set.
        Thread { advertisingId = AdvertisingIdClient.getAdvertisingId(this) }.start()
    }

    companion object {
        @Volatile
        var advertisingId: String = ""
    }
}
