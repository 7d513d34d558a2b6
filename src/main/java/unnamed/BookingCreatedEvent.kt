package unnamed

/** Bus event: a web page created a booking. */
class BookingCreatedEvent
