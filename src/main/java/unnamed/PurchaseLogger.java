/*
 * Logs in-app purchases through the billing client wrapper. initialize checks that the billing
 * library's Purchase class is present and the service is connected, then queries either purchase
 * history or current purchases, passing a flush task as the callback. That task calls flushSafely,
 * which runs flushEvents to hand the purchase and SKU detail maps to filterPurchaseLogging and
 * then empty the purchase map. Each entry point returns early when CrashShieldHandler flags it as
 * crashing and routes any throwable to handleThrowable.
 */
package unnamed;

import com.facebook.internal.instrument.crashshield.CrashShieldHandler;
import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapper;
import com.facebook.appevents.iap.InAppPurchaseLoggerManager;
import com.facebook.appevents.iap.InAppPurchaseUtils;
import android.content.Context;

public final class PurchaseLogger {
    public static final PurchaseLogger INSTANCE = new PurchaseLogger();

    /**
     * Exceptions from flushEvents go to CrashShieldHandler.handleThrowable instead of reaching the caller.
     */
    public static final void flushSafely(PurchaseLogger purchaseLogger) {
        // The static entry points check the crash flag on the class, while flushEvents checks it
        // on the instance.
        if (CrashShieldHandler.isObjectCrashing(PurchaseLogger.class)) {
            return;
        }
        try {
            purchaseLogger.flushEvents();
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, PurchaseLogger.class);
        }
    }

    public static final void initialize(Context context) {
        if (CrashShieldHandler.isObjectCrashing(PurchaseLogger.class)) {
            return;
        }
        try {
            // Without the billing library on the classpath there is nothing to query, so
            // initialization stops quietly.
            if (InAppPurchaseUtils.getClass("com.android.billingclient.api.Purchase") == null) {
                return;
            }
            InAppPurchaseBillingClientWrapper manager = InAppPurchaseBillingClientWrapper.Companion.getOrCreateInstance(context);
            // When the service is not connected no query is made, so no flush is scheduled from
            // here.
            if (manager != null && InAppPurchaseBillingClientWrapper.Companion.isServiceConnected().get()) {
                // variant is 1 when purchase history may be queried and 2 otherwise, so exactly
                // one of the two branches below runs.
                int variant = InAppPurchaseLoggerManager.eligibleQueryPurchaseHistory() ? 1 : 2;
                if (variant == 1) {
                    manager.queryPurchaseHistory("inapp", FlushTask.INSTANCE);
                } else if (variant == 2) {
                    manager.queryPurchase("inapp", DeferredFlushTask.INSTANCE);
                }
            }
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, PurchaseLogger.class);
        }
    }

    public final void flushEvents() {
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return;
        }
        try {
            InAppPurchaseLoggerManager.filterPurchaseLogging(InAppPurchaseBillingClientWrapper.Companion.getPurchaseDetailsMap(), InAppPurchaseBillingClientWrapper.Companion.getSkuDetailsMap());
            // Cleared only after the handoff; if filterPurchaseLogging throws, the entries stay for the next
            // flush.
            InAppPurchaseBillingClientWrapper.Companion.getPurchaseDetailsMap().clear();
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, this);
        }
    }
}
