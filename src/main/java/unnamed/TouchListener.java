/*
 * Single-method callback that takes a non-null MotionEvent and returns a boolean.
 */
package unnamed;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

public interface TouchListener {
    boolean onTouch(@NonNull final MotionEvent event);
}
