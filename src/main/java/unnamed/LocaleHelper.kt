package unnamed

import android.content.Context

/** Changing the app's language from a menu: the language list, then onChanged once one is picked. */
object LocaleHelper {

    fun changeLanguage(context: Context, appName: String, onChanged: () -> Unit) {
        LanguageDialog.show(context, LanguageUtils.getSelectedLanguage(context, appName)) { onChanged() }
    }
}
