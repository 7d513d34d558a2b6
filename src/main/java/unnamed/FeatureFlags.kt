package unnamed

/** Build-time switches of the app. */
object FeatureFlags {
    /** The app talks to the second-generation dispatch server (ConnectResponse info.dispatchv2). */
    const val SOCKET_V2 = true
}
