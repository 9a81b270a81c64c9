package com.alvilix.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * The app speaks one language, Italian: its words, alphabet and sounds are all Italian.
 */
object LocaleManager {

    private const val LANGUAGE = "it"

    /**
     * Applies the app's language to the context's configuration and returns the localized context.
     */
    fun setLocale(context: Context): Context {
        // Locale.setDefault changes the default for the whole process, so formatting elsewhere
        // also uses Italian.
        val locale = Locale(getLanguage(context))
        Locale.setDefault(locale)
        // The configuration is copied, so the passed context's own resources stay unchanged; only
        // the returned context is localized.
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

    /**
     * The context is not read; the result is always "it".
     */
    fun getLanguage(context: Context): String {
        return LANGUAGE
    }
}
