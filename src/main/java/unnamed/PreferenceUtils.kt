/*
 * Wraps one private SharedPreferences file by name. getInstance builds a new wrapper on each call
 * over the file of that name. put picks the typed setter from the value's runtime type, stores
 * anything else as its toString(), and writes asynchronously with apply().
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * One named SharedPreferences file.
 */
class PreferenceUtils private constructor(name: String) {

    private val preferences: SharedPreferences =
        AppContextHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE)

    fun put(key: String, value: Any) {
        val editor = preferences.edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    fun getLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    /**
     * Never returns null: a missing or null string falls back to the default.
     */
    fun getString(key: String, defaultValue: String): String = preferences.getString(key, defaultValue) ?: defaultValue

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun contains(key: String): Boolean = preferences.contains(key)

    companion object {
        @JvmStatic
        fun getInstance(name: String): PreferenceUtils = PreferenceUtils(name)
    }
}
