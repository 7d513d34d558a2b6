package unnamed

/** Posted by a bookings list: whether the tab at tabIndex shows its dot (it has bookings). */
class LoadingStateEvent(val showDot: Boolean, val tabIndex: Int)
