package unnamed

import android.content.Context
import com.google.android.gms.maps.model.LatLng

/**
 * Whether a point lies in the fleet's service area, which the share link client is told. The
 * checkout holds no service-area outline, so every point counts as inside.
 */
object ServiceArea {
    @JvmStatic
    fun contains(context: Context, latLng: LatLng): Boolean = true
}
