/*
 * Shows a bubble popup beside an anchor view. show inflates builder.layout, puts the text into
 * android:id/text1, gives the bubble a rounded background in builder.color, and places it below
 * the anchor, or above it for Gravity.TOP. A builder with no anchor shows nothing. popup holds the
 * open window so isShowing and dismiss can reach it, and dismiss clears it, so a second call does
 * nothing.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

/**
 * A hint shown in a bubble next to a view (R.layout.tooltip, its text in android:id/text1). Built
 * with TooltipBuilder; a cancelable one closes on a tap, an autoHide one after a few seconds.
 */
class Tooltip private constructor(private val builder: TooltipBuilder) {
    private var popup: PopupWindow? = null

    fun show() {
        val anchor = builder.anchor ?: return
        val view = LayoutInflater.from(builder.context).inflate(builder.layout, null)
        view.findViewById<TextView>(android.R.id.text1)?.text = builder.text
        view.background = GradientDrawable().apply {
            setColor(builder.color)
            // The radius is 8dp in pixels; for example, density 2.0 gives 16px.
            cornerRadius = 8f * builder.context.resources.displayMetrics.density
        }
        val window = PopupWindow(view, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
        window.isOutsideTouchable = builder.cancelable
        if (builder.cancelable) view.setOnClickListener { dismiss() }
        // Measuring with no bounds gives the bubble's natural height before it is shown, which the
        // placement above the anchor needs.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val margin = (builder.margin + builder.offset).toInt()
        // showAsDropDown starts below the anchor's bottom, so placing the bubble above means
        // moving up by the anchor's height, the bubble's height and the margin. For example, an
        // anchor of 100px, a bubble of 60px and margin plus offset of 12.5 (toInt gives 12) make
        // yOff -172.
        val yOff = if (builder.gravity == Gravity.TOP) -(anchor.height + view.measuredHeight + margin) else margin
        window.showAsDropDown(anchor, 0, yOff)
        popup = window
        // The dismiss is posted on the anchor, so it runs on the UI thread three seconds after
        // showing.
        if (builder.autoHide) anchor.postDelayed({ dismiss() }, 3000L)
    }

    fun isShowing(): Boolean = popup?.isShowing == true

    fun dismiss() {
        popup?.dismiss()
        popup = null
    }

    class TooltipBuilder(val context: Context) {
        var anchor: View? = null
        var text: CharSequence? = null
        /**
         * show needs this set to a real layout resource, since it is inflated as given.
         */
        var layout: Int = 0
        var gravity: Int = Gravity.BOTTOM
        var color: Int = 0
        var cancelable: Boolean = false
        var margin: Float = 0f
        var offset: Float = 0f
        var arrow: Boolean = false
        var autoHide: Boolean = false

        /**
         * Each setter returns the builder so calls can chain; showArrow and arrow set the same
         * flag.
         */
        fun anchor(view: View) = apply { anchor = view }
        fun text(value: CharSequence) = apply { text = value }
        fun layout(res: Int) = apply { layout = res }
        fun gravity(value: Int) = apply { gravity = value }
        fun color(value: Int) = apply { color = value }
        fun cancelable(value: Boolean) = apply { cancelable = value }
        fun margin(value: Float) = apply { margin = value }
        fun offset(value: Float) = apply { offset = value }
        fun showArrow(value: Boolean) = apply { arrow = value }
        fun arrow(value: Boolean) = apply { arrow = value }
        fun autoHide(value: Boolean) = apply { autoHide = value }
        fun build(): Tooltip = Tooltip(this)
    }
}
