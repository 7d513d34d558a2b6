package unnamed

/** Posted on the bus while the driver heads to the pickup: the seconds of route left. */
class RouteProgressEvent(val leftDuration: Double)
