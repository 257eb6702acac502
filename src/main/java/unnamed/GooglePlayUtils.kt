package unnamed

import android.app.Activity

object GooglePlayUtils {
    /**
     * Opens this app's own store page, where the user can rate it.
     */
    fun jumpToGooglePlay(activity: Activity) = AppStoreUtils.openStorePage(activity, activity.packageName)
}
