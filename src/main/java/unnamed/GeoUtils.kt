/*
 * Tests whether a point lies inside a polygon; the asset overload reads the outline and hands the
 * points to the list overload.
 */
package unnamed

import android.content.Context
import com.google.android.gms.maps.model.LatLng

/** Point-in-polygon over an outline kept as an asset, one "latitude,longitude" pair a line. */
object GeoUtils {

    @JvmStatic
    fun isInPolygon(context: Context, latLng: LatLng, assetName: String): Boolean {
        val polygon = try {
            context.assets.open(assetName).bufferedReader().readLines().mapNotNull { line ->
                val parts = line.split(",")
                // Lines with fewer than two fields are skipped, and extra fields are ignored.
                if (parts.size < 2) null
                else LatLng(parts[0].trim().toDouble(), parts[1].trim().toDouble())
            }
        } catch (e: Exception) {
            // A missing asset or a field that is not a number counts as outside.
            return false
        }
        return isInPolygon(latLng, polygon)
    }

    @JvmStatic
    fun isInPolygon(point: LatLng, polygon: List<LatLng>): Boolean {
        var inside = false
        var j = polygon.size - 1
        // Ray casting: when the point's longitude falls between the longitudes of edge j–i and the
        // point lies below the edge there, inside flips. An odd number of crossings means inside.
        // An empty list gives false.
        for (i in polygon.indices) {
            val a = polygon[i]
            val b = polygon[j]
            if ((a.longitude > point.longitude) != (b.longitude > point.longitude) &&
                point.latitude < (b.latitude - a.latitude) * (point.longitude - a.longitude) /
                (b.longitude - a.longitude) + a.latitude
            ) {
                inside = !inside
            }
            j = i
        }
        return inside
    }
}
