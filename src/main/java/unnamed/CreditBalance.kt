package unnamed

import java.io.Serializable

/** An amount in one currency. */
class CreditBalance : Serializable {
    var currencyISO: String? = null
    var value: Double? = null
}
