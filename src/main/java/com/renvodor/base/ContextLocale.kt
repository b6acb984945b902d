/*
 * Returns a context configured for the given language and also switches the app-wide resources to
 * it; a null key returns the receiver unchanged.
 */
package com.renvodor.base

import android.content.Context
import java.util.Locale

fun Context.createLocalizedContext(languageKey: String?): Context {
    if (languageKey != null) {
        val config = resources.configuration
        val newLocale = Locale(languageKey)
        config.setLocale(newLocale)
        App.INSTANCE.updateLocale(newLocale)

        return createConfigurationContext(config)
    }

    return this
}
