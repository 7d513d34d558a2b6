package unnamed

import java.io.Serializable

/**
 * What the home screen should open, from a deep link or another screen ("event" extra):
 * actionMode 0 transport, 1 delivery, 2 intercity; for transport the booking type (0 now, 1 later,
 * 2 hourly; -1 not set), promo, delay, places and time; for delivery the service type and
 * merchant; for intercity the route.
 */
class BookingFilter(
    val actionMode: Int = -1,
    val bookingType: Int = -1,
    val promoCode: String? = null,
    val delayTime: String? = null,
    val pickupLocation: String? = null,
    val destination: String? = null,
    val pickupTime: String? = null,
    val serviceType: String? = null,
    val merchantId: String? = null,
    val routeId: String? = null,
    val routeNumber: String? = null
) : Serializable
