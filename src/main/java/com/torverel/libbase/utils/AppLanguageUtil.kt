/*
 * Applies the language saved in AppConfig as the default Locale and to a context's resource
 * configuration; with none saved nothing changes. changeLanguage saves first, then updates the
 * application context and the given context, so both resource sets follow the new language.
 */
package com.torverel.libbase.utils

import android.content.Context
import android.content.res.Configuration
import com.torverel.config.AppConfig
import java.util.Locale

/**
 * App语言：AppConfig保存的语言，未保存时跟随系统
 */
object AppLanguageUtil {

    fun initLanguage(context: Context) {
        updateLanguage(context)
    }

    /**
     * 把保存的语言应用到context的资源
     */
    fun updateLanguage(context: Context?) {
        context ?: return
        val language = AppConfig.getLanguage()
        if (language.isNullOrEmpty()) return
        // Saved tags with underscores, e.g. de_DE, become de-DE before parsing.
        val locale = Locale.forLanguageTag(language.replace('_', '-'))
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    fun changeLanguage(context: Context?, lang: String) {
        AppConfig.setLanguage(lang)
        updateLanguage(context?.applicationContext)
        updateLanguage(context)
    }
}
