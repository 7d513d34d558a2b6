package unnamed

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Wraps a base context in the language the user chose for the app (kept in the app's own
 * preferences, named by the app key); without a choice the device language stays.
 */
class ContextWrappers {
    companion object {
        const val KEY_LANGUAGE = "language"

        fun wrap(base: Context, appKey: String): Context {
            val language = base.getSharedPreferences(appKey, Context.MODE_PRIVATE)
                .getString(KEY_LANGUAGE, null)
            if (language.isNullOrEmpty()) return base
            val parts = language.split("_", "-")
            val locale = if (parts.size > 1) Locale(parts[0], parts[1]) else Locale(language)
            Locale.setDefault(locale)
            val config = Configuration(base.resources.configuration)
            config.setLocale(locale)
            config.setLayoutDirection(locale)
            return base.createConfigurationContext(config)
        }
    }
}
