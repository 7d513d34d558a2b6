package unnamed

import com.google.android.gms.maps.model.LatLng
import org.json.JSONArray
import org.json.JSONObject

/** The bodies of the booking-detail socket requests. */
object RequestParams {

    /** "subscribe"/"unSubscribe", "getTrackingDrv": the driver's user id. */
    fun userParams(userId: String?): JSONObject {
        val json = JSONObject()
        json.put("userId", userId)
        return json
    }

    /** "getCancelAmount": the booking and its fleet. */
    fun cancelAmountParams(fleetId: String, bookId: String): JSONObject {
        val json = JSONObject()
        json.put("fleetId", fleetId)
        json.put("bookId", bookId)
        return json
    }

    /** "getFleetInfo": the fleet, the request's id and who asks. */
    fun fleetInfoParams(fleetId: String?, requestId: String?, who: Int): JSONObject {
        val json = JSONObject()
        json.put("fleetId", fleetId)
        json.put("requestId", requestId)
        json.put("who", who)
        return json
    }

    /** "sos": where the user is ([longitude, latitude]) on which booking. */
    fun sosParams(latLng: LatLng, bookId: String?): JSONObject {
        val json = JSONObject()
        val geo = JSONArray()
        geo.put(latLng.longitude)
        geo.put(latLng.latitude)
        json.put("geo", geo)
        json.put("bookId", bookId)
        return json
    }
}
