package unnamed

/** The booking a BookingFilter (deep link or notification) asks for. */
object BookingModelMapper {
    fun toBookingModel(filter: BookingFilter): BookingModel = BookingModel(
        filter.promoCode,
        filter.pickupLocation,
        filter.destination,
        filter.pickupTime,
        filter.delayTime,
        filter.bookingType
    )
}
