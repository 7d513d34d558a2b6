package unnamed

/** Posted on the bus when the connection level changes: the ordinal of NetworkStatus.SignalStrength. */
data class ConnectivityLevelEvent(val level: Int)
