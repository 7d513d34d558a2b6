package unnamed

import java.io.Serializable

/** A page of the passenger's transactions (/api/v1/report/pax-transaction-history). */
class TransactionPage : Serializable {
    var list: List<Item>? = null

    /** One transaction: its id (copied by the list), type, amount and time. */
    class Item : Serializable {
        var id: String? = null
        var type: String? = null
        var amount: Double? = null
        var currencyISO: String? = null
        var createdDate: String? = null
    }
}
