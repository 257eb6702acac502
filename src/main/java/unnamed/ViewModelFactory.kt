package unnamed

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Makes every view model of the app through its (Application, ApiRepository) constructor, all
 * sharing one repository. There is one factory per Application object.
 */
class ViewModelFactory private constructor(private val application: Application) :
    ViewModelProvider.NewInstanceFactory() {

    private val mRepository = ApiRepository(application)

    fun getmRepository(): ApiRepository = mRepository

    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.getConstructor(Application::class.java, ApiRepository::class.java)
            .newInstance(application, mRepository)

    companion object {
        private var instance: ViewModelFactory? = null

        @JvmStatic
        @Synchronized
        fun getInstance(application: Application): ViewModelFactory {
            val current = instance
            if (current != null && current.application === application) {
                return current
            }
            return ViewModelFactory(application).also { instance = it }
        }
    }
}
