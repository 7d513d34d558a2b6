package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONObject

/**
 * Holds the rate choice (regular, flat, round trip, hourly package) and the flight of a booking
 * being made; both are kept in the shared BookingState and RequestState.
 */
class RateViewModel @Inject constructor(
    val bookingState: BookingState,
    val requestState: RequestState
) : AppViewModel() {

    val flights = LiveData2<List<FlightInfo>>()

    val flightRemoved = LiveEvent<Boolean>()

    private val fleetInfo: FleetInfo2?
        get() = bookingState.getFleetInfo().value

    private fun fleetFlag(key: String): Boolean =
        fleetInfo?.info?.takeIf { it.isJsonObject }?.asJsonObject?.get(key)?.asBoolean == true

    /** The fleet's currency (the first of the account's fleet), USD when the fleet gives none. */
    fun getCurrency(): String =
        repository.getCurrentAccount()?.fleetInfo?.currencies?.firstOrNull()?.iso ?: "USD"

    fun getCurrencyIso(): String = getCurrency()

    /** The currency of the fare quoted for the booking, if it gives one. */
    fun getFareCurrency(): String? = bookingState.getFare().value?.currency?.iso

    /** "km" or "mi", as the app settings give it. */
    fun getDistanceUnit(): String = prefs().getUnitDistance()?.ifEmpty { null } ?: "km"

    /**
     * Rates of an affiliate fleet come in km and in the affiliate's currency, whatever unit this
     * fleet shows.
     */
    fun isMetric(): Boolean = !bookingState.getTypeAffiliateId().isNullOrEmpty()

    fun useFareCurrency(): Boolean = isMetric()

    fun isNoteHidden(): Boolean = fleetFlag("hideHourlyNote")

    fun showFlightButton(): Boolean = fleetFlag("flightInfo")

    fun use24HourFormat(): Boolean = prefs().isFormat24Hour()

    /**
     * With a flight already chosen, the flight is removed. Otherwise the flights of the number are
     * looked up and posted to flights.
     */
    fun applyFlight(flightNumber: String) {
        if (requestState.selectedFlight != null) {
            requestState.selectedFlight = null
            bookingState.setFlightNumber(null)
            flightRemoved.value = true
            return
        }
        showLoading()
        val params = JSONObject()
        params.put("flightNumber", flightNumber)
        params.put("fleetId", repository.getPlatformName())
        launchRequest(viewModelScope, {
            repository.getAirlineFlightSchedules(params)
        }, { response ->
            hideLoading()
            flights.value = response.flights
        }, null) {
            hideLoading()
            flights.value = null
        }
    }

    fun selectFlight(flight: FlightInfo) {
        requestState.selectedFlight = flight
        bookingState.setFlightNumber(flight.iataShow)
    }
}
