/*
 * Runnable singleton that flushes PurchaseLogger's pending events; PurchaseLogger.initialize
 * passes it to queryPurchase, and CrashShieldHandler skips or absorbs failures.
 */
package unnamed;

import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

public final class DeferredFlushTask implements Runnable {
    public static final DeferredFlushTask INSTANCE = new DeferredFlushTask();

    @Override
    public final void run() {
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return;
        }
        try {
            PurchaseLogger.flushSafely(PurchaseLogger.INSTANCE);
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, this);
        }
    }
}
