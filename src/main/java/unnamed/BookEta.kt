package unnamed

import java.io.Serializable

/**
 * The server's estimate for a trip or order: the fare (etaFare; newETAFare once the user adjusts
 * it, with addOnPrice), its breakdown, the markup range and the rate type.
 */
class BookEta : Serializable {
    var currencyISO: String? = null
    var vehicleType: String? = null
    var typeRate: Int = 0
    var actualFare: Boolean = false
    var etaFare: Double? = null
    var newETAFare: Double? = null
    var addOnPrice: Double? = null
    var qupSellPrice: Double? = null
    var priceAdjustable: PriceAdjustable? = null
    var markupDifference: Double = 0.0
    var markupEstimate: Double? = null
    var markupEstimateAmount: Double? = null
    var dynamicSurcharge: Double = 0.0
    var rushHourFee: Double = 0.0
    var subTotal: Double = 0.0
    var techFee: Double = 0.0
    var tax: Double = 0.0
    var promoCode: String? = null
    var promoAmount: Double = 0.0
    var totalOrder: Double = 0.0
    /** The airport meet-driver fee in the fare. */
    var meetDriverFee: Double = 0.0
    /** The trip's distance (metres) and time (seconds) the fare is for: its route's, an hourly package's. */
    var distance: Double = 0.0
    var duration: Long = 0

    /** The fare shown: the adjusted one once the passenger adjusted it, else the estimate (0 when none). */
    val fare: Double
        get() = newETAFare ?: etaFare ?: 0.0

    /** The fare as the passenger adjusted it (sent with the estimate's point info). */
    var adjustFareInfo: AdjustFareInfo? = null
    /** A promo may be applied to this estimate. */
    var enablePromo: Boolean = false
    var packages: ArrayList<RateItem>? = null
}
