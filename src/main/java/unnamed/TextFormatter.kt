package unnamed

import android.text.Spanned
import androidx.core.text.HtmlCompat

/** Text given as HTML, shown styled (HtmlCompat flags, e.g. 63 for the compact mode). */
object TextFormatter {
    @JvmStatic
    fun format(html: String, flags: Int): Spanned = HtmlCompat.fromHtml(html, flags)

    @JvmStatic
    fun fromHtml(html: String, flags: Int): Spanned = format(html, flags)
}
