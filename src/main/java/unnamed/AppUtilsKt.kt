/*
 * Top-level helpers for the app's screens, compiled into one Java class by the JvmName above: view
 * visibility and slide transitions, click binding, payment brand icons, image loading through
 * Glide, map marker bitmaps, deep-link routing, dialogs and toasts, and coroutine wrappers for
 * network calls. Many view, dialog and toast helpers forward to ClickBinder. The block of @JvmName
 * functions near the end repeats receiver-style helpers with the receiver as first argument, so
 * Java callers can reach them. The image helpers all go through Context.loadBitmap, which builds
 * the URL with buildImageUrl and hands one Bitmap or null to a callback. Map markers are made by
 * inflating a marker layout, measuring it unconstrained, drawing it into a transparent bitmap and
 * adding a MapMarker to the QUpMap, and deep links go through getDeeplinkIntent, which several
 * differently named wrappers return unchanged.
 */
@file:JvmName("AppUtilsKt")

package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec.UNSPECIFIED
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.webkit.WebView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.util.Pair
import androidx.fragment.app.FragmentActivity
import androidx.transition.Slide
import androidx.transition.TransitionManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.transition.Transition as GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.gojo.customer.R
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.ralvalix.pegasus.data.source.PromoService
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.ralvalix.pegasus.ui.emergency.EmergencyActivity
import com.ralvalix.pegasus.ui.events.EventsActivity
import com.ralvalix.pegasus.ui.feed_detail.FeedDetailActivity
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.ralvalix.pegasus.ui.home.tab_inbox.inbox_detail.InboxDetailActivity
import com.ralvalix.pegasus.ui.payment_method.CardActivity
import com.ralvalix.pegasus.ui.point.PointActivity
import com.ralvalix.pegasus.ui.pointhistory.PointHistoryActivity
import com.ralvalix.pegasus.ui.profile.edit.ProfileEditActivity
import com.ralvalix.pegasus.ui.promo.PromoActivity
import com.ralvalix.pegasus.ui.refer.ReferActivity
import com.mivitra.mapprovider.map.QUpMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Starts a delayed transition on this group with a Slide from the start edge. Only layout changes
 * made after this call, and before the next layout pass, are animated, so call it before toggling
 * children's visibility or adding views. The three helpers below differ only in the edge passed to
 * Slide.
 */
fun ViewGroup.slideInFromStart() {
    val slide = Slide(Gravity.START)
    TransitionManager.beginDelayedTransition(this, slide)
}

fun ViewGroup.slideInFromEnd() {
    val slide = Slide(Gravity.END)
    TransitionManager.beginDelayedTransition(this, slide)
}

fun ViewGroup.slideInFromTop() {
    val slide = Slide(Gravity.TOP)
    TransitionManager.beginDelayedTransition(this, slide)
}

fun ViewGroup.slideInFromBottom() {
    val slide = Slide(Gravity.BOTTOM)
    TransitionManager.beginDelayedTransition(this, slide)
}

/**
 * Looks up the card's type in PaymentCard2.cardMapping. A null card looks up a null key, and a
 * type with no entry falls back to the literal 0x1, not to a drawable id from this file.
 */
fun getPaymentTypeIcon(card: PaymentCard2?): Int {
    return PaymentCard2.cardMapping[card?.type] ?: 0x1
}

/**
 * Maps a brand string to its round icon and resolves it against this context. Matching lower-cases
 * with Locale.US, so "AMEX" and "Amex" land in the same branch. A null or unlisted brand keeps the
 * starting value ic_visa_round.
 */
fun Context.getCardBrandRoundIcon(brand: String?): Drawable? {
    var iconRes = R.drawable.ic_visa_round
    when (brand?.lowercase(Locale.US)) {
        "mastercard", "master" ->
            iconRes = R.drawable.ic_master_round

        "amex", "americanexpress", "american express" ->
            iconRes = R.drawable.ic_amex_round

        "discover" ->
            iconRes = R.drawable.ic_discover_round

        "jcb" ->
            iconRes = R.drawable.ic_jcb_round

        "diners club" ->
            iconRes = R.drawable.ic_dinner_club_round

        "gcash" ->
            iconRes = R.drawable.ic_gcash_round

        "tng" ->
            iconRes = R.drawable.ic_tng_round

        "verve" ->
            iconRes = R.drawable.ic_verve_round

        "razerpay" ->
            iconRes = R.drawable.ic_razer_pay
    }
    return ContextCompat.getDrawable(this, iconRes)
}

/**
 * Returns a drawable id for a brand or payment-type string, again lower-cased with Locale.US.
 * Unlike the round icons, the default for null or unknown input is ic_payment_method. isWallet
 * matters only for "paxwallet", and null counts as false there. Several strings share one icon:
 * "cash", "cashbyrecipient" and "cashbysender" all give ic_cash.
 */
fun getCardBrandIcon(brand: String?, isWallet: Boolean?): Int {
    return when (brand?.lowercase(Locale.US)) {
        "mastercard", "master" -> R.drawable.ic_master_in_app

        "amex", "americanexpress", "american express" ->R.drawable.ic_amex_in_app

        "diners club" -> R.drawable.ic_diner_club_in_app
        "discover" -> R.drawable.ic_discover_in_app
        "jcb" -> R.drawable.ic_jcb_in_app
        "visa" -> R.drawable.ic_visa_in_app
        "vipps" -> R.drawable.ic_vipps
        "unionpay"  -> R.drawable.ic_union_in_app
        "tngewallet" -> R.drawable.ic_tng_wallet
        "cashbyrecipient" -> R.drawable.ic_cash
        "cashbysender" -> R.drawable.ic_cash
        "externalwallet" -> R.drawable.ic_wallet
        "prepaid" -> R.drawable.ic_pre_paid
        "verve" -> R.drawable.ic_verve
        "paxwallet" -> if(isWallet == true) R.drawable.ic_wallet_brand else R.drawable.ic_wallet
        "cash" ->  R.drawable.ic_cash
        "fleetcard" -> R.drawable.ic_extenal
        "directbilling" -> R.drawable.ic_direct
        else -> R.drawable.ic_payment_method
    }
}

fun Resources.getStatusBarHeight(): Int {

    // Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when no
    // such resource exists, and then 0 is returned instead of a size. The size is in pixels.
    val resourceId: Int = getIdentifier("status_bar_height", "dimen", "android")

    return if (resourceId > 0) getDimensionPixelSize(resourceId) else 0
}

/**
 * Reads heightPixels from the display metrics of this context's resources, so the value follows
 * that context's configuration.
 */
fun Context.getScreenHeight(): Int {
    val displayMetrics = resources.displayMetrics
    return displayMetrics.heightPixels
}

/**
 * Turns a stored image path into a loadable URL, or null. The order of the checks matters. Empty
 * text and the default avatar path give null first, so the default avatar is never fetched.
 * Absolute http and https strings come back unchanged, and without a base the relative path is
 * returned as is.
 */
fun String.buildImageUrl(baseUrl: String? = null): String? {
    if (isEmpty()) {
        return null
    }
    if ("images/avatar/avatarDefault.png" == this) {
        return null
    }
    if (startsWith("http://") || startsWith("https://")) {
        return this
    }
    if (baseUrl == null) {
        return this
    }
    // The base and the path are joined with no separator added, so baseUrl must end with one. The
    // current time in milliseconds follows the literal suffix, so each call yields a different
    // string. Because Glide keys requests on the model string, two loads of the same path do not
    // share a cached entry.
    return baseUrl +
        "$this?&amp;" +
        System.currentTimeMillis()
}

/**
 * On a failed load with a non-zero defaultRes, the bitmap is cleared first and then the resource
 * is set. With defaultRes 0, a failed load leaves whatever image the view already showed.
 */
fun ImageView.loadCardImage(baseUrl: String?, path: String?, defaultRes: Int) {
    context.loadBitmap(baseUrl, path) { bitmap ->
        if (bitmap != null) {
            setImageBitmap(bitmap)
        } else if (defaultRes != 0){
            setImageBitmap(null)
            setImageResource(defaultRes)
        }
    }
}

/**
 * A loaded bitmap becomes the start compound drawable, which also clears the top, end and bottom
 * slots, so icNext shows only on the fallback path. On that path defaultRes goes at the start and
 * icNext at the end, and a 0 for either leaves that slot empty.
 */
fun TextView.loadCardTextDrawable(baseUrl: String?, path: String?, defaultRes: Int, icNext: Int = 0) {
    context.loadBitmap(baseUrl, path) { bitmap ->
        if (bitmap != null) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                BitmapDrawable(
                    resources,
                    bitmap
                ), null, null, null
            )
        } else {
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                defaultRes, 0, icNext, 0
            )
        }
    }
}

/**
 * Variant of loadCardImage for recycled list views. The caller must set imv.tag to position before
 * calling, because the callback compares the two and drops the result when they differ. Kotlin's
 * != between the Int and the tag compares by equals, so a boxed Integer with the same value
 * matches.
 */
fun loadPositionedImage(position: Int, baseUrl: String?, path: String?, defaultRes: Int, imv: ImageView) {
    imv.context.loadBitmap(baseUrl, path) { bitmap ->
        // the view may have been recycled for another position meanwhile
        if (position != imv.tag) return@loadBitmap
        if (bitmap != null) {
            imv.setImageBitmap(bitmap)
        } else if (defaultRes != 0) {
            imv.setImageBitmap(null)
            imv.setImageResource(defaultRes)
        }
    }
}

/**
 * Central image loader for the helpers above. The URL comes from buildImageUrl. A null path, or a
 * null or empty URL, calls the listener at once, synchronously, with null and starts no request.
 * Otherwise Glide decodes the result as a Bitmap and calls back later, on the main thread, with
 * the bitmap or with null on failure. By then, views captured by the listener may already show
 * other data.
 */
fun Context.loadBitmap(
    baseUrl: String?,
    path: String?,
    listener: (Bitmap?) -> Unit
) {
    val url = path?.let { it.buildImageUrl(baseUrl) }
    if (url.isNullOrEmpty()) {
        listener(null)
        return
    }
    // Glide.with(this) ties the request to this context. When the context is an Activity, the
    // request follows that activity's lifecycle and can be cleared when the activity is destroyed,
    // leaving the listener uncalled.
    Glide.with(this)
        .asBitmap()
        .load(url)
        .into(object : SimpleTarget<Bitmap>() {
            override fun onLoadFailed(errorDrawable: Drawable?) {
                listener(null)
            }

            override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
                listener(resource)
            }

        })
}

/**
 * Loads the URL through Glide and calls the listener when the resource is ready. A URL ending in
 * "gif" is loaded as a GifDrawable, and any other URL as a Bitmap. The check is case-sensitive, so
 * a "GIF" ending takes the bitmap branch. The listener runs only on success; a failed load never
 * calls it.
 */
fun Context.preloadImage(url: String, listener: () -> Unit) {
    if (url.endsWith("gif")) {
        Glide.with(this)
            .asGif()
            .load(url)
            .into(object : SimpleTarget<GifDrawable>() {
                override fun onResourceReady(resource: GifDrawable, glideAnimation: GlideAnimation<in GifDrawable>?) {
                    if (resource == null) {
                        return
                    }
                    listener()
                }
            })
        // Returning here keeps the GIF request from also being issued as a bitmap request.
        return
    }
    Glide.with(this)
        .asBitmap()
        .load(url)
        .into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
                if (resource == null) {
                    return
                }
                listener()
            }
        })
}

/**
 * Measures the view in place and returns its measured height; measure() overwrites the view's
 * measured size as a side effect. The height spec is always unconstrained, so the result is the
 * natural height for the current width, such as the full height of wrapped text at its laid-out
 * width.
 */
fun measureHeight(view: View): Int {
    // Before layout (width 0) the view is measured unconstrained: one row's height.
    val widthSpec = if (view.width > 0) makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY) else makeMeasureSpec(0, UNSPECIFIED)
    view.measure(widthSpec, makeMeasureSpec(0, UNSPECIFIED))
    return view.measuredHeight
}

/**
 * Converts dp to pixels using this Resources' densityDpi over the 160 dpi baseline, truncating the
 * result. At 480 dpi the factor is 3.0, so 16 dp gives 48. At 420 dpi, 10 dp gives 26.25, which is
 * returned as 26.
 */
fun Resources.scaleDpToPixels(dp: Int): Int {
    val screenDensity = displayMetrics.densityDpi / 160f
    return (dp * screenDensity).toInt()
}

/**
 * Counts how many items of itemWidth pixels fit across the full screen width once space pixels are
 * taken off, rounded down. A 1080 px screen with space 40 and itemWidth 260 gives 1040 / 260 = 4.
 * An itemWidth of 0 makes the float division infinite, and toInt() turns that into Int.MAX_VALUE.
 */
fun Context.calculateItemCount(
    itemWidth: Float,
    space: Float
): Int {
    val displayMetrics = resources.displayMetrics
    val screenWidthPx = displayMetrics.widthPixels
    val availableWidthPx = screenWidthPx - space
    return (availableWidthPx / itemWidth).toInt()
}

/**
 * org.json's put with a null value removes the key rather than storing null, so passing null
 * deletes any earlier entry for that key.
 */
fun JSONObject.putJsonValue(key: String, value: Any?) {
    put(key, value)
}

/**
 * Compares two strings, allowing null. Two nulls are equal, a null and a non-null string are not,
 * and otherwise case is ignored.
 */
fun String?.equalsIgnoreCase(anotherString: String?): Boolean =
    this.equals(anotherString, ignoreCase = true)

/**
 * Scales the colour's existing alpha rather than replacing it. An opaque colour (alpha 255) with
 * opacity 0.5 gives 127.5, rounded to 128. A colour already at alpha 100 with the same opacity
 * gives 50. The red, green and blue channels are kept.
 */
fun Int.withAlpha(opacity: Float): Int {
    val alpha = (Color.alpha(this) * opacity).roundToInt()
    val red = Color.red(this)
    val green = Color.green(this)
    val blue = Color.blue(this)
    return Color.argb(alpha, red, green, blue)
}

/**
 * Despite the name, this resolves a plain colour resource id through ContextCompat against this
 * context, not a theme attribute.
 */
fun Context.getThemeColor(@ColorRes res: Int): Int {
    return ContextCompat.getColor(this, res)
}

fun Context.getThemeDrawable(@DrawableRes res: Int): Drawable? {
    return ContextCompat.getDrawable(this, res)
}

/**
 * Unlike Resources.scaleDpToPixels, this uses the system Resources' display metrics, so it needs
 * no context. It rounds with Math.rint, which sends exact halves to the even neighbour: 1.5 px
 * becomes 2, and 2.5 px also becomes 2.
 */
fun dpToPixels(dp: Int): Int {
    val px = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics
    )
    return (Math.rint(px.toDouble()).toFloat()).toInt()
}

/**
 * Draws the bitmap into a new ARGB_8888 bitmap of exactly wantedWidth by wantedHeight, stretching
 * each axis by its own factor, so the aspect ratio is not kept. The source is first placed with
 * its centre on the output centre. The matrix then scales about that same centre, so the image
 * fills the output edge to edge.
 */
fun scaleBitmap(
    bitmap: Bitmap, wantedWidth: Int, wantedHeight: Int
): Bitmap {
    val output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888)
    val m = Matrix()
    m.setScale(
        wantedWidth.toFloat() / bitmap.width,
        wantedHeight.toFloat() / bitmap.height,
        wantedWidth / 2f,
        wantedHeight / 2f
    )
    val canvas = Canvas(output)
    canvas.setMatrix(m)
    // Worked through for a 1000 by 500 source drawn into 3024 by 1500. The factors are 3.024 and
    // 3.0. The source is drawn at (1012, 500), so it spans 1012 to 2012 around centre 1512, and
    // scaling by 3.024 about 1512 maps that span to 0 to 3024.
    canvas.drawBitmap(
        bitmap,
        wantedWidth / 2f - bitmap.width / 2,
        wantedHeight / 2f - bitmap.height / 2,
        Paint(Paint.FILTER_BITMAP_FLAG)
    )
    return output
}

/**
 * These visibility helpers only forward to ClickBinder. setViewInvisible uses invisible; hideView,
 * hide and gone use hide; showView, show and visible use show. Names that forward to the same call
 * behave the same.
 */
fun View.setViewInvisible() {
    ClickBinder.invisible(this)
}

fun View.hideView() {
    ClickBinder.hide(this)
}

fun View.showView() {
    ClickBinder.show(this)
}

fun View.show() = ClickBinder.show(this)

fun View.visible() = ClickBinder.show(this)

fun View.hide() = ClickBinder.hide(this)

fun View.gone() = ClickBinder.hide(this)

/**
 * Any side left at 0 is passed through as 0 to ClickBinder.setDrawable.
 */
fun TextView.setDrawables(@DrawableRes start: Int = 0, @DrawableRes top: Int = 0, @DrawableRes end: Int = 0,
                          @DrawableRes bottom: Int = 0) = ClickBinder.setDrawable(this, start, top, end, bottom)

fun FragmentActivity.dismissDialog() = ClickBinder.dismissDialog(this)

fun dismissLoading() = ClickBinder.dismissLoading()

/**
 * Handles only tel: and mailto: links and reports whether it did. Any other string returns false
 * and starts nothing, leaving the caller to open it. Both handled cases return true even when
 * launching fails.
 */
fun FragmentActivity.handleDialOrMailLink(url: String): Boolean {
    // ACTION_DIAL opens the dialer with the number filled in and places no call. If no app takes
    // the intent, the error toast is shown instead.
    if (url.startsWith("tel:")) {
        try {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
        } catch (e: Throwable) {
            showErrorToastRes(R.string.device_not_support_call, true)
        }
        return true
    }
    else if (url.startsWith("mailto:")) {
        try {
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = "text/plain"
            // Every occurrence of "mailto:" is removed and the rest is passed as a one-element
            // EXTRA_EMAIL array, so "mailto:X" gives the single recipient X.
            val list = arrayOf( url.replace("mailto:",""))

            emailIntent.putExtra(Intent.EXTRA_EMAIL,list)
            // The chooser lets the user pick an app to send with; its title is the fixed English
            // text given here, not a string resource. Failures in this branch are swallowed with
            // no feedback.
            val chooser: Intent = Intent.createChooser(emailIntent, "Send email")
            startActivity(chooser)
        } catch (e: Throwable){}
        return true
    }
    return false
}

/**
 * Binds a click through ClickBinder.bindClick that runs block first and then logs the clicked
 * view's class name. For a TextView the log also holds its text; for any other view the label is
 * followed by "null". A null block still logs.
 */
fun View.setClickLogger(block: ((View) -> Unit)? = null) {
    ClickBinder.bindClick(this) {
        block?.invoke(it)
        Logger.log(it.javaClass.name, "userClick: " + (it as? TextView)?.text)
    }

}

/**
 * setOnSafeClickListener, onSingleClick and onClickSafe all forward to ClickBinder.bind with the
 * same block, so they are interchangeable.
 */
fun View.setOnSafeClickListener(block: (View) -> Unit) = ClickBinder.bind(this, block)

fun View.onSingleClick(block: (View) -> Unit) = ClickBinder.bind(this, block)

fun onClickSafe(view: View, block: (View) -> Unit) = ClickBinder.bind(view, block)

/**
 * Alias of addAfterTextChangedListener, so it shares that helper's use of the view's tag.
 */
fun afterTextChanged(view: EditText, handler: (String) -> Unit) = view.addAfterTextChangedListener(handler)

/**
 * Scales bm by newWidth/width and newHeight/height through a matrix, without filtering. For
 * example, 200 by 100 resized to 50 by 25 uses factors 0.25 and 0.25. Unless keepOriginal is true
 * the source is recycled, and after that it must not be drawn or read again.
 */
fun resizeBitmap(bm: Bitmap, newWidth: Int, newHeight: Int, keepOriginal: Boolean): Bitmap {
    val width = bm.width
    val height = bm.height
    val scaleWidth = newWidth.toFloat() / width
    val scaleHeight = newHeight.toFloat() / height
    val matrix = Matrix()
    matrix.postScale(scaleWidth, scaleHeight)
    val resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false)
    if (!keepOriginal) {
        bm.recycle()
    }
    return resizedBitmap
}

/**
 * Fits the bitmap into a box 80 dp on its long side, keeping the aspect ratio, and shows the
 * resized copy; the source bitmap is kept. At density 3 the box is 240 px. A 400 by 200 landscape
 * image with maxWidth 300 becomes 240 by 120, and a 200 by 400 portrait image becomes 120 by 240.
 * A square image takes the portrait branch. maxWidth caps only the width on the landscape branch,
 * and the height there is still worked out from the 80 dp size.
 */
fun Resources.setVehicleImage(bitmap: Bitmap, maxWidth: Int, imvVehicle: ImageView) {
    val width = bitmap.width.toFloat()
    val height = bitmap.height.toFloat()
    val maxSize = scaleDpToPixels(80)
    val resized = if (width > height) {
        resizeBitmap(bitmap, if (maxWidth > maxSize) maxSize else maxWidth, (height * maxSize / width).toInt(), true)
    } else {
        resizeBitmap(bitmap, (width * maxSize / height).toInt(), maxSize, true)
    }
    imvVehicle.setImageDrawable(BitmapDrawable(this, resized))
}

/**
 * Returns facebookLink unchanged unless the package named in the code is installed with a version
 * code at or above the threshold checked here. In that case the link is wrapped in that app's own
 * scheme, with the original link as the href parameter. A missing package leaves the original
 * link.
 */
fun toFacebookLink(context: Context, facebookLink: String): String {
    var link = facebookLink
    val packageManager = context.packageManager
    try {
        val info = packageManager.getPackageInfo("com.facebook.katana", 0)
        if (info.versionCode >= 3002850) {
            link = "fb://facewebmodal/f?href=$facebookLink"
        }
    } catch (e: PackageManager.NameNotFoundException) {
    }
    return link
}

/**
 * Renders the extra marker layout into a bitmap, with only its pin image set to iconMarker, and
 * adds it to the map at latLng. This is an off-screen render: measure unconstrained so the layout
 * takes its natural size, lay it out at that size, then draw into a transparent ARGB_8888 bitmap.
 * Without the layout step, children would draw with zero bounds. icon is passed to setNumber, and
 * the handle returned by map.addMarker is stored on the marker.
 */
@SuppressLint("InflateParams")
fun FragmentActivity.createExtraMapMarker(latLng : LatLng, icon: Int?, map: QUpMap, iconMarker: Int) : MapMarker<Any> {
    // With a null parent, the root's own layout width and height are not applied; sizes come only
    // from the unconstrained measure below.
    val markerView: View = layoutInflater.inflate(R.layout.qup_marker_extra,null, false)
    markerView.findViewById<ImageView>(ViewIds.pinView)
        .setImageResource(iconMarker)
    val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    markerView.measure(measureSpec, measureSpec)
    val measuredWidth = markerView.measuredWidth
    val measuredHeight = markerView.measuredHeight
    markerView.layout(0, 0, measuredWidth, measuredHeight)
    val r = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
    r.eraseColor(Color.TRANSPARENT)
    val canvas = Canvas(r)
    markerView.draw(canvas)

    var marker = MapMarker.Builder<Any>().apply {
        setIcon(r)
        setLatitude(latLng.latitude)
        setLongitude(latLng.longitude)
        setNumber(icon)
    }.build()
    val dmMKupMarker = map.addMarker(marker)
    marker.marker = dmMKupMarker
    return marker
}

/**
 * Builds the label-style marker. It inflates the marker layout and fills in the address, number,
 * start icon or avatar, pin and time. It then renders the layout to a bitmap the same way as
 * createExtraMapMarker and adds it to the map. The position is latLng when given, otherwise the
 * location's own latLng, and icon goes to setNumber.
 */
@SuppressLint("InflateParams")
fun FragmentActivity.createMapMarker(
    iconMarker: Int,
    location: Location2,
    map: QUpMap,
    latLng: LatLng? = null,
    hideMarker: Boolean = false,
    icon: Int? = null,
    markerTitle: Int? = null,
    time: String? = null,
    type: Int = 0,
    isStartPoint: Boolean? = true,
    address: String? = null,
    avatar: Bitmap? = null
): MapMarker<Any> {
    val markerView: View = layoutInflater.inflate(R.layout.qup_marker,null, false)
    val pinView = markerView.findViewById<ImageView>(ViewIds.pinView)
    val tvAddress = markerView.findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvDestination)
    val tvTime = markerView.findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvTime)
    val view = markerView.findViewById<View>(ViewIds.v1)
    // Address text precedence: an explicit address wins. Otherwise shortAddress(type) is used when
    // the location has addressDetails, else AddressUtilsKt.address(location).
    val addressFinal = address
        ?: if (location.addressDetails != null) location.shortAddress(type) else AddressUtilsKt.address(location)
    tvAddress.text = addressFinal
    // tvNumber is shown here only when a title is given; without one, its visibility is whatever
    // the layout declares.
    if(markerTitle != null){
        markerView.findViewById<TextView>(ViewIds.tvNumber).text = markerTitle.toString()
        ClickBinder.show(markerView.findViewById<TextView>(ViewIds.tvNumber))
    }
    // isStartPoint defaults to true, so imv1 is shown unless false or null is passed. A non-null
    // avatar shows imv1 too, with the bitmap put into it.
    if(isStartPoint == true){
        ClickBinder.show(markerView.findViewById<ImageView>(ViewIds.imv1))
    }
    if (avatar != null) {
        markerView.findViewById<ImageView>(ViewIds.imv1).setImageBitmap(avatar)
        ClickBinder.show(markerView.findViewById<ImageView>(ViewIds.imv1))
    }
    // hideMarker hides only the pin image, and the label and address are still drawn.
    // createBookingMarkerPair passes true here to get a label with no second pin.
    if(hideMarker){
        ClickBinder.hide(pinView)
    }
    // The time text and the view v1 are shown or hidden together.
    if (time != null) {
        tvTime.text = time
        ClickBinder.show(tvTime)
        ClickBinder.show(view)
    } else {
        ClickBinder.hide(tvTime)
        ClickBinder.hide(view)
    }
    // This runs after the hide above; setting the image does not change visibility, so a hidden
    // pin stays hidden.
    pinView.setImageResource(iconMarker)
    val measureSpec = makeMeasureSpec(0, UNSPECIFIED)
    markerView.measure(measureSpec, measureSpec)
    val measuredWidth = markerView.measuredWidth
    val measuredHeight = markerView.measuredHeight
    markerView.layout(0, 0, measuredWidth, measuredHeight)
    val r = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
    r.eraseColor(Color.TRANSPARENT)
    val canvas = Canvas(r)
    markerView.draw(canvas)
    var marker = MapMarker.Builder<Any>().apply {
        setIcon(r)
        this.setLatitude(
            latLng?.latitude ?: location.latLng.latitude
        )
        this.setLongitude(
            latLng?.longitude ?: location.latLng.longitude
        )
        this.setNumber(icon)
    }.build()
    val dmMKupMarker = map.addMarker(marker)
    marker.marker = dmMKupMarker
    return marker
}

/**
 * When i is given, returns a numbered marker from createMarkerBitmap instead. Otherwise draws the
 * drawable into a bitmap of its intrinsic size. A drawable with no intrinsic size reports -1,
 * which makes Bitmap.createBitmap throw rather than return null. Returns null when ContextCompat
 * gives no drawable.
 */
fun Context.createBitmapFromResource(@DrawableRes resourceId: Int, i : Int ?= null): Bitmap? {
    if(i != null){
        return createMarkerBitmap(resourceId, i)
    }
    ContextCompat.getDrawable(this, resourceId)?.let { vectorDrawable ->
        val bitmap: Bitmap =
            Bitmap.createBitmap(
                vectorDrawable.intrinsicWidth,
                vectorDrawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
                ?: return null
        val canvas = Canvas(bitmap)
        // Bounds must be set before draw, because a drawable with empty bounds draws nothing.
        vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
        vectorDrawable.draw(canvas)
        return bitmap
    }
    return null
}

/**
 * Adds a plain pin marker at the location's latLng, using the drawable iconMarker at its intrinsic
 * size. Because of !!, an id that yields no drawable throws a NullPointerException here. zIndex is
 * passed to setNumber.
 */
fun FragmentActivity.createBookingMarker(iconMarker: Int, location: Location2, map: QUpMap, zIndex: Int?): MapMarker<Any> {
    var markerBitmap = createBitmapFromResource(iconMarker)!!
    var marker = MapMarker.Builder<Any>().apply {
        setIcon(markerBitmap)
        setLatitude(location.latLng.latitude)
        setLongitude(location.latLng.longitude)
        setNumber(zIndex)
    }.build()
    val dmMKupMarker = map.addMarker(marker)
    marker.marker = dmMKupMarker
    return marker
}

/**
 * Adds a pin and, when it can be placed, a label marker above it, and returns both; the second is
 * null when the map cannot convert the pin's position to or from screen coordinates. The label is
 * placed by projecting the pin to the screen, moving up by the pin's height in pixels, and
 * projecting back. The resulting gap in latitude is fixed for the camera and zoom at the time of
 * the call.
 */
fun FragmentActivity.createBookingMarkerPair(
    iconMarker: Int,
    location: Location2,
    zIndex: Int? = null, markerZIndex : Int? = null,
    map: QUpMap,
    time: String? = null,
    type: Int = 0,
    imageUrl: String? = null,
    countryCode: String? = null
): Pair<MapMarker<Any>, MapMarker<Any>?> {
    val markerFirst = createBookingMarker(iconMarker, location, map, zIndex)
    val position = markerFirst.position
    var screenPosition = position?.let { map.toScreenLocation(LatLng(it[0], it[1])) }
    var fromScreenLocation =
        screenPosition?.let { map.fromScreenLocation(Point(it.x, it.y - markerFirst.height)) }
    // The label call passes hideMarker true so only the label is drawn, passes markerZIndex as
    // icon, and gives no title. Since isStartPoint is not passed, it keeps its default of true.
    val markerSecond = if(position != null && screenPosition != null && fromScreenLocation != null) createMapMarker(iconMarker, location, map, fromScreenLocation, true, markerZIndex, time = time, type =  type) else null
    // The avatar (imageUrl) arrives later from the loader: the label is drawn again with it. The
    // label reads the same in every country (countryCode).
    if (markerSecond != null && !imageUrl.isNullOrEmpty()) {
        // On success, createMapMarker adds a whole temporary marker to the map. Only its bitmap is
        // copied onto markerSecond, and then the temporary marker is removed. On failure nothing
        // changes. When the load finishes asynchronously, the pair has already been returned.
        loadBitmap(null, imageUrl) { avatar ->
            if (avatar != null) {
                val drawn = createMapMarker(iconMarker, location, map, fromScreenLocation, true, markerZIndex, time = time, type = type, avatar = avatar)
                markerSecond.setIcon(drawn.bitmap)
                drawn.remove()
            }
        }
    }
    return Pair(markerFirst, markerSecond)
}

/**
 * Renders the shared marker layout as a numbered pin: sets the pin image and number text, shows
 * the number, hides the address block, then measures, lays out and draws like the markers above. A
 * null number sets null text, which shows as empty. Nothing is added to a map.
 */
@SuppressLint("InflateParams")
fun Context.createMarkerBitmap(
    @DrawableRes pinResId: Int, number: Int?
): Bitmap {
    val inflater = LayoutInflater.from(this)
    val markerView = inflater.inflate(R.layout.qup_marker, null, false)
    markerView.findViewById<ImageView>(ViewIds.pinView)
        .setImageResource(pinResId)
    markerView.findViewById<TextView>(ViewIds.tvNumber)
        .text = number?.toString()
    ClickBinder.show(markerView.findViewById<TextView>(ViewIds.tvNumber))
    ClickBinder.hide(markerView.findViewById<ConstraintLayout>(ViewIds.cst_address))
    val measureSpec = makeMeasureSpec(0, UNSPECIFIED)
    markerView.measure(measureSpec, measureSpec)
    val measuredWidth = markerView.measuredWidth
    val measuredHeight = markerView.measuredHeight
    markerView.layout(0, 0, measuredWidth, measuredHeight)
    val bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(Color.TRANSPARENT)
    val canvas = Canvas(bitmap)
    markerView.draw(canvas)

    return bitmap
}

/**
 * Fills the referral template with the QR code, optional logo, name, code, website and HTML
 * description. It renders the template at its unconstrained natural size and stretches the result
 * to a fixed 3024 by 1500 bitmap with scaleBitmap. The natural size depends on the text lengths,
 * so longer text changes the aspect ratio before stretching. With a null logo, the template's own
 * image stays.
 */
@SuppressLint("InflateParams")
fun FragmentActivity.createReferralExportImage(
    qrBitmap: Bitmap,
    logo: Bitmap?,
    websiteUrl: String,
    description: String,
    code: String,
    name: String,
): Bitmap
{
    val inflater = layoutInflater
    val template = inflater.inflate(R.layout.referral_export_image_view_2, null, false)
    val qrImageView = template.findViewById<ImageView>(R.id.imvCodeToExport)
    val tvName = template.findViewById<TextView>(R.id.tvDriverName)
    val tvReferralCode = template.findViewById<TextView>(R.id.tvCode)
    val tvWebsite = template.findViewById<TextView>(R.id.tvWebsite)
    val tvDescription = template.findViewById<TextView>(R.id.tvDescription)

    val imvLogo = template.findViewById<ImageView>(R.id.imvLogo)
    logo?.let {
        imvLogo.setImageBitmap(it)
    }
    qrImageView.setImageBitmap(qrBitmap)

    tvName.text = name
    ClickBinder.setDrawable(
        tvName,
        R.drawable.ic_avatar_export,
    )
    tvReferralCode.text = code
    tvWebsite.text = websiteUrl
    // The description is parsed as HTML with the flag value 63 passed as is, and the returned
    // Spanned keeps its formatting in the TextView.
    val job = HtmlCompat.fromHtml(description, 63)
    tvDescription.text = job

    val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

    template.measure(measureSpec, measureSpec)
    val mw = template.measuredWidth
    val mh = template.measuredHeight
    template.layout(0, 0, mw, mh)
    val r = Bitmap.createBitmap(mw, mh, Bitmap.Config.ARGB_8888)
    r.eraseColor(Color.TRANSPARENT)
    val canvas = Canvas(r)
    template.draw(canvas)
    return scaleBitmap(r, 3024, 1500)
}

fun FragmentActivity.createLoadingBuilder() = ClickBinder.createLoadingBuilder(this)

/**
 * createLoadingDialogBuilder and createAlertBuilder both return
 * ClickBinder.createDialogBuilder(this).
 */
fun Context.createLoadingDialogBuilder(): AlertDialog.Builder = ClickBinder.createDialogBuilder(this)

fun Context.createBottomSheetDialog(): BottomSheetDialog = ClickBinder.createBottomSheetDialog(this)

fun Context.createAlternateBottomSheetDialog(): BottomSheetDialog = ClickBinder.createAlternateBottomSheetDialog(this)

/**
 * Calls the handler from onTextChanged with the whole current text on every change, including text
 * set from code. Each call adds another watcher and none are removed, so calling it twice on one
 * view runs both handlers.
 */
fun TextView.addTextWatcher(onTextChangedHandler: (String) -> Unit){
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            onTextChangedHandler(s.toString())
        }

        override fun afterTextChanged(s: Editable?) {
        }
    })
}

/**
 * Keeps at most one watcher made by this helper per view, by storing it in the view's tag. If the
 * tag already holds a TextWatcher, that watcher is removed before the new one is stored and added.
 * This takes over the tag. Setting the tag to anything else afterwards stops the handler, since
 * afterTextChanged checks the tag. A TextWatcher that other code puts in the tag is removed on the
 * next call.
 */
fun EditText.addAfterTextChangedListener(afterTextChangedHandler: (String) -> Unit){
    val text = this
    val listener = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
           // only the watcher stored in the tag is still active
           if(text.tag == this) {
               afterTextChangedHandler(s.toString())
           }
        }
    }
    (text.tag as? TextWatcher)?.let { text.removeTextChangedListener(it) }
    text.tag = listener
    text.addTextChangedListener(listener)
}

/**
 * Sets every slot to null while keeping the array's size; an empty array is left as is. The
 * function is inline, with clearArrayOf below as the call site for Java.
 */
inline fun <T> Array<T?>.clearArray(){
    for(index in this.indices) {
        this[index] = null
    }
}

/**
 * Turns a deep-link string into an Intent, or returns null when the string is null or empty. Links
 * with either of the two app schemes checked below are routed by host to an app screen; anything
 * else becomes an ACTION_VIEW intent. The string is trimmed before parsing, and the scheme test is
 * case-sensitive.
 */
fun getDeeplinkIntent(deeplink: String?, context: Context): Intent? {
    if(deeplink.isNullOrEmpty()){
        return null
    }
    var intent = Intent()
    val deepLinkStr = deeplink.trim()
    val path = Uri.parse(deepLinkStr)

    val scheme = path.scheme
    val host = path.host

    // The second literal is compared after its underscore is removed. A matching scheme with no
    // host, or with an unlisted host, opens HomeActivity.
    if ("gojosgp".equals(scheme, false) || "gojo_p".replace("_", "").equals(scheme, false)){
        if(host != null) {
            when (host) {
                "home" -> {
                    intent.setClass(context, HomeActivity::class.java)
                }

                "wallet" -> {
                    intent.putExtra("toTab", "Wallet")
                    intent.setClass(context, HomeActivity::class.java)
                }

                "transport" -> {
                    val bookingMode = path.getQueryParameter("bookingType")
                    val promoCode = path.getQueryParameter("promo")
                    val delayTime = path.getQueryParameter("delay")
                    val pickup = path.getQueryParameter("pickup")
                    val destination = path.getQueryParameter("destination")
                    val pickupTime = path.getQueryParameter("date")
                    // The booking mode is matched case-insensitively: "Later" gives 1, "hourly"
                    // gives 2, and an unknown value or a missing parameter gives -1.
                    val bookingType: Int = bookingMode?.lowercase(Locale.US)?.let {
                        when (it) {
                            "now" -> 0
                            "later" -> 1
                            "hourly" -> 2
                            else -> -1
                        }
                    } ?: -1
                    // BookingFilter's first argument is 0 here, 1 for delivery and 2 for
                    // intercity. Each of these cases puts the filter under the extra key "event"
                    // and opens HomeActivity, and any missing query parameter arrives as null.
                    val extra = BookingFilter(
                        0,
                        bookingType = bookingType,
                        promoCode = promoCode,
                        delayTime = delayTime,
                        pickupLocation = pickup,
                        destination = destination,
                        pickupTime = pickupTime
                    )
                    intent.putExtra("event", extra)
                    intent.setClass(context, HomeActivity::class.java)
                }

                "delivery" -> {
                    val promoCode = path.getQueryParameter("promo")
                    val serviceTypeId = path.getQueryParameter("serviceType")
                    val merchantId = path.getQueryParameter("merchantId")
                    val extra = BookingFilter(
                        1,
                        promoCode = promoCode,
                        serviceType = serviceTypeId,
                        merchantId = merchantId
                    )
                    intent.putExtra("event", extra)
                    intent.setClass(context, HomeActivity::class.java)
                }

                "intercity" -> {
                    val promoCode = path.getQueryParameter("promo")
                    val routeId = path.getQueryParameter("routeId")
                    val routeNumber = path.getQueryParameter("routeNumber")
                    val extra = BookingFilter(
                        2,
                        promoCode = promoCode,
                        routeId = routeId,
                        routeNumber = routeNumber
                    )
                    intent.putExtra("event", extra)
                    intent.setClass(context, HomeActivity::class.java)
                }

                "payment" -> {
                    intent.setClass(context, CardActivity::class.java)
                }

                "points" -> {
                    // Only the path "/history", ignoring case, opens the history screen; any other
                    // path, or none, opens the points screen.
                    if(("/history").equals(path.path, true)){
                        intent.setClass(context, PointHistoryActivity::class.java)
                    }
                    else {
                        intent.setClass(context, PointActivity::class.java)
                    }
                }

                "topup" -> {
                    intent.putExtra("checkToTopUp", true)
                    intent.putExtra("toTab", "Wallet")
                    intent.setClass(context, HomeActivity::class.java)
                }

                "editprofile" -> {
                    intent.setClass(context, ProfileEditActivity::class.java)
                }

                "event" -> {
                    val link = path.getQueryParameter("link")
                    intent.putExtra("feedData", link)
                    intent.setClass(context, FeedDetailActivity::class.java)
                }

                "refer" -> {
                    intent.setClass(context, ReferActivity::class.java)
                }

                "promotion" -> {
                    // With action exactly "save" and a non-empty promo code, the service is
                    // started here as a side effect, and the same intent, now naming PromoService,
                    // is also returned. Otherwise the promo list screen opens.
                    val action = path.getQueryParameter("action")
                    val promoCode = path.getQueryParameter("promo")
                    if(action == "save" && !promoCode.isNullOrEmpty()){
                        intent.putExtra("AddPromoCode", promoCode)
                        intent.setClass(context, PromoService::class.java)
                        context.startService(intent)
                    }
                    else {
                        intent.setClass(context, PromoActivity::class.java)
                    }
                }

                "eventleaderboard" -> {
                    val eventId = path.getQueryParameter("id")
                    intent.putExtra("eventId", eventId)
                    intent.putExtra("toLeaderBoard", true)
                    intent.setClass(context, FeedDetailActivity::class.java)
                }

                "inbox" -> {
                    // The inbox id is whatever follows the last "/" in the untrimmed deeplink
                    // string, not a query parameter: a link ending in "/inbox/42" gives "42".
                    val inboxId = deeplink.substring(deeplink.lastIndexOf("/") + 1, deeplink.length)
                    intent.putExtra("inboxId", inboxId)
                    intent.setClass(context, InboxDetailActivity::class.java)
                }

                "questevent" -> {
                    // With an id, the detail screen opens for that event; with no id, or an empty
                    // one, the event list opens.
                    val eventId = path.getQueryParameter("id")
                    if(!eventId.isNullOrEmpty()){
                        intent.putExtra("eventId", eventId)
                        intent.setClass(context, FeedDetailActivity::class.java)
                    }
                    else {
                        intent.setClass(context, EventsActivity::class.java)
                    }
                }

                "emergency" -> {
                    intent.setClass(context, EmergencyActivity::class.java)
                }

                "share" -> {
                    val url = path.getQueryParameter("url")
                    val constVar = path.getQueryParameter("const_var")
                    val isShortLink = path.getQueryParameter("isShortLink")
                    val shareModel = ShareModel(url, constVar, isShortLink)
                    // Both branches put the same ShareModel. The target is FeedDetailActivity only
                    // when the calling context is already that activity, and HomeActivity
                    // otherwise.
                    if (context is FeedDetailActivity) {
                        intent.putExtra("shareModel", shareModel)
                        intent.setClass(context, FeedDetailActivity::class.java)
                    } else {
                        intent.putExtra("shareModel", shareModel)
                        intent.setClass(context, HomeActivity::class.java)
                    }
                }

                "hydra" -> {
                    intent.putExtra("hydra", true)
                    intent.setClass(context, FeedDetailActivity::class.java)
                }

                else -> {
                    intent.setClass(context, HomeActivity::class.java)
                }
            }
        }
        else{
            intent.setClass(context, HomeActivity::class.java)
        }
    } else {
        if (deeplink.contains("https://") || deeplink.contains("http://")) {
            intent = if (deeplink.contains("facebook")) {
                try {
                    intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(toFacebookLink(context, deeplink))
                    intent
                } catch (e: Exception) {
                    Intent(Intent.ACTION_VIEW, Uri.parse(deeplink))
                }
            } else {
                Intent(Intent.ACTION_VIEW, path)
            }
        } else {
            intent = Intent(Intent.ACTION_VIEW)
            intent.data = path
        }
    }
    return intent
}

/**
 * Forwards only state changes; slide offsets are ignored. setBottomSheetCallback puts this
 * callback in place of any set earlier in the same way.
 */
fun BottomSheetBehavior<*>.setBottomSheetStateListener(onBottomSheetStateChanged : ((Int) -> Unit)){
    setBottomSheetCallback(object :BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            onBottomSheetStateChanged(newState)
        }
        override fun onSlide(bottomSheet: View, slideOffset: Float) {

        }
    })
}

/**
 * Converts through the JSON text with Gson into a HashMap of Object values. Gson's default
 * handling turns every number into a Double, so {"n":1} yields 1.0, and nested objects arrive as
 * Gson's own map type rather than as JSONObject.
 */
fun JSONObject.toHashMap(): HashMap<String, Any> {
    val linkedTreeMap = Gson().fromJson<HashMap<String, Any>>(
        toString(),
        object : TypeToken<HashMap<String, Any>>() {}.type
    )
    return linkedTreeMap
}

/**
 * Round-trips the receiver through JSON, using a Gson with HashMapTypeAdapter registered for
 * HashMap, to give a fresh map of its properties. Gson skips transient fields and, by default,
 * null values when serialising, so those keys are absent.
 */
fun <T> T.toHashMapGson(): HashMap<String, Any> {
    val gson = GsonBuilder().registerTypeAdapter(HashMap::class.java, HashMapTypeAdapter()).create()
    val temp = gson.toJson(this)
    val res = gson.fromJson<HashMap<String, Any>>(
        temp,
        object : TypeToken<HashMap<String, Any>>() {}.type
    )
    return res
}

/**
 * Copies only the entries with non-null values into a new map and leaves the receiver unchanged;
 * {a=1, b=null} gives {a=1}.
 */
fun HashMap<String, Any?>.withoutNullValues(): HashMap<String, Any> {
    val itr = entries.iterator()
    val result = HashMap<String, Any>()
    while (itr.hasNext()) {
        val curr = itr.next()
        if (curr.value != null) {
            result[curr.key] = curr.value!!
        }
    }
    return result
}

/**
 * Runs fetch on the IO dispatcher and returns its result, or null after logging when it throws
 * anything. To the caller, a fetch that returns null looks the same as a failure.
 */
suspend fun <Response> networkBoundResource(
    fetch: suspend () -> Response
) = withContext(Dispatchers.IO) {
    try {
        fetch()
    } catch (throwable: Throwable) {
        Logger.printLog("HttpLogging", "RestApi", throwable)
        null
    }
}

/**
 * Starts fetch on the IO dispatcher in the given scope and returns the Job. saveCallResult runs on
 * IO right after fetch, then success runs on the main thread. error gets the exception on the main
 * thread. The try covers all three steps, so an exception thrown by saveCallResult or by success
 * also reaches error, and success is not called after a failed save.
 */
fun <Response> networkBoundResource2(
    viewModelScope: CoroutineScope,
    fetch: suspend () -> Response,
    success: (Response) -> Unit = {},
    saveCallResult:(Response) -> Unit = {},
    error:(Throwable) -> Unit = {},
) : Job {
    return viewModelScope.launch(Dispatchers.IO) {
        try {
            val result = fetch()
            saveCallResult(result)
            // Switching to Main means success, and error below, may touch views directly.
            withContext(Dispatchers.Main){
                success(result)
            }
        }
        catch (throwable: Throwable) {
            withContext(Dispatchers.Main){
                error(throwable)
            }
        }
    }
}

@JvmOverloads
fun FragmentActivity.showSnackbarMessages(
    message: String,
    @StringRes actionRes: Int = 0,
    cancelable: Boolean = false,
    listener:() -> Unit = {},
    ) = ClickBinder.createDialog(this, message, actionRes, cancelable = cancelable, listener = listener)

/**
 * Both showSnackbarMessage forms use the defaults of showSnackbarMessages: no action id and not
 * cancelable.
 */
fun FragmentActivity.showSnackbarMessage(message: String, listener: () -> Unit = {}) = showSnackbarMessages(message, listener = listener)

@JvmName("showSnackbarMessageOf")
fun showSnackbarMessage(activity: FragmentActivity, message: String, listener: () -> Unit = {}) = activity.showSnackbarMessages(message, listener = listener)

/**
 * Resolves messageRes to text and forwards to createTwoActionDialog. listenerBottom goes with
 * bottomActionRes, and listenerTop with topActionRes.
 */
fun FragmentActivity.showSnackbarTwoActions(
    @StringRes messageRes: Int,
    @StringRes bottomActionRes: Int = 0,
    @StringRes topActionRes: Int = 0, cancelable: Boolean = false,
    listenerBottom: () -> Unit = {},
    listenerTop: () -> Unit = {},
) = ClickBinder.createTwoActionDialog(this, getString(messageRes), bottomActionRes, topActionRes, cancelable, listenerBottom, listenerTop)

fun FragmentActivity.showSnackbarTwoActionsMessage(
    message: String,
    @StringRes bottomActionRes: Int = 0,
    @StringRes topActionRes: Int = 0,
    cancelable: Boolean = false,
    listenerBottom: () -> Unit = {},
    listenerTop: () -> Unit = {},
) = ClickBinder.createTwoActionDialog(this, message, bottomActionRes, topActionRes, cancelable, listenerBottom, listenerTop)

/**
 * negativeRes becomes the bottom action and positiveRes the top one. Only the top action runs
 * listener; the bottom one runs the empty default.
 */
fun FragmentActivity.showConfirmDialog(msg: String, @StringRes negativeRes: Int = 0, @StringRes positiveRes: Int = 0, listener: () -> Unit = {}) = showSnackbarTwoActionsMessage(msg, negativeRes, positiveRes, listenerTop = listener)

/**
 * No cancelable argument is passed, so ClickBinder's own default for it applies.
 */
fun FragmentActivity.showSnackbar(@StringRes messageRes: Int, @StringRes actionRes: Int = 0, listener:() -> Unit = {}) = ClickBinder.createDialog(this, getString(messageRes), actionRes, listener = listener)

/**
 * In these FragmentActivity toast helpers, the Res forms resolve the string id first, and the
 * Error forms call ClickBinder.showErrorToast instead of showToast.
 */
fun FragmentActivity.showToastRes(@StringRes messageRes: Int, isLong: Boolean) {
    ClickBinder.showToast(this, getString(messageRes), isLong)
}

fun FragmentActivity.showToast(message: String, isLong: Boolean) {
    ClickBinder.showToast(this, message, isLong)
}

fun FragmentActivity.showErrorToastRes(@StringRes messageRes: Int, isLong: Boolean) {
    ClickBinder.showErrorToast(this, getString(messageRes), isLong)
}

fun FragmentActivity.showErrorToast(message: String, isLong: Boolean) {
    ClickBinder.showErrorToast(this, message, isLong)
}

/**
 * Classifies a media URL by its text alone. It must start with "http" and end with one of the
 * listed extensions, checked case-sensitively, so an upper-case "JPG" ending gives -1. Empty text,
 * or anything else, also gives -1.
 */
fun String.getMediaType() : Int {
    if(isEmpty()){
        return -1
    }
    return if(startsWith("http") && (endsWith("png") || endsWith("jpg"))) {
        0 // image
    } else if(startsWith("http") && (endsWith("3gp") || endsWith("m4p"))) {
        1 // audio
    } else {
        -1
    }
}


/**
 * Clears two cart entries in the shared-preferences file named here; putString with null removes
 * the key. apply() writes to disk asynchronously, so a read right after sees the change in memory
 * while the disk write may still be pending.
 */
fun Context.clearCartPreferences() {
    val sharedPref:SharedPreferences = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)

    with(sharedPref.edit()){
        putString("flutter.delivery_cart_food", null)
        putString("flutter.delivery_cart_mart", null)
        apply()
    }
}

/**
 * A server pop-up message with the user's name and phone put in for its {userName} and {phone}
 * marks; a null part leaves its mark empty.
 */
fun formatMessage(message: String?, userName: String?, phone: String?): String =
    (message ?: "").replace("{userName}", userName ?: "").replace("{phone}", phone ?: "")

/** Raises the view by the given number of dp. */
fun setElevationDp(view: View, dp: Float) {
    // Converts dp to pixels with the view's own density, without rounding: 4 dp at density 2.75
    // gives 11 px.
    view.elevation = dp * view.resources.displayMetrics.density
}

// The same helpers in plain form, with the view, context or activity as first argument, as most
// screens call them.

@JvmName("showViewOf")
fun showView(view: View?) = ClickBinder.show(view)

@JvmName("hideViewOf")
fun hideView(view: View?) = ClickBinder.hide(view)

@JvmName("setClickLoggerOf")
fun setClickLogger(view: View, block: ((View) -> Unit)? = null) = view.setClickLogger(block)

@JvmName("addTextWatcherOf")
fun addTextWatcher(view: TextView, onTextChangedHandler: (String) -> Unit) = view.addTextWatcher(onTextChangedHandler)

/**
 * Setting empty text fires the text watchers added by the helpers above, so an addTextWatcher
 * handler receives an empty string.
 */
fun TextView.clearText() {
    text = ""
}

/**
 * Of the context forms, only showToast and showToastRes default isLong to false; the error forms
 * require it.
 */
fun showToast(context: Context, message: String, isLong: Boolean = false) = ClickBinder.showToast(context, message, isLong)

fun showToastRes(context: Context, @StringRes messageRes: Int, isLong: Boolean = false) =
    ClickBinder.showToast(context, context.getString(messageRes), isLong)

fun showErrorToast(context: Context, message: String, isLong: Boolean) = ClickBinder.showErrorToast(context, message, isLong)

fun showErrorToastRes(context: Context, @StringRes messageRes: Int, isLong: Boolean) =
    ClickBinder.showErrorToast(context, context.getString(messageRes), isLong)

/** A message to the user; shown as a toast. */
fun showMessage(context: Context, message: String, isLong: Boolean) = showToast(context, message, isLong)

/**
 * showMessage and showMessageRes show plain toasts; showAlertMessage below is the error-toast
 * form.
 */
fun showMessageRes(context: Context, @StringRes messageRes: Int, isLong: Boolean) = showToastRes(context, messageRes, isLong)

@JvmName("getThemeColorOf")
fun getThemeColor(context: Context, @ColorRes res: Int): Int = context.getThemeColor(res)

@JvmName("getThemeDrawableOf")
fun getThemeDrawable(context: Context, @DrawableRes res: Int): Drawable? = context.getThemeDrawable(res)

/**
 * getColorCompat and getDrawableCompat do the same lookups as getThemeColor and getThemeDrawable.
 */
fun Context.getColorCompat(@ColorRes res: Int): Int = ContextCompat.getColor(this, res)

fun Context.getDrawableCompat(@DrawableRes res: Int): Drawable? = ContextCompat.getDrawable(this, res)

@JvmName("dismissDialogOf")
fun dismissDialog(activity: FragmentActivity) = activity.dismissDialog()

@JvmName("createBottomSheetDialogOf")
fun createBottomSheetDialog(context: Context): BottomSheetDialog = context.createBottomSheetDialog()

@JvmName("setVehicleImageOf")
fun setVehicleImage(resources: Resources, bitmap: Bitmap, maxWidth: Int, imvVehicle: ImageView) =
    resources.setVehicleImage(bitmap, maxWidth, imvVehicle)

@JvmName("equalsIgnoreCaseOf")
fun equalsIgnoreCase(string: String?, anotherString: String?): Boolean = string.equalsIgnoreCase(anotherString)

@JvmName("getCardBrandRoundIconOf")
fun getCardBrandRoundIcon(context: Context, brand: String?): Drawable? = context.getCardBrandRoundIcon(brand)

@JvmName("setBottomSheetStateListenerOf")
fun setBottomSheetStateListener(behavior: BottomSheetBehavior<*>, onBottomSheetStateChanged: (Int) -> Unit) =
    behavior.setBottomSheetStateListener(onBottomSheetStateChanged)

/** The payment method's icon (from the image server, else the default) at the start of the text. */
fun TextView.loadPaymentIcon(baseUrl: String?, path: String?, defaultRes: Int) = loadCardTextDrawable(baseUrl, path, defaultRes)

/**
 * No icNext is passed, so the fallback path leaves the end slot empty.
 */
@JvmName("loadPaymentIconOf")
fun loadPaymentIcon(view: TextView, baseUrl: String?, path: String?, defaultRes: Int) = view.loadPaymentIcon(baseUrl, path, defaultRes)

fun setupWebView(webView: WebView) = ClickBinder.setupWebView(webView)

/** Two actions: negative (bottom) and positive (top); the negative listener may be null. */
fun showConfirmDialog(activity: Activity, @StringRes messageRes: Int, @StringRes negativeRes: Int, @StringRes positiveRes: Int,
                      cancelable: Boolean, negativeListener: (() -> Unit)?, positiveListener: () -> Unit) =
    ClickBinder.createTwoActionDialog(activity, activity.getString(messageRes), negativeRes, positiveRes, cancelable,
        { negativeListener?.invoke() }, positiveListener)

/**
 * This resource-id form runs listener only for the top (positive) action. showConfirmDialogRes
 * below is the same but lets the caller set cancelable.
 */
fun FragmentActivity.showConfirmDialog(@StringRes messageRes: Int, @StringRes negativeRes: Int = 0, @StringRes positiveRes: Int = 0, listener: () -> Unit = {}) =
    showSnackbarTwoActions(messageRes, negativeRes, positiveRes, listenerTop = listener)

fun FragmentActivity.showConfirmDialogRes(@StringRes messageRes: Int, @StringRes negativeRes: Int = 0, @StringRes positiveRes: Int = 0,
                             cancelable: Boolean = false, listener: () -> Unit = {}) =
    showSnackbarTwoActions(messageRes, negativeRes, positiveRes, cancelable, listenerTop = listener)

/**
 * Opens the link: tel: and mailto: links go to the dialer or mail app, any other in the browser.
 * Returns false only for an empty link.
 */
fun FragmentActivity.openUrl(url: String?): Boolean {
    // A null link also returns false. A tel: or mailto: link handled above is not passed on to
    // openLink.
    if (url.isNullOrEmpty()) return false
    if (!handleDialOrMailLink(url)) {
        ClickBinder.openLink(this, url)
    }
    return true
}

/**
 * dialOrOpen and openWebView both call openUrl and discard its result, so openWebView opens no
 * WebView of its own here.
 */
fun FragmentActivity.dialOrOpen(url: String?) {
    openUrl(url)
}

fun FragmentActivity.openWebView(url: String?) {
    openUrl(url)
}

/** The intent a link in a server dialog opens (see [getDeeplinkIntent]). */
fun createLinkIntent(link: String?, context: Context): Intent? = getDeeplinkIntent(link, context)

/**
 * createLinkIntent, createDeepLinkIntent, openUrlIntent and openLinkIntent all return
 * getDeeplinkIntent's result unchanged, including null for an empty link.
 */
fun createDeepLinkIntent(link: String?, context: Context): Intent? = getDeeplinkIntent(link, context)

/** Opens the detail screen of the booking. */
fun viewActivity(activity: Activity, booking: Booking) {
    // Only the booking's id is passed, under "bookId"; the Booking object itself is not put in the
    // intent.
    val intent = Intent(activity, MyBookDetailActivity::class.java)
    intent.putExtra("bookId", booking.bookId)
    activity.startActivity(intent)
}

/**
 * Returns a read-only view, not a copy. Later changes to the original list show through it, and
 * any attempt to modify the view throws UnsupportedOperationException.
 */
fun <T> List<T>.asReadOnly(): List<T> = java.util.Collections.unmodifiableList(this)

/** A server message with the given values put in for its marks (see [ClickBinder.formatTemplate]). */
fun fillTemplate(
    message: String?,
    fleetName: String? = null,
    userName: String? = null,
    phone: String? = null,
    currency: String? = null,
    amount: String? = null,
    paymentJson: String? = null,
    servicesJson: String? = null,
): String = ClickBinder.formatTemplate(message, fleetName, userName, phone, currency, amount,
    paymentJson = paymentJson, servicesJson = servicesJson)

/**
 * Receiver form of fillTemplate without the JSON arguments; a null receiver is passed straight to
 * formatTemplate.
 */
fun String?.formatTemplate(
    fleetName: String? = null,
    userName: String? = null,
    phone: String? = null,
    currency: String? = null,
    amount: String? = null,
): String = ClickBinder.formatTemplate(this, fleetName, userName, phone, currency, amount)

/** A popup message with the user's name, the booking and the phone put in (see [ClickBinder.formatTemplate]). */
fun buildMessage(message: String?, fleetName: String?, userInfo: UserInfo?, bookId: String?, phone: String?): String =
    ClickBinder.formatTemplate(message, fleetName, listOfNotNull(userInfo?.firstName, userInfo?.lastName).joinToString(" "),
        phone, bookId = bookId)

/** An error message with one action (OK when actionRes is 0) that runs [additional]. */
fun FragmentActivity.showErrorDialogWithAction(@StringRes messageRes: Int, @StringRes actionRes: Int = 0, additional: () -> Unit = {}) =
    showSnackbar(messageRes, actionRes, additional)

/** The drawable at the start of the text; none clears it. */
fun TextView.setDrawable(@DrawableRes start: Int = 0) = setDrawables(start)

fun openUrlIntent(link: String?, context: Context): Intent? = getDeeplinkIntent(link, context)

fun openLinkIntent(link: String?, context: Context): Intent? = getDeeplinkIntent(link, context)

/**
 * Same as createBitmapFromResource without a number, so the drawable must have an intrinsic size.
 */
fun Context.getBitmapFromVectorDrawable(@DrawableRes resId: Int): Bitmap? = createBitmapFromResource(resId)

fun Context.createAlertBuilder(): AlertDialog.Builder = ClickBinder.createDialogBuilder(this)

fun makeInvisible(view: View?) = ClickBinder.invisible(view)

/**
 * Despite the name, this shows an error toast from a string id.
 */
fun showAlertMessage(context: Context, @StringRes messageRes: Int, isLong: Boolean) = showErrorToastRes(context, messageRes, isLong)

/**
 * Always a short toast.
 */
fun FragmentActivity.showToastMessage(message: String) = showToast(message, false)

fun FragmentActivity.showAlert(@StringRes messageRes: Int) = ClickBinder.showAlert(this, getString(messageRes))

/**
 * Opens the url through ClickBinder.openLink directly, without openUrl's empty check or its tel:
 * and mailto: handling.
 */
fun FragmentActivity.openLink(url: String?) = ClickBinder.openLink(this, url)

/** Two actions: negative (bottom) and positive (top); the callback gets the one tapped. */
fun FragmentActivity.showAlertDialog(@StringRes messageRes: Int, @StringRes negativeRes: Int, @StringRes positiveRes: Int,
                        cancelable: Boolean = false, callback: AlertDialogCallback) =
    showSnackbarTwoActions(messageRes, negativeRes, positiveRes, cancelable, { callback.onNegativeAction() }, { callback.onPositiveAction() })

/**
 * A null message becomes empty text, and this dialog is never cancelable.
 */
fun FragmentActivity.showConfirmMessage(message: String?, @StringRes negativeRes: Int, @StringRes positiveRes: Int,
                           onNegative: () -> Unit = {}, onPositive: () -> Unit = {}) =
    showSnackbarTwoActionsMessage(message ?: "", negativeRes, positiveRes, false, onNegative, onPositive)

/** Two options: the first (bottom) runs positiveAction, the second (top) negativeAction. */
fun showOptionMessageDialog(activity: Activity, message: String, @StringRes positiveRes: Int, @StringRes negativeRes: Int,
                            positiveAction: () -> Unit = {}, negativeAction: () -> Unit = {}) =
    ClickBinder.createTwoActionDialog(activity, message, positiveRes, negativeRes, false, positiveAction, negativeAction)

/**
 * Resolves messageRes and hands it to showOptionMessageDialog in the same order: positiveRes at
 * the bottom, negativeRes at the top.
 */
fun showOptionDialog(activity: Activity, @StringRes messageRes: Int, @StringRes positiveRes: Int, @StringRes negativeRes: Int,
                     positiveAction: () -> Unit = {}, negativeAction: () -> Unit = {}) =
    showOptionMessageDialog(activity, activity.getString(messageRes), positiveRes, negativeRes, positiveAction, negativeAction)

/** Runs the block once the fragment's view is laid out. */
fun androidx.fragment.app.Fragment.runWhenReady(block: () -> Unit) {
    // When the fragment has no view, for example before onCreateView or after onDestroyView, view
    // is null and the block is dropped without running.
    view?.post(block)
}

@JvmName("loadBitmapOf")
fun loadBitmap(context: Context, baseUrl: String?, path: String?, listener: (Bitmap?) -> Unit) =
    context.loadBitmap(baseUrl, path, listener)

@JvmName("showSnackbarTwoActionsMessageOf")
fun showSnackbarTwoActionsMessage(
    activity: FragmentActivity,
    message: String,
    @StringRes bottomActionRes: Int = 0,
    @StringRes topActionRes: Int = 0,
    cancelable: Boolean = false,
    listenerBottom: () -> Unit = {},
    listenerTop: () -> Unit = {},
) = activity.showSnackbarTwoActionsMessage(message, bottomActionRes, topActionRes, cancelable, listenerBottom, listenerTop)

@JvmName("getScreenHeightOf")
fun getScreenHeight(context: Context): Int = context.getScreenHeight()

@JvmName("getStatusBarHeightOf")
fun getStatusBarHeight(resources: Resources): Int = resources.getStatusBarHeight()

@JvmName("setViewInvisibleOf")
fun setViewInvisible(view: View?) = ClickBinder.invisible(view)

@JvmName("slideInFromStartOf")
fun slideInFromStart(group: ViewGroup) = group.slideInFromStart()

@JvmName("addAfterTextChangedListenerOf")
fun addAfterTextChangedListener(view: EditText, afterTextChangedHandler: (String) -> Unit) =
    view.addAfterTextChangedListener(afterTextChangedHandler)

@JvmName("clearArrayOf")
fun <T> clearArray(array: Array<T?>) = array.clearArray()

@JvmName("createExtraMapMarkerOf")
fun createExtraMapMarker(activity: FragmentActivity, latLng: LatLng, icon: Int?, map: QUpMap, iconMarker: Int): MapMarker<Any> =
    activity.createExtraMapMarker(latLng, icon, map, iconMarker)

@JvmName("createBookingMarkerOf")
fun createBookingMarker(activity: FragmentActivity, iconMarker: Int, location: Location2, map: QUpMap, zIndex: Int?): MapMarker<Any> =
    activity.createBookingMarker(iconMarker, location, map, zIndex)

/**
 * Passes every argument on positionally, in the same order as the receiver form.
 */
@JvmName("createBookingMarkerPairOf")
fun createBookingMarkerPair(
    activity: FragmentActivity,
    iconMarker: Int,
    location: Location2,
    zIndex: Int? = null, markerZIndex: Int? = null,
    map: QUpMap,
    time: String? = null,
    type: Int = 0,
    imageUrl: String? = null,
    countryCode: String? = null
): Pair<MapMarker<Any>, MapMarker<Any>?> = activity.createBookingMarkerPair(iconMarker, location, zIndex, markerZIndex, map, time, type,
    imageUrl, countryCode)

/**
 * Copies the elements into a new ArrayList in iteration order.
 */
fun <T> Iterable<T>.toArrayList(): ArrayList<T> = toCollection(ArrayList())

/** A message with the currency and the total still to pay of the outstanding receipts put in for {currency} and {amount}. */
fun String?.formatMessage(currency: String?, outstandingReceipts: BookingListResponse?): String =
    ClickBinder.formatTemplate(this, currency = currency,
        amount = outstandingReceipts?.response?.totalOutstanding?.let { PriceFormatter.instance.formatCurrency(currency, it) })

/**
 * Turns an edit link off once the booking can no longer be changed: it takes no clicks, and shows in
 * the colour when one is given.
 */
fun View.setViewClickable(@ColorRes color: Int?) {
    // Nothing here turns the view back on; reversing this needs isClickable and isEnabled set to
    // true again.
    isClickable = false
    isEnabled = false
    if (color != null && this is TextView) setTextColor(ContextCompat.getColor(context, color))
}

/**
 * Despite the name, this only disables clicks and the enabled state, with no colour change.
 */
fun View.setTextChangeLogger() = setViewClickable(null)

/**
 * Same as setViewClickable with the given colour.
 */
fun View.clearView(@ColorRes color: Int?) = setViewClickable(color)
