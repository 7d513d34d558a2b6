package unnamed

import java.io.Serializable

/** The passenger's corporate traveler record (/api/v3/corporate/traveler). */
class CorporateInfoResult : Serializable {
    var returnCode: Int = 0
    var corporateInfo: CorporateInfo? = null
    /** The passenger's side of the record: the company they travel for. */
    var passengerInfo: PassengerInfo? = null

    class PassengerInfo : Serializable {
        var corporateId: String? = null
    }

    /** The traveler's status in the company (the department the store keeps). */
    class CorporateInfo : Serializable {
        var status: Int = 0
    }
}
