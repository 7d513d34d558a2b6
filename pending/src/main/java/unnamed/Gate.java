/*
 * Suspends coroutines until a shared flag is open, then resumes them when it opens again. Callers
 * of awaitOpen return at once while the gate is open. Otherwise their continuation joins waiters
 * under the lock and suspends, and a cancellation handler takes it back out. open() sets the flag
 * and resumes every queued waiter, while close() only clears the flag. The gate starts open, and
 * every access to open and to the waiter lists happens under the one lock object.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Result;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

public final class Gate {
    public final Object lock = new Object();
    public List<Continuation<Unit>> waiters = new ArrayList<>();
    /**
     * Second list that open() swaps in for waiters, so the two lists alternate and the drained one
     * is reused instead of reallocated.
     */
    public List<Continuation<Unit>> spareWaiters = new ArrayList<>();
    public boolean open = true;

    public final boolean isOpen() {
        synchronized (lock) {
            return open;
        }
    }

    public final Object awaitOpen(Continuation<? super Unit> $completion) {
        // Fast path: when the gate is already open, no continuation is created and the call
        // returns without suspending.
        if (isOpen()) return Unit.INSTANCE;
        CancellableContinuationImpl cancellable = new CancellableContinuationImpl<>(CoroutineInterception.intercepted($completion), 1);
        cancellable.x();
        synchronized (Gate.getLock(this)) {
            // Checked again under the lock because open() may run between the unlocked check and
            // here; otherwise the waiter could be added after the wakeup and never resume.
            if (open) {
                cancellable.resumeWith(Result.constructor_impl(Unit.INSTANCE));
            } else {
                Boxing.boxBoolean(Gate.getWaiters(this).add(cancellable));
            }
        }
        // Removes the waiter again when its coroutine is cancelled
        final class Canceller extends Lambda implements Function1 {
            public Canceller(CancellableContinuation<? super Unit> continuation) {
                super(1);
                this.co = (CancellableContinuation<Unit>) continuation;
            }

            @Override
            public Object invoke(Object o) {
                invoke((Throwable) o);
                return Unit.INSTANCE;
            }

            public final void invoke(Throwable cause) {
                synchronized (Gate.getLock(Gate.this)) {
                    // Runs on cancellation; taking the continuation out of the current list means
                    // a later open() does not resume a cancelled waiter.
                    Gate.getWaiters(Gate.this).remove(co);
                    Unit unit = Unit.INSTANCE;
                }
            }

            public final CancellableContinuation<Unit> co;
        }
        cancellable.p(new Canceller(cancellable));
        Object result = cancellable.s();
        if (result == CoroutineMarkers.getSuspendedMarker()) {
            DebugProbesKt.c($completion);
        }
        if (result == CoroutineMarkers.getSuspendedMarker()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    public final void open() {
        synchronized (lock) {
            if (isOpen()) return;
            // Swapped before resuming so a Canceller running during the loop removes from the new,
            // empty list and not from the one being iterated.
            List<Continuation<Unit>> wakeupList = waiters;
            waiters = spareWaiters;
            spareWaiters = wakeupList;
            open = true;
            for (Continuation<Unit> unitContinuation : wakeupList) {
                Unit unit = Unit.INSTANCE;
                Result.Companion companion = Result.Companion;
                unitContinuation.resumeWith(Result.constructor_impl(unit));
            }
            // Emptied here so it can serve as spareWaiters at the next open().
            wakeupList.clear();
            Unit unit = Unit.INSTANCE;
        }
    }

    public final void close() {
        synchronized (lock) {
            // Only the flag changes; awaitOpen calls from now on suspend until the next open().
            open = false;
            Unit unit = Unit.INSTANCE;
        }
    }

    public static final Object getLock(Gate arg) {
        return arg.lock;
    }

    public static final List getWaiters(Gate _this) {
        return _this.waiters;
    }
}
