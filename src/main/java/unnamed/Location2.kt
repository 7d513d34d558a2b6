package unnamed

import android.content.Context
import android.location.Geocoder
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import java.io.Serializable
import java.util.Locale

/**
 * A place: a booking's pickup or destination, a saved place (home, work, other) or a delivery
 * stop with its contact. geo is [longitude, latitude].
 */
class Location2 : Serializable {
    var id: String = ""
    var type: String? = null
    var name: String? = null
    var address: String? = null
    var geo: DoubleArray? = null
    var timezone: String? = null
    var addressDetails: AddressDetails? = null
    var customerName: String? = null
    var customerPhone: String? = null
    var locationDetails: String? = null
    /** The city of the place, where the geocoder gave it. */
    var city: String? = null
    /** A pickup's page of how to find the meeting point, when the place has one. */
    var instructionLink: String? = null
    /** Set when a booking's stop is changed: the map provider the place was picked on (QUpMap's provider type). */
    var from: Int? = null

    val latitude: Double
        get() = geo?.get(1) ?: 0.0

    val longitude: Double
        get() = geo?.get(0) ?: 0.0

    val latLng: LatLng
        get() = LatLng(latitude, longitude)

    /** "longitude,latitude", as a link's destination takes it. */
    val lngLatString: String
        get() = "$longitude,$latitude"

    /** "latitude,longitude", as a route request takes a point. */
    val latLngString: String
        get() = "$latitude,$longitude"

    /** The place's name, else the first part of its address (up to the first comma). */
    fun shortAddress(type: Int = 0): String? {
        if (!name.isNullOrEmpty()) return name
        return address?.substringBefore(",")
    }

    /** A place with no country yet takes the country (ISO code) the device's geocoder gives at its point. */
    fun checkCountry(context: Context) {
        if (!addressDetails?.countryCode.isNullOrEmpty() || geo == null) return
        @Suppress("DEPRECATION")
        val country = runCatching {
            Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1)?.firstOrNull()?.countryCode
        }.getOrNull() ?: return
        (addressDetails ?: AddressDetails().also { addressDetails = it }).countryCode = country
    }

    companion object {
        /** The places as a JSON array (text), as the server takes a booking's stops. */
        @JvmStatic
        fun listToJson(list: List<Location2>): String = Gson().toJson(list)
    }

    /** The address broken into its parts, as the server sends it. */
    /** The parts of the address: street number, route, point of interest and country (ISO code). */
    class AddressDetails : Serializable {
        var streetNumber: String? = null
        var route: String? = null
        var pointOfInterest: String? = null
        var countryCode: String? = null

        /** Norwegian addresses write the street number after the route. */
        fun isNorway(): Boolean = "NO".equals(countryCode, ignoreCase = true)
    }

    enum class PlaceType(val value: String) {
        HOME("home"), WORK("work"), OTHER("other");

        companion object {
            /** The saved place's kind; any other type is OTHER. */
            @JvmStatic
            fun fromType(type: String?): PlaceType = entries.firstOrNull { it.value == type } ?: OTHER
        }
    }
}
