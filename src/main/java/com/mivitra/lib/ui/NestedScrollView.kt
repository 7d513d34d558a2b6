package com.mivitra.lib.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class NestedScrollView(context: Context, attrs: AttributeSet) : androidx.core.widget.NestedScrollView(context, attrs) {
    fun isAtBottom(view: NestedScrollView) = view.canScrollVertically(1).not()

    /**
     * True only when item 0 is the first visible item and its top edge sits exactly at 0; the cast
     * needs a LinearLayoutManager.
     */
    fun isListAtTop(view: RecyclerView): Boolean {
        val layoutManager = view.layoutManager as LinearLayoutManager
        return layoutManager.findFirstVisibleItemPosition() == 0 && layoutManager.findViewByPosition(0)?.top == 0
    }

    // This view takes the fling when the list is at its top moving up, or while it can still scroll down itself.
    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        val view = (target as RecyclerView)
        // Read as: defer unless flinging up with the list at its top, or flinging down while this
        // view can still scroll.
        if (((velocityY < 0 && isListAtTop(view)).not()) && ((velocityY > 0 && isAtBottom(this).not()).not())) {
            return super.onNestedPreFling(target, velocityX, velocityY)
        }
        fling(velocityY.toInt())
        return true
    }

    // Same rule as for flings: the scroll is consumed here before the list gets it.
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        val view = (target as RecyclerView)
        if ((dy < 0 && isListAtTop(view)) || (dy > 0 && isAtBottom(this).not())) {
            scrollBy(0, dy)
            // All of dy is reported consumed, so the list gets no remainder of this step.
            consumed[1] = dy
            return
        }
        super.onNestedPreScroll(target, dx, dy, consumed)
    }
}
