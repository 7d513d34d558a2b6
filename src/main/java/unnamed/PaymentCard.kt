package unnamed

import android.content.Context

/**
 * A card or payment method as the screens and the booking flow name it (PaymentCard2 under
 * another name); as the fleet's tip payment setting it also says which methods may pay a tip.
 */
class PaymentCard : PaymentCard2() {
    // a method the setting leaves out may not pay a tip (the tip checks read each flag as set)
    var credit: Boolean? = false
    var wallet: Boolean? = false
    var tnGeWallet: Boolean? = false
    var vipps: Boolean? = false

    // The card helpers, which PaymentCard2 keeps in its Factory.
    companion object {
        fun getDisplayName(card: PaymentCard2?, context: Context): String =
            PaymentCard2.Companion.getDisplayName(card, context)

        fun filterByTypes(skip: Boolean, card: PaymentCard2?, selectedTypes: ArrayList<Int>): PaymentCard2? =
            PaymentCard2.Companion.filterByTypes(skip, card, selectedTypes)

        @Suppress("UNCHECKED_CAST")
        fun <T : PaymentCard2> removeCardsNotOfTypes(skip: Boolean, cards: ArrayList<T>, selectedTypes: ArrayList<Int>): ArrayList<T> =
            PaymentCard2.Companion.removeCardsNotOfTypes(skip, cards as ArrayList<PaymentCard2>, selectedTypes) as ArrayList<T>

        fun fillBooking(card: PaymentCard2?, booking: Booking) =
            PaymentCard2.Companion.fillBookingRequest(card, booking)
    }
}
