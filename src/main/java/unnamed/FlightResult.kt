package unnamed

import java.io.Serializable

/** An airline's flights found for a flight number (socket "airlineFlightSchedules"). */
open class FlightResult : Serializable {
    var flights: List<Flight>? = null

    /** One flight: its number as shown (e.g. "SQ 231"), its airports (IATA code and name) and its departure (epoch seconds). */
    class Flight : Serializable {
        var iataShow: String? = null
        var originIata: String? = null
        var origin: String? = null
        var destinationIata: String? = null
        var destination: String? = null
        var departuretime: Long = 0
    }
}
