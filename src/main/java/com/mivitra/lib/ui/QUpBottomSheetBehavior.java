/*
 * Extends the Material bottom sheet behavior with a swipe switch and with state listeners that see
 * only the new state. The flag set by setSwipeEnabled gates the three touch entry points, so while
 * it is false each reports the event as not handled and the sheet stays where it is. Listeners are
 * wrapped as BottomSheetCallbacks: one replaceable listener is tracked in stateCallback, while
 * onStateChanged adds further ones that nothing keeps track of.
 */
package com.mivitra.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A bottom sheet behavior whose swiping can be turned off, with plain state listeners.
 */
public class QUpBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public interface StateListener {
        void onStateChanged(int newState);
    }

    /**
     * Checked before super in each touch override; when false, && short-circuits and the base
     * class never sees the event.
     */
    private boolean swipeEnabled = true;
    /**
     * Wrapper for the single replaceable listener, kept so the next setBottomSheetStateListener
     * call can unregister it; null when none is set.
     */
    private BottomSheetCallback stateCallback;

    public QUpBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** While off, touches and nested scrolls no longer move the sheet; setState still does. */
    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    /**
     * Unlike setSwipeEnabled, this goes through the base class's own draggable flag.
     */
    public void setDragEnabled(boolean enabled) {
        setDraggable(enabled);
    }

    /** The one state listener; a later call replaces it. */
    public void setBottomSheetStateListener(StateListener listener) {
        // Removing first means that passing null simply clears the previous listener.
        if (stateCallback != null) {
            removeBottomSheetCallback(stateCallback);
        }
        stateCallback = listener == null ? null : callbackOf(listener);
        if (stateCallback != null) {
            addBottomSheetCallback(stateCallback);
        }
    }

    /** Adds a listener for state changes, beside the others. */
    public void onStateChanged(StateListener listener) {
        // The wrapper is not stored, so a listener added here can't be removed through this class,
        // and adding the same one twice calls it twice per change.
        addBottomSheetCallback(callbackOf(listener));
    }

    /**
     * Static, so the wrapper holds only the listener; slide offsets are dropped and only state
     * changes pass through.
     */
    private static BottomSheetCallback callbackOf(final StateListener listener) {
        return new BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                listener.onStateChanged(newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        return swipeEnabled && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(parent, child, event);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Refusing the nested scroll keeps a scrolling child inside the sheet from dragging the
        // sheet with it.
        return swipeEnabled && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }
}
