package unnamed

import com.google.android.gms.maps.model.LatLngBounds
import java.io.Serializable

/**
 * A route for a booking: its distance (m) and duration (s), its line (an encoded polyline) and
 * the bounds the map fits.
 */
class RouteState : Serializable {
    var distance: Double = 0.0
    var duration: Long = 0
    var overview_polyline: String? = null
    var bounds: LatLngBounds? = null
}
