/*
 * A feature callback that enables the ANR handler only when the feature check reports enabled. One
 * shared instance is created when the class loads.
 */
package unnamed;

import com.facebook.internal.FeatureManager;
import com.facebook.internal.instrument.anrreport.ANRHandler;

public final   class     AnrReportListener     implements FeatureManager.Callback    {
    public static  final       AnrReportListener INSTANCE;
    @Override
    public final void onCompleted(boolean enabled) {

                       if (enabled) {
            ANRHandler.enable();
        }
    }

    static {
        INSTANCE =             new AnrReportListener();


    }
}
