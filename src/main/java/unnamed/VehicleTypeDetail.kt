package unnamed

import com.google.gson.Gson
import com.google.gson.JsonElement
import java.io.Serializable

/** A vehicle type's fare rules, as the fare JSON holds them per vehicle type. */
class VehicleTypeDetail : Serializable {
    var maxLuggages: Int? = null
    var fare: Fare? = null

    class Fare : Serializable {
        var feesByCurrencies: List<CurrencyFee>? = null
    }

    /** The fees in one currency: starting and minimum fares now and for reservations, per minute and per distance. */
    class CurrencyFee : Serializable {
        var currencyISO: String? = null
        var startingNow: Double? = null
        var startingReservation: Double? = null
        var minNow: Double? = null
        var minReservation: Double? = null
        var feePerMinute: Double? = null
        var feeSecondDistance: Double? = null
        var feeAfterSecondDistance: Double? = null
    }

    companion object {
        /** The detail in the JSON; null when there is none. */
        fun fromJson(json: JsonElement?): VehicleTypeDetail? =
            if (json == null || json.isJsonNull) null else Gson().fromJson(json, VehicleTypeDetail::class.java)
    }
}
