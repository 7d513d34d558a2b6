package unnamed

import java.io.Serializable

/** The cancellation charge of a booking ("getCancelAmount"): whether one applies, and how much. */
class CancelAmountResponse : Serializable {
    var returnCode: Int = 0
    var charge: Boolean = false
    var currencyISO: String? = null
    var value: Double = 0.0
}
