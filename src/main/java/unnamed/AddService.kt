package unnamed

import java.io.Serializable

/**
 * An additional service of a booking (e.g. a child seat): whether it is chosen, its fee in the
 * booking's currency and its fee per currency.
 */
class AddService : Serializable {
    var id: String? = null
    var serviceName: String? = null
    var active: Boolean = false
    var fee: Double = 0.0
    var serviceFeeByCurrencies: List<CurrencyValue>? = null

    /** The service's fee in the currency; 0 when it has none for it. */
    fun filterModelByCurrencyISO(currencyISO: String?): CurrencyValue =
        serviceFeeByCurrencies?.firstOrNull { it.currencyISO == currencyISO } ?: CurrencyValue().apply {
            this.currencyISO = currencyISO
        }
}
