package unnamed

/**
 * Asks the booking screen to fetch the fare estimate again (after a promo, payment or option
 * change): code -1 for the current trip, with the trip type and the vehicles when the sender has them.
 */
class PromoErrorEvent(
    val code: Int,
    val tripType: Booking.TripType? = null,
    val vehicles: List<VehicleType>? = null
)
