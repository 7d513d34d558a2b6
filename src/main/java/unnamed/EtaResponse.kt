package unnamed

import java.io.Serializable

/** The server's estimate for an order: the fare (with its breakdown) and each recipient's part. */
class EtaResponse : Serializable {
    var returnCode: Int = 0
    var response: EtaData? = null

    class EtaData : Serializable {
        var eta: EtaInfo? = null
        var etaFare: Double? = null
        var recipients: List<Recipient>? = null
        var currencyISO: String? = null
        /** The fare's rate kinds and flight info (a trip from or to an airport). */
        var fareInfo: FareInfo.FareResponse? = null
    }

    class EtaInfo : Serializable {
        var fare: BookEta? = null
    }

    /** A recipient of a delivery with the items sent to them. */
    class Recipient : Serializable {
        var menuData: ArrayList<FieldItem>? = null
    }
}
