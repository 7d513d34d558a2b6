/*
 * Wraps one ScheduledExecutorService, made from a thread factory by SchedulerPoolFactory, as an
 * RxJava worker that also offers direct and periodic scheduling. Every path passes the runnable
 * through RxJavaPlugins.onSchedule and wraps it in a disposable task. It submits the task at once
 * for a zero or negative delay and schedules it otherwise, then gives the task its Future so
 * disposing the task can cancel it. Rejected submissions go to RxJavaPlugins.onError instead of
 * being thrown.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.schedulers.ScheduledDirectPeriodicTask;
import io.reactivex.internal.schedulers.ScheduledDirectTask;
import io.reactivex.internal.schedulers.ScheduledRunnable;
import io.reactivex.internal.schedulers.SchedulerPoolFactory;
import io.reactivex.plugins.RxJavaPlugins;

public class ScheduledExecutorScheduler extends Scheduler.Worker implements Disposable {
    public final ScheduledExecutorService executor;

    /**
     * Volatile so a dispose on one thread is seen by schedule calls on other threads.
     */
    public volatile boolean disposed;

    /**
     * Creates the backing executor from the given thread factory.
     * @param threadFactory the {@link ThreadFactory} the executor's threads are created with
     */
    public ScheduledExecutorScheduler(ThreadFactory threadFactory) {
        this.executor = SchedulerPoolFactory.create(threadFactory);
    }

    @Override
    public Disposable schedule(Runnable run) {
        // With delay 0 the submit branch is taken, so the null unit is never read.
        return schedule(run, 0, null);
    }

    @Override
    public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
        if (disposed) {
            return EmptyDisposable.INSTANCE;
        }

        return scheduleActual(run, delay, unit, null);
    }

    @Override
    public void dispose() {
        if (!disposed) {
            disposed = true;
            // Queued tasks are dropped and running ones are interrupted.
            executor.shutdownNow();
        }
    }

    /**
     * A non-null tracker gets the task before submission. If add refuses it, the task is returned
     * without reaching the executor; if the executor rejects it, the task is removed from the
     * tracker again.
     */
    public ScheduledRunnable scheduleActual(Runnable run, long delay, TimeUnit unit, DisposableContainer tracker) {
        Runnable decoratedRun = RxJavaPlugins.onSchedule(run);

        ScheduledRunnable task = new ScheduledRunnable(decoratedRun, tracker);
        if (tracker != null) {
            if (!tracker.add(task)) {
                return task;
            }
        }

        try {
            Future<?> future;
            if (delay <= 0L) {
                future = executor.submit((Callable<Object>)task);
            } else {
                future = executor.schedule((Callable<Object>)task, delay, unit);
            }
            task.setFuture(future);
        } catch (RejectedExecutionException ex) {
            if (tracker != null) {
                tracker.remove(task);
            }
            RxJavaPlugins.onError(ex);
        }

        return task;
    }

    /**
     * Unlike schedule, this ignores disposed and uses no tracker; on rejection it returns
     * EmptyDisposable, not the task.
     */
    public Disposable scheduleDirect(final Runnable run, final long delay, final TimeUnit unit) {
        final ScheduledDirectTask task = new ScheduledDirectTask(RxJavaPlugins.onSchedule(run));
        try {
            Future<?> f;
            if (delay <= 0L) {
                f = executor.submit(task);
            } else {
                f = executor.schedule(task, delay, unit);
            }
            task.setFuture(f);
            return task;
        } catch (RejectedExecutionException ex) {
            RxJavaPlugins.onError(ex);
        }
        return EmptyDisposable.INSTANCE;
    }

    public Disposable schedulePeriodicallyDirect(final Runnable run,
            final long initialDelay, final long period, final TimeUnit unit) {

        Runnable decoratedRun = RxJavaPlugins.onSchedule(run);

        // scheduleAtFixedRate rejects a period of zero or less, so this branch hands the runnable
        // and the executor to PeriodicTask and submits only its first run, after initialDelay.
        if (period <= 0L) {
            PeriodicTask task = new PeriodicTask(decoratedRun, executor);
            try {
                Future<?> f;
                if (initialDelay <= 0L) {
                    f = executor.submit(task);
                } else {
                    f = executor.schedule(task, initialDelay, unit);
                }
                task.setFuture(f);
                return task;
            } catch (RejectedExecutionException ex) {
                RxJavaPlugins.onError(ex);
            }
            return EmptyDisposable.INSTANCE;
        }

        ScheduledDirectPeriodicTask periodicWrapper = new ScheduledDirectPeriodicTask(decoratedRun);
        try {
            // With initialDelay 1, period 5 and seconds, runs start near 1, 6 and 11 s, timed from
            // each start rather than each completion.
            Future<?> f = executor.scheduleAtFixedRate(periodicWrapper, initialDelay, period, unit);
            periodicWrapper.setFuture(f);
            return periodicWrapper;
        } catch (RejectedExecutionException ex) {
            RxJavaPlugins.onError(ex);
        }

        return EmptyDisposable.INSTANCE;
    }

    /**
     * Unlike dispose, queued tasks still run; later direct submissions are rejected by the
     * executor and reported to onError.
     */
    public void shutdown() {
        if (!disposed) {
            disposed = true;
            executor.shutdown();
        }
    }

    @Override public boolean isDisposed() {
        return disposed;
    }
}
