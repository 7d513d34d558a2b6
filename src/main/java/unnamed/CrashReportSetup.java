package unnamed;

public final       class      CrashReportSetup {
    static {
        new CrashReportSetup();
    }


               /**
                * Does nothing until the SDK core is initialized; after that, each report kind's
                * listener follows its own feature flag.
                */
               public static      final    void register() {
        if (!SdkCore.isInitialized()) {
            return;
        }
        FeatureFlags.checkFeature(FeatureFlags.Feature.CrashReport, CrashShieldListener.INSTANCE);
        FeatureFlags.checkFeature(FeatureFlags.Feature.ErrorReport, ErrorReportListener.INSTANCE);
        FeatureFlags.checkFeature(FeatureFlags.Feature.AnrReport,   AnrReportListener.INSTANCE);
    }
}
