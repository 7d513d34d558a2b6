/*
 * Draws a horizontal track, filled up to one thumb, and turns touches into a value between min and
 * max. Positions map to values linearly over the track, which starts thumbRadius inside the left
 * padding and ends thumbRadius inside the right, so the thumb circle stays within the view. Every
 * change goes through update, which clamps, redraws and reports the value, with max as the right
 * end and a flag saying whether a touch caused it.
 */
package com.mivitra.lib.ui.seekbar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import unnamed.RangeChangeListener

/**
 * A seek bar over a float range with one (left) thumb. Dragging or setProgress moves it; the
 * listener hears each change, the right value being the range's maximum.
 */
class RangeSeekBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** A thumb and the value it stands at. */
    class SeekBar {
        var progress = 0f
            /**
             * Only code in this module assigns it; callers read the thumb's value.
             */
            internal set
    }

    val leftSeekBar = SeekBar()
    private var min = 0f
    private var max = 100f
    private var listener: RangeChangeListener? = null
    private val density = resources.displayMetrics.density
    private val thumbRadius = 10 * density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY; strokeWidth = 4 * density }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY; strokeWidth = 4 * density }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY }

    fun setOnRangeChangedListener(listener: RangeChangeListener?) {
        this.listener = listener
    }

    /** The range; the thumb is kept inside it. */
    fun setRange(min: Float, max: Float) {
        this.min = min
        this.max = max
        // maxOf keeps coerceIn from throwing when max is below min; the thumb then sits at min.
        // The listener is not told.
        leftSeekBar.progress = leftSeekBar.progress.coerceIn(min, maxOf(min, max))
        invalidate()
    }

    fun setProgress(value: Float) {
        update(value, false)
    }

    private fun update(value: Float, fromUser: Boolean) {
        leftSeekBar.progress = value.coerceIn(min, maxOf(min, max))
        invalidate()
        listener?.onRangeChanged(this, leftSeekBar.progress, max, fromUser)
    }

    private fun thumbX(): Float {
        val span = max - min
        // A zero or negative span puts the thumb at the left end instead of dividing by zero.
        val fraction = if (span > 0) (leftSeekBar.progress - min) / span else 0f
        // Example: min 0, max 100, progress 25 and a 200px track put the thumb centre 50px past
        // the track start.
        return paddingLeft + thumbRadius + fraction * trackWidth()
    }

    private fun trackWidth() = width - paddingLeft - paddingRight - 2 * thumbRadius

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height fits the thumb diameter plus vertical padding; width is whatever the parent
        // offers.
        val height = (2 * thumbRadius).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val y = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val start = paddingLeft + thumbRadius
        val x = thumbX()
        canvas.drawLine(start, y, start + trackWidth(), y, trackPaint)
        canvas.drawLine(start, y, x, y, progressPaint)
        canvas.drawCircle(x, y, thumbRadius, thumbPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from taking over the drag once it has begun here.
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onStartTrackingTouch(this, true)
                update(valueAt(event.x), true)
            }
            MotionEvent.ACTION_MOVE -> update(valueAt(event.x), true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                update(valueAt(event.x), true)
                listener?.onStopTrackingTouch(this, true)
            }
        }
        // Claims every event while enabled, so MOVE and UP keep arriving after DOWN.
        return true
    }

    private fun valueAt(x: Float): Float {
        val track = trackWidth()
        // Example: a touch 50px into a 200px track with range 0 to 100 gives 25; touches past
        // either end clamp to min or max.
        val fraction = if (track > 0) ((x - paddingLeft - thumbRadius) / track).coerceIn(0f, 1f) else 0f
        return min + fraction * (max - min)
    }
}
