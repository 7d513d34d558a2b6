package unnamed

import java.io.Serializable

/**
 * The bookings whose payment is still outstanding, with the total owed; mCurrency and mZoneId are
 * filled in by the app with the current currency and zone.
 */
class BookingListResponse : Serializable {
    var returnCode: Int = 0
    var response: BookingListData? = null

    class BookingListData : Serializable {
        var listBooking: ArrayList<Booking>? = null
        var totalOutstanding: Double? = null
        var mCurrency: String? = null
        var mZoneId: String? = null
    }

    /** An unpaid booking: what is owed and whether paying it is in progress. */
    class Booking : Serializable {
        var bookId: String? = null
        var completedTime: String? = null
        var timeZoneDestination: String? = null
        var pendingAmount: Double? = null
        var paymentStatus: String? = null
    }
}
