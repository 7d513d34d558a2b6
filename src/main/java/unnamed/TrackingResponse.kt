package unnamed

/** The server's answer to a driver's tracking (socket "getTrackingDrv"). */
class TrackingResponse
