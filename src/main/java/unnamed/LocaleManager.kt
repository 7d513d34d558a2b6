package unnamed

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** Applies the language the user chose for the app to a context (attachBaseContext). */
object LocaleManager {
    @JvmStatic
    fun wrap(context: Context, appName: String): Context {
        val locale = LanguageUtils.toLocale(LanguageUtils.getSelectedLanguage(context, appName))
        Locale.setDefault(locale)
        LanguageUtils.setCurrentLanguage(locale.toString())
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
