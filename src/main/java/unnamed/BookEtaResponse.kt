package unnamed

import java.io.Serializable

/**
 * The fares and ETAs of the vehicle types at a pickup (one BookEta each), with the drive time in
 * seconds of each type's nearest car when the server measured it; the trip's fare info (its flight info).
 */
class BookEtaResponse : Serializable {
    var returnCode: Int = 0
    var response: ArrayList<BookEta?>? = null
    var cacheDistanceMatrix: HashMap<String, Long?>? = null
    var fareInfo: FareInfo.FareResponse? = null
}
