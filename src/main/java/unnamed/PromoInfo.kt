package unnamed

import java.io.Serializable

/** The promotion applied to a booking, as the booking carries it (shown through PromoFormatter). */
class PromoInfo : Serializable
