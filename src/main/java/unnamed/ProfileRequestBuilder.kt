package unnamed

import com.google.android.gms.maps.model.LatLng
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the bodies and queries of the profile, delivery estimate, outstanding-receipt and FAQ
 * requests, and (MapTokenClient) the app-token client and the token-map request.
 */
object ProfileRequestBuilder {

    /** The delivery estimate request for a pickup (geo is longitude, latitude). */
    @JvmStatic
    fun buildPromoRequest(
        fleetId: String?,
        promoCode: String?,
        pickupTime: String?,
        geo: DoubleArray,
        city: String?,
        bookType: Int,
        paymentType: Int,
        etaFare: Double?,
        gateway: String?
    ): JSONObject = JSONObject().apply {
        put("fleetId", fleetId)
        put("promoCode", promoCode)
        put("pickupTime", pickupTime)
        put("pickup", JSONObject().put("geo", JSONArray(geo.toList())).put("city", city))
        put("bookType", bookType)
        put("paymentType", paymentType)
        put("etaFare", etaFare)
        put("gateway", gateway)
    }

    /** The queries of a request made for one currency. */
    @JvmStatic
    fun buildCurrencyParams(currencyISO: String?): HashMap<String, Any> =
        hashMapOf("currencyISO" to currencyISO.orEmpty())

    /** The query of a request made for the fleet. */
    @JvmStatic
    fun buildFleetQuery(fleetName: String?): JSONObject = JSONObject().put("fleetName", fleetName)

    /** The profile the passenger edits ("editProfile"); location is where it was sent from, if known. */
    @JvmStatic
    fun buildProfileParams(
        avatar: String?,
        email: String?,
        firstName: String?,
        lastName: String?,
        countryCode: String?,
        gender: Int,
        dateOfBirth: String?,
        address: String?,
        city: String?,
        separator: String?,
        state: String?,
        zipCode: String?,
        nationalIcNumber: String?,
        location: LatLng?
    ): JSONObject = JSONObject().apply {
        put("avatar", avatar)
        put("email", email)
        put("firstName", firstName)
        put("lastName", lastName)
        put("countryCode", countryCode)
        put("gender", gender)
        put("dateOfBirth", dateOfBirth)
        put("address", address)
        put("city", city)
        put("separator", separator)
        put("state", state)
        put("zipCode", zipCode)
        put("nationalIcNumber", nationalIcNumber)
        location?.let { put("geo", JSONArray(listOf(it.longitude, it.latitude))) }
    }

    /** The app-token client of a fleet, and the token-map request. */
    object MapTokenClient {

        /** The client id of the fleet's passenger app. */
        @JvmStatic
        fun getClientId(fleetId: String?): String = "${fleetId.orEmpty()}_pax_android"

        /** The secret that goes with a client id when the fleet configures none: its SHA-256, in hex. */
        @JvmStatic
        fun getClientSecret(clientId: String): String =
            MessageDigest.getInstance("SHA-256").digest(clientId.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }

        /** The token-map request ("getTokenMapProvider") in the passenger's language. */
        @JvmStatic
        fun buildTokenRequest(language: String?): JSONObject = JSONObject().put("language", language)

        /** The card a passenger adds, under the names the card carries (expiredDate, street, ...). */
        @JvmStatic
        fun buildCardData(
            cardNumber: String?,
            expiredDate: String,
            cardHolder: String?,
            postalCode: String?,
            cvv: String?,
            gateway: String,
            street: String?,
            city: String?,
            state: String?,
            country: String?
        ): JSONObject = JSONObject().apply {
            put("cardNumber", cardNumber)
            put("expiredDate", expiredDate)
            put("cardHolder", cardHolder)
            put("postalCode", postalCode)
            put("cvv", cvv)
            put("gateway", gateway)
            put("street", street)
            put("city", city)
            put("state", state)
            put("country", country)
        }
    }
}
