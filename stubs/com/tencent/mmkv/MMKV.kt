/** Stand-in for MMKV (native key-value storage): each id is kept in the app's SharedPreferences. */
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val preferences: SharedPreferences) {
    fun decodeString(key: String): String? = preferences.getString(key, null)

    fun encode(key: String, value: String): Boolean = preferences.edit().putString(key, value).commit()

    companion object {
        private lateinit var context: Context

        // Only keeps the context, unlike MMKV, which returns its root directory.
        fun initialize(context: Context) {
            this.context = context
        }

        fun mmkvWithID(id: String) = MMKV(context.getSharedPreferences("mmkv_" + id, Context.MODE_PRIVATE))
    }
}
