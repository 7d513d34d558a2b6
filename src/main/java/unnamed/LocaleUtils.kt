package unnamed

import java.util.Locale

/** Names of languages as their speakers write them. */
object LocaleUtils {

    /** e.g. Locale("fr") -> "Français"; Chinese, written its own way in each country, with the country: "中文 (台灣)". */
    @JvmStatic
    fun getLanguageName(locale: Locale): String =
        (if (locale.language == "zh") locale.getDisplayName(locale) else locale.getDisplayLanguage(locale))
            .replaceFirstChar { it.titlecase(locale) }
}
