package unnamed

import android.graphics.Point
import android.view.View
import android.widget.AdapterView
import android.widget.DatePicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog as f0
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import com.gojo.customer.R
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.mivitra.mapprovider.map.QUpMap
import com.squareup.otto.Subscribe
import com.stripe.android.Stripe
import java.util.ArrayList
import java.util.Calendar
import javax.inject.Inject

class BookingFragment @Inject constructor() : BaseFragment<HomeViewModel>(), View.OnLayoutChangeListener {

    private var stripe: Stripe? = null
    private var isErrorShown = false
    private var isScheduledTrip = false
    private var pickupAddress: String? = null
    private var dropoffAddress: String? = null
    private var destinationAddress: String? = null

    private var bookingDate: String? = null
    private var isBookingRequested = false
    private var isLaterMode = false

    /**
     * lateinit, so it must be assigned before any observer that reads it runs; otherwise isVisible
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var bottomSheetFragment: BottomSheetFragment

    private var pickUpMarker: MapMarker<Any>? = null
    private var destinationMarker: MapMarker<Any>? = null
    private var carMarker: MapMarker<Any>? = null
    private var etaMarker: MapMarker<Any>? = null
    private var routeMarker: MapMarker<Any>? = null
    private var destinationCallback: MapMarker<Any>? = null
    private var isMapReady = false
    private var pendingItems: ArrayList<Any>? = null
    private var hasLocationPermission = false
    private var pickupLatLng: LatLng? = null
    private var lastLatLng: LatLng? = null
    private var focusPoint : Point? = null
    private var boundsBuilder: LatLngBounds.Builder? = null
    private var mapHelper2: PromoListAdapter? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var promoDialog: f0? = null
    private var informDialog: f0? = null
    private var serviceSheet: BottomSheetDialog? = null

    private var isAutoRefresh: Boolean = true

    fun centerMapOnRide(c3: Location2) {
        val view = requireView()
        val mapView = view.findViewById<QUpMap>(ViewIds.map)
        mapView.l(c3.getLatLng(), false)
        showLocationButton()
    }

    @Subscribe
    fun onTripEvent(event: PromoErrorEvent) {
        // Throws if the view model has not been set.
        getViewModel()!!.startBooking(event.getCode(), event.getMessage())
    }

    /**
     * Returns true only when a matching error exists and its dialog was shown. False leaves the
     * caller to handle the code.
     */
    fun showErrorDialog(errorCode: String): Boolean {
        val responseError = getViewModel()!!.findError(errorCode)
        if (responseError != null) {
            val message = responseError.message
            val utility = getViewModel()!!.getUtility()
            val bindModel = ClickBinder.buildMessage(
                message = message,
                translate = getViewModel()!!.getTranslation(),
                utility = utility
            )
            val km = requireActivity()
            DialogPresenter(
                km,
                responseError,
                bindModel,
                { direct: String -> startActivity(buildLinkIntent(direct, requireActivity())) },
                {}
            ).show()
            return true
        }
        return false
    }

    companion object {
        private var isActive = false

        private fun applyWindowInsetsPadding(view: View, ik: WindowInsetsCompat): WindowInsetsCompat {
            val vg: Insets = ik.getInsets(WindowInsetsCompat.Type.systemBars())
            try {
                view.setPadding(vg.left, vg.top, vg.right, vg.bottom)
            } catch (_: Throwable) {
                // ignore
            }
            // Returning CONSUMED stops the insets from reaching child views, so the system-bar
            // padding is applied once, on this view only. CONSUMED is returned even when
            // setPadding throws.
            return WindowInsetsCompat.CONSUMED
        }

        private fun onEtaChanged(fragment: BookingFragment, eta: Boolean?) {
            // Only an explicit true shows the toast. When the fragment is detached, activity is
            // null and the toast is skipped.
            if (eta == true) {
                fragment.activity?.let {
                    showToastRes(it, R.string.eta_change, true)
                }
            }
        }

        private fun onOfferUpdated(fragment: BookingFragment, offer: Offer?) {
            fragment.applyOffer(offer)
        }

        private fun onRideSelected(fragment: BookingFragment, prev: Location2?) {
            // A previous ride location takes precedence over the current location.
            if (prev != null) {
                fragment.showLocation(prev)
                return
            }

            fragment.showCurrentLocation()
        }

        private fun onLocationPicked(fragment: BookingFragment, location: Location2?) {
            if (location != null) {
                fragment.getViewModel()!!.selectLocation(location)
            }
        }

        fun setCalendarDate(picker: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
            val calendar = Calendar.getInstance()
            calendar.set(year, month, dayOfMonth)
        }

        // Action mode 0 selects the "now" tab, 1 the "later" tab, 2 the "hourly" tab.
        private fun applyModelServiceTab(fragment: BookingFragment, model: ServiceTypeModel, serviceType: MutableList<FleetInfo2.ServiceType>) {
            // When the fragment is detached, its view may be null, so nothing is selected and no
            // picker opens.
            if (!fragment.isAdded) return

            when (model.getActionMode()) {
                0 -> {
                    // getTabAt treats a position in serviceType as a tab position, so the tabs
                    // must be in the same order as this list. indexOf gives -1 when NOW is absent,
                    // but that value is only used after the contains check.
                    val index = serviceType.indexOf(FleetInfo2.ServiceType.NOW)
                    if (serviceType.contains(FleetInfo2.ServiceType.NOW)) {
                        fragment.view?.findViewById<TabLayout>(
                            ViewIds.tabServiceType
                        )
                            ?.getTabAt(index)
                            ?.select()
                    }
                }
                1 -> if (serviceType.contains(FleetInfo2.ServiceType.LATER)) {
                    val index = serviceType.indexOf(FleetInfo2.ServiceType.LATER)
                    fragment.view?.findViewById<TabLayout>(ViewIds.tabServiceType)?.getTabAt(index)?.select()
                    fragment.showDateTimePicker(
                        false,
                        model.getDelay() ?: "",
                        model.getDate() ?: "",
                        false
                    )
                }
                2 -> if (serviceType.contains(FleetInfo2.ServiceType.HOURLY)) {
                    val index = serviceType.indexOf(FleetInfo2.ServiceType.HOURLY)
                    fragment.view?.findViewById<TabLayout>(ViewIds.tabServiceType)?.getTabAt(index)?.select()
                }
            }
        }

        private fun onActionModeChanged(fragment: BookingFragment, mode: Int?) {
            // Mode 0, other values and null leave the service selection unchanged.
            when (mode) {
                1 -> fragment.selectLaterService()
                2 -> fragment.selectHourlyService()
            }
        }

        private fun onRefreshFlagChanged(fragment: BookingFragment, refresh: Boolean?) {
            // A null flag leaves the controls as they are.
            refresh?.let { fragment.setRequestControlsEnabled(it) }
        }

        private fun onPickupStateChanged(homeViewModel: HomeViewModel, fragment: BookingFragment, moved: Boolean?) {
            val pickup = homeViewModel.bookingData().pickupLocation()
            if (moved == true && pickup != null) {
                fragment.centerMapOnRide(pickup)
            }
            // Without a destination the route markers are removed.
            if (homeViewModel.bookingData().destination() == null) {
                fragment.carMarker?.remove()
                fragment.etaMarker?.remove()
                fragment.routeMarker?.remove()
                fragment.destinationCallback?.remove()
                fragment.carMarker = null
                fragment.etaMarker = null
                fragment.routeMarker = null
                fragment.destinationCallback = null
            }
        }

        private fun onMapUpdate(fragment: BookingFragment, json: JsonArray?) {
            // Nearby drivers are only requested with location permission. requireView throws if
            // the view is already destroyed.
            if (fragment.hasLocationPermission) {
                fragment.getViewModel()?.showNearbyDrivers(fragment.requireView().findViewById<QUpMap>(ViewIds.map))
            }
        }

        private fun onAddressResult(fragment: BookingFragment, address: String?) {
            // forwardDriver(null) runs for every result, including a null address. The message
            // itself is suppressed while an error is shown.
            fragment.forwardDriver(null)
            if (!fragment.isErrorShown && address != null) {
                fragment.showMessage(address)
            }
        }

        private fun onFareJsonChanged(homeViewModel: HomeViewModel, fragment: BookingFragment, element: JsonElement?) {
            // A null LiveData value passes this nullable cast. The fare is only applied when both
            // the JSON and the fleet info are present.
            val value = homeViewModel.bookingData().fleetInfo().value as FleetInfo2?
            if (element != null && value != null) {
                fragment.applyFareJson(element, value)
            }
        }

        private fun onMapVisibility(fragment: BookingFragment, homeViewModel: HomeViewModel, visible: Boolean?) {
            // Any non-null value, true or false, triggers a refresh when permission is held.
            if (visible != null && fragment.hasLocationPermission) {
                homeViewModel.refreshMap(fragment.requireView().findViewById<QUpMap>(ViewIds.map))
            }
        }

        private fun onDriverUpdate(fragment: BookingFragment, update: DriverUpdate) {
            fragment.applyDriverUpdate(update)
        }

        private fun onAnyEventUpdate(fragment: BookingFragment, any: Any?) {
            // Values that are neither Int nor String are ignored.
            when (any) {
                is Int -> {
                    fragment.handleEventCode(any)
                }
                is String -> {
                    fragment.handleEventText(any)
                }
            }
        }

        private fun onRouteDetails(fragment: BookingFragment, p: Pair<String, Promo>?) {
            if (p != null) {
                fragment.showPromoResult(p.second,  p.first)
            }
        }

        private fun onPreviewUpdated(fragment: BookingFragment, preview: TripPreview?) {
            if (preview != null) {
                fragment.getViewModel()?.applyPreview(preview)
            }
            // Unlike applyPreview, showPreview is also called with null. The sheet is then
            // dismissed whether or not a preview exists.
            fragment.showPreview(preview)
            if (fragment.bottomSheetFragment.isVisible) {
                fragment.bottomSheetFragment.dismiss()
            }
            if (fragment.getViewModel()!!.isPreviewMode()) {
                hideView(fragment.requireView().findViewById<TextView>(ViewIds.tvTripPreview))
                hideView(fragment.requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvDynamicDescription))
            }
        }

        private fun onPromoItemClick(fragment: BookingFragment, parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            fragment.mapHelper2?.setSelectedPosition(position)
            // Rebinds the whole list so that both the old and the new selected rows redraw.
            fragment.mapHelper2?.notifyDataSetChanged()
        }

        private fun onDismissSheet(fragment: BookingFragment, dismiss: Boolean?) {
            if (fragment.bottomSheetFragment.isVisible) {
                fragment.bottomSheetFragment.dismiss()
            }
        }

        private fun onPromoApplied(fragment: BookingFragment, result: Pair<String, Boolean>?) {
            if (result != null) {
                fragment.getViewModel()!!.applyPromoCode(result.first, result.second)
                // The promo code is applied whatever the flag is. The sheet closes only when the
                // flag is true.
                if (result.second) {
                    if (fragment.bottomSheetFragment.isVisible) {
                        fragment.bottomSheetFragment.dismiss()
                    }
                }
            }
        }

        private fun onResultPairChanged(fragment: BookingFragment, result: Pair<Any, Any>?) {
            fragment.handleResultPair(result)
        }

        private fun onItemsLoaded(fragment: BookingFragment, list: ArrayList<Any>?) {
            if (list != null) {
                fragment.updateItems(list)
            }
        }

        private fun onReloadRequested(fragment: BookingFragment, value: String?) {
            // The emitted value is ignored; any emission reloads.
            fragment.getViewModel()!!.reloadData()
        }

        private fun onRideStatusChanged(fragment: BookingFragment, ha: FleetInfo2?) {
            // A null fleet info clears the current one instead of applying it.
            if (ha == null) {
                fragment.clearFleetInfo()
            } else {
                fragment.applyFleetInfo(ha)
            }
        }

        private fun onServiceInfoChanged(fragment: BookingFragment, info: ServiceInfo?) {
            fragment.applyServiceInfo(info)
        }

        private fun onBookingReady(homeViewModel: HomeViewModel, fragment: BookingFragment, ready: Boolean?) {
            // The sheet opens only for an explicit true, and not while bookingStatus holds 32.
            if (ready == true && homeViewModel.bookingStatus().value != 32) {
                fragment.showBookingSheet()
            }
        }

        private fun onInfoMessage(fragment: BookingFragment, message: Any?) {
            when (message) {
                is String -> {
                    fragment.showMessage(message)
                }
                is Int -> {
                    fragment.showMessageRes(message)
                }
                is HomeViewModel.AddressFields -> {
                    // A non-empty first field takes precedence over the third. When both are
                    // empty, nothing is shown.
                    if (!message.getFirst().isNullOrEmpty()) {
                        fragment.showAddressDialog(message)
                    } else if (!message.getThird().isNullOrEmpty()) {
                        val km = fragment.requireActivity()
                        ClickBinder.showAlert(km, message.getThird())
                    }
                }
            }
        }

        private fun onPriceModelChanged(fragment: BookingFragment, model: OrderCreateResult?) {
            if (model != null) {
                fragment.showOrderResult(model.getStatus(), model.isCompleted(), model.isCanceled(), model.getBooking())
            }
        }

        private fun onPriceUpdated(fragment: BookingFragment, price: PriceResult?) {
            fragment.applyPriceResult(price)
        }
    }
}
