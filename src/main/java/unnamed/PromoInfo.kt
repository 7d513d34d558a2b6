package unnamed

import java.io.Serializable

/** The promotion applied to a booking, as the booking carries it (shown through PromoFormatter). */
class PromoInfo(
    var promoCode: String? = null,
    /** The promo's value as shown, e.g. "$5.00" or "10%". */
    var value: String? = null
) : Serializable
