package unnamed;

/**
 * Same body as DeferredFlushTask; initialize chooses which one gets registered.
 */
public final class FlushTask implements Runnable {
    public static final FlushTask INSTANCE = new FlushTask();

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
