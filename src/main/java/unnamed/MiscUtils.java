package unnamed;

import android.content.res.Resources;
import android.graphics.RectF;

import java.io.Closeable;
import java.io.File;

/**
 * Holds some misc utility functions.
 */
public abstract class MiscUtils {
    /**
     * Closes a closable, ignoring any exceptions. Does nothing if null is passed.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            // Ignored.
        }
    }

    /**
     * Clamps the given value to the given range [min, max].
     */
    public static float clamp(float val, float min, float max) {
        // When min exceeds max, min wins: clamp(5, 4, 3) returns 4.
        return Math.max(Math.min(val, max), min);
    }

    /**
     * Clips a rectangle to given bounds.
     */
    public static void clipRect(int left, int top, int right, int bottom, RectF rectF) {
        // Intersects in place. With no overlap the result can have left > right or top > bottom.
        rectF.set(
                Math.max(rectF.left, left),
                Math.max(rectF.top, top),
                Math.min(rectF.right, right),
                Math.min(rectF.bottom, bottom)
        );
    }

    /**
     * Deletes a file. If the passed value is null, nothing will happen.
     */
    public static void deleteFile(File file) {
        if (file != null) {
            // The delete result is ignored, so a failed delete goes unnoticed.
            file.delete();
        }
    }

    public static int dpToPx(int dp) {
        // Uses system display metrics, e.g. 16 dp at density 2.0 gives 32 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Mutates and returns the passed rect.
     */
    public static RectF expandRect(float padding, RectF rect) {
        rect.top -= padding;
        rect.bottom += padding;
        rect.left -= padding;
        rect.right += padding;

        return rect;
    }

    /**
     * Returns whether the given collection contains a null value.
     */
    public static boolean containsNull(Iterable<?> collection) {
        // Empty input returns false.
        for (Object o : collection) {
            if (o == null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Moves 'rect' by offsetX and offsetY and makes sure to keep the dimensions and have all edges contained.
     */
    public static RectF moveRectInBounds(RectF rect, float offsetX, float offsetY, int maxWidth, int maxHeight, RectF moved) {
        // Compute new left
        final float left = clamp(rect.left + offsetX, 0, maxWidth - rect.width());
        // Right and bottom derive from the clamped left and top, keeping the size. With width 50
        // and maxWidth 200, a left of 180 clamps to 150 and right becomes 200.
        final float right = rect.width() + left;

        // Compute new top
        final float top = clamp(rect.top + offsetY, 0, maxHeight - rect.height());
        final float bottom = top + rect.height();

        // All values are read before set, so moved may be rect itself.
        moved.set(left, top, right, bottom);
        return moved;
    }

}
