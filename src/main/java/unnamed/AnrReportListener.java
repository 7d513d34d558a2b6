package unnamed;

public final   class     AnrReportListener     implements FeatureFlags.FeatureListener    {
    public static  final       AnrReportListener INSTANCE;
    @Override
    public final void onFeatureChanged(boolean enabled) {

                       if (enabled) {
            AnrMonitor.enable();
        }
    }

    static {
        INSTANCE =             new AnrReportListener();


    }
}
