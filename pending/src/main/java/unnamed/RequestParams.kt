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

    /** "getCancelAmount": the booking and the user's email. */
    fun cancelAmountParams(bookId: String, email: String): JSONObject {
        val json = JSONObject()
        json.put("bookId", bookId)
        json.put("email", email)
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

    /** "sos": where the user is ([longitude, latitude]) and the contact told. */
    fun sosParams(latLng: LatLng, contact: String?): JSONObject {
        val json = JSONObject()
        val geo = JSONArray()
        geo.put(latLng.longitude)
        geo.put(latLng.latitude)
        json.put("geo", geo)
        json.put("contact", contact)
        return json
    }
}
