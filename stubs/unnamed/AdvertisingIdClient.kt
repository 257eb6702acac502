// Stand-in for the platform's advertising-id service (not available here): a stable per-install id,
// a UUID made once and kept in the app's SharedPreferences "ad_id". Blocking: call it off the main thread.
package unnamed

import android.content.Context
import java.util.UUID

object AdvertisingIdClient {
    @JvmStatic
    @Synchronized
    fun getAdvertisingId(context: Context): String {
        val preferences = context.getSharedPreferences("ad_id", Context.MODE_PRIVATE)
        return preferences.getString("ad_id", null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString("ad_id", it).commit()
        }
    }
}
