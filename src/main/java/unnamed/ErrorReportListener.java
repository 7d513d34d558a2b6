package unnamed;

public final      class     ErrorReportListener      implements FeatureFlags.FeatureListener {
    public static  final ErrorReportListener  INSTANCE;
    @Override
    public final void onFeatureChanged(boolean enabled) {
               if (enabled) {
            ErrorReportMonitor.enable();
        }
    }

    static   {
        INSTANCE = new      ErrorReportListener();

    }
}
