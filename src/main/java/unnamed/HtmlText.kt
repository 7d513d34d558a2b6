package unnamed

import android.text.Spanned
import androidx.core.text.HtmlCompat

/** Text helpers: HTML markup to styled text, and capitalised titles. */
object HtmlText {

    /** The styled text of HTML markup (flags: HtmlCompat.FROM_HTML_*; 0 = legacy). */
    @JvmStatic
    @JvmOverloads
    fun fromHtml(text: String, flags: Int = HtmlCompat.FROM_HTML_MODE_LEGACY): Spanned =
        HtmlCompat.fromHtml(text, flags)

    /** The text with its first letter in upper case, e.g. "add new card" -> "Add new card". */
    @JvmStatic
    fun capitalize(text: String): String = text.replaceFirstChar { it.uppercase() }
}
