/*
 * Builds and shows an AlertDialog whose content is driven by a PopUpModel. The model supplies
 * optional colors, an HTML title, a banner image loaded with Glide, inline HTML in a WebView and a
 * list of buttons, while the message text is passed in separately. show() inflates the view
 * through createView and displays it, and dismissDialog closes it and drops the reference. Each
 * button sends its click to one of the three constructor callbacks, chosen by its action string.
 * The nested WebViewClient and Glide target resize the WebView and the banner after loading so
 * they fit the device screen.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition as GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.gojo.customer.R

@SuppressLint("InflateParams")
class DynamicDialog(
    val mContext: Activity,
    val model: PopUpModel,
    private val message: String?,
    private val listenerDeepLink: (String?) -> Unit,
    private val listenerInApp: Function0<Unit>,
    private val listenerClose: Function0<Unit>
) {

    /**
     * Set by show and nulled by dismissDialog, so calling dismissDialog again does nothing.
     */
    private var dialog: AlertDialog? = null

    fun show() {
        // Each call inflates a new view and builds a new dialog, replacing the reference without
        // dismissing any earlier dialog.
        dialog = AlertDialog.Builder(mContext).setView(createView()).show()
    }

    fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    fun createView(): View {
        val view = LayoutInflater.from(mContext).inflate(R.layout.dynamic_dialog, null, false)
        val parentView = view.findViewById<CardView>(R.id.parentView)
        val progress = view.findViewById<ProgressBar>(R.id.progress)
        val image = view.findViewById<ImageView>(R.id.image)
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val tvMessage = view.findViewById<TextView>(R.id.message)
        val wv = view.findViewById<WebView>(R.id.webview)
        val llButtons = view.findViewById<LinearLayout>(R.id.llButtons)
        val main = view.findViewById<ConstraintLayout>(R.id.main)
        // The "full" position removes the card's corner radius.
        if (model.position == "full") {
            parentView.radius = 0f
        }
        // Color strings are trimmed before parsing. Color.parseColor throws
        // IllegalArgumentException for an unparseable value, which stops createView.
        if (!model.backgroundColor.isNullOrEmpty()) {
            main.setBackgroundColor(Color.parseColor(model.backgroundColor?.trim()))
        }
        if (!message.isNullOrEmpty()) {
            tvMessage.text = message
            // One textColor is used for both the message and the title, and a fixed default color
            // is used when it is missing.
            if (!model.textColor.isNullOrEmpty()) {
                tvMessage.setTextColor(Color.parseColor(model.textColor?.trim()))
            } else {
                tvMessage.setTextColor(Color.parseColor("#4A4A4A"))
            }
        } else {
            ClickBinder.hide(tvMessage)
        }
        if (!model.title.isNullOrEmpty()) {
            // The title is parsed as HTML with flags 0 (legacy mode), so its markup shows as
            // styled text.
            tvTitle.text = HtmlCompat.fromHtml(model.title!!, 0)
            if (!model.textColor.isNullOrEmpty()) {
                tvTitle.setTextColor(Color.parseColor(model.textColor?.trim()))
            } else {
                tvTitle.setTextColor(Color.parseColor("#4A4A4A"))
            }
        } else {
            ClickBinder.hide(tvTitle)
        }
        if (!model.banner.isNullOrEmpty()) {
            // The progress bar stays visible until DialogImageTarget reports success or failure.
            Glide.with(mContext)
                .asBitmap()
                .load(model.banner)
                .into(DialogImageTarget(progress, image, this))
        } else {
            ClickBinder.hide(image)
            ClickBinder.hide(progress)
        }
        if (!model.html.isNullOrEmpty()) {
            // Encoding the markup as base64 stops loadData from reading characters such as # or %
            // in it as URL syntax.
            val html = model.html!!.toByteArray()
            val base64 = Base64.encodeToString(html, Base64.NO_PADDING)
            wv.loadData(base64, "text/html", "base64")
            wv.webViewClient = DialogWebViewClient(wv)
        } else {
            ClickBinder.hide(wv)
        }
        model.buttons?.let { buttons ->
            for (thisRun in buttons) {
                val btn = mContext.layoutInflater.inflate(R.layout.dynamic_button, null, false) as Button
                // A "horizontal" buttonType puts the buttons in a row with equal weight 1. Any
                // other value stacks them at full width. The orientation is set again for each
                // button, always to the same value.
                val llParam = if (model.buttonType == "horizontal") {
                    llButtons.orientation = LinearLayout.HORIZONTAL
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
                } else {
                    llButtons.orientation = LinearLayout.VERTICAL
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                // These margins are 20 raw pixels, not dp.
                llParam.marginStart = 20
                llParam.marginEnd = 20
                btn.text = thisRun.text
                if (!thisRun.backgroundColor.isNullOrEmpty()) {
                    btn.backgroundTintList = ColorStateList.valueOf(Color.parseColor(thisRun.backgroundColor?.trim()))
                }
                if (!thisRun.textColor.isNullOrEmpty()) {
                    btn.setTextColor(Color.parseColor(thisRun.textColor?.trim()))
                }
                // The click listener only calls a callback and does not dismiss the dialog itself.
                ClickBinder.setOnClick(btn, DialogButtonClickListener(thisRun, this))
                btn.layoutParams = llParam
                llButtons.addView(btn)
            }
        }
        return view
    }

    private class DialogButtonClickListener(val thisRun: DialogButton,
                                            val dialog: DynamicDialog) : Function1<View, Unit> {
        override fun invoke(view: View) {
            // "deeplink" passes the button's deeplink, which may be null, to listenerDeepLink.
            // "in-app" calls listenerInApp. Any other action, including null, calls listenerClose.
            when {
                thisRun.action == "deeplink" -> {
                    dialog.listenerDeepLink.invoke(thisRun.deeplink)
                }
                thisRun.action == "in-app" -> {
                    dialog.listenerInApp.invoke()
                }
                else -> {
                    dialog.listenerClose.invoke()
                }
            }
        }
    }

    /**
     * After loading, a WebView taller than the screen height minus 100 px is cut to a third of the
     * screen height. Example: on a 2000 px screen a 1950 px view (more than 1900) becomes 666 px.
     */
    private class DialogWebViewClient(val webView: WebView) : WebViewClient() {
        override fun onPageFinished(view: WebView?, s: String?) {
            super.onPageFinished(view, s)
            // System resources give the metrics of the whole device display, not of the dialog
            // window.
            val displayMetrics = Resources.getSystem().displayMetrics
            val heightPx = displayMetrics.heightPixels
            if (webView.height > heightPx - 100) {
                val layoutParams = webView.layoutParams
                layoutParams.height = heightPx / 3
                webView.layoutParams = layoutParams
            }
        }
    }

    private class DialogImageTarget(val progress: ProgressBar,
                                    val image: ImageView,
                                    val dialog: DynamicDialog) : SimpleTarget<Bitmap>() {
        /**
         * On failure only the progress bar is hidden, and the image view keeps its layout.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            ClickBinder.hide(progress)
        }

        /**
         * A bitmap wider than the screen width minus 20 px is scaled down with its aspect ratio
         * kept. Example: screen 1080 gives max 1060, so a 2120×800 bitmap has ratio 2 and is shown
         * at 1060×400. Narrower bitmaps keep their layout params.
         */
        override fun onResourceReady(bitmap: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
            ClickBinder.hide(progress)
            if (bitmap != null) {
                val originalWidth = bitmap.width.toDouble()
                var originalHeight = bitmap.height.toDouble()
                val maxWidth = Resources.getSystem().displayMetrics.widthPixels.toDouble() - 20
                if (originalWidth > maxWidth) {
                    val ratio = originalWidth / maxWidth
                    if (ratio > 0) {
                        originalHeight /= ratio
                    }
                    val imgParam = image.layoutParams
                    imgParam.width = maxWidth.toInt()
                    imgParam.height = originalHeight.toInt()
                    image.layoutParams = imgParam
                }
                // The bitmap is wrapped using the activity's resources, so the drawable takes that
                // context's display density.
                image.setImageDrawable(BitmapDrawable(dialog.mContext.resources, bitmap))
            } else {
                ClickBinder.hide(image)
            }
        }
    }
}
