package unnamed;

public final class CrashShieldListener implements FeatureFlags.FeatureListener {

    public static final CrashShieldListener INSTANCE;



    @Override
    public final void onFeatureChanged(boolean enabled) {
        if (enabled) {
            CrashMonitor.Companion.enable();
            if (FeatureFlags.isEnabled(FeatureFlags.Feature.CrashShield)) {
                CrashShieldMonitor.enable();
                CrashShieldReporter.enable();
            }
            if (FeatureFlags.isEnabled(FeatureFlags.Feature.ThreadCheck)) {
                ThreadCheckMonitor.enable();
            }
        }
    }

    static  {
       INSTANCE =
        new   CrashShieldListener();
    }
}
