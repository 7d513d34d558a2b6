/*
 * Starts a DispatchedTask according to an integer resume mode. dispatch hands the task to the
 * delegate's CoroutineDispatcher when the delegate is a DispatchedContinuation and the mode's
 * cancellability matches the task's own resumeMode, runs it on the thread-local unconfined event
 * loop when no dispatch is needed, and otherwise resumes the delegate in place. resumeContinuation
 * turns the task's state into a success or failure Result and resumes with it. Modes 1 and 2 count
 * as cancellable, 2 as direct and 4 as undispatched.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

public final class DispatchedTaskKt {

    public static final <T> void dispatch(DispatchedTask<? super T> task, int mode) {
        boolean validMode;
        // The mode check only runs when Debug assertions are enabled; then mode -1 throws
        // AssertionError.
        if (!Debug.isAssertionsEnabled()) {
            validMode = true;
        } else validMode = mode != -1;
        if (validMode == false) {
            throw new AssertionError();
        }
        Continuation<? super T> delegate = task.getDelegate();


        boolean undispatched = mode == 4;

        if (!undispatched && delegate instanceof DispatchedContinuation) {
            // Example: mode 1 against a resumeMode of 2 are both cancellable, so the dispatcher
            // path runs; mode 0 against resumeMode 1 differ and fall through to a direct resume.
            if (isCancellableMode(mode) == isCancellableMode(task.resumeMode)) {
                CoroutineDispatcher dispatcher = ((DispatchedContinuation) delegate).dispatcher;
                CoroutineContext context = delegate.getContext();
                if (dispatcher.isDispatchNeeded(context)) {
                    dispatcher.dispatch(context, task);
                    return;
                } else {
                    dispatchUnconfined(task);
                    return;
                }
            }
        }

        resumeContinuation(task, delegate, undispatched);
    }

    public static final <T> void resumeContinuation(DispatchedTask<? super T> task, Continuation<? super T> delegate, boolean undispatched) {
        Object state = task.takeState();
        Throwable exception = task.getExceptionalResult(state);
        Object value = exception != null ? Result.constructor_impl(ResultKt.createFailure(exception)) : Result.constructor_impl(task.getSuccessfulResult(state));

        if (undispatched) {
            DispatchedContinuation dispatchedContinuation = (DispatchedContinuation) delegate;
            Continuation continuation = dispatchedContinuation.continuation;
            Object countOrElement = dispatchedContinuation.state;
            CoroutineContext context = continuation.getContext();
            // The previous thread context returned here is restored in the finally block, so the
            // caller's context comes back even if resumeWith throws.
            Object oldValue = ThreadContextKt.updateThreadContext(context, countOrElement);
            UndispatchedCoroutine undispatchedCoroutine = oldValue != ThreadContextKt.NO_THREAD_ELEMENTS ? UndispatchedCoroutineKt.createUndispatchedCoroutine(continuation, context, oldValue) : null;
            try {
                dispatchedContinuation.continuation.resumeWith(value);
                Unit unit = Unit.INSTANCE;
            } finally {
                if (undispatchedCoroutine == null || undispatchedCoroutine.clearThreadContext()) {
                    ThreadContextKt.restoreThreadContext(context, oldValue);
                }
            }
        } else {
            delegate.resumeWith(value);
        }
    }

    public static final void dispatchUnconfined(DispatchedTask<?> task) {
        EventLoop eventLoop = ThreadLocalEventLoop.INSTANCE.getEventLoop();
        // If an unconfined loop is already running on this thread, the task is queued on it rather
        // than resumed inside the current one.
        if (eventLoop.isUnconfinedLoopActive()) {
            eventLoop.dispatchUnconfinedTask(task);
        } else {
            eventLoop.incrementUseCount(true);
            try {
                resumeContinuation(task, task.getDelegate(), true);
                while (eventLoop.processUnconfinedEvent()) {
                }
            } catch (Throwable exception) {
                try {
                    task.handleFatalException(exception, null);
                } catch (Throwable fatalException) {
                    // The use count is decremented before rethrowing so it stays balanced with the
                    // increment above.
                    eventLoop.decrementUseCount(true);
                    throw fatalException;
                }
            }
            eventLoop.decrementUseCount(true);
        }
    }

    public static final boolean isCancellableMode(int mode) {
        return mode == 1 || mode == 2;
    }

    public static final boolean isDirectMode(int mode) {
        return mode == 2;
    }
}
