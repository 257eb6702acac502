/*
 * Lets code that holds no Context reach the application object as one.
 */
package unnamed

import android.content.Context
import com.jalmetro.call.base.BaseApplication

object AppContextHolder {
    @JvmStatic
    fun getContext(): Context = BaseApplication.getInstance()
}
