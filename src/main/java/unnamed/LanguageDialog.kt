package unnamed

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.gojo.customer.R

/**
 * The list of the app's languages to pick from. The one picked is stored as the app's language
 * (read back by LanguageUtils.getSelectedLanguage) and handed to onSelected; picking the one in
 * use changes nothing.
 */
object LanguageDialog {
    private const val APP_NAME = "gojoluxury"

    fun show(context: Context, selectedLanguage: String, onSelected: (String?) -> Unit) {
        val codes = context.resources.getStringArray(R.array.language_codes)
        val names = codes.map { LocaleUtils.getLanguageName(LanguageUtils.toLocale(it)) }.toTypedArray()
        AlertDialog.Builder(context)
            .setSingleChoiceItems(names, codes.indexOf(selectedLanguage)) { dialog, which ->
                dialog.dismiss()
                val language = codes[which]
                if (language != selectedLanguage) {
                    context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE).edit()
                        .putString("language", language).apply()
                    LanguageUtils.setCurrentLanguage(language)
                    onSelected(language)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
