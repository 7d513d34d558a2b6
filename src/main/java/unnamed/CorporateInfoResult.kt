package unnamed

import java.io.Serializable

/** The passenger's corporate traveler record (/api/v3/corporate/traveler). */
class CorporateInfoResult : Serializable {
    var returnCode: Int = 0
    var corporateInfo: UserInfo.CorporateInfo? = null
    var passengerInfo: PassengerInfo? = null

    /** The traveler's record: the corporate the passenger is in (its id and name). */
    class PassengerInfo : Serializable {
        var corporateId: String? = null
        var corporateName: String? = null
    }
}
