/*
 * Gives a context whose resources use the given locale. It is built from a copy of the current
 * configuration, so the original context keeps its own.
 */
package com.belvetec.ang.util

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

object MyContextWrapper {
    fun wrap(context: Context, newLocale: Locale): ContextWrapper {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(newLocale)
        return ContextWrapper(context.createConfigurationContext(configuration))
    }
}
