package unnamed;

import android.content.Context;

public final class PurchaseLogger {
    public static final PurchaseLogger INSTANCE = new PurchaseLogger();

    /**
     * Exceptions from flushEvents go to vn1.b instead of reaching the caller.
     */
    public static final void flushSafely(PurchaseLogger purchaseLogger) {
        if (vn1.d(PurchaseLogger.class)) {
            return;
        }
        try {
            purchaseLogger.flushEvents();
        } catch (Throwable th) {
            vn1.b(th, PurchaseLogger.class);
        }
    }

    public static final void initialize(Context context) {
        if (vn1.d(PurchaseLogger.class)) {
            return;
        }
        try {
            // Nothing is registered when the lookup for the billing library's Purchase class gives
            // null.
            if (rk1.a("com.android.billingclient.api.Purchase") == null) {
                return;
            }
            mk1 manager = mk1.x.c(context);
            if (manager != null && mk1.x.f().get()) {
                // Both branches register a task that ends in flushSafely; only the registration
                // call differs.
                int variant = ok1.d() ? 1 : 2;
                if (variant == 1) {
                    manager.p("inapp", FlushTask.INSTANCE);
                } else if (variant == 2) {
                    manager.o("inapp", DeferredFlushTask.INSTANCE);
                }
            }
        } catch (Throwable th) {
            vn1.b(th, PurchaseLogger.class);
        }
    }

    public final void flushEvents() {
        if (vn1.d(this)) {
            return;
        }
        try {
            ok1.e(mk1.x.d(), mk1.x.e());
            // Cleared only after the handoff; if ok1.e throws, the entries stay for the next
            // flush.
            mk1.x.d().clear();
        } catch (Throwable th) {
            vn1.b(th, this);
        }
    }
}
