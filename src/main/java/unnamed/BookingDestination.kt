package unnamed

import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

/** Where the driver heads for the booking; geo is [longitude, latitude]. */
class BookingDestination(val geo: DoubleArray) : Serializable {
    val latLng: LatLng
        get() = LatLng(geo[1], geo[0])

    /** "latitude,longitude", as a route request takes a point. */
    val latLngString: String
        get() = "${geo[1]},${geo[0]}"
}
