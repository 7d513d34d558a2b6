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

    private fun format(value: CurrencyValue): String =
        if (type.startsWith("Amount")) {
            PriceFormatter.instance.formatCurrency(value.currencyISO, value.value ?: 0.0)
        } else {
            String.format("%s%%", DecimalFormat("0.##").format(value.value ?: 0.0))
        }

    /** The promo's value in the currency, e.g. "$5.00" or "10%"; empty when it has none for it. */
    fun getValue(currency: String?): String {
        val values = valueByCurrencies ?: return ""
        val value = values.firstOrNull { it.currencyISO == currency } ?: values.firstOrNull() ?: return ""
        return format(value)
    }

    /** The promo's values in all its currencies, e.g. "$5.00 / RM20.00". */
    fun allValue(context: Context): String =
        valueByCurrencies.orEmpty().map { format(it) }.distinct().joinToString(" / ")

    /** The promo as a booking carries it: its code and its value in the currency. */
    fun toPromoInfo(currency: String?): PromoInfo = PromoInfo(promotionCode, getValue(currency))

    /** The promo is only for passengers whose profile is verified. */
    var applyVerifiedCustomers: Boolean? = null
}
