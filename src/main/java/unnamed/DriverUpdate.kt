package unnamed

/** A driver's new place, for the car marker on the booking map. */
class DriverUpdate(val event: UpdateLocationEvent)
