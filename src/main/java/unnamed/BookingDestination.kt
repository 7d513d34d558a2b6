package unnamed

import java.io.Serializable

/** Where the driver heads for the booking; geo is [longitude, latitude]. */
class BookingDestination(val geo: DoubleArray) : Serializable
