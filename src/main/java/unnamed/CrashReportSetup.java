/*
 * Starts the crash, error and ANR feature checks, but only after the SDK is initialized. Each
 * check reports its result to the matching listener singleton, which then enables its handlers.
 */
package unnamed;

import com.facebook.FacebookSdk;
import com.facebook.internal.FeatureManager;

public final       class      CrashReportSetup {
    static {
        new CrashReportSetup();
    }


               public static      final    void register() {
        if (!FacebookSdk.isInitialized()) {
            return;
        }
        FeatureManager.checkFeature(FeatureManager.Feature.CrashReport, CrashShieldListener.INSTANCE);
        FeatureManager.checkFeature(FeatureManager.Feature.ErrorReport, ErrorReportListener.INSTANCE);
        FeatureManager.checkFeature(FeatureManager.Feature.AnrReport,   AnrReportListener.INSTANCE);
    }
}
