package unnamed

/** Tells the booking lists to load again (true once a booking was made). */
class ReloadEvent(val reload: Boolean)
