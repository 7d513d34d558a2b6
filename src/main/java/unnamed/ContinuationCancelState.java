/*
 * Marks a continuation as cancelled, with a CancellationException naming it as the default cause,
 * and lets one caller claim its resumption.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CompletedExceptionally;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class ContinuationCancelState extends CompletedExceptionally {
    public static final AtomicIntegerFieldUpdater RESUMED_UPDATER =
        AtomicIntegerFieldUpdater.newUpdater(ContinuationCancelState.class, "_resumed");
    /**
     * Must stay a volatile int named _resumed, because the updater binds to it by name.
     */
    public volatile int _resumed = 0;

    public ContinuationCancelState(Continuation<?> continuation, Throwable cause, boolean handled) {
        super(cause == null ? new CancellationException("Continuation " + continuation + " was cancelled normally") : cause, handled);
    }

    public final boolean tryResume() {
        // Succeeds once, flipping 0 to 1; later calls return false.
        return RESUMED_UPDATER.compareAndSet(this, 0, 1);
    }
}
