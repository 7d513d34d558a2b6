/*
 * Every touch the list sees passes through onInterceptTouchEvent into a GestureDetector that
 * recognises taps and long presses. The row is found from the event's coordinates on the list
 * itself.
 */
package unnamed

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Reports taps and long presses on a list's rows with the row's position (-1 off any row). */
class RecyclerItemTouchListener(
    context: Context,
    private val listener: OnItemClickListener,
    private val recyclerView: RecyclerView
) : RecyclerView.SimpleOnItemTouchListener() {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onItemLongClick(view: View?, position: Int) {}
    }

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true makes detector.onTouchEvent report the finger-up of a tap, which is when
        // the click fires.
        override fun onSingleTapUp(e: MotionEvent): Boolean = true

        override fun onLongPress(e: MotionEvent) {
            val child = recyclerView.findChildViewUnder(e.x, e.y)
            // A long press is reported even off any row, with a null view and -1. A tap off a row
            // reports nothing.
            listener.onItemLongClick(child, if (child == null) -1 else recyclerView.getChildAdapterPosition(child))
        }
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        if (detector.onTouchEvent(e) && child != null) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child))
        }
        // This always returns false, so the list keeps scrolling and the rows still get their own
        // touches.
        return false
    }
}
