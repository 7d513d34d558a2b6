package unnamed

import java.io.Serializable

/** "driverTopUpForPaxByWallet": the driver topped up the passenger's wallet by an amount. */
class DriverTopUpForPaxModel : BaseEntity() {
    var info: Info? = null

    class Info : Serializable {
        var currencyISO: String? = null
        var changedAmount: Double? = null
    }
}
