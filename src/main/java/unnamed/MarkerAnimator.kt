package unnamed

import com.google.android.gms.maps.model.LatLng

/** Moves a map marker to a place; the stand-in map draws no motion, so the move ends at once. */
class MarkerAnimator(private val marker: MapMarker<*>) {
    fun animateTo(target: LatLng, onEnd: () -> Unit = {}) {
        onEnd()
    }
}
