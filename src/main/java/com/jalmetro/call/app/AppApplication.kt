package com.jalmetro.call.app

import android.content.ComponentName
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.jalmetro.call.base.BaseApplication
import unnamed.AdvertisingIdClient

class AppApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        // The manifest's startup provider starts the process lifecycle that tells whether the app is
        // visible. A host that creates no content providers (Robolectric) leaves it to the app.
        if (!AppInitializer.getInstance(this).isEagerlyInitialized(ProcessLifecycleInitializer::class.java)) {
            val startup = ComponentName(this, InitializationProvider::class.java)
            InitializationProvider().attachInfo(this, packageManager.getProviderInfo(startup, 0))
        }
        // The advertising id is a blocking lookup, so it is read off the main thread; the splash
        // polls advertisingId until it is set.
        Thread { advertisingId = AdvertisingIdClient.getAdvertisingId(this) }.start()
    }

    companion object {
        @Volatile
        var advertisingId: String = ""
    }
}
