/*
 * Hides the soft keyboard of the list's window whenever the user starts a drag or a fling. It does
 * this by setting the list's scroll listener, which takes the place of any listener set on that
 * list before.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView

/** Hides the keyboard as soon as the list is scrolled by the user. */
class ListKeyboardHider(activity: Activity, listView: AbsListView) {

    init {
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // Only moving out of the idle state acts; the return to idle at a scroll's end
                // does nothing.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }

            override fun onScroll(view: AbsListView, first: Int, visible: Int, total: Int) {}
        })
    }
}
