package unnamed

import java.util.Locale

/** Names of languages as their speakers write them. */
object LocaleUtils {

    /** e.g. Locale("fr") -> "Français". */
    @JvmStatic
    fun getLanguageName(locale: Locale): String =
        locale.getDisplayLanguage(locale).replaceFirstChar { it.titlecase(locale) }
}
