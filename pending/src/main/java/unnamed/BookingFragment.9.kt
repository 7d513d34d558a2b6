package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.gojo.customer.R
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ncorti.slidetoact.SlideToActView
import com.ralvalix.pegasus.ui.location.LocationActivity
import com.ralvalix.pegasus.ui.note.NoteActivity
import com.ralvalix.pegasus.ui.promo.PromoActivity
import com.ralvalix.pegasus.ui.trip.option.act.OptionActivity
import kotlinx.android.synthetic.main.book_frag.*
import java.util.ArrayList

class BookingFragment :
    BaseFragment<HomeViewModel>(),
    View.OnLayoutChangeListener {

    private lateinit var bottomSheetFragment: BottomSheetFragment

    private var markerPickUp: MapMarker<Any>? = null
    private var markerDest: MapMarker<Any>? = null
    private var markerCallcenter: MapMarker<Any>? = null
    private var markerDrivers: MapMarker<Any>? = null

    private var lastLatLog: LatLng? = null
    private var bottomSheetDialog: BottomSheetDialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // Any failure while installing the insets listener is swallowed so the rest of the
            // view setup still runs.
            ViewCompat.setOnApplyWindowInsetsListener(view, ::applyWindowInsetsPadding)
        } catch (e: Throwable) {
        }
        setRetryAction { quote() }

        setHeaderVisibility(View.GONE)
        presenter!!.setLoading(false)
        // Only a screen restored from saved state has its booking date cleared, so it does not
        // start with a previously chosen time.
        if (savedInstanceState != null) presenter?.bookingState?.bookingDate = null

        scene_root.addOnLayoutChangeListener(this)

        bottomSheetFragment = BottomSheetFragment().apply {
            setDismissAction {
                // Only a dismissal by the user opens the location screen; closing the sheet from
                // code does nothing here.
                if (bottomSheetFragment.isDismissedByUser()) goToExtraPhone()
            }
        }

        // Observers are bound to the view's lifecycle, so they stop with the view rather than with
        // the fragment instance.
        val owner = viewLifecycleOwner
        val state = presenter!!.bookingState

        state.rideStatus.observe(owner, ::onRideStatusChanged)
        state.driverInfo.observe(owner, ::onDriverSelected)
        state.preview.observe(owner, ::onPreviewUpdated)
        state.bottomSheet.observe(owner, ::onBottomSheetDismiss)
        state.suggestion.observe(owner, ::onSuggestionSelected)
        state.routeList.observe(owner, ::onRouteListReady)
        state.rideNotes.observe(owner, ::onRideNotesUpdated)

        with(presenter!!) {
            userInfoLive.observe(owner, ::onDriverPanelChanged)
            statusCode.observe(owner, ::onActionModeChanged)
            toastVisible.observe(owner, ::onRefreshFlagChanged)
            destinationState.observe(owner, ::onRideSelected)
            autoRefresh.observe(owner, ::onNowSelectionChanged)
            errorMessage.observe(owner, ::onAddressResult)
            estimateState.observe(owner, ::onPriceUpdated)
            carPrice.observe(owner, ::onJsonUpdate)
            adLiveData.observe(owner, ::onDriverUpdate)
            secondaryAlerts.observe(owner, ::onAnyEventUpdate)
            driversData.observe(owner, ::onMapUpdate)
            isLoading.observe(owner, ::onMapVisibility)
            warningLiveData.observe(owner, ::onRouteDetails)
            alerts.observe(owner, ::onInfoMessage)
            loadingLiveData.observe(owner, ::onEtaChanged)
            dialogState.observe(owner, ::onPriceModelChanged)
            processing.observe(owner, ::onProcessingChanged)
            driverPanel.observe(owner, ::onOfferUpdated)
        }

        btnRequest.setClickLogger { onRequestClicked() }
        tvSkip.setClickLogger { presenter!!.skipBooking() }
        imvLocation.setClickLogger { goToExtraPhone() }
        imvBack.setClickLogger { onBackPressed() }
        imvVehicle.setClickLogger { presenter?.updateVehicle() }
        ll_time.setClickLogger {
            showDateTimePicker()
        }

        tvSetTime.setClickLogger {
            showDateTimePicker()
        }
        view_all.setClickLogger { showAllPlaces() }
        tvDestination.setClickLogger { openDestinationLocation() }
        tvPickUp.setClickLogger { openPickUpLocation() }
        btnChangePickUp.setClickLogger { openPickUpLocation() }
        tv_time.setClickLogger {
            showDateTimePicker()
        }

        llPayment.setClickLogger {
            openPaymentMethods(
                presenter!!.bookingState
            )
        }
        tvPromo.setClickLogger {
            val estimate = presenter!!.bookingState.estimate
            // Once an adjusted fare is set, the promo screen is not opened; the user must first
            // confirm resetting the price.
            if (estimate?.newETAFare != null) {
                activity?.let {
                    it.showAlertDialog(
                        R.string.error_promo_after_set_adjust_fare,
                        R.string.cancel,
                        R.string.reset_price,
                        callback = object : AlertDialogCallback {
                            override fun onPositiveAction() {
                                estimate.priceModel = null
                                // The reset restores the plain estimated fare with adjustment off
                                // and zero extra; if no estimated fare exists, only the price
                                // model is cleared.
                                estimate.estimatedFare?.let { it1 ->
                                    estimate.adjustFareInfo =
                                        AdjustFareInfo(false, it1, 0.0, null)
                                    // Estimates that allow promos are sent as "estimate" point
                                    // info; the others use the presenter's estimate point.
                                    presenter!!.bookingState.pointInfo =
                                        if (estimate.enablePromo) UpdatePointInfo(
                                            "estimate",
                                            estimate
                                        ) else presenter!!.getEstimatePoint(
                                            estimate
                                        )
                                }

                            }
                        })
                }
            } else {
                val params = presenter!!.getParams().toString()
                val promo = presenter!!.bookingState.getSelectedPromo()
                val preview = presenter!!.bookingState.preview.value
                val request = PromoRequest("new_book", params, promo, preview)
                // Request code 33 marks the promo screen's result.
                startActivityForResult(PromoActivity.newIntent(requireActivity(), request), 33)
            }
        }

        viewInstruction.setClickLogger {
            startActivity(
                NoteActivity.newIntent(
                    requireContext(),
                    presenter!!.bookingState.note,
                    "edit"
                )
            )
        }
        tv_option.setClickLogger {
            // Skips a second show while the options sheet is already visible.
            if (!bottomSheetFragment.isVisible) {
                val us = RideOptionsFragment()
                bottomSheetFragment.setContent(us)
                bottomSheetFragment.show(childFragmentManager, us.tag)
            }
        }
        tvTripPreview.setClickLogger { showTripPreview() }

        v13.setClickLogger { editPassengerAndLuggage() }
        tv_passenger.setClickLogger { editPassengerAndLuggage() }
        v14.setClickLogger { editPassengerAndLuggage() }
        tv_luggage.setClickLogger { editPassengerAndLuggage() }
        tv_change_package.setClickLogger {
            startActivityForResult(
                Intent(
                    requireActivity(),
                    OptionActivity::class.java
                ).putExtra("type", 4), 1177
            )
        }

        btn_one_tab_ride.onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener {
            override fun onSlideComplete(view: SlideToActView) {
                presenter?.submitBooking(true)
                // The slider is reset right after submitting so it can be slid again.
                btn_one_tab_ride.resetSlider()
            }
        }

        // A booking model event the presenter already holds is applied after all observers and
        // click handlers are in place.
        if (presenter!!.pendingBookingModelEvent != null) onBookingModelEvent(presenter!!.pendingBookingModelEvent!!)
        requestCurrentLocation()
    }

    fun p2() {
        val intent = createLocationIntent(
            requireActivity(),
            LocationActivity.SearchType.FROM,
            tripInProgress = presenter!!.isTripInProgress(),
            extraDestinationAllowed = presenter!!.isExtraDestinationAllowed()
        )
        // Request code 1175 marks the pick-up search result.
        startActivityForResult(intent, 1175)
    }

    fun q1(addressList: ArrayList<Location>) {
        // Old rows are cleared first, so repeated calls rebuild the list instead of adding to it.
        list_place_destination.removeAllViews()
        for (bookLocation in addressList) {
            // At most four saved places are listed
            if (list_place_destination.childCount > 3) continue
            val addressView = layoutInflater.inflate(
                R.layout.place_destination_item,
                list_place_destination,
                false
            )
            val address = addressView.findViewById<TextView>(R.id.address)
            var textAddress = bookLocation.shortAddress(presenter!!.getCurrentZone())
            // Home and work places always show their fixed labels; other places show their name
            // when it is non-empty, otherwise the short address for the current zone.
            when (PlaceType.fromType(bookLocation.type)) {
                PlaceType.HOME -> textAddress = getString(R.string.home_address)
                PlaceType.WORK -> textAddress = getString(R.string.work)
                else -> if (!bookLocation.name.isNullOrEmpty()) textAddress = bookLocation.name
            }
            address.text = textAddress
            addressView.setClickLogger {
                presenter?.setDestination(bookLocation)
            }
            list_place_destination.addView(addressView)
        }
    }
}
