/*
 * Both fields stay null until the fare data sets them.
 */
package unnamed

import java.io.Serializable

/** A fare's currency. */
class CurrencyInfo : Serializable {
    var iso: String? = null
    var symbol: String? = null
}
