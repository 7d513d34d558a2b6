package unnamed

import java.io.Serializable

/**
 * A package rate (hourly or daily): its price, the duration and distance it covers, and its fees
 * for each currency.
 */
class RateItem : Serializable {
    var id: String? = null
    var name: String? = null
    var value: Double = 0.0
    var duration: Double = 0.0
    var coveredDistance: Double = 0.0
    var isDaily: Boolean = false
    var feesByCurrencies: List<RateFee>? = null

    /** The fees in the currency, else the first ones given, else none (all 0). */
    fun feeByCurrencies(currency: String?): RateFee =
        feesByCurrencies?.firstOrNull { it.currencyISO == currency }
            ?: feesByCurrencies?.firstOrNull()
            ?: RateFee()

    override fun equals(other: Any?): Boolean = other is RateItem && other.id == id && other.name == name

    override fun hashCode(): Int = (id ?: name)?.hashCode() ?: 0

    /** The base fee of the package and what each extra hour/day and distance unit costs. */
    class RateFee : Serializable {
        var currencyISO: String? = null
        var basedFee: Double = 0.0
        var extraDuration: Double = 0.0
        var extraDistance: Double = 0.0
    }
}
