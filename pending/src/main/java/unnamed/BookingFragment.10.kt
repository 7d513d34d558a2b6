package unnamed

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Point
import android.location.Location
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.airbnb.lottie.LottieAnimationView
import com.gojo.customer.R
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.ralvalix.pegasus.ui.card.AddCardActivity
import com.mivitra.mapprovider.map.QUpMap
import unnamed.NearbyVehicles.MenuType
import unnamed.NearbyVehicles.ServiceType

class BookingFragment : BaseFragment<HomeViewModel>(R.layout.fragment_booking),
    View.OnLayoutChangeListener {

    private var isCardShowing: Boolean = false
    private lateinit var bottomSheetFragment: BottomSheetFragment
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var enableSetting: Boolean = false
    private var mapHelper2: MapHelper? = null

    //Marker
    private var pickUpMarker: MapMarker<Any>? = null
    private var destinationMarker: MapMarker<Any>? = null
    private var carMarker: MapMarker<Any>? = null
    private var etaMarker: MapMarker<Any>? = null
    private var routeMarker: MapMarker<Any>? = null
    private var destinationCallback: MapMarker<Any>? = null

    private var promoDialog: AlertDialog? = null

    @SuppressLint("InflateParams")
    private fun getRetryCount() {
        val ctx = activity ?: return
        val builder = ClickBinder.createDialogBuilder(ctx)
        val view = layoutInflater.inflate(R.layout.promo_add_dialog, null)
        val edtPromoCode: EditText = view.findViewById(R.id.edtPromoCode)
        val imvClear: ImageButton = view.findViewById(R.id.imv_clear)
        val btnApply: Button = view.findViewById(R.id.btnApply)
        val btnCancel: Button = view.findViewById(R.id.btnCancel)

        builder.setView(view)

        // The dialog is kept in a field so the Cancel handler can close it.
        promoDialog = builder.create()

        addTextWatcher(edtPromoCode, PromoTextWatcher(btnApply, imvClear))

        setClickLogger(btnApply) {
            viewModel!!.applyPromoCode(edtPromoCode.text.toString())
        }

        setClickLogger(btnCancel) {
            // Promo state is cleared before cancelling, so onStateChanged sees no promo.
            clearPromoState()
            promoDialog?.cancel()
            onStateChanged()
        }

        setClickLogger(imvClear, ClearPromoListener(edtPromoCode))

        setupPromoText(edtPromoCode)

        promoDialog?.show()
    }

    @SuppressLint("InflateParams")
    fun startPolling() {
        val dialogView = layoutInflater.inflate(R.layout.increase_decrease_view, null)
        val bottomSheetDialog = createBottomSheetDialog(requireContext())

        val btnYes: Button = dialogView.findViewById(R.id.btnYes)
        val btnNo: Button = dialogView.findViewById(R.id.btnNo)

        // Seat
        val tvContent: TextView = dialogView.findViewById<com.mivitra.lib.ui.TextView>(R.id.tv_content_mess)
        // The second argument is 0 for the seat count here and 1 for luggage below. The initial
        // text comes from the first element of the pair.
        tvContent.text = viewModel!!.computeCapacityStep(-1, 0, true).first.toString()

        val tvIncreasePerson: TextView = dialogView.findViewById(R.id.tv_increase)
        val tvDecreasePerson: TextView = dialogView.findViewById(R.id.tv_decrease)
        val tvIncreaseLuggage: TextView = dialogView.findViewById(R.id.tv_increase_luggage)
        val tvDecreaseLuggage: TextView = dialogView.findViewById(R.id.tv_decrease_luggage)

        setClickLogger(tvIncreasePerson, IncreasePersonListener(dialogView, this@BookingFragment, tvIncreasePerson, tvDecreasePerson))
        setClickLogger(tvDecreasePerson, DecreasePersonListener(dialogView, this@BookingFragment, tvIncreasePerson, tvDecreasePerson))

        // Luggage
        val textViewLuggage : TextView = dialogView.findViewById<com.mivitra.lib.ui.TextView>(R.id.tv_content_mess_luggage)
        textViewLuggage.text = viewModel!!.computeCapacityStep(-1, 1, true).first.toString()

        setClickLogger(tvIncreaseLuggage, IncreaseLuggageListener(dialogView, this@BookingFragment, tvIncreaseLuggage, tvDecreaseLuggage))
        setClickLogger(tvDecreaseLuggage, DecreaseLuggageListener(dialogView, this@BookingFragment, tvIncreaseLuggage, tvDecreaseLuggage))

        setClickLogger(btnYes, BookOneDemandSendListener(dialogView, this@BookingFragment, bottomSheetDialog))
        setClickLogger(btnNo, BookOneDemandNoticeListener(bottomSheetDialog))

        bottomSheetDialog.setContentView(dialogView)
        // Not cancelable, so the sheet closes only through the Yes or No listeners.
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.show()
        // This runs after show so the +/- controls reflect the starting counts.
        updateCapacityIndicators(tvIncreasePerson, tvDecreasePerson, tvIncreaseLuggage, tvDecreaseLuggage)
    }

    /**
     * Actions -1 and 0 open the payment sheet, and 3 is forwarded to the booking form. Any other
     * value is ignored.
     */
    fun onBookingAction(bookingAction: BookingAction) {
        when (bookingAction.action) {
            -1, 0 -> {
                // This guard keeps the shared bottom sheet from being shown a second time while
                // visible.
                if (!bottomSheetFragment.isVisible) {
                    val fragment = PaymentMethodFragment()
                    fragment.setCardData(viewModel!!.bookingForm.getAddCardInfo())
                    fragment.setUseQUpKey(viewModel!!.isCrossZone())
                    bottomSheetFragment.setContent(fragment)
                    bottomSheetFragment.show(childFragmentManager, fragment.tag)
                }
            }

            3 -> {
                viewModel!!.bookingForm.bookingAction().value = bookingAction
            }
        }
    }

    private fun isSurchargeEnabled() {
        // Require a session
        if (!viewModel!!.isSessionActive()) return

        val toolTipBuilder: Tooltip.TooltipBuilder = Tooltip.TooltipBuilder(requireContext()).apply {
            anchor(requireView().findViewById<LottieAnimationView>(R.id.btn_adjust_fare))
            text(getString(R.string.hint_adjust_price))
            layout(R.layout.tooltip)
            gravity(Gravity.TOP)
            color(Color.parseColor("#5891D8"))
            arrow(true)
            offset(0f)
            autoHide(true)
        }

        val tooltip: Tooltip = toolTipBuilder.build()
        tooltip.show()

    }

    private fun addVehicleTypeTab(menuType: MenuType, text: CharSequence) {
        val tab: TabLayout.Tab = requireView().findViewById<TabLayout>(R.id.tab_menu).newTab().setText(text)
        val view: View = layoutInflater.inflate(R.layout.tab_menu_type_item, requireView().findViewById<TabLayout>(R.id.tab_menu), false)
        tab.customView = view
        // The TRANSPORT tab is added already selected. The custom view's selected flag is set to
        // match it.
        requireView().findViewById<TabLayout>(R.id.tab_menu).addTab(tab, menuType == MenuType.TRANSPORT)
        view.isSelected = menuType == MenuType.TRANSPORT
        setClickLogger(view, TabSelectListener(menuType, this, tab))
    }

    fun requestCurrentLocation() {
        requestLocation { location: Location? ->
            // Make sure activity is not destroyed
            // and location is not null before using
            if (!isAdded) return@requestLocation
            // Once the booking form is ready, the map is repositioned but the pickup is left
            // untouched. Current location only seeds the pickup before that point.
            if (viewModel?.bookingForm?.isReady() == true) {
                // With no bounds collected yet, neither zooming nor moving happens.
                if (latLngBounds == null) return@requestLocation
                if (serviceSubscription != null) {
                    requireView().findViewById<QUpMap>(R.id.map).zoomToBounds(latLngBounds!!.build())
                    updateRideState()
                } else if (mapSubscription != null) {
                    requireView().findViewById<QUpMap>(R.id.map).moveTo(LatLng(mapSubscription!!.lat, mapSubscription!!.lng), false)
                }
            } else {
                location?.let {
                    pickUpLatLng = LatLng(it.latitude, it.longitude)
                    // The drop-off starts at the pickup point until the user chooses another one.
                    destinationLatLng = pickUpLatLng
                    requireView().findViewById<QUpMap>(R.id.map).moveTo(pickUpLatLng!!, false)
                    clearPickup()
                    updateDropoffLocation(pickUpLatLng)
                }
            }
        }
    }

    private fun getLoadingLiveData() {
        // The toast appears only when the "error_book_with_no_rate" check fails.
        if (!hasCardLoaded("error_book_with_no_rate")) {
            activity?.showToastRes(R.string.error_book_with_no_rate)
        }
    }

    private fun showPickUpMarker(latLng: Location2?, avatar: String?) {
        latLng ?: return
        // Both previous markers are removed before new ones are created.
        pickUpMarker?.remove()
        destinationMarker?.remove()
        val ride = createBookingMarkerPair(
            requireActivity(),
            R.drawable.ic_pick_up,
            latLng,
            2,
            4,
            requireView().findViewById(R.id.map),
            imageUrl = avatar,
            countryCode = viewModel!!.countryCode
        )

        // The pair's first element is kept as destinationMarker and the second as pickUpMarker.
        // Both old markers are removed above so a redraw leaves no duplicates.
        destinationMarker = ride.first as MapMarker<Any>?
        pickUpMarker = ride.second as MapMarker<Any>?

        positionMarkers(destinationMarker, pickUpMarker)
    }

    /**
     * Redraws the destination marker at the given location.
     */
    private fun showDestinationMarker(latLng: Location2) {
        // The previous destination marker is removed before a new one is drawn.
        destinationCallback?.remove()
        destinationCallback = createBookingMarker(
            requireActivity(),
            R.drawable.ic_des_map_1,
            latLng,
            requireView().findViewById(R.id.map),
            1
        )
    }

    fun updatePickUpAddress(latLng: LatLng?) {
        latLng ?: return
        // Both address fields are blanked while the new address loads so stale text is not shown.
        requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvPickUp).text = null
        requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvDestination).text = null

        clearView(requireView().findViewById(R.id.progressETA))
        viewModel!!.loadLocationAddress(latLng, requireContext())
    }

    private fun requestBooking(booking: BookingState, isDirect: Boolean = false) {
        // A disabled Request button blocks every path, including retries from message codes.
        if (!requireView().findViewById<Button>(R.id.btnRequest).isEnabled) return

        // isDirect skips the payment method sheet even when pricing is eligible. Code 30 uses it
        // to go straight to card entry.
        if (viewModel!!.isPricingEligible() && !isDirect) {

            // Same guard as in onBookingAction, so only one payment sheet is open at a time.
            if (!bottomSheetFragment.isVisible) {
                val fragment = PaymentMethodFragment()
                fragment.setCardData(booking.getAddCardInfo())
                fragment.setUseQUpKey(viewModel!!.isCrossZone())
                bottomSheetFragment.setContent(fragment)
                bottomSheetFragment.show(childFragmentManager, fragment.tag)
            }
        } else {
            val addCardInfo = booking.getAddCardInfo() ?: return
            val packageInfo = viewModel!!.getCardDetails("credit")
            // When no "credit" card details exist, the gateway is treated as Stripe, so the public
            // key check still runs. Only a non-null package whose gateway differs from "Stripe"
            // skips it.
            if ("Stripe" == (if (packageInfo != null) packageInfo.gateway else "Stripe")) {
                // Cross-zone bookings take the QUp public key, and all others take the regular
                // one. The same isCrossZone flag is passed on to AddCardRequest below.
                val publicKey: CharSequence? = if (viewModel!!.isCrossZone()) {
                    addCardInfo.publicKeyQUp
                } else {
                    addCardInfo.publicKey
                }

                if (publicKey.isNullOrEmpty()) {
                    showAlertMessage(requireActivity(), R.string.error_415, false)
                    return
                }
            }

            // The card screen opens only for cross-zone or pending-feature bookings. Otherwise
            // this branch ends without any visible action. The result comes back under request
            // code 1176.
            if (viewModel!!.isCrossZone() || viewModel!!.hasPendingFeature()) {
                val addCardRequest = AddCardRequest(addCardInfo, viewModel!!.isCrossZone())
                startActivityForResult(AddCardActivity.createIntent(requireContext(), addCardRequest), 1176)
            }
        }
    }


    //Requirement action
    fun handleMessageCode(code: Int) {
        when (code) {
            3 -> {
                showLimitErrorDialog()
            }

            9 -> {
                showLimitErrorNotice()
            }

            28 -> {
                showRequirementWarning()
            }

            13 -> {
                showMessageRes(R.string.route_not_supported)
            }

            14 -> {
                showMessageRes(R.string.destination_must_diffirent_country)
            }

            15 -> {
                showMessageRes(R.string.destination_out_of_service)
            }

            16 -> {
                showMessageRes(R.string.extra_different_pickup)
            }

            17 -> {
                showMessageRes(R.string.extra_destination_are_same)
            }

            18 -> {
                showMessageRes(R.string.extra_destination_out_of_service)
            }

            19 -> {
                showMessageRes(R.string.extra_not_suitable_for_route)
            }

            4, 26 -> {
                val dropOffAddress = viewModel!!.bookingForm.dropOffAddress()
                dropOffAddress?.let {
                    requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvDestination).text =
                        it.shortAddress(viewModel!!.countryCode)
                }
                refreshPromos()
            }

            24 -> {
                showMessageRes(R.string.car_no_support_personal)
            }

            25 -> {
                showMessageRes(R.string.car_no_support_business)
            }

            7 -> {
                val popUpModel = viewModel!!.getPopUpModel("error_required_credit_card")

                if (popUpModel != null) {

                    val text = popUpModel.message
                    val messageBuilder = buildMessage(text, currency = viewModel!!.currencyCode, locale = viewModel!!.locale)

                    DialogPresenter(requireActivity(), popUpModel,
                        uiMessage = messageBuilder,
                        positiveAction = { startActivity(createPromoIntent(it, requireActivity())) },
                        negativeAction = {})
                        .show()
                } else {
                    showMessageRes(R.string.error_required_credit_card)
                }
                // After the credit card message, the payment flow is still started.
                requestBooking(viewModel!!.bookingForm)
            }

            8 -> {
                showMessageRes(R.string.error_no_default_payment)
                // The message is followed by the payment flow so a default payment can be set.
                requestBooking(viewModel!!.bookingForm)
            }

            5 -> {
                showErrorDialog(viewModel!!.pendingStatus)
            }

            1 -> {
                getPagedBookings()
            }

            22 -> {
                showBottomSheet()
            }

            6 -> {
                getLoadingLiveData()
            }

            30 -> {
                activity?.let {
                    it.showSnackbarTwoActionsMessage(R.string.credit_excess_force_enter_cc,
                        R.string.cancel, R.string.add_a_card) {
                        requestBooking(viewModel!!.bookingForm, true)
                    }
                }
            }

            32 -> {
                isCarpoolAvailable()
            }

            12 -> viewModel!!.setCanBook(true)
            11 -> isNotifyEnabled()

            2 -> {
                // This returns silently when there is no booking, no selected car, or the car is
                // absent from the vehicle list.
                val booking = viewModel?.bookingForm ?: return
                val vehicleType = booking.selectedCarId()?.let {
                    booking.vehicleTypes().value?.getVehicleNearByType(it)
                } ?: return

                showCarTypeRequiredWarning(vehicleType.displayName!!)
            }

            10 -> isRideSharingSelected()
            27 -> viewModel!!.validateBooking(true)
            else -> try {
                showMessageRes(code)
            } catch (e: Throwable) {
                // ignore
            }
        }
    }

    @SuppressLint("InflateParams")
    fun showRideSummary(bookEta: BookEta) {
        // The card flag is reset whenever a ride summary is requested, even if the sheet is
        // already visible.
        isCardShowing = false
        // This only shows the summary when the shared bottom sheet is not already visible.
        if (!bottomSheetFragment.isVisible) {
            val fragment = PopUpFragment()
            fragment.setBooking(bookEta)
            bottomSheetFragment.setContent(fragment)
            bottomSheetFragment.show(childFragmentManager, fragment.tag)
        }
    }

    fun showBookingAccepted() {
        val marker = carMarker ?: return
        val location = marker.position ?: return
        val carProjection: Point? = requireView().findViewById<QUpMap>(R.id.map).toScreenLocation(LatLng(location[0], location[1]))
        if (carProjection != null) {
            // Point on the right edge of the car marker
            val point = Point(carProjection.x + marker.width / 2, carProjection.y)
            val carEdge: LatLng? = requireView().findViewById<QUpMap>(R.id.map).fromScreenLocation(point)

            routeMarker?.remove()
            routeMarker = createExtraMapMarker(requireActivity(), carEdge!!, 6, requireView().findViewById(R.id.map), R.drawable.ic_add)
        }
    }

    fun updateCurrentLocation() {
        requestLocation { location: Location? ->
            if (!isAdded) return@requestLocation
            viewModel!!.setCurrentLocation(location)
            viewModel!!.validateBooking(false)
        }
    }

    fun canScheduleRide(): Boolean {
        val booking = viewModel!!.bookingForm

        // Without a loaded vehicle list, scheduling is never allowed.
        val vehicles = booking.vehicleTypes().value ?: return false
        val carId = booking.selectedCarId()
        val vehicleType = carId?.let { vehicles.getVehicleNearByType(it) }

        // A missing vehicle type or a null bLb counts as supporting scheduling. The result is
        // still false when the service type is NOW.
        val supportScheduleRide = vehicleType?.bLb ?: true

        return supportScheduleRide && booking.serviceType() != ServiceType.NOW
    }

    companion object
}
