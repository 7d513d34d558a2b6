/*
 * Cancels the wrapped future without interrupting its running thread once a non-null cause
 * arrives, either through handleCancel or through invoke, which casts its argument and returns
 * Unit.
 */
package unnamed;

import java.util.concurrent.Future;

import kotlin.Unit;

public final class CancelFutureOnCancel extends CancellationHandler {
    public final Future<?> future;

    public CancelFutureOnCancel(Future<?> future) {
        this.future = future;
    }

    @Override
    public void handleCancel(Throwable th) {
        // A null cause leaves the future running.
        if (th != null) {
            this.future.cancel(false);
        }
    }

    @Override
    public Object invoke(Object obj) {
        handleCancel((Throwable) obj);
        return Unit.INSTANCE;
    }

    @Override
    public String toString() {
        return "CancelFutureOnCancel[" + this.future + "]";
    }
}
