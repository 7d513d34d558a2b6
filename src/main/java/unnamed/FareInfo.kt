package unnamed

import java.io.Serializable

/** The fare a quote gives a booking form: flat/regular/package rates, airport flight info and the currency. */
class FareInfo {

    class FareResponse : Serializable {
        var flatRate: FlatRate? = null
        var regular: Boolean = false
        var packageRates: ArrayList<RateItem>? = null
        var flightInfo: FlightInfo? = null
        var currency: CurrencyInfo? = null
    }

    class FlatRate : Serializable {
        var isFlat: Boolean = false
        var isRoundTrip: Boolean = false
    }

    /** Whether the fare has flight information for a pickup from (fromAirport) or drop at (toAirport) an airport. */
    class FlightInfo : Serializable {
        var fromAirport: Boolean = false
        var toAirport: Boolean = false
    }
}
