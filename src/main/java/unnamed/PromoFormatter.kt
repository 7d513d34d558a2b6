package unnamed

/** The text of a booking's promotion: its code, with its value when it has one, e.g. "SAVE5 ($5.00)". */
object PromoFormatter {
    /** Empty when the booking has no promo code. */
    @JvmStatic
    fun format(promo: PromoInfo): CharSequence {
        val code = promo.promoCode
        if (code.isNullOrEmpty()) return ""
        val value = promo.value
        return if (value.isNullOrEmpty()) code else "$code ($value)"
    }
}
