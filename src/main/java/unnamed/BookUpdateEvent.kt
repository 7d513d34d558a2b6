package unnamed

/** Posted on the bus when a booking changes (status, driver, receipt...); screens showing it refresh. */
class BookUpdateEvent(val booking: Booking)
