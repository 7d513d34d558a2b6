/*
 * Tells whether a ListView can scroll in a direction and scrolls it by a pixel offset. It uses the
 * platform methods from API 19 on and a fallback based on the visible children below that.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.widget.ListView;

public final class ListViewScrollHelper {

    public static boolean canScrollListCompat(ListView listView, int direction) {
        if (Build.VERSION.SDK_INT >= 19) {
            return listView.canScrollList(direction);
        }

        int childCount = listView.getChildCount();
        if (childCount == 0) {
            return false;
        }

        int firstVisibleItemPosition = listView.getFirstVisiblePosition();
        if (direction > 0) {
            int bottom = listView.getChildAt(childCount - 1).getBottom();
            int count = listView.getCount();
            final int listBottom = listView.getHeight() - listView.getListPaddingBottom();
            // Downward scroll is possible when items lie past the last visible child or that child
            // ends below the padded bottom; for example, first 5, 4 children and 9 items gives 9 <
            // 9, false, so only the bottom edge decides.
            return firstVisibleItemPosition + childCount < count || bottom > listBottom;
        } else {
            final int top = listView.getChildAt(0).getTop();
            // Upward scroll needs items above the first visible one, or a first child that starts
            // above the top padding.
            return firstVisibleItemPosition > 0 || top < listView.getListPaddingTop();
        }
    }

    public static void scrollListByCompat(ListView listView, int y) {
        if (Build.VERSION.SDK_INT >= 19) {
            listView.scrollListBy(y);
            return;
        }

        final int firstPosition = listView.getFirstVisiblePosition();
        if (firstPosition == ListView.INVALID_POSITION) {
            return;
        }

        final View firstView = listView.getChildAt(0);
        if (firstView == null) {
            return;
        }

        // A positive y moves the content up: a top of -10 with y 30 places the first item at -40.
        final int newTop = firstView.getTop() - y;
        listView.setSelectionFromTop(firstPosition, newTop);
    }

}
