package unnamed

/** Who hears of the booking screen's events on the home screen. */
interface HomeEvents
