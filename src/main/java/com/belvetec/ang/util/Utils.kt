/*
 * Picks the locale from the saved language, reports night mode and stops the VPN service.
 */
package com.belvetec.ang.util

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import com.belvetec.ang.service.V2RayVpnService
import common.AppPreferences
import java.util.Locale

object Utils {
    fun getLocale(): Locale {
        val language = AppPreferences.getInstance().getString("language", "") ?: ""
        // An empty or missing saved language falls back to the device default. Otherwise a tag
        // such as "fa" is parsed.
        return if (language.isEmpty()) Locale.getDefault() else Locale.forLanguageTag(language)
    }

    fun getDarkModeStatus(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    fun stopVService(context: Context) {
        context.stopService(Intent(context, V2RayVpnService::class.java))
    }
}
