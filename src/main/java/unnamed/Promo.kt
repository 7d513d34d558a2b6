package unnamed

import android.content.Context
import java.io.Serializable
import java.text.DecimalFormat

/**
 * A promotion: its code, an amount per currency ("Amount" types) or a percent, the validity, the
 * banner and terms, and what its button does ("use", ...).
 */
class Promo : Serializable {
    var promotionCode: String? = null
    var type: String = ""
    var valueByCurrencies: List<CurrencyValue>? = null
    var validFrom: String? = null
    var validTo: String? = null
    var bannerImage: String? = null
    var termAndCondition: String? = null
    var action: String? = null
    var promoCustomerType: String? = null

    /** An "Amount" type takes its value off; the others a percent. */
    private val isAmount: Boolean
        get() = type.startsWith("Amount")

    private fun format(value: CurrencyValue): String =
        if (isAmount) {
            PriceFormatter.instance.formatCurrency(value.currencyISO, value.value ?: 0.0)
        } else {
            String.format("%s%%", DecimalFormat("0.##").format(value.value ?: 0.0))
        }

    /** The promo's value in the currency, else its first; null when it has none. */
    private fun valueIn(currency: String?): CurrencyValue? {
        val values = valueByCurrencies ?: return null
        return values.firstOrNull { it.currencyISO == currency } ?: values.firstOrNull()
    }

    /** The promo's value in the currency, e.g. "$5.00" or "10%"; empty when it has none for it. */
    fun getValue(currency: String?): String = valueIn(currency)?.let { format(it) } ?: ""

    /** What the promo takes off a fare in the currency: its amount or its percent of the fare, not more than the fare; null when it has no value. */
    fun amountOff(currency: String?, fare: Double): Double? =
        valueIn(currency)?.let { minOf(fare, if (isAmount) it.value else fare * it.value / 100) }

    /** The promo's values in all its currencies, e.g. "$5.00 / RM20.00". */
    fun allValue(context: Context): String =
        valueByCurrencies.orEmpty().map { format(it) }.distinct().joinToString(" / ")

    /** The promo as a booking carries it: its code and its value in the currency. */
    fun toPromoInfo(currency: String?): PromoInfo = PromoInfo(promotionCode, getValue(currency))

    /** The promo is only for passengers whose profile is verified. */
    var applyVerifiedCustomers: Boolean? = null
}
