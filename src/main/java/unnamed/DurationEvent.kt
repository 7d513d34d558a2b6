package unnamed

/** Posted on the bus with a new trip duration (in seconds) for the booking screens to show. */
class DurationEvent(val duration: Double)
