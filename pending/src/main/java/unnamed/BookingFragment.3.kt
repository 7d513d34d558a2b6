package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Point
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.gojo.customer.R
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.book_frag.*
import java.util.ArrayList

class BookingFragment : BaseFragment<HomeViewModel>(), View.OnLayoutChangeListener {

    private var pickupAddress: String? = null
    private var dropoffAddress: String? = null
    private var destinationAddress: String? = null
    private var bookingDate: String? = null
    private var isBookingRequested = false

    private lateinit var bottomSheetFragment: BottomSheetFragment

    private var pickUpMarker: MapMarker<Any>? = null
    private var destinationMarker: MapMarker<Any>? = null


    private var isMapReady = false
    private var pendingItems: ArrayList<Any>? = null

    private var hasLocationPermission = false
    private var lastLatLng: LatLng? = null
    private var focusPoint: Point? = null

    private var mapHelper2: PromoListAdapter? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var promoDialog: AlertDialog? = null

    private fun handleReferralPromo(promotions: List<Promo>?) {
        // The match ignores case and surrounding spaces, so " Referral " counts. A promo with a
        // null customer type never matches.
        val referralCodes = promotions?.filter {
            "referral".equals(it.promoCustomerType?.trim(), ignoreCase = true)
        }?.let(ListUtils::copy)

        when {
            // The first referral promo wins. Otherwise pickupAddress is applied as a code, and
            // only if it is non-empty. With neither, no promotion is applied.
            !referralCodes.isNullOrEmpty() -> {
                applyPromotion(referralCodes[0], true)
            }
            !pickupAddress.isNullOrEmpty() -> {
                applyPromotionCode(promotions, pickupAddress!!)
            }
        }
    }

    @Subscribe
    fun onUpdateLocation(updateLocationEvent: UpdateLocationEvent) {
        getViewModel()!!.animateDriverMarker(updateLocationEvent)
    }

    @SuppressLint("InflateParams")
    private fun isCallCcEnabled() {
        val binding = layoutInflater
            .inflate(R.layout.dialog_info_request_cartype, null)

        val tvTitle = binding.findViewById<TextView>(R.id.tvTitle)
        val tvRate = binding.findViewById<TextView>(R.id.tvTypeRate)
        val tvDistance = binding.findViewById<TextView>(R.id.tvDistance)
        val tvPrice = binding.findViewById<TextView>(R.id.tvPrice)
        val tvDuration = binding.findViewById<TextView>(R.id.tvDuration)
        val btnConfirm = binding.findViewById<Button>(R.id.btnOk)

        val builder = activity?.createAlertBuilder()
        val dialog = builder?.create()
        dialog?.setView(binding)
        dialog?.setCanceledOnTouchOutside(false)
        val book = getViewModel()!!.getBookingForm()
        val carTypeName = book.getVehicleTypeId()
        val fleetInfo = book.getFleetInfoLiveData().value
        val typeInfo = if (carTypeName == null || fleetInfo == null) null else {
            fleetInfo.getVehicleNearByType(carTypeName)
        }
        // Without a vehicle type id, fleet info or a matching nearby type, this returns before any
        // text is set, so no dialog appears.
        typeInfo ?: return
        val eta = book.getEta()
        val typeTitle = if (typeInfo.actualFare) {
            R.string.trip_estimate
        } else {
            R.string.trip_price
        }
        tvTitle.text = getString(typeTitle)
        val rateType = book.getRateInfo()
        // The rate label is filled only when getRateInfo() is null. A missing estimate or an
        // unknown rate type leaves it as an empty string.
        if (rateType == null) {
            tvRate.text = when (eta?.let { Booking.RateType.fromValue(it.typeRate) }) {
                Booking.RateType.REGULAR -> getString(R.string.regular)
                Booking.RateType.FLAT_RATE -> getString(R.string.flat_rate)
                Booking.RateType.HOURLY -> getString(R.string.duration)
                Booking.RateType.ROUND_TRIP -> getString(R.string.round_trip)
                else -> ""
            }
        } else {
            tvRate.hideView()
        }
        // The dialog is shown only in the else branch. With no estimate, the price text is set but
        // the dialog is never displayed.
        if (eta == null) {
            tvPrice.setText(R.string.not_available)
        } else {
            val currency = eta.currencyISO
            tvPrice.text = CurrencyFormatter.formatCurrency(currency, eta.fare)
            tvDistance.text = book.getDistanceText()
            val durationMillis = book.getDurationMillis()
            tvDuration.text = TimeFormatter.formatDuration(
                durationMillis,
                0,
                requireContext()
            )
            btnConfirm.setClickLogger { dialog?.dismiss() }
            dialog?.show()
        }
    }

    @Subscribe
    fun onBookingModelEvent(model: BookingModel) {
        pickupAddress = model.promoFromFCM
        dropoffAddress = model.pickup
        destinationAddress = model.destination
        bookingDate = model.date
        isBookingRequested = model.actionMode == 1

        // The fields above are stored even when service types are not loaded yet. Only the tab
        // update is skipped then.
        val serviceTypes = getViewModel()?.bookingForm?.fleetInfoLiveData?.value?.serviceTypes ?: return

        // The tab update runs 2000 ms later on tab_menu's handler. If tab_menu is null, nothing is
        // scheduled.
        tab_menu?.postDelayed({  applyModelServiceTab(model, serviceTypes) }, 2000)
    }

    private fun showMessageRes(@StringRes res: Int) {
        activity?.showErrorToastRes(res, false)
    }

    private fun showMessage(message: String?) {
        // A null message throws here rather than showing an empty toast.
        activity?.showErrorToast(message!!, false)
    }

    private fun getHomeAddress() {
        if (!destinationAddress.isNullOrEmpty()) {
            // stored as "longitude,latitude"
            val segments = destinationAddress!!.split(",")
            if (segments.size == 2) {
                val dropoff = LatLng(segments[1].toDouble(),  segments[0].toDouble())
                getViewModel()!!.estimateRoute(
                    dropoff,
                    requireContext()
                ).observe(
                    viewLifecycleOwner
                ) { location ->
                    onRideDetailsChanged(location)
                }
            }
            // The value is cleared even when it did not split into exactly two parts, so each
            // destination is tried only once.
            destinationAddress = null
        }
    }

    private fun showLimitErrorDialog(firstBooking: String) {
        val popupType = "error_limit_on_demand"
        val popupInfo = getViewModel()!!.getPopUp(popupType)

        if (popupInfo != null) {
            val msg = popupInfo.message
            val email = getViewModel()!!.getPhoneNumber()
            val userInfo = getViewModel()!!.getUserInfo()
            val message = buildMessage(msg, null, userInfo, null, email)

            DialogPresenter(requireActivity(), popupInfo,
                message,
                { link ->
                    startActivity(createDeepLinkIntent(link, requireActivity()))
                },
                {
                    activity?.let {
                        val intent = Intent(it, MyBookDetailActivity::class.java)
                        intent.putExtra("bookId", firstBooking)
                        startActivity(intent)
                    }
                }
            ).show2()
        } else {
            activity?.showErrorDialogWithAction(
                R.string.error_limit_on_demand,
                additional = {
                    activity?.let {
                        val intent = Intent(it, MyBookDetailActivity::class.java)
                        intent.putExtra("bookId", firstBooking)
                        startActivity(intent)
                    }
                }
            )
        }
    }

    override fun onBackPressed(): Boolean {
        // A null view model counts as not handled, but the slider is refreshed either way.
        val handled = getViewModel()?.refreshIfReady()
        updateRideSlider()
        return handled ?: false
    }

    private fun hasExpiredDate() {
        getSipCc()
        val book = getViewModel()!!.getBookingForm()
        // The pickup is preferred over the dropoff, and the map moves only with location
        // permission.
        val destination = book.getPickupLocation() ?: book.getDropoffLocation()
        if (destination != null && hasLocationPermission) {
            centerMapOnRide(destination)
        }
        // SUPER_HELP clears the pickup text. Every other service type clears the destination text.
        if (book.getServiceType() != FleetInfo.ServiceType.SUPER_HELP) {
            tvDestination.text = null
        } else {
            tvPickUp.text = null
        }
        imvBack.hideView()
        slideInFromStart(cst_home)
        cst_confirm.hideView()
        tv_time_pickup.hideView()
        tvSetTime.setText(R.string.set_time)
        cst_home.showView()
        cst_pin.showView()
        val fleetInfo = getViewModel()!!.bookingForm.fleetInfoLiveData.value
        setPassengerVisible(false)
        setLuggageVisible(false)
        setPackageVisible(false)
        viewInstruction.hideView()

        val menuSize = fleetInfo?.menuTypes?.size ?: 0
        // The menu tabs come back only when there is more than one menu type and the view model is
        // not ready.
        if (!getViewModel()!!.isReady() && menuSize > 1) {
            tab_menu.showView()
            tab_bg.showView()
        }
        getViewModel()!!.setCanBook(false)
        updatePickupViews(book)
        // An active booking hides the pickup field and the pin, even though cst_pin was shown
        // above.
        if (getViewModel()!!.hasActiveBooking()) {
            tvPickUp.hideView()
            vLinePickUp.hideView()
            cst_pin.hideView()
        }
        if (hasLocationPermission) {
            map.isMyLocationEnabled = true
        }
        val behaviorSum = BottomSheetBehavior.from(vehicle_frame)
        // A peek height of 0 while collapsed hides the vehicle sheet entirely.
        behaviorSum.peekHeight = 0
        behaviorSum.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    private fun getBookingSummary() {
        val activity = activity ?: return
        if (!PermissionHelper.hasPermission(activity)) {
            PermissionHelper.requestPermission(activity)
        }
    }

    private fun isPromoActive() {
        activity?.showConfirmDialogRes(
            R.string.confirm_open_flightinfo,
            R.string.no_thanks,
            R.string.ok
        ) {
            // This prevents a second show of the sheet while it is already visible.
            if (!bottomSheetFragment.isVisible) {
                val fragment = RideOptionsFragment()
                fragment.setOptionPending(true)
                bottomSheetFragment.setContent(fragment)
                bottomSheetFragment.show(childFragmentManager, fragment.tag)
            }
        }
    }

    private fun selectServiceType(serviceType: FleetInfo.ServiceType) {
        getViewModel()!!.bookingForm.setServiceType(serviceType)
        getViewModel()!!.activeAlerts.clear()
        val isProcessing = getViewModel()!!.processing.value
        // Writing the current value back makes observers run again after the service type changes.
        // A null value is not re-sent.
        if (isProcessing != null) getViewModel()!!.processing.value = isProcessing
    }

    private fun showBookingAccepted(
        @StringRes message: Int,
        isImmediate: Boolean,
        isReservation: Boolean,
        book: Booking
    ) {
        // A tracking failure must not stop the confirmation from being shown.
        try {
            Analytics.track(requireContext()).log("Android - Request")
        } catch (e: Throwable) {
            // ignored
        }
        updateRideSlider()
        // The popup key follows the message, so a reservation uses "request_reservation_accepted"
        // and any other message uses "request_accepted".
        val popupType = if (
            message == R.string.request_reservation_accepted
        ) "request_reservation_accepted" else "request_accepted"
        val popupInfo = getViewModel()!!.getPopUp(popupType)

        if (popupInfo != null) {
            val msg = popupInfo.message
            // A bookId of 123 is shown as "#123".
            val bookId = "#" + book.bookId
            val email = getViewModel()!!.getPhoneNumber()
            val userInfo = getViewModel()!!.getUserInfo()
            val buildMessages = buildMessage(msg, null, userInfo, bookId, email)

            DialogPresenter(
                requireActivity(),
                popupInfo,
                buildMessages,
                { link ->
                    startActivity(createDeepLinkIntent(link, requireActivity()))
                },
                {
                    applyBookingOption(
                        book,
                        isReservation,
                        isImmediate
                    )
                }
            ).show2()
        } else {
            activity?.showErrorDialogWithAction(
                message,
                additional = {
                    applyBookingOption(book, isReservation, isImmediate)
                }
            )
        }

        // bookId is forced non-null here, so a booking without an id throws when sharing applies.
        if (getViewModel()!!.isCarouselEnabled() && !book.dispatch3rd) {
            val bookId = book.bookId!!
            getViewModel()!!.updateShareLocation(bookId, true)
        }
    }

    @Subscribe
    fun onActionModeEvent(event: BookingFilter) {
        // Events are dropped until fleet info is loaded. A screen opens only if its menu type is
        // offered, and other actionMode values are ignored.
        val menuTypes = getViewModel()!!.getBookingForm().getFleetInfoLiveData().value?.menuTypes ?: return
        val action = event.actionMode
        when (action) {
            1 -> if (menuTypes.contains(FleetInfo.MenuType.DELIVERY)) {
                openDeliveryScreen(event.promoCode, event.serviceType)
            }

            2 -> if (menuTypes.contains(FleetInfo.MenuType.INTERCITY)) {
                openIntercityScreen(
                    event.promoCode,
                    event.routeId,
                    event.routeNumber
                )
            }
        }
    }

    private fun isRideSharingSelected() {
        val popupType = "confirm_dispatch_ride_sharing"
        val popupInfo = getViewModel()!!.getPopUp(popupType)

        if (popupInfo != null) {
            val msg = popupInfo.message
            val email = getViewModel()!!.getPhoneNumber()
            val userInfo = getViewModel()!!.getUserInfo()
            val message = buildMessage(msg, null, userInfo, null, email)

            DialogPresenter(requireActivity(), popupInfo,
                message,
                { link ->
                    startActivity(createDeepLinkIntent(link, requireActivity()))
                },
                {
                    getViewModel()?.validateBooking(true)
                }
            ).show2()
        } else {
            // The local string is the fallback when no popup is configured. Both paths validate
            // with true.
            activity?.showConfirmDialog(
                getString(R.string.confirm_dispatch_ride_sharing),
                additional = {
                    getViewModel()?.validateBooking(true)
                }
            )
        }
    }

    companion object

}
