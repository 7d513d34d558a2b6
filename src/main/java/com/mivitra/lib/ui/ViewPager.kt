package com.mivitra.lib.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * A pager whose swiping between pages can be turned off; pages still change through setCurrentItem.
 */
class ViewPager(context: Context, attrs: AttributeSet?) : androidx.viewpager.widget.ViewPager(context, attrs) {
    private var allowSwipe = true

    fun setAllowSwipe(allowSwipe: Boolean) {
        this.allowSwipe = allowSwipe
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = allowSwipe && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = allowSwipe && super.onTouchEvent(ev)
}
