package unnamed

/** What the intercity view model reports to the booking form besides codes and texts. */
class IntercityEvents {
    /** A payment step of a promo or booking: a Stripe client secret to confirm, or a message to show. */
    class PromoErrorInfo(val clientSecret: String?, val message: String?)
}
