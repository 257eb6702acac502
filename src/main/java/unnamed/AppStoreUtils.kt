package unnamed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens an app's page in the store app, or on the store's web site when no store app is there.
 */
object AppStoreUtils {

    fun openWhatsAppInPlayStore(context: Context) = openStorePage(context, "com.whatsapp")

    fun openMessengerInPlayStore(context: Context) = openStorePage(context, "com.facebook.orca")

    fun openStorePage(context: Context, packageName: String) {
        try {
            context.startActivity(storeIntent("market://details?id=$packageName"))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(storeIntent("https://play.google.com/store/apps/details?id=$packageName"))
        }
    }

    private fun storeIntent(uri: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
