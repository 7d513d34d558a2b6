package unnamed

import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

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

    val latitude: Double
        get() = geo?.get(1) ?: 0.0

    val longitude: Double
        get() = geo?.get(0) ?: 0.0

    val latLng: LatLng
        get() = LatLng(latitude, longitude)

    /** "longitude,latitude", as a link's destination takes it. */
    val lngLatString: String
        get() = "$longitude,$latitude"

    /** The place's name, else the first part of its address (up to the first comma). */
    fun shortAddress(type: Int = 0): String? {
        if (!name.isNullOrEmpty()) return name
        return address?.substringBefore(",")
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
