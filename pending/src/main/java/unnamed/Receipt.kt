package unnamed

import java.io.Serializable

/** A booking's receipt, stored as JSON per booking id (Receipt table). */
class Receipt : Serializable {
    var bookId: String? = null
    var currencyISO: String? = null
    var total: Double? = null
}
