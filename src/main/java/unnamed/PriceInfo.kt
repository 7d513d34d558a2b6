package unnamed

import java.io.Serializable

/** A unit price of a menu field, in the currency iso. */
class PriceInfo : Serializable {
    var iso: String? = null
    var value: Double = 0.0
}
