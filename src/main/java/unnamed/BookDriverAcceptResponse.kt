package unnamed

import java.io.Serializable

/**
 * "accept", "confirmed", "ccAssigned": a driver (or the call centre) took the booking. paxAppAlert
 * is the reminder lead time in minutes for reservations.
 */
class BookDriverAcceptResponse : BaseEntity() {
    var paxAppAlert: Double = 0.0
    var info: Info? = null

    class Info : Serializable {
        var bookId: String? = null
        var status: Int? = null
        var anotherAccepted: Boolean? = null
        var drvInfo: DriverInfo? = null
        var time: Time? = null
        var currencySymbol: String? = null
        var currencyISO: String? = null
        var token: String? = null
        var dispatch3rd: Boolean? = null
        var paxAppAlert: Double? = null
        var intercityInfo: IntercityInfo? = null
        var offeredInfo: OfferedInfo? = null
        var request: Request? = null
    }

    class Time : Serializable {
        var offered: String? = null
        var otwMerchant: String? = null
    }

    class Request : Serializable {
        var estimate: Estimate? = null
    }

    class Estimate : Serializable {
        var estimateValue: Long? = null
    }
}
