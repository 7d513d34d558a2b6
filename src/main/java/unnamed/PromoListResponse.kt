package unnamed

import java.io.Serializable

/** The answer to "listPromos": the promos the user can apply. */
class PromoListResponse : Serializable {
    var returnCode: Int = 0
    var list: List<Promo>? = null
}
