package unnamed

import java.io.Serializable

/** An amount in one currency, as the server lists them per currency (balances, tips, limits). */
class CurrencyValue : Serializable {
    var currencyISO: String? = null
    var value: Double = 0.0
}
