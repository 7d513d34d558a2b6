package unnamed

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil

/** Map helpers for the tracking screen: points as Locations, the route line decoded, the nearest point of a segment. */
object MapUtils {

    @JvmStatic
    fun toLocation(point: LatLng): Location {
        val location = Location("")
        location.latitude = point.latitude
        location.longitude = point.longitude
        return location
    }

    /** The route of an encoded polyline (Google's encoding). */
    @JvmStatic
    fun decodePolyline(encoded: String): ArrayList<LatLng> = ArrayList(PolyUtil.decode(encoded))

    /** The point of the segment start..end nearest to point (on a flat projection, fine at street scale). */
    @JvmStatic
    fun nearestPointOnSegment(point: LatLng, start: LatLng, end: LatLng): LatLng {
        val dx = end.longitude - start.longitude
        val dy = end.latitude - start.latitude
        val lengthSquared = dx * dx + dy * dy
        if (lengthSquared == 0.0) return start
        var t = ((point.longitude - start.longitude) * dx + (point.latitude - start.latitude) * dy) / lengthSquared
        t = t.coerceIn(0.0, 1.0)
        return LatLng(start.latitude + t * dy, start.longitude + t * dx)
    }
}
