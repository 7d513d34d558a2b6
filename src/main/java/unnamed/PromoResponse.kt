package unnamed

import java.io.Serializable

/** The answer to checking or redeeming a promo code: the return code and, when it is good, the promo. */
class PromoResponse : Serializable {
    var returnCode: Int = 0
    var response: Promo? = null
    /** After redeeming points: the balance left. */
    var point: Long = 0

    /** The text of a refused code. */
    val messageCode: Int
        get() = ErrorCode.getErrorRes(returnCode)
}
