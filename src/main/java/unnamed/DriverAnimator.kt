/*
 * Slides a map marker in a straight line to each target over one second. Each call cancels the
 * running move and starts again from the marker's current position, so moves do not overlap.
 */
package unnamed

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import com.google.android.gms.maps.model.LatLng

/** Moves the driver's marker smoothly from where it is to each new position the driver reports. */
class DriverAnimator(private val marker: MapMarker<*>) {
    private var animator: ValueAnimator? = null

    fun animate(target: LatLng) {
        animator?.cancel()
        val startLat = marker.latitude
        val startLng = marker.longitude
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1000L
            interpolator = LinearInterpolator()
            addUpdateListener {
                val t = it.animatedFraction.toDouble()
                // At fraction 0.5, moving from latitude 10 to 12 puts the marker at 11.
                marker.setPosition(startLat + (target.latitude - startLat) * t, startLng + (target.longitude - startLng) * t)
            }
            start()
        }
    }
}
