package unnamed

import java.io.Serializable

/**
 * How far the user may move a fare estimate: up to maximumPercent above and minimumPercent below,
 * in steps per currency (valueByCurrencies), with emoji faces and a page that explains it.
 */
class PriceAdjustable : Serializable {
    var emoji: Boolean = false
    var maximumPercent: Int = 0
    var minimumPercent: Int = 0
    var valueByCurrencies: List<CurrencyValue>? = null
    var weblink: String? = null

    /** The passenger may adjust the fare. */
    var enable: Boolean = false
}
