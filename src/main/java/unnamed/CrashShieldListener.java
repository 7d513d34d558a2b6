/*
 * Receives the crash-report feature result. When it is enabled, this turns on crash handling, then
 * turns on the crash shield and thread check only if their own features are also enabled.
 */
package unnamed;

import com.facebook.internal.FeatureManager;
import com.facebook.internal.instrument.ExceptionAnalyzer;
import com.facebook.internal.instrument.crashreport.CrashHandler;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;
import com.facebook.internal.instrument.threadcheck.ThreadCheckHandler;

public final class CrashShieldListener implements FeatureManager.Callback {

    public static final CrashShieldListener INSTANCE;



    @Override
    public final void onCompleted(boolean enabled) {
        if (enabled) {
            CrashHandler.Companion.enable();
            // The sub-features are checked only inside the enabled branch, so they never turn on
            // while crash reporting is off.
            if (FeatureManager.isEnabled(FeatureManager.Feature.CrashShield)) {
                ExceptionAnalyzer.enable();
                CrashShieldHandler.enable();
            }
            if (FeatureManager.isEnabled(FeatureManager.Feature.ThreadCheck)) {
                ThreadCheckHandler.enable();
            }
        }
    }

    static  {
       INSTANCE =
        new   CrashShieldListener();
    }
}
