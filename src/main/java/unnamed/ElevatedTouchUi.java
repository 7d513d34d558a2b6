/*
 * Draws a RecyclerView item while it is dragged or swiped by moving it with translation and, on
 * API 21 and later, raising its elevation above every sibling. The elevation it had before is
 * saved in a view tag in onDraw and restored, with the tag removed, in clearView, so the state
 * travels with the view and the shared INSTANCE holds none.
 */
package unnamed;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchUIUtil;
import androidx.recyclerview.R;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ElevatedTouchUi implements ItemTouchUIUtil {

    public static final ItemTouchUIUtil INSTANCE = new ElevatedTouchUi();


    /**
     * Highest elevation among the children other than view, never below 0; e.g. siblings at 2 and
     * 4 give 4.
     */
    public static float findMaxElevation(RecyclerView recyclerView, View view) {
        int childCount = recyclerView.getChildCount();
        float f = 0.0f;
        for (int i = 0; i < childCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            if (childAt != view) {
                float z = ViewCompat.getElevation(childAt);
                if (z > f) {
                    f = z;
                }
            }
        }
        return f;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float f, float f2, int i, boolean z) {
        if (Build.VERSION.SDK_INT >= 21) {
            // Lift the active view above its siblings and remember its old elevation for clearView
            if (z && view.getTag(R.id.item_touch_helper_previous_elevation) == null) {
                // The tag check keeps the first saved value, so later frames do not overwrite the
                // original elevation with the raised one; with siblings at 2 and 4 the view goes
                // to 5.
                Float elevation = ViewCompat.getElevation(view);
                ViewCompat.setElevation(view, findMaxElevation(recyclerView, view) + 1.0f);
                view.setTag(R.id.item_touch_helper_previous_elevation, elevation);
            }
        }
        // Translation is applied on every API level and frame, whether the view is active or not.
        view.setTranslationX(f);
        view.setTranslationY(f2);
    }

    @Override
    public void onSelected(View view) {
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView recyclerView, View view, float f, float f2, int i, boolean z) {
    }

    @Override
    public void clearView(View view) {
        if (Build.VERSION.SDK_INT >= 21) {
            Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
            // Restores only when a Float was saved; the tag is cleared in every case so the next
            // interaction saves afresh.
            if (tag instanceof Float) {
                ViewCompat.setElevation(view, ((Float) tag).floatValue());
            }
            view.setTag(R.id.item_touch_helper_previous_elevation, null);
        }
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
    }
}
