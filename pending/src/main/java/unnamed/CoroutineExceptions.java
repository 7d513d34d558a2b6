/*
 * Fans an uncaught coroutine exception out to every handler loaded once at class initialization,
 * then passes it to the current thread's uncaught-exception handler. A handler that throws does
 * not stop the loop: its failure is wrapped together with the original exception and reported to
 * the thread's handler.
 */
package unnamed;

import java.util.List;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class CoroutineExceptions {

    public static final List<CoroutineExceptionHandler> handlers = SequenceLists.toList(IteratorSequences.asSequence(ExceptionHandlerLoader.load()));

    public static final void handleException(ExecutionContext context, Throwable th) {
        for (CoroutineExceptionHandler coroutineExceptionHandler : handlers) {
            try {
                coroutineExceptionHandler.handleException(context, th);
            } catch (Throwable th2) {
                Thread currentThread = Thread.currentThread();
                currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, ExceptionHandlerUtils.wrapHandlerException(th, th2));
            }
        }
        Thread currentThread2 = Thread.currentThread();
        currentThread2.getUncaughtExceptionHandler().uncaughtException(currentThread2, th);
    }
}
