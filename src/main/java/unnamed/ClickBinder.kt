package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.telephony.PhoneNumberUtils
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Locale

/** View, click, toast and dialog helpers shared by the screens. */
object ClickBinder {
    private var loading: Dialog? = null

    @JvmStatic
    fun show(view: View?) {
        view?.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View?) {
        view?.visibility = View.GONE
    }

    @JvmStatic
    fun invisible(view: View?) {
        view?.visibility = View.INVISIBLE
    }

    /** Runs the action when the view is clicked. */
    @JvmStatic
    fun bind(view: View, action: (View) -> Unit) {
        view.setOnClickListener { action(it) }
    }

    @JvmStatic
    fun bindClick(view: View, action: (View) -> Unit) = bind(view, action)

    @JvmStatic
    fun setOnClick(view: View, action: (View) -> Unit) = bind(view, action)

    /** Shows the icon at the start of the text and runs the action when the view is clicked. */
    @JvmStatic
    fun setDrawableClick(view: TextView, @DrawableRes start: Int, action: (View) -> Unit) {
        setDrawable(view, start)
        bind(view, action)
    }

    /** Sets the compound drawables (0 = none) at start, top, end and bottom of the text. */
    @JvmStatic
    @JvmOverloads
    fun setDrawable(view: TextView, @DrawableRes start: Int, @DrawableRes top: Int = 0,
                    @DrawableRes end: Int = 0, @DrawableRes bottom: Int = 0) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
    }

    @JvmStatic
    fun statusBarHeight(activity: Activity): Int {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }

    /** The number as it is written in the device's country. */
    @JvmStatic
    fun formatPhoneNumber(phone: String?): String {
        if (phone.isNullOrEmpty()) return ""
        return PhoneNumberUtils.formatNumber(phone, Locale.getDefault().country) ?: phone
    }

    @SuppressLint("SetJavaScriptEnabled")
    @JvmStatic
    fun setupWebView(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
    }

    @JvmStatic
    fun configureWebView(webView: WebView) = setupWebView(webView)

    /** Opens the link in the browser (or the app that handles it). */
    @JvmStatic
    fun openLink(context: Context, url: String?) {
        if (url.isNullOrEmpty()) return
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            showErrorToast(context, url, false)
        }
    }

    @JvmStatic
    fun openInBrowser(context: Context, url: String?) = openLink(context, url)

    @JvmStatic
    fun showToast(context: Context, message: String, isLong: Boolean) {
        Toast.makeText(context, message, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showErrorToast(context: Context, message: String, isLong: Boolean) = showToast(context, message, isLong)

    @JvmStatic
    fun showSuccessToast(context: Context, message: String, isLong: Boolean) = showToast(context, message, isLong)

    @JvmStatic
    fun showWarningToast(context: Context, message: String, isLong: Boolean) = showToast(context, message, isLong)

    @JvmStatic
    fun createDialogBuilder(context: Context): AlertDialog.Builder = AlertDialog.Builder(context)

    /** A message with an OK button. */
    @JvmStatic
    fun showAlert(activity: Activity, message: String?): AlertDialog =
        createDialogBuilder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show()

    /** A message with one action (OK when actionRes is 0) that runs the listener. */
    @JvmStatic
    fun createDialog(activity: Activity, message: String, @StringRes actionRes: Int = 0,
                     cancelable: Boolean = false, listener: () -> Unit = {}): AlertDialog =
        createDialogBuilder(activity).setMessage(message).setCancelable(cancelable)
            .setPositiveButton(if (actionRes == 0) android.R.string.ok else actionRes) { _, _ -> listener() }
            .show()

    /** A message with two actions: bottom (e.g. "No", cancel when 0) and top (e.g. "Yes", OK when 0). */
    @JvmStatic
    fun createTwoActionDialog(activity: Activity, message: String, @StringRes bottomActionRes: Int,
                              @StringRes topActionRes: Int, cancelable: Boolean,
                              listenerBottom: () -> Unit, listenerTop: () -> Unit): AlertDialog =
        createDialogBuilder(activity).setMessage(message).setCancelable(cancelable)
            .setNegativeButton(if (bottomActionRes == 0) android.R.string.cancel else bottomActionRes) { _, _ -> listenerBottom() }
            .setPositiveButton(if (topActionRes == 0) android.R.string.ok else topActionRes) { _, _ -> listenerTop() }
            .show()

    @JvmStatic
    fun createBottomSheetDialog(context: Context): BottomSheetDialog = BottomSheetDialog(context)

    /** The second bottom-sheet form the screens ask for; it looks the same. */
    @JvmStatic
    fun createAlternateBottomSheetDialog(context: Context): BottomSheetDialog = BottomSheetDialog(context)

    /** Shows the blocking progress dialog; dismissLoading closes it. */
    @JvmStatic
    fun createLoadingBuilder(activity: Activity): Dialog {
        loading?.dismiss()
        return createDialogBuilder(activity).setView(ProgressBar(activity)).setCancelable(false).show()
            .also { it.setOwnerActivity(activity); loading = it }
    }

    /** Closes the progress dialog shown over the activity. */
    @JvmStatic
    fun dismissDialog(activity: Activity) {
        if (loading?.ownerActivity == activity) dismissLoading()
    }

    @JvmStatic
    fun dismissLoading() {
        loading?.dismiss()
        loading = null
    }

    /**
     * A wallet app's own checkout (PayTM: order, transaction token, merchant id) for a payment.
     * The PayTM SDK that starts it is not part of this app, so no checkout is started here and the
     * caller goes on with the payment's page; false means not handled.
     */
    @JvmStatic
    fun handleCheckout(activity: Activity, amount: String?, orderId: String?, txnToken: String?, mid: String?,
                       requestCode: Int): Boolean = false
    /**
     * A server message with the given values put in for its {fleetName}, {userName}, {phone},
     * {currency}, {amount}, {bookId}, {paymentJson} and {servicesJson} marks; a value not given
     * leaves its mark.
     */
    @JvmStatic
    fun formatTemplate(
        message: String?,
        fleetName: String? = null,
        userName: String? = null,
        phone: String? = null,
        currency: String? = null,
        amount: String? = null,
        bookId: String? = null,
        paymentJson: String? = null,
        servicesJson: String? = null,
    ): String {
        var content = message ?: ""
        val values = listOf("fleetName" to fleetName, "userName" to userName, "phone" to phone, "currency" to currency,
            "amount" to amount, "bookId" to bookId, "paymentJson" to paymentJson, "servicesJson" to servicesJson)
        for ((key, value) in values) {
            if (value != null) content = content.replace("{$key}", value)
        }
        return content
    }

    /** A server message with the passenger's phone (utility) put in for its {phone} mark (formatTemplate). */
    @JvmStatic
    fun buildMessage(message: String?, translate: UserInfo.TranslationSetting?, utility: String?): String =
        formatTemplate(message, phone = utility)

    /** Closes the progress dialog if one is still up once a screen's list is set up. */
    @JvmStatic
    fun refresh() = dismissLoading()
}
