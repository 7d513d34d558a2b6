package unnamed

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.gojo.customer.R
import com.mivitra.mapprovider.map.QUpMap
import com.stripe.android.Stripe

class BookingFragment : BaseFragment<HomeViewModel>(), View.OnLayoutChangeListener{

    private var stripe: Stripe? = null
    private lateinit var dropoffAddress: String
    private var isCardShown = false
    private var bottomSheetFragment: BottomSheetFragment? = null
    private var carMarker: MapMarker<Any>? = null
    private var destinationCallback: MapMarker<Any>? = null
    private var isMapReady = false

    companion object {
        const val REQUEST_BOOKING = 1175
        const val REQUEST_CARD = 1176
        const val REQUEST_DESTINATION = 1177
    }

    fun updateServiceType(
        previousServiceType: ServiceType?,
        serviceType: ServiceType?,
        updateAddresses: Boolean,
        isLoaded: Boolean
    ){
        val bookingForm = viewModel!!.bookingForm
        bookingForm.serviceType = serviceType
        val fleetInfo = bookingForm.fleetInfo.value
        fleetInfo?.serviceType = serviceType
        val vehicleTypeList = bookingForm.fleetInfo.value?.getVehicleType(serviceType)
        if (viewModel!!.isDispatchEnabled) {
            showView(requireView().findViewById<TextView>(R.id.tvSkip))
        } else {
            hideView(requireView().findViewById<TextView>(R.id.tvSkip))
        }
        // Time labels are reset only on a real change of service type. The when block below shows
        // them again for SCHEDULE, or for BOOKING when a vehicle type allows it.
        if (previousServiceType != serviceType) {
            hideView(requireView().findViewById<TextView>(R.id.tv_time_pickup))
            hideView(requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvSetTime))
            hideView(requireView().findViewById<View>(R.id.vSetTime))
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvSetTime).setText(R.string.set_time)
            requireView().findViewById<TextView>(R.id.tv_time_pickup).setText(R.string.set_time)
        }
        showView(requireView().findViewById<HorizontalScrollView>(R.id.hsv_destination))
        if(previousServiceType != serviceType){
            // Switching into or out of SUPER_HELP swaps pickup and destination, so the address
            // kept stays in the role that service type uses.
            if(previousServiceType == ServiceType.SUPER_HELP || serviceType == ServiceType.SUPER_HELP){
                val pickupAddress = bookingForm.pickupAddress
                bookingForm.pickupAddress = bookingForm.destinationAddress
                bookingForm.destinationAddress = pickupAddress
            }
        }
        // This runs after the swap. After switching into SUPER_HELP, the former pickup now sits in
        // destination and is kept, while pickup is cleared.
        if (updateAddresses) {
            bookingForm.isPickupLock = null
            if(serviceType != ServiceType.SUPER_HELP){
                bookingForm.destinationAddress = null
            } else {
                bookingForm.pickupAddress = null
            }
            updatePickupViews(bookingForm)
        }

        val retryCount = viewModel!!.retryCount
        // A null address sets null text, which clears the label.
        requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvPickUp).text = bookingForm.pickupAddress?.shortAddress(retryCount)
        requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvDestination).text = bookingForm.destinationAddress?.shortAddress(retryCount)
        when (serviceType) {
            ServiceType.SCHEDULE -> {
                if (isLoaded)
                    showDateTimePicker()
                showView(requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvSetTime))
                showView(requireView().findViewById<View>(R.id.vSetTime))
            }
            ServiceType.BOOKING -> {
                // A null vehicle type list gives null here, so the comparison with true treats it
                // as false.
                if(vehicleTypeList?.any { it.bLb } == true){
                    showView(requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvSetTime))
                    showView(requireView().findViewById<View>(R.id.vSetTime))
                }
                // BOOKING always shows tvSkip, even when dispatch is off and it was hidden above.
                showView(requireView().findViewById<TextView>(R.id.tvSkip))
            }
            else -> {}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        stripe?.let {
            // Inside this lambda, resultCode is the destructured payment result, not the activity
            // result code. A value of 0 starts booking tracking.
            PendingFlags.handlePaymentResult(it, requestCode, data) { (resultCode, message) ->
                if (resultCode == 0) {
                    viewModel?.startBookTracking()
                } else {
                    if (!message.isNullOrEmpty()) {
                        //Show the error
                        activity?.showErrorToast(message, true)
                    }
                }
            }
        }

        isMapReady = true
        when (requestCode) {
            REQUEST_BOOKING -> {
                if (resultCode == RESULT_OK) {
                    viewModel!!.handleBookingResult(data)
                }
            }
            REQUEST_CARD -> {
                if (resultCode == RESULT_OK) {
                    handleTripAction(data?.getSerializableExtra("cardAdded") as CreditCard2)
                }
            }
            REQUEST_DESTINATION -> {
                if (resultCode == RESULT_OK) {
                    onTripEvent(PromoErrorEvent(-1))
                }
            }
        }
    }

    override fun onDestroyView() {
        // The listener is removed before super.onDestroyView, while requireView can still return
        // the view.
        val vTopBar = requireView().findViewById<View>(R.id.cst_main)
        vTopBar.removeOnLayoutChangeListener(this)
        super.onDestroyView()
    }

    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        try {
            val bottomSheetBehavior = BottomSheetBehavior.from(requireView().findViewById<FrameLayout>(R.id.vehicle_frame))
            val bottomBar = requireView().findViewById<FrameLayout>(R.id.scene_root)
            // For example, a 120 px bottom bar plus a 200 px peek height gives 320 px bottom
            // padding, keeping the map centre above the sheet.
            val paddingBottom = bottomBar.height + bottomSheetBehavior.peekHeight
            val resources = resources
            val paddingTop = getStatusBarHeight(resources) + (resources.getDimension(R.dimen.pad_50)).toInt()
            requireView().findViewById<QUpMap>(R.id.map).setMapPadding(8, paddingTop, 8, paddingBottom)
            requireView().findViewById<ConstraintLayout>(R.id.cst_pin).setPadding(8, paddingTop, 8, paddingBottom)

            // The camera is re-centred only when the top edge moves, not on every layout pass.
            if (top != oldTop) {
                if (!viewModel!!.bookingForm.isPickupLocked) {
                    // If neither a pickup point nor a map centre exists, this return leaves the
                    // method and getSessionToken is skipped.
                    val latLng = viewModel?.bookingForm?.pickupLatLng ?: requireView().findViewById<QUpMap>(R.id.map).getCenterLatLng() ?: return
                    requireView().findViewById<QUpMap>(R.id.map).moveCamera(latLng, false)
                } else if (carMarker != null) {
                    requestCurrentLocation()
                }
            }
        } catch (ignored: Throwable) {
        }
        getSessionToken()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<QUpMap>(R.id.map).onPause()
        viewModel!!.reloadRoute()
    }

    override fun onResume() {
        super.onResume()

        requireView().findViewById<QUpMap>(R.id.map).onResume()
        // onStateChanged is skipped while refreshing or before the map loads. isRefreshing is
        // cleared afterwards, so the next resume can trigger it.
        runWhenReady {
            if(!isRefreshing && isMapLoaded)
                onStateChanged()
            if(viewModel!!.bookingForm.isPickupLocked){
                applyPriceResult(viewModel!!.estimateState.value)
            }
            isRefreshing = false
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("state", true)
        super.onSaveInstanceState(outState)
    }
}
