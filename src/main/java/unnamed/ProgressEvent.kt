package unnamed

/** Posted on the bus with true while the user has recent (ongoing) trips, false when there are none. */
class ProgressEvent(val show: Boolean)
