/*
 * Runnable singleton that flushes PurchaseLogger's pending events; PurchaseLogger.initialize
 * passes it to queryPurchaseHistory, with CrashShieldHandler guarding the run.
 */
package unnamed;

import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

public final class FlushTask implements Runnable {
    public static final FlushTask INSTANCE = new FlushTask();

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
