package unnamed

/** The server's answer to a driver's tracking (socket "getTrackingDrv"). */
class TrackingResponse(val returnCode: Int = 0, val cur: List<Double>? = null)
