/*
 * Shows the cancel policy in a bottom sheet, with each HTML link sending its URL to onLink instead
 * of opening it; only the Yes button leads on to onConfirm.
 */
package unnamed

import android.app.Activity
import android.annotation.SuppressLint
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.gojo.customer.R

/**
 * The fleet's cancel policy (its message filled in as content) before a booking is cancelled. A
 * link in the text goes to onLink; Yes goes on to onConfirm, No keeps the booking.
 */
class PolicyDialog(
    private val activity: Activity,
    private val policy: SettingItem,
    private val content: String,
    private val onLink: (String) -> Unit,
    private val onConfirm: () -> Unit
) {

    @SuppressLint("InflateParams")
    fun show() {
        val dialog = activity.createBottomSheetDialog()
        val view = activity.layoutInflater.inflate(R.layout.dialog_confirm, null)
        val tvContent = view.findViewById<TextView>(R.id.tv_content_mess)
        val text = SpannableStringBuilder(HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY))
        // getSpans returns a new array, so removing each URLSpan inside the loop does not skip
        // any; the ClickableSpan covers the same start and end, and span.url is read when it is
        // tapped.
        for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            text.removeSpan(span)
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = onLink(span.url)
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tvContent.text = text
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        val btnKeepBook = view.findViewById<Button>(R.id.btnYes)
        val btnCancel = view.findViewById<Button>(R.id.btnNo)
        // The layout's Yes button is relabelled No and only dismisses, keeping the booking; the No
        // button becomes Yes and goes on to cancel.
        btnKeepBook.setText(R.string.no)
        btnKeepBook.setOnClickListener { dialog.dismiss() }
        btnCancel.setText(R.string.yes)
        btnCancel.setOnClickListener {
            // The sheet is closed before onConfirm runs, so whatever onConfirm shows next appears
            // without this sheet left open.
            dialog.dismiss()
            onConfirm()
        }
        dialog.setContentView(view)
        dialog.show()
    }
}
