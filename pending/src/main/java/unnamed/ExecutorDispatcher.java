/*
 * Adapts a java.util.concurrent Executor into a closable dispatcher that can also run delayed
 * work. dispatch submits each runnable to the executor, wrapped by the current task tracker when
 * there is one. If the executor rejects it, the context is cancelled and the runnable is sent to
 * the fallback dispatcher. Delays use the executor's own scheduling only when it is a
 * ScheduledExecutorService that accepts the task; otherwise the default delay handles them.
 * Equality and hashing both rest on the identity of the wrapped executor.
 */
package unnamed;

import kotlin.Unit;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ExecutorDispatcher extends ClosableDispatcher implements DelaySupport {
    public final Executor executor;

    public ExecutorDispatcher(Executor executor) {
        this.executor = executor;
        // The executor is handed to this setup once during construction, before any dispatch or
        // scheduling can reach it.
        ExecutorSetup.removeFutureOnCancel(getExecutor());
    }

    public Executor getExecutor() {
        return this.executor;
    }

    /**
     * When the executor rejects a task, the tracker untracks it and the context is cancelled. The
     * runnable still runs on the fallback dispatcher.
     */
    @Override // unnamed.ClosableDispatcher
    public void dispatch(ExecutionContext context, Runnable runnable) {
        try {
            Executor executor = getExecutor();
            TaskTracker tracker = TaskTrackers.current();
            // A null tracker means the raw runnable is submitted; otherwise only the tracker's
            // wrapped task goes to the executor.
            executor.execute(tracker == null ? runnable : tracker.wrapTask(runnable));
        } catch (RejectedExecutionException e) {
            // A rejected task will not run on this executor, so any current tracker is told to
            // untrack it before the context is cancelled.
            TaskTracker tracker2 = TaskTrackers.current();
            if (tracker2 != null) {
                tracker2.untrackTask();
            }
            handleRejection(context, e);
            // The original unwrapped runnable is passed on, after its context has already been
            // cancelled.
            DispatcherProvider.fallback().dispatch(context, runnable);
        }
    }

    @Override // unnamed.DelaySupport
    public void scheduleResume(long j, CancellableTask<? super Unit> continuation) {
        Executor executor = getExecutor();
        ScheduledFuture<?> scheduledFuture = null;
        // Only a ScheduledExecutorService can schedule. A plain Executor leaves the future null,
        // so control goes to the default delay.
        ScheduledExecutorService scheduledExecutorService = executor instanceof ScheduledExecutorService ? (ScheduledExecutorService) executor : null;
        if (scheduledExecutorService != null) {
            scheduledFuture = scheduleOnService(scheduledExecutorService, new ResumeRunnable(this, continuation), continuation.getContext(), j);
        }
        if (scheduledFuture != null) {
            // Links the future to the continuation so that cancelling one cancels the other.
            CancellationSupport.cancelFutureOnCancellation(continuation, scheduledFuture);
        } else {
            // Reached both when the executor cannot schedule and when it rejected the task, in
            // which case the context was already cancelled.
            DefaultDelayHolder.defaultDelay.scheduleResume(j, continuation);
        }
    }

    @Override // unnamed.DelaySupport
    public DisposableTask scheduleDelayed(long j, Runnable runnable, ExecutionContext context) {
        Executor executor = getExecutor();
        ScheduledFuture<?> scheduledFuture = null;
        ScheduledExecutorService scheduledExecutorService = executor instanceof ScheduledExecutorService ? (ScheduledExecutorService) executor : null;
        if (scheduledExecutorService != null) {
            scheduledFuture = scheduleOnService(scheduledExecutorService, runnable, context, j);
        }
        // When nothing was scheduled on the service, the default delay runs the task instead.
        DisposableTask task = scheduledFuture == null ? DefaultDelayHolder.defaultDelay.scheduleDelayed(j, runnable, context) : new FutureDisposable(scheduledFuture);
        return task;
    }

    @Override
    public void close() {
        Executor executor = getExecutor();
        ExecutorService executorService = null;
        if (executor instanceof ExecutorService) {
            executorService = (ExecutorService) executor;
        }
        if (executorService != null) {
            // Only the shutdown request is made; nothing waits for running tasks. An executor that
            // is not an ExecutorService is left untouched.
            executorService.shutdown();
        }
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        // Compares executors by reference, matching the identity hash below, so two dispatchers
        // over the same instance are equal.
        return (obj instanceof ExecutorDispatcher) && ((ExecutorDispatcher) obj).getExecutor() == getExecutor();
    }

    @Override // java.lang.Object
    public int hashCode() {
        return System.identityHashCode(getExecutor());
    }

    @Override // java.lang.Object
    public String toString() {
        return getExecutor().toString();
    }

    public final void handleRejection(ExecutionContext context, RejectedExecutionException rejectedExecutionException) {
        // The rejection is kept as the cause of the cancellation exception, so callers can still
        // see why the task was refused.
        CancellationSupport.cancelContext(context, CancellationErrors.cancellationException("The task was rejected", rejectedExecutionException));
    }

    /**
     * Returns null on rejection after cancelling the context, which tells callers to fall back.
     */
    public final ScheduledFuture<?> scheduleOnService(ScheduledExecutorService scheduledExecutorService, Runnable runnable, ExecutionContext context, long j) {
        try {
            // j is read as milliseconds, so j = 250 runs the runnable no sooner than 250 ms after
            // this call.
            return scheduledExecutorService.schedule(runnable, j, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            handleRejection(context, e);
            return null;
        }
    }
}
