package unnamed;

/**
 * Same body as FlushTask; initialize registers it when ok1.d() is false.
 */
public final class DeferredFlushTask implements Runnable {
    public static final DeferredFlushTask INSTANCE = new DeferredFlushTask();

    @Override
    public final void run() {
        if (vn1.d(this)) {
            return;
        }
        try {
            PurchaseLogger.flushSafely(PurchaseLogger.INSTANCE);
        } catch (Throwable th) {
            vn1.b(th, this);
        }
    }
}
