/*
 * A Dagger module that supplies the booking id and the delivery flag, both read from the launching
 * CancelActivity's intent extras. Its static provider methods delegate to the single nested
 * ExtrasModule held in companion.
 */
package unnamed;

import com.ralvalix.pegasus.ui.book.cancel.CancelActivity;

import dagger.Provides;

@dagger.Module
public abstract class CancelActivityModule {
    public static final ExtrasModule companion = new ExtrasModule();
    @dagger.Module
    public static final class ExtrasModule {
        public ExtrasModule() {}
        @Provides
        public final String extractBookId(CancelActivity activity) {
            RuntimeChecks.checkParameterNotNull(activity, "activity");
            // The booking id extra is required: it goes through the null checks before it is
            // returned for injection.
            String    stringExtra =     activity.getIntent().    getStringExtra(    "bookId");
            RuntimeChecks.checkNotNull(stringExtra);
            RuntimeChecks.checkExpressionNotNull(stringExtra,   "activity.intent.getStringExtra(\"bookId\")!!");
            return stringExtra;
        }

        @Provides
        public final boolean extractIsDelivery(CancelActivity activity) {
            RuntimeChecks.checkParameterNotNull(activity,     "activity");
            // The delivery flag falls back to false when the extra is absent.
            return activity.getIntent().getBooleanExtra(    "isDelivery", false);

        }

    }

    @Provides
    public static final String provideBookId(CancelActivity activity) {
        return companion.extractBookId(activity);
    }

    @Provides
    public static final boolean provideIsDelivery(CancelActivity activity) {
        return companion.extractIsDelivery(activity);
    }
}
