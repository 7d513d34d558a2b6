package unnamed

/** The booking's preview is the payment picked for it (the booking state's preview, handed to the promo screen). */
typealias TripPreview = PaymentCard2
