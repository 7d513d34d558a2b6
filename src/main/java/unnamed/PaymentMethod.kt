package unnamed

import java.io.Serializable

/**
 * A way the fleet takes payment ("paymentClearanceHouses"): its type ("credit", "PaxWallet", ...),
 * gateway, what adding a card asks for, its extra charge, and for wallets the balance and the
 * gateway's sub-methods.
 */
class PaymentMethod : Serializable {
    var type: String? = null
    var gateway: String? = null
    var label: String? = null
    var topupIcon: String? = null
    var corporateName: String? = null
    var isActive: Boolean = false
    var paxApp: Boolean = false
    var requireEmail: Boolean = false
    var requireName: Boolean = false
    var bankVerification: Boolean = false
    var useCheckoutPage: Boolean = false
    var zipCode: PaymentZipCode? = null
    var chargeExtraType: String? = null
    var chargeExtraAmount: Double = 0.0
    var balance: Double = 0.0
    var supportedMethods: ArrayList<SupportMethod>? = null

    /** The add-card form asks for the zip code. */
    val isZipCodeShow: Boolean
        get() = zipCode?.enable == true

    class PaymentZipCode(var enable: Boolean = false) : Serializable

    companion object {
        /** The fleets whose card numbers are checked with the server before a card is added; none here. */
        @JvmStatic
        fun getCardCheckFleetIds(): List<String> = emptyList()
    }
}
