/*
 * Map listener that connects the booking fragment to map events. When the map is ready, it marks
 * the map loaded, reloads the service list, sets up the pin and any stored dropoff address, and
 * installs the camera-idle listener. After the camera stops, it turns the map position into the
 * pickup point, but only when the booking is neither locked nor active. Three callbacks look up
 * views through requireView, so they expect the fragment's view to exist.
 */
package unnamed

import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mivitra.mapprovider.map.QUpMap

internal class MapCallback(private val fragment: BookingFragment) : QUpMap.MapListener() {
    override fun onMapRefresh() {
        fragment.refreshSubscriptions(fragment.getRideSubscription(), fragment.getMapSubscription())
        fragment.bindSubscriptions(
            fragment.getPriceSubscription(),
            fragment.getServiceSubscription(),
            fragment.getTripSubscription()
        )
    }

    override fun onEnabledChanged(enabled: Boolean) { }

    override fun onMapReady() {
        // Nothing in this callback runs unless the fragment is added to its activity.
        if (!fragment.isAdded) {
            return
        }
        fragment.setMapLoaded(true)
        fragment.refreshServiceList()
        // The pin is shown only for an unlocked booking, and it is hidden again below when a
        // booking is active, so an active booking wins.
        if (!fragment.viewModel.bookingForm.isLocked) {
            fragment.view?.findViewById<ConstraintLayout>(ViewIds.cst_pin)?.showView()
        }
        val address = fragment.getDropoffAddress()
        // With no stored dropoff address, the fragment is only told that its state changed; the
        // address branch never calls onStateChanged.
        if (address.isNullOrEmpty()) {
            fragment.onStateChanged()
        } else {
            // stored as "longitude,latitude"
            val array = address.split(",")
            // Only a value with exactly two parts is used; for example, "106.7,10.8" becomes
            // LatLng(10.8, 106.7). Any other part count leaves the stored address in place, and a
            // part that is not a number throws NumberFormatException.
            if (array.size == 2) {
                fragment.updatePickUpAddress(LatLng(array[1].toDouble(), array[0].toDouble()))
                fragment.requireView().findViewById<FloatingActionButton>(ViewIds.imvLocation).showView()
                // Clearing the stored address after use means a later onMapReady takes the empty
                // branch instead of applying the address again.
                fragment.setDropoffAddress(null)
            }
        }
        // the link's destination ("longitude,latitude"), looked up and set
        fragment.getHomeAddress()
        val mapView = fragment.requireView().findViewById<QUpMap>(ViewIds.map)
        // Each onMapReady call installs a fresh CameraIdleListener.
        mapView.setOnCameraIdleListener(CameraIdleListener(fragment))
        fragment.getMapClickHandler()
        if (fragment.viewModel.hasActiveBooking()) {
            fragment.view?.findViewById<ConstraintLayout>(ViewIds.cst_pin)?.hideView()
        }
        mapView.setMyLocationEnabled(true)
    }

    override fun onCameraMoveEnd() {
        // Pickup follows the camera only while the booking is neither locked nor active; the
        // location button is shown in every case.
        if (!fragment.viewModel.bookingForm.isLocked && !fragment.viewModel.hasActiveBooking()) {
            val mapView = fragment.requireView().findViewById<QUpMap>(ViewIds.map)
            val screenPoint = fragment.getScreenPoint()
            // The stored screen point is preferred, converted to map coordinates; when none is
            // set, the map centre is used instead.
            val latLng = if (screenPoint != null) mapView.fromScreenLocation(screenPoint) else mapView.getCenterLatLng()
            fragment.setPickupLatLng(latLng)
            // The dropoff update reads the pickup back through getPickupLatLng rather than passing
            // latLng directly.
            fragment.updateDropoffLocation(fragment.getPickupLatLng())
        }
        fragment.requireView().findViewById<FloatingActionButton>(ViewIds.imvLocation).showView()
    }

    /**
     * Every camera move shows the location button, without changing the pickup.
     */
    override fun onCameraMove() {
        fragment.requireView().findViewById<FloatingActionButton>(ViewIds.imvLocation).showView()
    }
}
