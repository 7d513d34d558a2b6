/*
 * A feature callback that enables the error-report handler only when the feature check reports
 * enabled. One shared instance is created when the class loads.
 */
package unnamed;

import com.facebook.internal.FeatureManager;
import com.facebook.internal.instrument.errorreport.ErrorReportHandler;

public final      class     ErrorReportListener      implements FeatureManager.Callback {
    public static  final ErrorReportListener  INSTANCE;
    @Override
    public final void onCompleted(boolean enabled) {
               if (enabled) {
            ErrorReportHandler.enable();
        }
    }

    static   {
        INSTANCE = new      ErrorReportListener();

    }
}
