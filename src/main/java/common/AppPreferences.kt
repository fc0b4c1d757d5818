/*
 * Wraps one private SharedPreferences file in a process-wide instance. init must run before
 * getInstance, or reading the lateinit field throws.
 */
package common

import android.content.Context
import android.content.SharedPreferences

class AppPreferences private constructor(private val preferences: SharedPreferences) {

    fun getString(key: String, default: String?): String? = preferences.getString(key, default)

    /**
     * Takes the default before the key, the reverse of getString.
     */
    fun getInt(default: Int, key: String): Int = preferences.getInt(key, default)

    fun putInt(value: Int, key: String) = preferences.edit().putInt(key, value).apply()

    /**
     * Missing keys read as 0.
     */
    fun getLong(key: String): Long = preferences.getLong(key, 0)

    companion object {
        const val NAME = "app_preferences"
        private lateinit var instance: AppPreferences

        fun init(context: Context) {
            instance = AppPreferences(context.getSharedPreferences(NAME, Context.MODE_PRIVATE))
        }

        fun getInstance() = instance
    }
}
