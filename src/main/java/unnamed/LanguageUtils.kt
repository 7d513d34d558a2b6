package unnamed

import android.content.Context
import java.util.Locale

/**
 * The app's language: the one the user chose (kept in SharedPreferences, one file per app name),
 * the one in use now, and the locales of the language codes the app names ("zh_CN" -> zh-CN).
 */
object LanguageUtils {
    private const val KEY_LANGUAGE = "language"

    /** The codes whose locales localeMap() holds. */
    private val CODES = arrayOf("am", "zh_CN", "zh_TW", "ar", "ur", "th", "te", "hi", "ta")

    private var current: String? = null

    @JvmStatic
    val instance: LanguageUtils
        get() = this

    /** The language code the user chose for the app, else the device's. */
    @JvmStatic
    fun getSelectedLanguage(context: Context, appName: String): String =
        context.getSharedPreferences(appName, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null)
            ?: Locale.getDefault().language

    /** The language of the context's configuration. */
    @JvmStatic
    fun getCurrentLanguage(context: Context): String? =
        context.resources.configuration.locales.get(0)?.language

    /** Sets the language in use now (null: the device's). */
    @JvmStatic
    fun setCurrentLanguage(language: String?) {
        current = language
    }

    /** The language in use now, e.g. "en". */
    @JvmStatic
    fun currentLanguage(): String = current ?: Locale.getDefault().language

    fun currentLocale(): Locale = current?.let { toLocale(it) } ?: Locale.getDefault()

    fun localeMap(): Map<String, Locale> = CODES.associateWith { toLocale(it) }

    /** The language to speak to the server in: the one given, else the context's. */
    @JvmStatic
    fun localize(context: Context, language: String?): String =
        if (!language.isNullOrEmpty()) language else getCurrentLanguage(context) ?: currentLanguage()

    /**
     * The servers per region (region -> apiUrl, secret, countryCode, authToken, selectionPayload).
     * None is configured in this app.
     */
    @JvmStatic
    fun getRegionConfigs(): Map<String, List<String>> = emptyMap()

    @JvmStatic
    fun toLocale(code: String): Locale {
        val parts = code.split('_', '-')
        return if (parts.size > 1) Locale(parts[0], parts[1]) else Locale(code)
    }
}
