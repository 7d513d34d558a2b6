/*
 * Runs the home booking screen. It shows a map with pickup, destination and extra-stop markers,
 * menu and service-type tabs, a vehicle bottom sheet and a confirm panel, and it reads and writes
 * the booking form held by the view model. onViewCreated subscribes LiveData observers to private
 * companion handlers, and each handler forwards its value into a fragment method; Otto events
 * reach the @Subscribe methods. Numeric codes from the view model are routed through
 * handleMessageCode to toasts, popups, sheets or other screens, and results from those screens
 * come back through onActivityResult by request code. Views are found through synthetic
 * properties, findViewById or the findCachedView cache, and onDestroyView empties that cache.
 */
package unnamed

import android.graphics.Point
import android.view.View
import android.widget.AdapterView
import android.widget.DatePicker
import android.widget.TextView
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
import android.annotation.SuppressLint
import android.content.Intent
import android.widget.Button
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import kotlinx.android.synthetic.main.book_frag.*
import android.widget.ImageButton
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.airbnb.lottie.LottieAnimationView
import com.ralvalix.pegasus.ui.delivery.DeliveryActivity
import com.ralvalix.pegasus.ui.feed_detail.FeedDetailActivity
import com.ralvalix.pegasus.ui.intercity.IntercityActivity
import com.ralvalix.pegasus.ui.location.LocationActivity
import com.ralvalix.pegasus.ui.location2.Location2Activity
import java.util.Locale
import android.os.Build
import android.widget.ListView
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.ralvalix.pegasus.ui.profile.edit.ProfileEditActivity
import com.stripe.android.PaymentConfiguration
import android.location.Location
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.Polyline
import com.ralvalix.pegasus.ui.payment_pending.PaymentPendingActivity
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.mivitra.lib.ui.QUpBottomSheetBehavior
import kotlin.math.min
import android.app.Activity.RESULT_OK
import android.os.Bundle
import android.widget.HorizontalScrollView
import androidx.core.view.ViewCompat
import com.ncorti.slidetoact.SlideToActView
import com.ralvalix.pegasus.ui.note.NoteActivity
import com.ralvalix.pegasus.ui.promo.PromoActivity
import com.ralvalix.pegasus.ui.trip.option.act.OptionActivity
import com.ralvalix.pegasus.ui.wallet.topup.TopupActivity
import android.graphics.Color
import android.view.Gravity
import android.widget.EditText
import com.ralvalix.pegasus.ui.card.AddCardActivity
import unnamed.FleetInfo2.MenuType
import unnamed.FleetInfo2.ServiceType
import unnamed.Location2.PlaceType
import android.widget.TimePicker
import java.util.Date

/**
 * Also implements a layout-change listener. onViewCreated registers it on scene_root and
 * onDestroyView removes it again, and on each layout it keeps the map and pin padding in step with
 * the bottom bar and the vehicle sheet.
 */
class BookingFragment @Inject constructor() : BaseFragment<HomeViewModel>(), View.OnLayoutChangeListener {
    /**
     * Created by initStripe. onActivityResult passes results to PendingFlags.handlePaymentResult
     * only while this is non-null, so a payment result that arrives before any Stripe client
     * exists skips that step.
     */
    private var stripe: Stripe? = null
    /**
     * Set to true when onPromoListLoaded applies a verified-customer promo on its own. While it is
     * true, onAddressResult does not show its message, and onPromotionResult adds the thank-you
     * toast after a 'checkPromotionCode' result.
     */
    private var isErrorShown = false
    private var isScheduledTrip = false
    /**
     * These three are filled by onBookingModelEvent. pickupAddress takes the model's promoFromFCM
     * and is then used as a promo code by handleReferralPromo and onPromoListLoaded.
     * dropoffAddress takes the model's pickup. destinationAddress takes the model's destination as
     * a "longitude,latitude" string, which getHomeAddress reads once and then clears.
     */
    private var pickupAddress: String? = null
    private var dropoffAddress: String? = null
    private var destinationAddress: String? = null

    private var bookingDate: String? = null
    /**
     * True when the last BookingModel had actionMode 1. While it is true, setAddressText does not
     * ask the view model to refresh the map.
     */
    private var isBookingRequested = false
    private var isLaterMode = false

    /**
     * The one host for every sheet content: ride options, payment methods, adjust price and
     * vehicle detail. Each opener checks isVisible first, so a second request is ignored while a
     * sheet is open. The field is assigned in onViewCreated, and reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bottomSheetFragment: BottomSheetFragment

    /**
     * The six confirm-view markers. showPickUpMarker fills destinationMarker (pin) and
     * pickUpMarker (label). showMarkers fills etaMarker and carMarker. showBookingAccepted fills
     * routeMarker, and showDestinationMarker fills destinationCallback. clearMapOverlays and
     * onPickupStateChanged remove each one and set it to null.
     */
    private var pickUpMarker: MapMarker<Any>? = null
    private var destinationMarker: MapMarker<Any>? = null
    private var carMarker: MapMarker<Any>? = null
    private var etaMarker: MapMarker<Any>? = null
    private var routeMarker: MapMarker<Any>? = null
    private var destinationCallback: MapMarker<Any>? = null
    private var isMapReady = false
    /**
     * The route overlays handed over by updateItems through onItemsLoaded. clearMapOverlays
     * removes the polylines of the four map SDK types it checks, skips items of any other type,
     * and keeps the list itself.
     */
    private var pendingItems: ArrayList<Any>? = null
    /**
     * Checked before the my-location layer is turned on, before hasExpiredDate recentres on the
     * trip, and before the nearby-driver and map refresh handlers run.
     */
    private var hasLocationPermission = false
    /**
     * The last device position written by centerMapOnCurrentLocation and requestCurrentLocation.
     * QUpMap.setup uses it as the first camera target, and onLayoutChange does not read it.
     */
    private var pickupLatLng: LatLng? = null
    private var lastLatLng: LatLng? = null
    private var focusPoint : Point? = null
    /**
     * Rebuilt in isDriverAvailable from the pickup, destination and stop. While the form is ready,
     * requestCurrentLocation returns early if this is still null.
     */
    private var boundsBuilder: LatLngBounds.Builder? = null
    /**
     * Holds the same adapter instance as serviceTypeAdapter once showPromoDialog has run.
     * onPromotionResult adds newly entered promos to it, and selects them, while the promo sheet
     * is showing.
     */
    private var mapHelper2: PromoListAdapter? = null
    /**
     * The promo list sheet from showPromoDialog. In onPromotionResult, whether it is showing
     * decides if a new code joins the list or is applied at once.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * The dialog for typing a promo code, built in getRetryCount. onPromotionResult cancels it
     * once a code resolves.
     */
    private var promoDialog: AlertDialog? = null
    /**
     * Kept so that hasCardLoaded returns early instead of stacking a second welcome dialog while
     * one is still on screen.
     */
    private var informDialog: AlertDialog? = null
    /**
     * The current date/time picker sheet. showDateTimePicker cancels it before building a new one,
     * so two pickers never stack.
     */
    private var serviceSheet: BottomSheetDialog? = null

    /**
     * True only until the first applyMenuTypes call. That call reads the activity's "event" extra
     * once and marks the first load; later calls mark the view model as not first load.
     */
    private var isAutoRefresh: Boolean = true

    /**
     * Moves the camera to the place without animation (false), then shows the my-location button.
     * onRideSelected and onPickupStateChanged call it, and hasExpiredDate calls it when location
     * permission is held.
     */
    fun centerMapOnRide(c3: Location2) {
        val view = requireView()
        val mapView = view.findViewById<QUpMap>(ViewIds.map)
        mapView.moveTo(c3.latLng, false)
        showLocationButton()
    }

    /**
     * Passes the event's code and trip type to startBooking. applyPromo, applyPromotion(null),
     * onPromoListLoaded and the destination result in onActivityResult all call it with
     * PromoErrorEvent(-1), so the booking is checked again after the promo or the destination
     * changes.
     */
    @Subscribe
    fun onTripEvent(event: PromoErrorEvent) {
        getViewModel()!!.startBooking(event.code, event.tripType)
    }

    /**
     * Looks up a popup the server set up for this error key. It returns true when one exists and
     * was shown, and false otherwise, so getPagedBookings and getLoadingLiveData fall back to a
     * local toast. handleMessageCode calls it directly for code 5 with the view model's
     * pendingStatus.
     */
    fun showErrorDialog(errorCode: String): Boolean {
        val responseError = getViewModel()!!.findError(errorCode)
        if (responseError != null) {
            val message = responseError.message
            val utility = getViewModel()!!.getUtility()
            // The popup text is filled with the view model's translation and utility values before
            // it is shown.
            val bindModel = ClickBinder.buildMessage(
                message = message,
                translate = getViewModel()!!.getTranslation(),
                utility = utility
            )
            val km = requireActivity()
            // Tapping a deep link opens it through createLinkIntent; the in-app action is an empty
            // lambda, so that button only closes the dialog.
            DialogPresenter(
                km,
                responseError,
                bindModel,
                { direct: String? -> startActivity(createLinkIntent(direct, requireActivity())) },
                {}
            ).show()
            return true
        }
        return false
    }

    /** Applies the passenger and luggage counts entered in the bottom sheet, then closes it. */
    private class NoteSaveAction(
        private val view: View,
        private val bookingFragment: BookingFragment,
        private val dialog: BottomSheetDialog
    ) : Function1<View, Unit> {
        /**
         * Both counts are read from the sheet's own view, not from the fragment's. Index 0 stores
         * the passenger count and index 1 the luggage count in the view model, the same order
         * updateLuggageAndPassengerCounts uses with setSelectedCount.
         */
        override fun invoke(it: View) {
            val pText = view.findViewById<TextView>(R.id.tv_content_mess).text.toString()
            (bookingFragment.viewModel as HomeViewModel).setPassengerOrLuggageCount(pText, 0)
            bookingFragment.requireView().findViewById<TextView>(R.id.tv_passenger).text = TextFormatter.format(bookingFragment.getString(R.string.format_x_luggage, pText), 0)

            val lText = view.findViewById<TextView>(R.id.tv_content_mess_luggage).text.toString()
            (bookingFragment.viewModel as HomeViewModel).setPassengerOrLuggageCount(lText, 1)
            bookingFragment.requireView().findViewById<TextView>(R.id.tv_luggage).text = TextFormatter.format(bookingFragment.getString(R.string.format_x_luggage, lText), 0)
            // cancel() rather than dismiss(), so any cancel listener on the sheet runs before it
            // closes.
            dialog.cancel()
        }
    }

    /**
     * Prefers a referral promo. The match ignores case and the spaces around promoCustomerType, so
     * " Referral " matches. When there is none, pickupAddress is tried as a promo code. When both
     * are missing, no promo is applied. A null list also gives a null referral list and falls
     * through to the code check.
     */
    private fun handleReferralPromo(promotions: List<Promo>?) {
        val referralCodes = promotions?.filter {
            "referral".equals(it.promoCustomerType?.trim(), ignoreCase = true)
        }?.let(ListUtils::copy)

        when {
            !referralCodes.isNullOrEmpty() -> {
                // Only the first referral promo is used, and shouldValidate true sends it through
                // checkPromoCode.
                applyPromotion(referralCodes[0], true)
            }
            !pickupAddress.isNullOrEmpty() -> {
                applyPromotionCode(promotions, pickupAddress!!)
            }
        }
    }

    /**
     * Driver position pushes from the bus are passed to the view model, which animates the driver
     * marker.
     */
    @Subscribe
    fun onUpdateLocation(updateLocationEvent: UpdateLocationEvent) {
        getViewModel()!!.animateDriverMarker(updateLocationEvent)
    }

    /**
     * Builds the "trip estimate" dialog opened by showTripPreview. It shows the fare, rate type,
     * distance and duration of the selected vehicle type. Nothing is shown when no type is
     * selected, when fleet info is missing, or when the selected id is not in the fleet's nearby
     * types.
     */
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
        // Without a matching type the inflated view and the dialog are simply dropped.
        typeInfo ?: return
        val eta = book.getEta()
        // actualFare chooses the "estimate" title; otherwise the "price" title is used.
        val typeTitle = if (typeInfo.actualFare) {
            R.string.trip_estimate
        } else {
            R.string.trip_price
        }
        tvTitle.text = getString(typeTitle)
        val rateType = book.getRateInfo()
        // The rate label is filled only when the form has no rate info; otherwise it is hidden.
        // With no eta, fromValue is never called, the when sees null and the label becomes an
        // empty string.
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
        // The dialog only appears when an eta exists. Distance, duration, the dismiss button and
        // show() are all set in the eta branch.
        if (eta == null) {
            tvPrice.setText(R.string.not_available)
        } else {
            val currency = eta.currencyISO
            tvPrice.text = PriceFormatter.instance.formatCurrency(currency, eta.fare)
            tvDistance.text = book.getDistanceText()
            val durationMillis = book.getDurationMillis()
            // getDurationMillis holds the value that updateTripInfo stored as seconds times 1000;
            // 0 is passed as the second argument.
            tvDuration.text = TimeFormatter.formatDuration(
                durationMillis,
                0,
                requireContext()
            )
            btnConfirm.setClickLogger { dialog?.dismiss() }
            dialog?.show()
        }
    }

    /**
     * Stores the fields of an incoming booking model. Two seconds later it selects the matching
     * service tab, which gives updateServiceTabs time to build the tabs first. onViewCreated
     * replays presenter.pendingBookingModelEvent through here, and applyMenuTypes replays the
     * activity's "event" extra.
     */
    @Subscribe
    fun onBookingModelEvent(model: BookingModel) {
        pickupAddress = model.promoFromFCM
        dropoffAddress = model.pickup
        destinationAddress = model.destination
        bookingDate = model.date
        // actionMode 1 marks the booking as requested; setAddressText reads this flag.
        isBookingRequested = model.actionMode == 1

        // Returns before the tab step when fleet info or its service types are not loaded yet. The
        // fields above are already stored by then.
        val serviceTypes = getViewModel()?.bookingForm?.fleetInfoLiveData?.value?.serviceTypes ?: return

        // The delayed call is posted on tab_menu. The ?. skips posting when the synthetic view is
        // null, and applyModelServiceTab checks isAdded again when it runs.
        tab_menu?.postDelayed({  applyModelServiceTab(this, model, serviceTypes) }, 2000)
    }

    private fun showMessageRes(@StringRes res: Int) {
        activity?.showErrorToastRes(res, false)
    }

    private fun showMessage(message: String?) {
        activity?.showErrorToast(message!!, false)
    }

    /**
     * Turns destinationAddress into a drop-off. The string is split on commas and must give
     * exactly two parts, longitude first: "106.7,10.8" becomes LatLng(10.8, 106.7). The route
     * estimate's LiveData is observed with the view's lifecycle, and each location it emits
     * becomes the form's destination.
     */
    fun getHomeAddress() {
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
                    viewModel!!.setDestination(location)
                }
            }
            // Cleared whether or not the string had two parts, so a stored value is read only
            // once.
            destinationAddress = null
        }
    }

    /**
     * Shown for message code 3. The default argument reads the first booking id from the booking
     * list at the time of the call, or an empty string when there is none. Both the server popup's
     * in-app action and the local dialog's extra action open MyBookDetailActivity for that id.
     */
    private fun showLimitErrorDialog(firstBooking: String = getViewModel()!!.getBookingList().value?.firstOrNull()?.bookId ?: "") {
        val popupType = "error_limit_on_demand"
        val popupInfo = getViewModel()!!.getPopUp(popupType)

        if (popupInfo != null) {
            val msg = popupInfo.message
            val email = getViewModel()!!.getPhoneNumber()
            val userInfo = getViewModel()!!.getUserInfo()
            // The text is built from the popup message, the user info and the value of
            // getPhoneNumber; the two null slots are left empty here, and showBookingAccepted
            // fills one of them with the booking id.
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
            ).show()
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
        // Back on the confirm panel: the home with its service tabs and vehicle list again, the type picked dropped (a pick shows its panel)
        if (view != null && cst_confirm.visibility == View.VISIBLE) {
            // Setting the selected type to null fires the selectedVehicleTypeLiveData observer
            // registered in onViewCreated, and showVehicleInfo returns at once for a null type.
            getViewModel()!!.bookingForm.selectedVehicleTypeLiveData.value = null
            // hasExpiredDate does the actual reset of the map, markers and panels to the home
            // state.
            hasExpiredDate()
            vehicle_frame.showView()
            // The menu tabs are rebuilt from the current fleet info, and then the vehicle sheet is
            // set up again with its peek height.
            getViewModel()!!.bookingForm.fleetInfo.value?.let { applyMenuTypes(it) }
            setupVehicleSheet()
            return true
        }
        // Away from the confirm panel, the view model decides whether back was consumed, and a
        // null view model counts as not handled. The one-tap slider is refreshed on this path in
        // both cases.
        val handled = getViewModel()?.refreshIfReady()
        updateRideSlider()
        return handled ?: false
    }

    /**
     * Takes the screen from the confirm panel back to the home state. It clears every marker and
     * route overlay, recentres on the pickup (or the drop-off) when location permission is held,
     * blanks the field the next search fills, shows the home panel and pin, and collapses the
     * vehicle sheet to zero peek height.
     */
    private fun hasExpiredDate() {
        clearMapOverlays()
        val book = getViewModel()!!.getBookingForm()
        // The pickup wins over the drop-off as the place to centre on; with neither, the camera
        // stays where it is.
        val destination = book.getPickupLocation() ?: book.getDropoffLocation()
        if (destination != null && hasLocationPermission) {
            centerMapOnRide(destination)
        }
        // For SUPER_HELP the two fields swap roles (see updateServiceType), so the pickup field is
        // blanked instead of the destination.
        if (book.getServiceType() != ServiceType.SUPER_HELP) {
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

        // The menu tabs come back only when the form is not ready and there is more than one menu
        // type. A fleet with one menu type, or a form that is ready, leaves them as they are.
        val menuSize = fleetInfo?.menuTypes?.size ?: 0
        if (!getViewModel()!!.isReady() && menuSize > 1) {
            tab_menu.showView()
            tab_bg.showView()
        }
        // Booking stays disabled until a vehicle type is picked again; isDriverAvailable and
        // message code 12 turn it back on.
        getViewModel()!!.setCanBook(false)
        updatePickupViews(book)
        // With an active booking, the pickup field, its line and the centre pin stay hidden even
        // after the reset above showed the pin.
        if (getViewModel()!!.hasActiveBooking()) {
            tvPickUp.hideView()
            vLinePickUp.hideView()
            cst_pin.hideView()
        }
        if (hasLocationPermission) {
            map.setMyLocationEnabled(true)
        }
        // A peek height of 0 together with the collapsed state hides the sheet; setupVehicleSheet
        // sets a real peek height again.
        val behaviorSum = BottomSheetBehavior.from(vehicle_frame)
        behaviorSum.peekHeight = 0
        behaviorSum.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Asks the host activity for the location permission when PermissionHelper reports it missing.
     * Does nothing when the fragment is detached.
     */
    private fun getBookingSummary() {
        val activity = activity ?: return
        if (!PermissionHelper.hasPermission(activity)) {
            PermissionHelper.requestPermission(activity)
        }
    }

    /**
     * Asks for confirmation before opening the ride options sheet with setOptionPending(true). The
     * sheet only opens when the shared bottom sheet is not already visible at the moment of
     * confirming.
     */
    private fun isPromoActive() {
        activity?.showConfirmDialogRes(
            R.string.confirm_open_flightinfo,
            R.string.no_thanks,
            R.string.ok
        ) {
            if (!bottomSheetFragment.isVisible) {
                val fragment = RideOptionsFragment()
                fragment.setOptionPending(true)
                bottomSheetFragment.setContent(fragment)
                bottomSheetFragment.show(childFragmentManager, fragment.tag)
            }
        }
    }

    /**
     * Sets the form's service type and clears the active alerts. It then writes the current
     * processing value back into its LiveData so observers such as onBookingReady run again; a
     * null value is not written back.
     */
    fun selectServiceType(serviceType: ServiceType) {
        getViewModel()!!.bookingForm.setServiceType(serviceType)
        getViewModel()!!.activeAlerts.clear()
        val isProcessing = getViewModel()!!.processing.value
        if (isProcessing != null) getViewModel()!!.processing.value = isProcessing
    }

    /**
     * Called when the view model reports a created order (onPriceModelChanged). The reservation
     * message resource picks the popup key "request_reservation_accepted", and any other message
     * picks "request_accepted". Both the server popup's in-app action and the local dialog's extra
     * action end in handleBookCreated.
     */
    private fun showBookingAccepted(
        @StringRes message: Int,
        isImmediate: Boolean,
        isReservation: Boolean,
        book: Booking
    ) {
        // Any error from the analytics call is caught, so tracking cannot stop the acceptance
        // dialog.
        try {
            Analytics.track(requireContext()).log("Android - Request")
        } catch (e: Throwable) {
            // ignored
        }
        updateRideSlider()
        val popupType = if (
            message == R.string.request_reservation_accepted
        ) "request_reservation_accepted" else "request_accepted"
        val popupInfo = getViewModel()!!.getPopUp(popupType)

        if (popupInfo != null) {
            val msg = popupInfo.message
            // The booking id is shown with a leading "#", e.g. book id 1234 becomes "#1234".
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
                    handleBookCreated(
                        book,
                        isReservation,
                        isImmediate
                    )
                }
            ).show()
        } else {
            activity?.showErrorDialogWithAction(
                message,
                additional = {
                    handleBookCreated(book, isReservation, isImmediate)
                }
            )
        }

        // For fleets with the carousel enabled, location sharing is switched on for the new
        // booking unless it was dispatched to a third party. bookId must be set here because of
        // the !!.
        if (getViewModel()!!.isCarouselEnabled() && !book.dispatch3rd) {
            val bookId = book.bookId!!
            getViewModel()!!.updateShareLocation(bookId, true)
        }
    }

    /**
     * Opens a separate flow from an event. Action 1 opens delivery and action 2 opens intercity,
     * each only when the fleet lists that menu type. Any other action value, or fleet info that
     * has not loaded, does nothing.
     */
    @Subscribe
    fun onActionModeEvent(event: BookingFilter) {
        val menuTypes = getViewModel()!!.getBookingForm().getFleetInfoLiveData().value?.menuTypes ?: return
        val action = event.actionMode
        when (action) {
            1 -> if (menuTypes.contains(MenuType.DELIVERY)) {
                openDeliveryScreen(event.promoCode, event.serviceType)
            }

            2 -> if (menuTypes.contains(MenuType.INTERCITY)) {
                openIntercityScreen(
                    event.promoCode,
                    event.routeId,
                    event.routeNumber
                )
            }
        }
    }

    /**
     * Used for message code 10. Asks the rider to confirm ride-sharing dispatch, then calls
     * validateBooking(true), either from the server popup's in-app action or from the local
     * confirm dialog.
     */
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
            ).show()
        } else {
            activity?.showConfirmDialog(
                getString(R.string.confirm_dispatch_ride_sharing),
                listener = {
                    getViewModel()?.validateBooking(true)
                }
            )
        }
    }

    private var mapHelper: MapHelper? = null
    private var promoListAdapter: PromoListAdapter? = null

    /**
     * Shows the banner unless it was dismissed, overseas mode is on, the banner is missing or
     * disabled, or the booking state is active. bannerDismissed lives in the companion object, so
     * one dismissal holds for every instance of the fragment in the process.
     */
    fun setupBanner() {
        val banner = viewModel!!.getBanner()
        val isOverseas = viewModel!!.isOverseasMode()
        if (!bannerDismissed && !isOverseas && banner?.enable == true) {
            if (!viewModel!!.getBookingState().isActive()) {
                (requireView().findViewById<ImageButton>(R.id.btn_close_banner))?.setClickLogger {
                    requireView().findViewById<CardView>(R.id.cv_banner).hideView()
                    bannerDismissed = true
                }
                (requireView().findViewById<CardView>(R.id.cv_banner))?.setClickLogger {
                    openFeedDetailDeepLink()
                }
                requireView().findViewById<CardView>(R.id.cv_banner).showView()
            }
        }
        // Overseas mode hides the banner and the main content and shows the overseas scene, whose
        // start button opens the same feed detail as the banner.
        if (viewModel!!.isOverseasMode()) {
            requireView().findViewById<CardView>(R.id.cv_banner).hideView()
            requireView().findViewById<View>(R.id.cst_main).hideView()
            requireView().findViewById<View>(R.id.scene_overseas).showView()
            (requireView().findViewById<View>(R.id.scene_overseas).findViewById<Button>(R.id.btn_start_oversea))?.setClickLogger {
                openFeedDetailDeepLink()
            }
        }
    }

    /**
     * A profile update is handled as a back press, which leaves the confirm panel if it is
     * showing.
     */
    @Subscribe
    fun onRideUpdate(model: ProfileUpdatedEvent) {
        onBackPressed()
    }

    /**
     * The start point is the origin, or the pickup when there is no origin, as a
     * longitude-latitude string; an empty string is passed when neither is set.
     */
    fun openIntercityScreen(distance: String?, duration: String?, companyId: String?) {
        startActivity(
            IntercityActivity.newIntent(
                requireActivity(),
                viewModel!!.getBookingState().getOrigin()?.lngLatString
                    ?: viewModel!!.getBookingState().getPickup()?.lngLatString
                    ?: "",
                distance,
                duration,
                companyId,
            )
        )
    }

    /**
     * The delivery flow is always opened with deliveryType 0.
     */
    fun openDeliveryScreen(distance: String?, duration: String?) {
        startActivity(
            DeliveryActivity.createIntent(
                requireActivity(),
                deliveryType = 0,
                distance = distance,
                duration = duration,
            )
        )
    }

    /**
     * The result comes back under request code 1, which none of the branches of the when in
     * onActivityResult match.
     */
    fun openFeedDetailDeepLink() {
        val intent = FeedDetailActivity.newIntent(requireContext(), hydra = true)
        startActivityForResult(intent, 1)
    }

    /**
     * Confirms an on-demand booking before submitBooking. It uses the server message
     * "confirm_book_one_demand", filled with the user's name and phone, when one exists; otherwise
     * it shows a local confirm dialog.
     */
    fun showBookOneDemandConfirm() {
        val msgObj = viewModel!!.getMessageConfig("confirm_book_one_demand")
        if (msgObj != null) {
            val msgContent = formatMessage(
                msgObj.message,
                userName = viewModel!!.getUserName(),
                phone = viewModel!!.getUserPhone(),
            )
            DialogPresenter(
                requireActivity(),
                msgObj,
                msgContent,
                { link -> startActivity(createLinkIntent(link, requireActivity())) },
                { viewModel?.submitBooking() },
            ).show()
        } else {
            activity?.showConfirmDialog(getString(R.string.confirm_book_one_demand)) {
                viewModel?.submitBooking()
            }
        }
    }

    /**
     * A cross-fleet welcome dialog that names the fleet and the partner. It is not cancelable, so
     * its button is the only way out: that button finishes the activity when booking is
     * restricted, and otherwise resets the trip and starts the pickup over from the current
     * location.
     */
    fun hasCardLoaded() {
        if (informDialog != null && informDialog!!.isShowing) return
        val builder: AlertDialog.Builder
        val itemView =
            layoutInflater.inflate(R.layout.dialog_inform, null)
        builder = ClickBinder.createDialogBuilder(requireActivity())
        builder.setView(itemView).setCancelable(false)
        val tvMsg = itemView.findViewById<TextView>(R.id.tv_content_mess)
        val btnOK = itemView.findViewById<Button>(R.id.btnOK)
        val bookingState = viewModel!!.getBookingState()
        btnOK.text = getString(R.string.back_to_home)
        tvMsg.text = getString(R.string.cross_fleet_welcome, bookingState.getFleetName(), bookingState.getPartnerName())
        // builder.show() returns the dialog, which is kept so that a second call while it is
        // showing returns at the first line.
        informDialog = builder.show()
        btnOK?.setClickLogger {
            informDialog?.cancel()
            if (viewModel!!.isBookingRestricted()) {
                activity?.finish()
            } else {
                viewModel!!.resetTripState()
                resetPickupState()
            }
        }
    }

    /**
     * Opens Location2Activity with the origin, pickup, drop-off and ride notes. Its result comes
     * back under 1175 (REQUEST_BOOKING), so an OK result goes to handleBookingResult.
     */
    fun isExtraDestinationAllowed() {
        val bookingState = viewModel!!.getBookingState()
        val intent = Location2Activity.newIntent(
            requireContext(),
            bookingState.getOrigin(),
            bookingState.getPickup(),
            bookingState.getDropoff(),
            bookingState.getRideNotes(),
        )
        startActivityForResult(intent, 1175)
    }

    /**
     * Driven by toastVisible through onRefreshFlagChanged. It returns when the fragment is not
     * added, because requireView would throw. Disabling turns the preview link invisible, so it
     * keeps its space, and hides the dynamic description and the adjust-fare button.
     * requestBooking also returns early while btnRequest is disabled.
     */
    fun setRequestControlsEnabled(enabled: Boolean) {
        if (!isAdded) return
        requireView().findViewById<TextView>(R.id.tvSkip).isEnabled = enabled
        requireView().findViewById<Button>(R.id.btnRequest).isEnabled = enabled
        if (enabled) {
            requireView().findViewById<TextView>(R.id.tvTripPreview).showView()
        } else {
            requireView().findViewById<TextView>(R.id.tvTripPreview).setViewInvisible()
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvDynamicDescription).hideView()
            requireView().findViewById<LottieAnimationView>(R.id.btn_adjust_fare).hideView()
        }
    }

    /**
     * The check is contains, not equals, so any error text that includes "2001" shows the
     * no-result message. Any other text X is shown as the generic message followed by "(X)".
     */
    fun showGoogleLocationError(error: String) {
        requireView().findViewById<View>(R.id.progressETA).hideView()
        val desc: String =
            if (error.contains("2001")) {
                getString(R.string.error_google_no_result)
            } else {
                getString(R.string.error_google_location) + "($error)"
            }
        activity?.showErrorToast(desc, true)
    }

    /**
     * A non-null promo goes to checkPromoCode, whose answer returns through warningLiveData to
     * onPromotionResult. A null promo clears the form's promo, calls onTripEvent again, and resets
     * the promo field to its default label with no drawable.
     */
    fun applyPromotion(model: Promo?, shouldValidate: Boolean) {
        if (model != null) {
            viewModel!!.checkPromoCode(model, shouldValidate)
        } else {
            viewModel!!.getBookingState().setPromo(model)
            onTripEvent(PromoErrorEvent(-1))
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvPromo).setText(R.string.promo)
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvPromo)
                .setDrawables()
        }
    }

    /**
     * The code is uppercased with the default locale and compared with each promotionCode exactly,
     * so "save10" matches "SAVE10" but not "Save10". Every promo in the list needs a promotionCode
     * because of the !!. With no match, the uppercased code goes to addPromoCode with validation
     * on.
     */
    fun applyPromotionCode(promotions: List<Promo>?, code: String) {
        val applicable = promotions?.filter {
            it.promotionCode!! == code.uppercase(Locale.getDefault())
        }?.toArrayList()
        if (applicable != null && applicable.isNotEmpty()) {
            applyPromotion(applicable[0], true)
        } else {
            viewModel!!.addPromoCode(code.uppercase(Locale.getDefault()), true)
        }
    }

    /**
     * Confirms ride sharing using the server message "confirm_ride_sharing" when it exists, or a
     * local confirm dialog; confirming calls validateBooking(true).
     */
    fun isInsuranceActive() {
        val msgObj = viewModel!!.getMessageConfig("confirm_ride_sharing")
        if (msgObj != null) {
            val msgContent = formatMessage(
                msgObj.message,
                userName = viewModel!!.getUserName(),
                phone = viewModel!!.getUserPhone(),
            )
            DialogPresenter(
                requireActivity(),
                msgObj,
                msgContent,
                { link -> startActivity(createLinkIntent(link, requireActivity())) },
                { viewModel?.validateBooking(true) },
            ).show()
        } else {
            activity?.showConfirmDialog(getString(R.string.confirm_ride_sharing)) {
                viewModel?.validateBooking(true)
            }
        }
    }

    /**
     * Shown for message code 11. It offers a wallet top-up, a change of payment method, which
     * opens the payment sheet, and cancel, which also hides the loading indicator. Each button
     * closes the sheet before it acts.
     */
    @SuppressLint("InflateParams")
    fun showWalletWarningDialog() {
        val dialog = createBottomSheetDialog(requireContext())
        val view = layoutInflater.inflate(R.layout.wallet_warning_dialog, null)
        val btnTopup = view.findViewById<View>(R.id.btnTopupNow)
        val btnChange = view.findViewById<View>(R.id.btnChangeMethod)
        val btnCancel = view.findViewById<View>(R.id.btnCancel)
        // The top-up button is only shown and wired when the view model allows a top-up; otherwise
        // it keeps the visibility set in its layout.
        if (viewModel!!.canTopUpWallet()) {
            btnTopup.showView()
            btnTopup?.setClickLogger {
                dialog.cancel()
                openWalletTopUp()
            }
        }
        btnChange?.setClickLogger {
            dialog.cancel()
            openPaymentMethods()
        }
        btnCancel?.setClickLogger {
            hideLoading()
            dialog.cancel()
        }
        dialog.setContentView(view)
        dialog.show()
        // Expand the sheet fully once it is attached to its coordinator parent
        val parent = view?.parent as View?
        val params = parent?.layoutParams as CoordinatorLayout.LayoutParams?
        val behavior = params?.behavior
        if (behavior != null && behavior is BottomSheetBehavior<*>) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Used for message code 2, when the selected vehicle type needs a destination. After the
     * warning toast, the destination search (SearchType.TO) opens with selectDestination true, and
     * its result comes back under 1175.
     */
    fun showCarTypeRequiredWarning(vehicleName: String) {
        activity?.showErrorToast(getString(R.string.warning_cartype_required_destination, vehicleName), true)
        val hostActivity = activity ?: return
        startActivityForResult(
            createLocationIntent(
                hostActivity,
                LocationActivity.SearchType.TO,
                tripInProgress = false,
                selectDestination = true,
                extraDestinationAllowed = viewModel!!.isExtraDestinationAllowed(),
            ),
            1175,
        )
    }

    /**
     * Swaps the pickup and drop-off of the booking state. It returns without any change unless
     * both are set. After the swap the fare estimate is reloaded for the new route. The switch
     * marker in getMapClickHandler calls this.
     */
    fun isBookingRestricted() {
        val bookingState = viewModel!!.getBookingState()
        val destination = bookingState.getPickup() ?: return
        val extraDestination = bookingState.getDropoff() ?: return
        bookingState.setPickup(extraDestination)
        bookingState.setDropoff(destination)
        // The eta marker moves to the old drop-off. When that animation ends, the markers are
        // redrawn there with the alternate icon, the labels are placed again and the fields are
        // refreshed.
        if (etaMarker != null) {
            MarkerAnimator(etaMarker!!).animateTo(extraDestination.latLng) {
                showMarkers(extraDestination, true)
                positionMarkers(etaMarker, carMarker, routeMarker)
                updatePickupViews(bookingState)
            }
        }
        // The destination marker moves to the old pickup with no follow-up action.
        if (destinationCallback != null) {
            MarkerAnimator(destinationCallback!!).animateTo(destination.latLng)
        }
        viewModel!!.reloadFareEstimate()
    }

    /**
     * When result.first is false, an eta is available: result.second is formatted as a duration,
     * with 60L as the second argument, and drawn on the pickup marker. Otherwise the marker is
     * drawn without a time. In both cases nothing is drawn unless the booking state is active.
     */
    fun updateEtaDisplay(result: Pair<Boolean, Long>?) {
        val pickupTmp = viewModel!!.getBookingState().getOrigin()
        if (result != null && !result.first) {
            val eta = result.second
            val arrivalTime = DateFormatter.formatDuration(eta, 60L, requireContext())
            if (viewModel!!.getBookingState().isActive()) {
                showPickUpMarker(pickupTmp, arrivalTime)
            }
            return
        }
        if (viewModel!!.getBookingState().isActive()) {
            showPickUpMarker(pickupTmp)
        }
    }

    /**
     * Shows an error toast for the resource and hides the eta progress spinner.
     */
    fun showEtaProgress(resId: Int) {
        activity?.showErrorToastRes(resId, true)
        requireView().findViewById<View>(R.id.progressETA).hideView()
    }

    /**
     * SUPER_HELP turns the pickup field into the "order from" field and sets the pin and icons for
     * that mode. Every other type restores the normal pickup and destination hints, drawables and
     * pin.
     */
    fun applyServiceType(state: BookingState) {
        if (state.getServiceType() == FleetInfo2.ServiceType.SUPER_HELP) {
            requireView().findViewById<ImageView>(R.id.pinView)
                .setImageResource(R.drawable.ic_des_map)
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvPickUp)
                .setHint(R.string.pickup_order_from)
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvPickUp)
                .setDrawables(R.drawable.ic_super_helper)
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvDestination)
                .setHint(R.string.enter_address)
        } else {
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvPickUp)
                .setDrawables(R.drawable.ic_pick)
            requireView().findViewById<ImageView>(R.id.pinView)
                .setImageResource(R.drawable.ic_pick_up)
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvPickUp)
                .setHint(R.string.enter_pick_up)
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvDestination)
                .setHint(R.string.enter_destination)
        }
    }

    // Returns -1 when the position lies past the upper bound, 1 when it lies before the lower bound, else 0
    fun getScrollDirection(position: Int, size: Int, margin: Int): Int {
        // Worked example: size 100 and margin 0 give half 50, so position 200 (> 150) returns -1,
        // position 40 (< 50) returns 1 and position 100 returns 0. With margin 40 the upper bound
        // drops to 110. positionMarkers passes the screen x, the label's width and the side
        // marker's width.
        val half = size / 2
        return if (position > half - margin + size) -1 else if (position < size - half) 1 else 0
    }

    /**
     * Read when a promo list arrives in onPromoListLoaded; showPromoDialog sets it back to false
     * before anything else, so the flag covers one list only.
     */
    private var isPickupLocked = false

    /** Set while the promo screen is open: the next promo list opens the promo dialog. */
    fun setPickupLocked(locked: Boolean) {
        isPickupLocked = locked
    }

    private var lastQuery: String? = null
    private var isLoaded = false
    private var isRideSummaryRequested = false
    private var itemAdapter: ItemAdapter<Any>? = null
    private var serviceTypeAdapter: PromoListAdapter? = null

    /**
     * A promo posted on the bus is applied directly through applyPromo, without the checkPromoCode
     * step that applyPromotion goes through.
     */
    @Subscribe
    fun onPromoSelected(promo: Promo) {
        applyPromo(promo)
    }

    /**
     * While isPickupLocked, the loaded list opens the promo sheet. Otherwise, when drivers are
     * available and a list exists, the first verified-customer promo is applied. In every other
     * case, a rider who can request a ride goes through the referral and code path, and anyone
     * else gets pickupAddress as a code or, without it, another onTripEvent.
     */
    private fun onPromoListLoaded(response: PromoListResponse) {
        val promos = response.list
        if (isPickupLocked)
            showPromoDialog(promos)
        else {
            val hasDrivers = viewModel!!.isDriverAvailable()
            if (hasDrivers && promos != null) {
                // applyVerifiedCustomers must be exactly true; null counts as not verified.
                val verifiedPromos = promos.filter { it.applyVerifiedCustomers == true }
                if (verifiedPromos.isNotEmpty()) {
                    val account = viewModel!!.getAccount()
                    val profile = account?.profile
                    if (profile != null) {
                        val profileStatus = profile.getProfileStatus()
                        // Only a profile status of 0 blocks the promo. A null profile or a null
                        // status lets it through to be applied.
                        if (profileStatus != null && profileStatus == 0) {
                            val promo = verifiedPromos[0]
                            val promoName = promo.allValue(requireContext())
                            val act = activity ?: return
                            val msg = getString(R.string.warning_profile_not_verify, promoName)
                            // negativeAction opens ProfileEditActivity. The return skips applying
                            // the promo, so it is offered again on the next list load.
                            showOptionMessageDialog(act, msg, R.string.later, R.string.verify, negativeAction = {
                                startActivity(Intent(activity, ProfileEditActivity::class.java))
                            })
                            return
                        }
                    }
                    // Marks the promo as applied on its own, so that onPromotionResult shows the
                    // thank-you toast and onAddressResult stays silent.
                    isErrorShown = true
                    applyPromotion(verifiedPromos[0], shouldValidate = true)
                }
            } else {
                // This branch is reached with no drivers available, or with drivers but a null
                // list.
                if (viewModel!!.canRequestRide())
                    handleReferralPromo(promos)
                else {
                    if (!pickupAddress.isNullOrEmpty())
                        applyPromotionCode(promos, pickupAddress!!)
                    else
                        onTripEvent(PromoErrorEvent(-1))
                }
            }
        }
    }

    /**
     * Only transaction results flagged as updates trigger a data refresh.
     */
    @Subscribe
    fun onUpdateEvent(event: TransactionResult) {
        if (event.isUpdate())
            viewModel!!.refreshData()
    }

    /**
     * A failed outstanding payment triggers another outstanding check (true); any other result
     * shows the success toast.
     */
    @Subscribe
    fun onPaymentResult(event: PaymentResultEvent) {
        when {
            event.isFailed() -> viewModel!!.checkOutstanding(true)
            else -> activity?.showToastRes(R.string.pay_outstanding_success, true)
        }
    }

    /**
     * The publishable key comes from the gateway keys, using the QUp key when the booking crosses
     * zones. A missing or empty key shows error 415 and stops. The client secret in result must be
     * non-null because of the !!.
     */
    @Suppress("DEPRECATION")
    private fun initStripe(result: HomeViewModel.TextTriple) {
        val req = viewModel!!.getBookingForm().getGatewayKeys() ?: return
        val publicKey = if (viewModel!!.isCrossZone()) req.publicKeyQUp else req.publicKey
        if (publicKey == null || publicKey.isEmpty()) {
            showMessageRes(R.string.error_415)
            return
        }
        // PaymentConfiguration is initialised before the Stripe client reads the key back from it,
        // so these two calls must stay in this order.
        PaymentConfiguration.init(requireActivity(), publicKey)
        stripe = Stripe(requireActivity(), PaymentConfiguration.getInstance(requireActivity()).publishableKey)
        // The result of the confirmation comes back through onActivityResult, where the non-null
        // stripe field lets PendingFlags handle it.
        confirmPayment(this, stripe!!, result.getClientSecret()!!)
    }

    /**
     * Used for message code 1, when the pickup and the destination are the same: the server popup
     * is shown when one exists, otherwise a local toast.
     */
    private fun getPagedBookings() {
        if (!showErrorDialog("error_pickup_same_destination")) {
            activity?.showErrorToastRes(R.string.error_pickup_same_destination, true)
        }
    }

    private fun showDefaultDateTimePicker() {
        showDateTimePicker(true)
    }

    /**
     * Null when no payment method is selected; otherwise the method is converted with the view
     * model's currency.
     */
    private fun getPaymentInfo() =
        viewModel!!.getBookingForm().getPaymentMethod()?.toPaymentInfo(viewModel!!.getCurrency())

    /**
     * Draws the trip estimate, either from estimateState through onPriceUpdated or from onResume
     * while the pickup is locked. A null estimate hides the package, the preview link, the dynamic
     * description and the adjust-fare button. Otherwise the distance text and duration are stored
     * on the form for the estimate dialog, the selected package is shown, and the adjust-fare
     * button is set up when the estimate allows it.
     */
    private fun updateTripInfo(eta: BookEta?) {
        if (eta == null) {
            setPackageVisible(false)
            makeInvisible(tvTripPreview)
            tvDynamicDescription?.hideView()
            tvDynamicDescription.text = ""
            btn_adjust_fare?.hideView()
            return
        }
        // the trip's distance (in the fleet's unit) and time, as the trip estimate shows them
        val miles = "mi" == viewModel!!.getDistanceUnit()
        val form = viewModel!!.getBookingForm()
        // eta.distance is in metres. For example, 16093.44 gives 10 in a miles fleet (÷ 1609.344)
        // and 16.09344 in a km fleet (÷ 1000), before formatDecimal formats the number and the
        // unit label is added.
        form.distanceText = String.format("%s %s", PriceFormatter.instance.formatDecimal(eta.distance / if (miles) 1609.344 else 1000.0),
            getString(if (miles) R.string.mi else R.string.km))
        // eta.duration is in seconds and is stored in milliseconds, e.g. 900 becomes 900000.
        form.durationMillis = eta.duration * 1000
        val selectedPackage = form.getSelectedPackage()
        if (selectedPackage != null) {
            setPackageVisible(true)
            tv_package.text = selectedPackage.name
        } else setPackageVisible(false)
        tvTripPreview?.showView()
        // From API 26 the description is auto-sized uniformly. On older versions auto-size is
        // switched off and the size is fixed at 12sp.
        when {
            Build.VERSION.SDK_INT >= 26 -> TextViewCompat.setAutoSizeTextTypeWithDefaults(
                tvDynamicDescription, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
            else -> {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(
                    tvDynamicDescription, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
                tvDynamicDescription.textSize = 12f
            }
        }
        val priceAdjustable = eta.priceAdjustable
        // priceAdjustable.enable must be exactly true. When isRideSummaryRequested is set, the
        // adjust-price sheet also opens at once.
        if (priceAdjustable?.enable == true) {
            if (isRideSummaryRequested) {
                showRideSummary(eta)
            }
            btn_adjust_fare?.showView()
            btn_adjust_fare.setClickLogger {
                // While a promo is applied, tapping shows a dialog instead of the adjust-price
                // sheet, and requestCurrentLocation is passed as its negative action.
                when {
                    viewModel!!.getBookingForm().getPromo() != null -> {
                        val caption = requireActivity()
                        showOptionDialog(caption, R.string.error_adjust_fare_have_promo,
                            R.string.cancel, R.string.use_later, negativeAction = {
                                requestCurrentLocation()
                            })
                    }
                    // the passenger's price offer for the trip
                    else -> showRideSummary(eta)
                }
            }
            // Chooses the emoji animation from where the edited fare sits in the allowed range.
            updateAdjustFareLevel(eta)
        }
    }

    private fun showLocationButton() {
        imvLocation?.showView()
    }

    /**
     * Opens the promo list sheet. An empty or null list goes straight to the dialog for typing a
     * code. Apply validates the selected promo, and the sheet closes later from onPromotionResult.
     */
    @SuppressLint("InflateParams")
    private fun showPromoDialog(promos: List<Promo>?) {
        // Cleared first, so the next promo list that loads is applied instead of opening the sheet
        // again.
        isPickupLocked = false
        if (promos.isNullOrEmpty()) {
            getRetryCount()
            return
        }
        val codeList = ListUtils.sortPromos(promos)
        val selectedPromo = viewModel!!.getBookingForm().getPromo()
        // indexOf depends on Promo equality. A current promo that is not in the sorted list gives
        // -1, which hides Cancel.
        val selectedPromoPos = if (selectedPromo != null) codeList.indexOf(selectedPromo) else -1
        serviceTypeAdapter = PromoListAdapter(requireContext(), viewModel!!.getCurrency())
        serviceTypeAdapter?.setSelectedPosition(selectedPromoPos)
        serviceTypeAdapter?.addAll(codeList)
        mapHelper2 = serviceTypeAdapter
        bottomSheetDialog = requireContext().createBottomSheetDialog()
        val layoutInflater = layoutInflater
        val view = layoutInflater.inflate(R.layout.promo_dialog, null)
        val lvPromo = view.findViewById<ListView>(R.id.lvPromo)
        val addPromo = view.findViewById<View>(R.id.add_promo)
        val btnApply = view.findViewById<View>(R.id.btnApply)
        val btnCancel = view.findViewById<View>(R.id.btnCancel)
        lvPromo.onItemClickListener = AdapterView.OnItemClickListener { parent, v, position, id ->
            onServiceItemClick(parent, v, position, id)
        }
        lvPromo.adapter = serviceTypeAdapter
        addPromo.setClickLogger {
            getRetryCount()
        }
        // A null selection goes through applyPromotion's null branch and clears the promo.
        btnApply.setClickLogger {
            val selected = serviceTypeAdapter?.getSelectedPromo()
            applyPromotion(selected, true)
        }
        // Cancel shows the loading indicator and clears the promo through applyPromo(null), which
        // also calls onTripEvent again, then closes the sheet.
        btnCancel.setClickLogger {
            showLoading()
            applyPromo(null)
            bottomSheetDialog?.cancel()
        }
        // Cancel is offered only when a promo is already selected.
        if (selectedPromoPos == -1)
            btnCancel?.hideView()
        else
            btnCancel?.showView()
        bottomSheetDialog?.setContentView(view)
        bottomSheetDialog?.show()
        // open the sheet fully expanded
        val bottomBehavior = ((view?.parent as View?)
            ?.layoutParams as CoordinatorLayout.LayoutParams?)?.behavior
        if (bottomBehavior is BottomSheetBehavior<*>)
            (bottomBehavior as BottomSheetBehavior<*>).state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Opens the ride options sheet for message code 22 and from onBookingReady; the request is
     * ignored while the shared sheet is visible.
     */
    private fun showBottomSheet() {
        if (!bottomSheetFragment.isVisible) {
            val fragment = RideOptionsFragment()
            bottomSheetFragment.setContent(fragment)
            bottomSheetFragment.show(childFragmentManager, fragment.tag)
        }
    }

    /**
     * Called for codes 4 and 26 in handleMessageCode; it only asks for the current location again.
     */
    private fun reloadPromos() {
        requestCurrentLocation()
    }

    /**
     * Puts the form's pickup, destination, stop points and selected vehicle type into the
     * LocationActivity intent. Callers choose the search type and start it under 1175.
     */
    private fun createLocationIntent(activity: FragmentActivity, searchType: LocationActivity.SearchType,
                                     tripInProgress: Boolean, selectDestination: Boolean = false,
                                     extraDestinationAllowed: Boolean): Intent {
        val bookingForm = viewModel!!.getBookingForm()
        val pickup = bookingForm.getPickup()
        val destination = bookingForm.getDestination()
        val stopPoints = bookingForm.getStopPoints()
        val vehicleType = bookingForm.getSelectedVehicleType()
        return LocationActivity.createIntent(activity, searchType, pickup, destination, stopPoints, vehicleType,
            tripInProgress, selectDestination, extraDestinationAllowed)
    }

    /**
     * The three views of each row are shown or hidden together. The ?. calls skip any of them that
     * are null.
     */
    private fun setPassengerVisible(isVisible: Boolean) {
        when {
            isVisible -> {
                v13?.showView()
                tv_passenger?.showView()
                lb_passenger?.showView()
            }
            else -> {
                v13?.hideView()
                tv_passenger?.hideView()
                lb_passenger?.hideView()
            }
        }
    }

    private fun setLuggageVisible(isVisible: Boolean) {
        when {
            isVisible -> {
                v14?.showView()
                tv_luggage?.showView()
                lb_luggage?.showView()
            }
            else -> {
                v14?.hideView()
                tv_luggage?.hideView()
                lb_luggage?.hideView()
            }
        }
    }

    private fun setPackageVisible(isVisible: Boolean) {
        when {
            isVisible -> {
                tv_package?.showView()
                tv_change_package?.showView()
                v15?.showView()
            }
            else -> {
                tv_package?.hideView()
                tv_change_package?.hideView()
                v15?.hideView()
            }
        }
    }

    /**
     * With more than one vehicle type the totals are added, e.g. 4 and 7 give 11. With one type
     * its total is returned. The list must not be empty, since services[0] is read whenever the
     * size is not above 1.
     */
    private fun sumVehicleCapacity(fleetInfo: FleetInfo2): Int {
        val services = fleetInfo.getVehicleType()
        return when {
            services.size > 1 -> {
                var sumPassenger = 0
                for (service in services)
                    sumPassenger += VehicleCapacity.total(service)
                sumPassenger
            }
            else -> VehicleCapacity.total(services[0])
        }
    }

    /**
     * Colours the counter buttons of the passenger/luggage sheet against the selected type's
     * limits. It returns without colouring when the form, fleet info, selected type or matching
     * type is missing.
     */
    private fun updateCapacityIndicators(tvPassengerAmount: TextView,
                                         tvPassengerTotal: TextView,
                                         tvLuggageAmount: TextView,
                                         tvLuggageTotal: TextView) {
        val bookingFormInfo = viewModel?.getBookingForm() ?: return
        // Unset counts start at 1 passenger and 0 luggage.
        val passengers = bookingFormInfo.getPassengers() ?: 1
        val luggages = bookingFormInfo.getLuggages() ?: 0
        val zoneData = bookingFormInfo.getFleetInfo().value ?: return
        val selectedService = bookingFormInfo.getSelectedVehicleType() ?: return
        val selectedVehicleType = zoneData.getVehicleNearByType(selectedService) ?: return
        // calculate total passengers and luggages, a limit of 0 means no limit
        val maxPassenger = selectedVehicleType.maxPassengers
        var totalPassengers = when {
            (maxPassenger != null) -> (if (maxPassenger.toInt() != 0) maxPassenger.toInt() else Int.MAX_VALUE)
            else -> Int.MAX_VALUE
        }
        // A limit of 0 or null becomes Int.MAX_VALUE. The coercion keeps the passenger limit at
        // least 1 and the luggage limit at least 0, so a negative limit such as -2 becomes 1 for
        // passengers.
        totalPassengers = totalPassengers.coerceAtLeast(1)
        val maxLuggage = selectedVehicleType.maxLuggages
        var totalLuggages = when {
            (maxLuggage != null) -> (if (maxLuggage.toInt() != 0) maxLuggage.toInt() else Int.MAX_VALUE)
            else -> Int.MAX_VALUE
        }
        totalLuggages = totalLuggages.coerceAtLeast(0)
        // set text color
        val passengersColor = when {
            (passengers >= totalPassengers) -> 1
            (passengers <= 1) -> 0
            else -> 2
        }
        // 1 means the count reached the limit, 0 that it is at the minimum, 2 that it is in
        // between. With a limit of 4: 4 passengers gives 1, so the increase button greys; 1
        // passenger gives 0, so the decrease button greys; 2 gives 2, and both stay normal.
        setTabTextColors(passengersColor, tvPassengerAmount, tvPassengerTotal)
        val luggagesColor = when {
            (luggages >= totalLuggages) -> 1
            (luggages <= 0) -> 0
            else -> 2
        }
        setTabTextColors(luggagesColor, tvLuggageAmount, tvLuggageTotal)
    }

    /**
     * Any model change drops the applied promo.
     */
    @Subscribe
    fun onModelChanged(model: ModelChangedEvent) {
        applyPromo(null)
    }

    /**
     * Instructions posted on the bus are applied to the booking form.
     */
    @Subscribe
    fun forwardPresenterEvent(event: Instructions) {
        viewModel!!.getBookingForm().applyInstructions(event)
    }

    private fun handleBookCreated(book: Book, isReservation: Boolean, openDetail: Boolean) {
        // Listeners are told to reload and are sent the booking with updateStatus -6 before any
        // navigation; these posts happen even when the fragment is already detached.
        bus.post(ReloadEvent(true))
        book.updateStatus = -6
        bus.post(BookUpdateEvent(book))
        val host = activity ?: return
        // Return-home is true for a booking made from home that is not a reservation, or whenever
        // the view model asks to go back home.
        val backToHome = (viewModel!!.isBookFromHome() && !isReservation) || viewModel!!.isBackToHome()
        // A reservation without openDetail opens the home anew: on its Activity tab when it should return home, else
        // as a fresh home (the form was cleared with the booking, the new home drops the type picked). Every other case opens
        // the detail screen, the home staying below with the type picked, to book again.
        if (!openDetail && isReservation) {
            startActivity(HomeActivity.createIntent(host, if (backToHome) "Activity" else "Home"))
            host.finish()
        } else {
            val intent = Intent(host, MyBookDetailActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("bookId", book.bookId)
            host.startActivity(intent)
        }
    }

    /**
     * Warns only when the response lists at least one unpaid booking. The server message
     * "warning_outstading_payment" is filled with the fleet name and user name; otherwise a local
     * confirm uses the app name. Both paths open PaymentPendingActivity with the whole response.
     */
    fun showOutstandingPayment(bookingList: BookingListResponse?) {
        if (bookingList != null) {
            if (!bookingList.response?.listBooking.isNullOrEmpty()) {
                val appName = getString(R.string.app_name)
                val item = viewModel!!.getCustomMessage("warning_outstading_payment")
                if (item != null) {
                    val label = item.message
                    val html = viewModel!!.userName
                    val message = ClickBinder.formatTemplate(
                        label,
                        fleetName = viewModel!!.fleetName,
                        userName = html
                    )
                    DialogPresenter(
                        requireActivity(),
                        item,
                        message,
                        { link: String? -> startActivity(openUrlIntent(link, requireActivity())) },
                        { startActivity(PaymentPendingActivity.createIntent(requireActivity(), bookingList)) }
                    ).show()
                } else {
                    val message = getString(R.string.warning_outstading_payment, appName)
                    requireActivity().showConfirmDialog(
                        message,
                        R.string.cancel,
                        R.string.pay_now
                    ) {
                        startActivity(PaymentPendingActivity.createIntent(requireActivity(), bookingList))
                    }
                }
            }
        }
    }

    /**
     * Called when the pickup has no fleet info (onRideStatusChanged). A SUPER_HELP service type is
     * cleared and uiEvent is set to 20. The not-supported panel only shows outside restricted
     * mode. The support panel and menu tabs hide.
     */
    fun showNotSupportedRegion() {
        if (viewModel!!.bookingInfo.serviceType == FleetInfo2.ServiceType.SUPER_HELP) {
            // super help is not supported here, reset the service type
            viewModel!!.bookingInfo.serviceType = null
            viewModel!!.uiEvent.value = 20
        }
        viewModel!!.onRegionNotSupported()
        if (!viewModel!!.isRestrictedMode()) {
            (findCachedView(ViewIds.cst_main))?.showView()
            (findCachedView(ViewIds.cst_not_support))?.showView()
        }
        (findCachedView(ViewIds.cst_support))?.hideView()
        (findCachedView(ViewIds.tab_menu))?.hideView()
        (findCachedView(ViewIds.tab_bg))?.hideView()
        // While the pickup is locked, the change-pickup button also hides.
        if (viewModel!!.isPickupLocked()) {
            (findCachedView(ViewIds.btnChangePickUp))?.hideView()
        }
        (findCachedView(ViewIds.tv_not_support) as com.mivitra.lib.ui.TextView).text = getString(
            R.string.app_not_available_this_region,
            getString(R.string.app_name)
        )
        // An open sheet is closed, since its content belongs to a region that is no longer served.
        if (bottomSheetFragment.isVisible) bottomSheetFragment.dismiss()
    }

    /**
     * Chooses the fare emoji animation from where the edited fare falls between the minimum and
     * maximum percentages. Example: etaFare 100, max 20 and min 10 give maxFare 120, minFare 90
     * and level2Fare 110. An edited fare of 0 or exactly 100 gives level 3, up to 90 gives 1,
     * below 100 gives 2, up to 110 gives 4, 120 or more gives 6, and the rest gives 5. etaFare
     * must be set because of the !!.
     */
    fun updateAdjustFareLevel(bookEta: BookEta) {
        val fAjust = bookEta.priceAdjustable
        if (fAjust == null) {
            // hide adjust fare
            (findCachedView(ViewIds.btn_adjust_fare))?.hideView()
            return
        }
        val eta = bookEta.etaFare!!
        val editFare = bookEta.newETAFare ?: 0.0
        val emoji = fAjust.emoji
        val max = fAjust.maximumPercent
        val min = fAjust.minimumPercent
        val maxFare = eta + max.toFloat() / 100 * eta
        val minFare = eta - min.toFloat() / 100 * eta
        // The midpoint between the estimate and the maximum; it separates level 4 from level 5.
        val level2Fare = (eta + maxFare) / 2
        val assetName = when {
            editFare == 0.0 -> "level_3.json"
            editFare <= minFare -> "level_1.json"
            editFare < eta -> "level_2.json"
            editFare == eta -> "level_3.json"
            editFare <= level2Fare -> "level_4.json"
            editFare >= maxFare -> "level_6.json"
            else -> "level_5.json"
        }
        // The animation plays only when emoji is true and the name is not empty. The button is
        // shown afterwards in either case.
        playFareAnimation(assetName, emoji)
        refreshAdjustFareButton()
    }

    /**
     * Index 0 gives the first view the normal colour and the second the disabled colour. Index 1
     * does the opposite. Index 2 gives both the normal colour. Null or any other value leaves the
     * colours as they are. In updateCapacityIndicators the first view is an increase button and
     * the second a decrease button.
     */
    fun setTabTextColors(tabIndex: Int?, tvIntercity: TextView, tvCity: TextView) {
        if (tabIndex == null || tabIndex != 0) {
            if (tabIndex == null || tabIndex != 1) {
                if (tabIndex == null || tabIndex != 2) {
                    // do nothing
                } else {
                    tvIntercity.setTextColor(
                        getThemeColor(
                            requireActivity(),
                            R.color.text_time
                        )
                    )
                    tvCity.setTextColor(
                        getThemeColor(
                            requireActivity(),
                            R.color.text_time
                        )
                    )
                }
            } else {
                tvIntercity.setTextColor(
                    getThemeColor(
                        requireActivity(),
                        R.color.text_disable
                    )
                )
                tvCity.setTextColor(getThemeColor(requireActivity(), R.color.text_time))
            }
        } else {
            tvIntercity.setTextColor(
                getThemeColor(
                    requireActivity(),
                    R.color.text_time
                )
            )
            tvCity.setTextColor(getThemeColor(requireActivity(), R.color.text_disable))
        }
    }

    /**
     * Rebuilds the home from the fleet info, from onRideStatusChanged and from a back press on the
     * confirm panel. TRANSPORT decides whether the main and support panels show. When the fleet's
     * current menu type is in the list and the tab count already matches, that type is applied
     * again without rebuilding. Otherwise the tabs are rebuilt, and a fleet with a single
     * INTERCITY or DELIVERY menu opens that screen at once.
     */
    fun applyMenuTypes(fleetInfo: FleetInfo2) {
        (findCachedView(ViewIds.view_all))?.hideView()
        (findCachedView(ViewIds.suggest))?.hideView()
        (findCachedView(ViewIds.cst_not_support))?.hideView()
        var tabTextMargin = 0
        val types = fleetInfo.menuTypes
        if (types.contains(FleetInfo2.MenuType.TRANSPORT)) {
            (findCachedView(ViewIds.cst_main))?.showView()
            (findCachedView(ViewIds.cst_support))?.showView()
            // Only with TRANSPORT does the indicator height become pad_2. When the tabs are
            // rebuilt for a fleet without TRANSPORT it stays 0, which hides the selection line.
            tabTextMargin = resources.getDimension(R.dimen.pad_2).toInt()
        } else {
            (findCachedView(ViewIds.cst_main))?.hideView()
            (findCachedView(ViewIds.cst_support))?.hideView()
        }
        updateRideSlider()
        if (!viewModel!!.bookingInfo.hasActiveBooking() &&
            findCachedView(ViewIds.cst_home)?.visibility == View.INVISIBLE
        ) {
            (findCachedView(ViewIds.cst_home))?.showView()
        }
        val menuTypeIndex = types.indexOf(fleetInfo.menuType)
        // Only the tab count is compared with the number of menu types. A different list of the
        // same length also keeps the old tabs.
        if (menuTypeIndex != -1 && (findCachedView(ViewIds.tab_menu) as TabLayout).tabCount == types.size) {
            onMenuTypeChanged(types[menuTypeIndex], false, false)
        } else {
            // only one service: open its screen directly
            if (types.size == 1) {
                when (types[0]) {
                    FleetInfo2.MenuType.INTERCITY -> {
                        openIntercityScreen(null, null, null)
                    }
                    FleetInfo2.MenuType.DELIVERY -> {
                        openDeliveryScreen(null, null)
                    }
                    else -> {
                    }
                }
            }
            (findCachedView(ViewIds.tab_menu) as TabLayout).clearOnTabSelectedListeners()
            (findCachedView(ViewIds.tab_menu) as TabLayout)
                .setSelectedTabIndicatorHeight(tabTextMargin)
            (findCachedView(ViewIds.tab_menu) as TabLayout).removeAllTabs()

            // Labels come from the view model's menu labels when they are set, otherwise from
            // local strings. Menu types with no branch get an empty label.
            val booking_intercity = viewModel!!.getMenuLabel("intercity")
                ?: getString(R.string.book_intercity)
            val booking_city = viewModel!!.getMenuLabel("transport")
                ?: getString(R.string.book_city)
            for (menuType in types) {
                val tabName: CharSequence = when (menuType) {
                    FleetInfo2.MenuType.INTERCITY -> booking_intercity
                    FleetInfo2.MenuType.DELIVERY -> getText(R.string.book_delivery)
                    FleetInfo2.MenuType.TRANSPORT -> booking_city
                    FleetInfo2.MenuType.FOOD -> viewModel!!.getMenuLabel("food") ?: getString(R.string.book_food)
                    FleetInfo2.MenuType.MART -> viewModel!!.getMenuLabel("mart") ?: getString(R.string.book_mart)
                    else -> ""
                }
                addVehicleTypeTab(menuType, tabName)
            }
            // Without a current menu type the first tab is used, and both flags are true, so
            // TRANSPORT resets the service type to NOW and the addresses are updated.
            val defaultIndex = if (menuTypeIndex != -1) menuTypeIndex else 0
            var isCreateNew = menuTypeIndex == -1
            onMenuTypeChanged(types[defaultIndex], isCreateNew, isCreateNew)
        }

        // The tabs stay hidden when the view model hides them or when the only menu is TRANSPORT.
        // Otherwise they are shown, unless a booking is active, in which case their visibility is
        // left as it is.
        if (viewModel!!.isTabMenuHidden() || (types.size == 1 && types[0] == FleetInfo2.MenuType.TRANSPORT)) {
            (findCachedView(ViewIds.tab_bg))?.hideView()
            (findCachedView(ViewIds.tab_menu))?.hideView()
        } else if (!viewModel!!.bookingInfo.hasActiveBooking()) {
            (findCachedView(ViewIds.tab_menu))?.showView()
            (findCachedView(ViewIds.tab_bg))?.showView()
        }
        // Replays the activity's "event" extra on the first call only. Later calls, such as those
        // after a back press, only mark the view model as not first load.
        if (isAutoRefresh) {
            isAutoRefresh = false
            viewModel!!.setFirstLoad(true)

            // apply the event passed in the activity intent
            val bund: BookingFilter? = activity?.intent?.getSerializableExtra("event") as? BookingFilter
            // A bookingType or actionMode of -1 skips that part of the event; a set bookingType is
            // converted to a BookingModel first.
            if (bund != null) {
                if (bund.bookingType != -1) {
                    onBookingModelEvent(BookingModelMapper.toBookingModel(bund))
                }
                if (bund.actionMode != -1) {
                    onActionModeEvent(bund)
                }
            }
        } else {
            viewModel!!.setFirstLoad(false)
        }
        // Wires the observers that fill the payment row from the card list.
        getCardsLiveData()
    }

    /**
     * The luggage and passenger rows show only for types that allow them and are not super helper.
     * Each count comes from getSelectedCount(-1, index, true).first and is written back with
     * setSelectedCount, index 1 for luggage and 0 for passengers, so the form holds what the row
     * shows.
     */
    fun updateLuggageAndPassengerCounts(vehicleType: VehicleType) {
        if (vehicleType.allowLuggageNumber && !vehicleType.superHelper) {
            setLuggageVisible(true)
            val luggageCount = viewModel!!.getSelectedCount(-1, 1, true).first.toString()
            (findCachedView(ViewIds.tv_luggage) as com.mivitra.lib.ui.TextView).text = TextFormatter.fromHtml(
                getString(R.string.format_x_luggage, luggageCount),
                63
            )
            viewModel!!.setSelectedCount(luggageCount, 1)
        } else {
            setLuggageVisible(false)
        }
        if (vehicleType.allowPaxNumber && !vehicleType.superHelper) {
            setPassengerVisible(true)
            val paxCount = viewModel!!.getSelectedCount(-1, 0, true).first.toString()
            (findCachedView(ViewIds.tv_passenger) as com.mivitra.lib.ui.TextView).text = TextFormatter.fromHtml(
                getString(R.string.format_x_luggage, paxCount),
                63
            )
            viewModel!!.setSelectedCount(paxCount, 0)
        } else {
            setPassengerVisible(false)
        }
    }

    /**
     * Removes the route polylines of the Google, Tencent, Huawei and Mapbox map libraries held in
     * pendingItems, skips other item types, and keeps the list. All six markers are then removed
     * and set to null, so later code that checks for null sees them as gone.
     */
    fun clearMapOverlays() {
        if (pendingItems != null) {
            for (pendingItem in pendingItems!!) {
                if (pendingItem is Polyline) pendingItem.remove()
                else if (pendingItem is com.tencent.tencentmap.mapsdk.maps.model.Polyline) pendingItem.remove()
                else if (pendingItem is com.huawei.hms.maps.model.Polyline) pendingItem.remove()
                else if (pendingItem is com.mapbox.mapboxsdk.annotations.Polyline) pendingItem.remove()
            }
        }
        pickUpMarker?.remove()
        destinationMarker?.remove()
        carMarker?.remove()
        etaMarker?.remove()
        routeMarker?.remove()
        destinationCallback?.remove()
        pickUpMarker = null
        destinationMarker = null
        carMarker = null
        etaMarker = null
        routeMarker = null
        destinationCallback = null
    }

    /**
     * Zooms out by half a level from the current zoom. A null zoom level does nothing, and errors
     * from zoomTo are caught.
     */
    fun zoomOutMap() {
        val zoomLevel: Float? = (findCachedView(ViewIds.map) as QUpMap).zoomLevel
        if (zoomLevel != null) {
            try {
                (findCachedView(ViewIds.map) as QUpMap).zoomTo(zoomLevel - 0.5f)
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Gets the device location and stores it in pickupLatLng and lastLatLng when it is not null.
     * If the fragment is still added, the map is then set up with that target; a null location
     * keeps the previous pickupLatLng as the target.
     */
    fun centerMapOnCurrentLocation() {
        requestLocation { location: Location? ->
            if (location != null) {
                pickupLatLng = LatLng(location.latitude, location.longitude)
                lastLatLng = LatLng(location.latitude, location.longitude)
            }
            // The callback may arrive after the fragment is detached, so it returns before
            // touching the map.
            if (!this@BookingFragment.isAdded) return@requestLocation
            (findCachedView(ViewIds.map) as QUpMap).setup(
                childFragmentManager,
                viewModel!!.isMyLocationEnabled(), pickupLatLng, MapCallback(this),
                mapSettings = viewModel!!.mapSettings
            )
        }
    }

    /**
     * Places a label above its pin in screen pixels. The pin's position is projected to the
     * screen, the label goes one pin height higher and is shifted half its width left or right as
     * getScrollDirection decides, and the point is projected back to coordinates. Because it works
     * in screen space, it has to run again after the camera moves, through refreshSubscriptions,
     * bindSubscriptions or updateRideState.
     */
    fun positionMarkers(anchorMarker: MapMarker<Any>?, movedMarker: MapMarker<Any>?, sideMarker: MapMarker<Any>? = null) {
        // place the moved marker above the anchor, shifted to one side if needed
        if (anchorMarker != null && movedMarker != null) {
            val anchorCoords = anchorMarker.getPosition()
            if (anchorCoords != null) {
                val projection = (findCachedView(ViewIds.map) as QUpMap)
                    .toScreenLocation(LatLng(anchorCoords[0], anchorCoords[1]))
                if (projection != null) {
                    val markerWidth = movedMarker.getWidth()
                    val secondWidth = if (sideMarker == null) 0 else sideMarker.getWidth()
                    // Example with a label 100 wide and no side marker: a pin at x 200 gives -1,
                    // so the label's x becomes 150; a pin at x 40 gives 1, so it becomes 90.
                    val newX = if (getScrollDirection(projection.x, markerWidth, secondWidth) == -1) {
                        projection.x - markerWidth / 2
                    } else if (getScrollDirection(projection.x, markerWidth, secondWidth) == 1) {
                        projection.x + markerWidth / 2
                    } else {
                        projection.x
                    }
                    // Screen y grows downwards, so subtracting the pin's height puts the label
                    // above the pin.
                    val fixedPosition = Point(newX, projection.y - anchorMarker.getHeight())
                    val latLng = (findCachedView(ViewIds.map) as QUpMap).fromScreenLocation(fixedPosition)
                    if (latLng != null) movedMarker.setPosition(latLng.latitude, latLng.longitude)
                }
            }
        }
        // place the side marker to the right of the moved marker
        if (movedMarker != null && sideMarker != null) {
            val movedCoords = movedMarker.getPosition()
            if (movedCoords != null) {
                val projection = (findCachedView(ViewIds.map) as QUpMap)
                    .toScreenLocation(LatLng(movedCoords[0], movedCoords[1]))
                if (projection != null) {
                    // The side marker goes to the right of the label's centre by half the label's
                    // width plus pad_16.
                    val spacing = resources.getDimension(R.dimen.pad_16).toInt()
                    val sidePosition = Point(projection.x + movedMarker.getWidth() / 2 + spacing, projection.y)
                    val latLng = (findCachedView(ViewIds.map) as QUpMap).fromScreenLocation(sidePosition)
                    if (latLng != null) sideMarker.setPosition(latLng.latitude, latLng.longitude)
                }
            }
        }
    }

    /**
     * The one-tap slide-to-book button shows only when the fleet offers NOW, no booking is active,
     * one-tap ride is enabled and restricted mode is off. Every other path falls through to the
     * hide at the end.
     */
    fun updateRideSlider() {
        val serviceTypes = viewModel!!
            .bookingInfo.fleetInfo.value?.serviceTypes
        if (!serviceTypes.isNullOrEmpty()
            && serviceTypes.contains(FleetInfo2.ServiceType.NOW)
        ) {
            if (!viewModel!!.bookingInfo.hasActiveBooking() && viewModel!!.isOneTapRideEnabled()) {
                if (!viewModel!!.isRestrictedMode()) {
                    (findCachedView(ViewIds.btn_one_tab_ride))?.showView()
                    return
                }
            }
        }
        (findCachedView(ViewIds.btn_one_tab_ride))?.hideView()
    }

    var listener: HomeEvents? = null



    // Rebuilds the service-type tabs and selects the current service type
    fun updateServiceTabs(fleet: FleetInfo2?) {
        if (fleet == null)
            return
        requireView().findViewById<TabLayout>(ViewIds.tabServiceType).showView()
        requireView().findViewById<TabLayout>(ViewIds.tabServiceType).removeAllTabs()
        requireView().findViewById<TabLayout>(ViewIds.tabServiceType).clearOnTabSelectedListeners()
        val serviceTypes = fleet.transportServiceTypes
        // One or no transport service type hides the tab bar; the tabs are still built and
        // selected below.
        if (serviceTypes.size <= 1)
            requireView().findViewById<TabLayout>(ViewIds.tabServiceType).hideView()
        val serviceType = fleet.serviceType
        // Tab positions are used as indices into serviceTypes. The two line up while every entry
        // is NOW, LATER or HOURLY, the only types that get a tab.
        val selectedIndex = serviceTypes.indexOf(fleet.serviceType)
        for (type in serviceTypes) {
            when (type) {
                FleetInfo2.ServiceType.NOW -> {
                    val tab = requireView().findViewById<TabLayout>(ViewIds.tabServiceType).newTab().setText(getText(R.string.book_type_now))
                    requireView().findViewById<TabLayout>(ViewIds.tabServiceType).addTab(tab)
                }
                FleetInfo2.ServiceType.LATER -> {
                    val tab = requireView().findViewById<TabLayout>(ViewIds.tabServiceType).newTab().setText(getText(R.string.book_later))
                    requireView().findViewById<TabLayout>(ViewIds.tabServiceType).addTab(tab)
                }
                FleetInfo2.ServiceType.HOURLY -> {
                    val tab = requireView().findViewById<TabLayout>(ViewIds.tabServiceType).newTab().setText(getText(R.string.book_hourly))
                    requireView().findViewById<TabLayout>(ViewIds.tabServiceType).addTab(tab)
                }
                else -> {}
            }
        }
        // Without a match the first tab and serviceTypes[0] are used, so serviceTypes must not be
        // empty here.
        if (selectedIndex != -1) {
            val tabAt = requireView().findViewById<TabLayout>(ViewIds.tabServiceType).getTabAt(selectedIndex)
            tabAt?.select()
            // The first selection passes updateAddresses false, so the address fields keep their
            // values; taps from the user pass true for both flags.
            updateServiceType(serviceType
                    , serviceTypes[selectedIndex]
                    , false)
        } else {
            val tabAt = requireView().findViewById<TabLayout>(ViewIds.tabServiceType).getTabAt(0)
            tabAt?.select()
            updateServiceType(serviceType, serviceTypes[0], false)
        }
        // The listener is added after the first select(), and old listeners were cleared above, so
        // the selection made in code does not fire it.
        requireView().findViewById<TabLayout>(ViewIds.tabServiceType).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Tapping the current tab again applies it again only while the form's service type is
            // INTERCITY.
            override fun onTabReselected(tab: TabLayout.Tab) {
                val  currentType = (viewModel!!).bookingForm.serviceType
                if (currentType == FleetInfo2.ServiceType.INTERCITY) {
                    updateServiceType(currentType, serviceTypes[tab.position], true, true)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabSelected(tab: TabLayout.Tab) {
                val  currentType = (viewModel!!).bookingForm.serviceType
                updateServiceType(currentType, serviceTypes[tab.position], true, true)
            }
        })
    }

    // Sets the marker click handler on the map
    fun getMapClickHandler() {
        // Markers are compared with the current marker fields through the subscription getters, so
        // each click sees the markers that are on the map at that time.
        view?.findViewById<QUpMap>(ViewIds.map)?.setOnMarkerClick { marker ->
            val act = activity ?: return@setOnMarkerClick
            // The trip marker is the "+" by the destination until a stop is added (it opens the stop
            // search), then the switch. Once a stop is set, any other marker except the map
            // subscription's marker opens the promo.
            val destination = (viewModel!!).bookingForm.stop
            if (destination != null) {
                if (marker == tripSubscription?.getMarker()) {
                    isBookingRestricted()
                } else {
                    if (marker != mapSubscription?.getMarker()) {
                        showPromo()
                    }
                }
            } else if (marker == rideSubscription?.getMarker()) {
                val searchType = LocationActivity.SearchType.FROM
                // The result of hasCardLoaded is passed as createLocationIntent's
                // selectDestination argument; the pickup pin opens the pickup search and the car
                // marker the destination search.
                val hasCard = (viewModel!!).hasCardLoaded()
                val intent = createLocationIntent(
                            act, searchType,
                            false,
                            hasCard,
                             (viewModel!!).isExtraDestinationAllowed()
                )
                startActivityForResult(intent, 1175)
            } else if (marker == serviceSubscription?.getMarker()) {
                val searchType = LocationActivity.SearchType.TO
                val hasCard = (viewModel!!).hasCardLoaded()
                val intent = createLocationIntent(
                            act, searchType,
                            false,
                            hasCard,
                            (viewModel!!).isExtraDestinationAllowed()
                )
                startActivityForResult(intent, 1175)
            } else if (marker == tripSubscription?.getMarker()) {
                // The extra-stop search opens with selectDestination true and extra destinations
                // not allowed.
                val intent = createLocationIntent(act,
                    LocationActivity.SearchType.EXTRA,
                    false,
                    true,
                    false
                )
                startActivityForResult(intent, 1175)
            }
        }
    }

    /**
     * Fills the confirm view for the picked vehicle type from the selectedVehicleTypeLiveData
     * observer: its name, seats and icon. When the vehicle list is enabled it also sets the
     * instruction row, the pickup time row, the destination markers and the passenger and luggage
     * rows from the type's flags.
     */
    fun showVehicleInfo(vehicleType: VehicleType?) {
        if (vehicleType == null)
            return
        val form = (viewModel!!).bookingForm
        requireView().findViewById<Button>(ViewIds.btnRequest).setText(getString(R.string.request))
        requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_vehicle).text = vehicleType.displayName
        requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_seat).text = vehicleType.maxPassengersStr
        val baseUrl = (viewModel!!).imageBaseUrl
        // Glide loads the icon as a bitmap from imageBaseUrl plus iconVehicle, and setVehicleImage
        // scales it using the minimum width of imvVehicle.
        Glide.with(this)
            .asBitmap()
            .load(baseUrl + vehicleType.iconVehicle)
            .into(object : com.bumptech.glide.request.target.SimpleTarget<Bitmap?>() {
                override fun onResourceReady(bitmap: Bitmap, glideAnimation: com.bumptech.glide.request.transition.Transition<in Bitmap?>?) {
                    setVehicleImage(resources, bitmap!!, requireView().findViewById<ImageView>(ViewIds.imvVehicle).getMinimumWidth(), requireView().findViewById<ImageView>(ViewIds.imvVehicle))
                }
            })
        // None of the checks below run when the vehicle list is disabled.
        if (form.isVehicleListEnabled) {
            if (form.serviceType == FleetInfo2.ServiceType.SUPER_HELP) {
                requireView().findViewById<ConstraintLayout>(ViewIds.viewInstruction).showView()
            } else {
                requireView().findViewById<ConstraintLayout>(ViewIds.viewInstruction).hideView()
            }
            // car type supports neither book now nor book later
            if (vehicleType.bLb != true && vehicleType.bNb != true) {
                form.scheduledTime = null
                requireView().findViewById<TextView>(ViewIds.tv_time_pickup).setText(getString(R.string.now))
                requireView().findViewById<TextView>(ViewIds.tv_time_pickup).hideView()
                requireView().findViewById<ConstraintLayout>(ViewIds.cst_confirm).hideView()
            } else if (vehicleType.bNb == true && vehicleType.bLb != true) {
                if (form.scheduledTime != null) {
                    activity?.let {
                        showErrorToast(it, getString(
                                R.string.warning_cartype_support_only_on_demand,
                                vehicleType.displayName), false)
                    }
                }
                form.scheduledTime = null
                requireView().findViewById<TextView>(ViewIds.tv_time_pickup).setText(getString(R.string.now))
                requireView().findViewById<TextView>(ViewIds.tv_time_pickup).hideView()
            } else if (vehicleType.bNb != true && vehicleType.bLb == true) {
                if (form.scheduledTime == null) {
                    requireView().findViewById<TextView>(ViewIds.tv_time_pickup).setText(R.string.set_time)
                    requireView().findViewById<TextView>(ViewIds.tv_time_pickup).showView()
                    activity?.let {
                        showErrorToast(it, getString(R.string.warning_cartype_support_only_reservation
                                , vehicleType.displayName), false)
                    }
                }
            }
            // A type that hides the destination drops the car marker and asks for the location
            // again.
            if (!vehicleType.isShowDestination) {
                if (carMarker != null) {
                    carMarker?.remove()
                    carMarker = null
                }
                requestCurrentLocation()
            }
            // canScheduleRide checks the selected type and the service type again, and can show
            // the time row that was hidden above.
            if (canScheduleRide()) {
                requireView().findViewById<TextView>(ViewIds.tv_time_pickup).showView()
            } else {
                requireView().findViewById<TextView>(ViewIds.tv_time_pickup).hideView()
            }
            // Without exDes, or for HOURLY, the drop-off is cleared, the markers are redrawn at
            // the pickup, and the extra-stop and destination markers are removed. With exDes and
            // no destination yet, the markers also go to the pickup.
            if (!vehicleType.exDes || (viewModel!!).bookingForm.serviceType == FleetInfo2.ServiceType.HOURLY) {
                form.dropoffLocation = null
                etaMarker?.remove()
                carMarker?.remove()
                form.pickup?.let {
                    showMarkers(it)
                    positionMarkers(etaMarker, carMarker, routeMarker)
                }
                routeMarker?.remove()
                destinationCallback?.remove()
                routeMarker = null
                destinationCallback = null
            }else if (form.destination == null) {
                refreshExtraDestination()
                positionMarkers(etaMarker, carMarker, routeMarker)
            }
            updateLuggageAndPassengerCounts(vehicleType)
        }
    }

    // Applies the selected menu type; only TRANSPORT updates the service type and tabs
    fun onMenuTypeChanged(menuType: FleetInfo2.MenuType?, resetServiceType: Boolean, applyChange: Boolean) {
        val form = (viewModel!!).bookingForm
        // The old service type is read before any reset, so updateServiceType can tell whether it
        // changed.
        val previousType = form.serviceType
        // The menu type is written to both the fleet info and the form, so later readers of either
        // see the same value.
        form.fleetLiveData.value?.let {
            it.menuType = menuType
        }
        form.menuType = menuType
        when (menuType) {
            FleetInfo2.MenuType.TRANSPORT -> {
                if (resetServiceType) form.serviceType = FleetInfo2.ServiceType.NOW
                updateServiceType(previousType, form.serviceType, resetServiceType, applyChange)
                updateServiceTabs(form.fleetLiveData.value)
            }
            else -> {}
        }
    }

    // Sets up the bottom-sheet vehicle-selection panel and its peek height
    @SuppressLint("InflateParams")
    fun setupVehicleSheet() {
        if (!(viewModel!!).bookingForm.isVehicleListEnabled)
            return
        val vehicleListFragment = VehicleListFragment()
        PendingFlags.show(childFragmentManager,
                         vehicleListFragment,
                         R.id.vehicle_frame
        )
        // The cast requires vehicle_frame to declare a QUpBottomSheetBehavior in the layout.
        val behavior = BottomSheetBehavior.from(requireView().findViewById<FrameLayout>(ViewIds.vehicle_frame)) as QUpBottomSheetBehavior<View?>
        vehicleListFragment.setBottomSheetBehavior(behavior)
        val horizontal = (viewModel!!).hasPendingFeature()
        val layoutRes: Int
        // A horizontal list locks dragging and measures one row of the horizontal item; a vertical
        // list uses the normal item.
        if (horizontal) {
            behavior.setDragEnabled(false)
            layoutRes =  R.layout.vehicle_list_horizontal_item
        } else {
            layoutRes = R.layout.vehicle_list_item
        }

        val view = LayoutInflater.from(context).inflate(layoutRes, null, false)
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for the height.
        view.layoutParams = ViewGroup.LayoutParams(view.width, -2)
        var fleet: FleetInfo2? = null
        if (viewModel is HomeViewModel?)
            fleet = (viewModel as HomeViewModel?)?.bookingForm?.fleetLiveData?.value
        val vehicleCount = if (fleet == null) 1 else fleet.getVehicleType().size
        // With more than two vehicle types the frame fills its parent, so the sheet can expand
        // over the map.
        if (vehicleCount > 2) requireView().findViewById<FrameLayout>(ViewIds.vehicle_frame).layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        // The peek height is one measured item height times (rows + extra). Vertical with 3 types
        // and no groups gives min(3, 2) + 0.4 = 2.4 rows, so a 100px item peeks 240px. Horizontal
        // with groups gives 1 + 0.7 = 1.7 rows.
        val rows = if (horizontal) 1 else min(vehicleCount, 2)
        val extraRows = if (horizontal) {
            if (fleet != null && fleet.hasGroup()) {
                0.7
            } else 0.0
        } else {
            if(fleet != null && fleet.hasGroup())
                0.7
            else
                0.4
        }
        // A view that has not been laid out has a width of 0, so both specs are 0, which
        // MeasureSpec reads as UNSPECIFIED; measuredHeight is then the item's natural height.
        view.measure(view.width, 0)
        behavior.setPeekHeight((view.measuredHeight * (extraRows + min(rows, 2))).toInt())
    }

    /**
     * Loops the named asset endlessly (a repeat count of -1 is Lottie's infinite). An empty name
     * or a false flag leaves the current animation as it is.
     */
    fun playFareAnimation(animation: String, enabled: Boolean) {
        if (animation.isNotEmpty() && enabled) {
            view?.findViewById<LottieAnimationView>(ViewIds.btn_adjust_fare)?.setAnimation(animation)
            view?.findViewById<LottieAnimationView>(ViewIds.btn_adjust_fare)?.setRepeatCount(-1)
            view?.findViewById<LottieAnimationView>(ViewIds.btn_adjust_fare)?.playAnimation()
        }
    }

    /**
     * The field shows the result of getValue with the view model's currency key, prefixed with
     * "-", e.g. "5" shows as "-5", together with a check icon; a null promo brings back the
     * default label and no drawable.
     */
    fun applyPromo(promo: Promo?) {
        (viewModel!!).bookingForm.setPromo(promo)
        // Re-dispatches an event after the promo changes
        onTripEvent(PromoErrorEvent(-1))
        if (promo != null) {
            val text = String.format("-%s", promo.getValue((viewModel!!).currencyKey))
            requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvPromo).text = text
            requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvPromo).setDrawable(R.drawable.ic_check_round)
        } else {
            requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvPromo).setText(R.string.promo)
            requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvPromo).setDrawable()
        }
    }

    /**
     * Moves the camera without animation, moves the map's focus to the tip of the pin, and asks
     * for the address of the new point.
     */
    fun moveMapTo(latLng: LatLng) {
        requireView().findViewById<QUpMap>(ViewIds.map).moveCamera(latLng, false)
        getSessionToken()
        updatePickUpAddress(latLng)
    }

    /**
     * Binds the selected card to the payment row, then decides whether to show the wallet balance.
     */
    fun updatePaymentUi(card: PaymentCard2?) {
        PaymentCard2
            .bindMethodView(
                card,
                requireView().findViewById(ViewIds.tvPayment),
                 (viewModel!!).isCustomizeWalletEnabled,
                (viewModel!!).imageBaseUrl
            )
        val details = (viewModel!!).promoDetails
        // The balance shows only when isNotifyEnabled is true, promoDetails exists with enable
        // true, the form requires payment and the balance is above 0; the label is hidden first in
        // every case.
        val showWallet = if ((viewModel!!).isNotifyEnabled) {
            if (details != null && details.enable == true) {
                (viewModel!!).bookingForm.isPaymentRequired
            } else {
                false
            }
        } else {
            false
        }
        requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvWalletValue).hideView()
        if (showWallet) {
            val fareInfo = buildFareInfo()
            if (fareInfo != null && fareInfo.value > 0) {
                requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvWalletValue).showView()
                requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvWalletValue).text = getString(R.string.wallet_x,
                            PriceFormatter.instance.formatCurrency(fareInfo.currencyISO, fareInfo.value))

            }
        }
    }

    /**
     * Replaces the eta and car markers with a new pair built at the location. alternateIcon is
     * true when a stop exists, and it switches to the second destination icon.
     */
    fun showMarkers(location: Location2, alternateIcon: Boolean = false) {
        etaMarker?.remove()
        carMarker?.remove()
        val host = requireActivity()
        val iconRes = if (alternateIcon) R.drawable.ic_des_map_2 else R.drawable.ic_des_map
        val markers = host.createBookingMarkerPair(
                    iconRes,
                location,
                3,
                5,
                requireView().findViewById(ViewIds.map),
                null, (viewModel!!).retryCount
        )
        etaMarker = markers.first
        carMarker = markers.second
    }

    /**
     * Opens the destination search, or the pickup search for SUPER_HELP, where the fields are
     * swapped. It returns when both the pickup time and the pickup are null, or when the fragment
     * is detached.
     */
    fun openLocationSearch() {
        val form = (viewModel!!).bookingForm
        val isSuperHelp = form.serviceType == FleetInfo2.ServiceType.SUPER_HELP
        if (form.pickupTime == null && form.pickup == null) return
        val act = activity ?: return
        val searchType = if (isSuperHelp) LocationActivity.SearchType.FROM else LocationActivity.SearchType.TO
        val hasCard = (viewModel!!).hasCardLoaded()
        startActivityForResult(
                    createLocationIntent(act, searchType, false, hasCard, (viewModel!!).isExtraDestinationAllowed()),
            1175
        )
    }

    private var isCardShown = false


    /**
     * Applies a service type to the form and the fleet info, and refreshes the vehicle list and
     * the address fields. When the type changes, the time rows are reset to "set time" and hidden.
     * updateAddresses unlocks the pickup and clears the address the new type fills by search: the
     * destination normally, the pickup for SUPER_HELP.
     */
    fun updateServiceType(
        previousServiceType: ServiceType?,
        serviceType: ServiceType?,
        updateAddresses: Boolean,
        isLoaded: Boolean = false
    ){
        val bookingForm = viewModel!!.bookingForm
        bookingForm.serviceType = serviceType
        val fleetInfo = bookingForm.fleetInfo.value
        fleetInfo?.serviceType = serviceType
        // the vehicle list follows the service type picked (the fleet's types for it)
        (childFragmentManager.findFragmentById(R.id.vehicle_frame) as? VehicleListFragment)?.handleVehicleListChange(fleetInfo)
        val vehicleTypeList = bookingForm.fleetInfo.value?.getVehicleType(serviceType)
        // The skip button follows isDispatchEnabled; HOURLY shows it again below in any case.
        if (viewModel!!.isDispatchEnabled) {
            (requireView().findViewById<TextView>(R.id.tvSkip))?.showView()
        } else {
            (requireView().findViewById<TextView>(R.id.tvSkip))?.hideView()
        }
        if (previousServiceType != serviceType) {
            (requireView().findViewById<TextView>(R.id.tv_time_pickup))?.hideView()
            (requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvSetTime))?.hideView()
            (requireView().findViewById<View>(R.id.vSetTime))?.hideView()
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvSetTime).setText(R.string.set_time)
            requireView().findViewById<TextView>(R.id.tv_time_pickup).setText(R.string.set_time)
        }
        (requireView().findViewById<HorizontalScrollView>(R.id.hsv_destination))?.showView()
        if(previousServiceType != serviceType){
            // Entering or leaving SUPER_HELP swaps the two addresses. From NOW, pickup A and
            // destination B become pickup B and destination A, and switching back swaps them
            // again.
            if(previousServiceType == ServiceType.SUPER_HELP || serviceType == ServiceType.SUPER_HELP){
                val pickupAddress = bookingForm.pickupAddress
                bookingForm.pickupAddress = bookingForm.destinationAddress
                bookingForm.destinationAddress = pickupAddress
            }
        }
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
        requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvPickUp).text = bookingForm.pickupAddress?.shortAddress(retryCount)
        requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvDestination).text = bookingForm.destinationAddress?.shortAddress(retryCount)
        // LATER opens the picker when isLoaded is true and shows the time row. HOURLY shows the
        // time row when any type of the service has bLb true.
        when (serviceType) {
            ServiceType.LATER -> {
                if (isLoaded)
                    showDateTimePicker()
                (requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvSetTime))?.showView()
                (requireView().findViewById<View>(R.id.vSetTime))?.showView()
            }
            ServiceType.HOURLY -> {
                if(vehicleTypeList?.any { it.bLb == true } == true){
                    (requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvSetTime))?.showView()
                    (requireView().findViewById<View>(R.id.vSetTime))?.showView()
                }
                (requireView().findViewById<TextView>(R.id.tvSkip))?.showView()
            }
            else -> {}
        }
    }

    /**
     * When a Stripe client exists, the payment result is handled first: result 0 starts booking
     * tracking, and any other result shows its message if there is one. The request codes are then
     * handled: 1175 passes OK results to handleBookingResult, 1176 stores the added card and 1177
     * calls onTripEvent again. Other codes, such as 1 and 33, match no branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        stripe?.let {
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

        // Set on every result, whatever its request code.
        isMapReady = true
        when (requestCode) {
            REQUEST_BOOKING -> {
                if (resultCode == RESULT_OK) {
                    viewModel!!.handleBookingResult(data)
                }
            }
            REQUEST_CARD -> {
                if (resultCode == RESULT_OK) {
                    // Setting selectedCard fires the observer from getCardsLiveData, which redraws
                    // the payment row.
                    viewModel!!.bookingForm.selectedCard.value = data?.getSerializableExtra("cardAdded") as PaymentCard2
                }
            }
            REQUEST_DESTINATION -> {
                if (resultCode == RESULT_OK) {
                    onTripEvent(PromoErrorEvent(-1))
                }
            }
        }
    }

    /**
     * The listener is removed and the cache emptied before super, while requireView still returns
     * the view. Cached views would otherwise outlive the hierarchy they belong to.
     */
    override fun onDestroyView() {
        val vTopBar = requireView().findViewById<View>(R.id.scene_root)
        vTopBar.removeOnLayoutChangeListener(this)
        clearViewCache()
        super.onDestroyView()
    }

    /**
     * Runs on every layout of scene_root. It pads the map and the pin, then moves the camera back
     * to the pickup when the top edge moved. Any error is caught, and the pin focus is set again
     * afterwards in every case.
     */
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
            // Bottom padding is the bar height plus the sheet's peek height, e.g. 120 + 240 =
            // 360px. Top padding is the status bar plus pad_50.
            val paddingBottom = bottomBar.height + bottomSheetBehavior.peekHeight
            val resources = resources
            val paddingTop = getStatusBarHeight(resources) + (resources.getDimension(R.dimen.pad_50)).toInt()
            requireView().findViewById<QUpMap>(R.id.map).setMapPadding(8, paddingTop, 8, paddingBottom)
            requireView().findViewById<ConstraintLayout>(R.id.cst_pin).setPadding(8, paddingTop, 8, paddingBottom)

            // Unless the pickup is locked, the camera returns to the pickup or to the map's
            // centre. When it is locked and a car marker exists, the location is requested again.
            if (top != oldTop) {
                if (!viewModel!!.bookingForm.isPickupLocked) {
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

    /**
     * Pauses the map view and asks the view model to reload the route.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<QUpMap>(R.id.map).onPause()
        viewModel!!.reloadRoute()
    }

    /**
     * The map resumes first. The rest is posted to the view, so it runs after onResume returns:
     * the trip is checked again once the map has loaded, and with a locked pickup the estimate is
     * drawn again.
     */
    override fun onResume() {
        super.onResume()

        requireView().findViewById<QUpMap>(R.id.map).onResume()
        runWhenReady {
            if(!isRefreshing && isMapLoaded)
                onStateChanged()
            if(viewModel!!.bookingForm.isPickupLocked){
                updateTripInfo(viewModel!!.estimateState.value)
            }
            isRefreshing = false
        }
    }

    /**
     * Any saved state makes onViewCreated see a restore, and there the booking date is dropped.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("state", true)
        super.onSaveInstanceState(outState)
    }

    private var markerPickUp: MapMarker<Any>? = null
    private var markerDest: MapMarker<Any>? = null
    private var markerCallcenter: MapMarker<Any>? = null
    private var markerDrivers: MapMarker<Any>? = null

    private var lastLatLog: LatLng? = null

    /**
     * Wires the screen: window insets, the retry action, the layout listener, the shared bottom
     * sheet, the LiveData observers, the click handlers, a pending booking model and a first
     * location request. Observers use viewLifecycleOwner, so they stop with the view and are
     * registered again when it is recreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // The system-bar insets become padding on the root and are consumed, so child views
            // receive none; any error here is caught.
            ViewCompat.setOnApplyWindowInsetsListener(view, ::applyWindowInsetsPadding)
        } catch (e: Throwable) {
        }
        setRetryAction { quote() }

        setToolbarVisibility(View.GONE)
        presenter!!.setLoading(false)
        // On a restore the booking date is cleared, so an old date is not reused.
        if (savedInstanceState != null) presenter?.bookingState?.bookingDate = null

        scene_root.addOnLayoutChangeListener(this)

        // The sheet's dismiss action recentres on the device only when the user dismissed it.
        bottomSheetFragment = BottomSheetFragment().apply {
            setDismissAction {
                if (bottomSheetFragment.isDismissedByUser()) centerMapOnCurrentLocation()
            }
        }
        // The payment sheet's Cancel leaves it without a choice, as the user closing the sheet does.
        presenter!!.bookingState.cancelHandler = BookingState.CancelHandler { bottomSheetFragment.dialog?.cancel() }

        // Every observer below is tied to this owner.
        val owner = viewLifecycleOwner
        val state = presenter!!.bookingState

        state.rideStatus.observe(owner) { onRideStatusChanged(this, it) }
        state.driverInfo.observe(owner) { onResultPairChanged(this, it) }
        state.preview.observe(owner) { onPreviewUpdated(this, it) }
        state.bottomSheet.observe(owner) { onDismissSheet(this, it) }
        state.suggestion.observe(owner) { onLocationPicked(this, it) }
        state.routeList.observe(owner) { onItemsLoaded(this, it) }
        state.rideNotes.observe(owner) { onReloadRequested(this, it) }
        // A vehicle type picked in the list: the booking's confirm view for it.
        state.selectedVehicleTypeLiveData.observe(owner) { showVehicleInfo(state.selectedVehicle); isDriverAvailable() }

        with(presenter!!) {
            userInfoLive.observe(owner) { onServiceInfoChanged(this@BookingFragment, it) }
            statusCode.observe(owner) { onActionModeChanged(this@BookingFragment, it) }
            toastVisible.observe(owner) { onRefreshFlagChanged(this@BookingFragment, it) }
            destinationState.observe(owner) { onRideSelected(this@BookingFragment, it) }
            autoRefresh.observe(owner) { onPickupStateChanged(this, this@BookingFragment, it) }
            errorMessage.observe(owner) { onAddressResult(this@BookingFragment, it) }
            estimateState.observe(owner) { onPriceUpdated(this@BookingFragment, it) }
            // the fares of the vehicle types go to the vehicle list (VehicleListFragment) over the bus
            etaResult.observe(owner) { it?.let { bus.post(it) } }
            carPrice.observe(owner) { onFareJsonChanged(this, this@BookingFragment, it) }
            adLiveData.observe(owner) { onDriverUpdate(this@BookingFragment, it) }
            secondaryAlerts.observe(owner) { onAnyEventUpdate(this@BookingFragment, it) }
            driversData.observe(owner) { onMapUpdate(this@BookingFragment, it) }
            isLoading.observe(owner) { onMapVisibility(this@BookingFragment, this, it) }
            warningLiveData.observe(owner) { onRouteDetails(this@BookingFragment, it) }
            alerts.observe(owner) { onInfoMessage(this@BookingFragment, it) }
            loadingLiveData.observe(owner) { onEtaChanged(this@BookingFragment, it) }
            dialogState.observe(owner) { onPriceModelChanged(this@BookingFragment, it) }
            processing.observe(owner) { onBookingReady(this, this@BookingFragment, it) }
            driverPanel.observe(owner) { onOfferUpdated(this@BookingFragment, it) }
        }

        // Request, skip and the one-tap slider all go through the presenter.
        // setRequestControlsEnabled controls whether request and skip can be tapped.
        btnRequest.setClickLogger { presenter!!.submitBooking() }
        tvSkip.setClickLogger { presenter!!.skipBooking() }
        imvLocation.setClickLogger { centerMapOnCurrentLocation() }
        imvBack.setClickLogger { onBackPressed() }
        imvVehicle.setClickLogger { presenter?.updateVehicle() }
        ll_time.setClickLogger {
            showDateTimePicker()
        }

        tvSetTime.setClickLogger {
            showDateTimePicker()
        }
        view_all.setClickLogger { openLocationSearch() }
        tvDestination.setClickLogger { openLocationSearch() }
        tvPickUp.setClickLogger { openPickupSearch() }
        btnChangePickUp.setClickLogger { openPickupSearch() }
        tv_time.setClickLogger {
            showDateTimePicker()
        }

        llPayment.setClickLogger {
            openPaymentMethods(
                presenter!!.bookingState
            )
        }
        // A tap while an adjusted fare is set does not open the promo screen. The dialog's
        // positive action clears newETAFare, resets adjustFareInfo to the plain estimate and sets
        // pointInfo, either from the estimate or from getEstimatePoint.
        tvPromo.setClickLogger {
            val estimate = presenter!!.bookingState.estimate
            if (estimate?.newETAFare != null) {
                activity?.let {
                    it.showAlertDialog(
                        R.string.error_promo_after_set_adjust_fare,
                        R.string.cancel,
                        R.string.reset_price,
                        callback = object : AlertDialogCallback {
                            override fun onPositiveAction() {
                                estimate.newETAFare = null
                                estimate.etaFare?.let { it1 ->
                                    estimate.adjustFareInfo =
                                        AdjustFareInfo(false, it1, 0.0, null)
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
                // Without an adjusted fare, PromoActivity opens with the booking's params, the
                // current promo and the preview under request code 33.
                val params = presenter!!.getParams().toString()
                val promo = presenter!!.bookingState.getSelectedPromo()
                val preview = presenter!!.bookingState.preview.value
                val request = PromoRequest("new_book", params, promo, preview)
                startActivityForResult(PromoActivity.newIntent(requireActivity(), request), 33)
            }
        }

        // Opens the note screen in edit mode with the form's current note.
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
            if (!bottomSheetFragment.isVisible) {
                val us = RideOptionsFragment()
                bottomSheetFragment.setContent(us)
                bottomSheetFragment.show(childFragmentManager, us.tag)
            }
        }
        tvTripPreview.setClickLogger { showTripPreview() }

        // All four passenger and luggage views open the same counter sheet.
        v13.setClickLogger { startPolling() }
        tv_passenger.setClickLogger { startPolling() }
        v14.setClickLogger { startPolling() }
        tv_luggage.setClickLogger { startPolling() }
        tv_change_package.setClickLogger {
            // the rate screen lists the packages of the booking's trip type (HOURLY), as the options sheet hands it on
            viewModel!!.paymentNavigator.setMode(viewModel!!.bookingForm.tripType)
            // The result comes back under 1177, and an OK result calls onTripEvent again in
            // onActivityResult.
            startActivityForResult(
                Intent(
                    requireActivity(),
                    OptionActivity::class.java
                ).putExtra("type", 4), 1177
            )
        }

        // The slider submits a one-tap booking and is reset at once, so it can be slid again.
        btn_one_tab_ride.onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener {
            override fun onSlideComplete(view: SlideToActView) {
                presenter?.submitBooking(true)
                btn_one_tab_ride.resetSlider()
            }
        }

        // A booking model that reached the presenter before this view existed is replayed here.
        if (presenter!!.pendingBookingModelEvent != null) onBookingModelEvent(presenter!!.pendingBookingModelEvent!!)
        requestCurrentLocation()
    }

    /**
     * Opens the pickup search, telling it whether a trip is in progress; the result comes back
     * under 1175.
     */
    fun openPickupSearch() {
        val intent = createLocationIntent(
            requireActivity(),
            LocationActivity.SearchType.FROM,
            tripInProgress = presenter!!.isTripInProgress(),
            extraDestinationAllowed = presenter!!.isExtraDestinationAllowed()
        )
        startActivityForResult(intent, 1175)
    }

    /**
     * Lists saved places as tappable items, and a tap sets that place as the destination. HOME and
     * WORK show fixed labels; other places show their name, or their short address when the name
     * is empty.
     */
    fun showDestinationPlaces(addressList: ArrayList<Location2>) {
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

    private var isCardShowing: Boolean = false
    private var enableSetting: Boolean = false



    /**
     * A dialog for typing a promo code. Apply sends the text to applyPromoCode, whose result
     * arrives in onPromotionResult. Cancel clears the promo, closes the dialog and checks the trip
     * again. The keyboard opens on the code field.
     */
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

        promoDialog = builder.create()

        // The watcher gets the apply and clear buttons, so their state follows the typed text.
        addTextWatcher(edtPromoCode, PromoTextWatcher(btnApply, imvClear))

        btnApply?.setClickLogger {
            viewModel!!.applyPromoCode(edtPromoCode.text.toString())
        }

        btnCancel?.setClickLogger {
            applyPromo(null)
            promoDialog?.cancel()
            onStateChanged()
        }

        imvClear?.setClickLogger(ClearPromoListener(edtPromoCode))

        showKeyboard(edtPromoCode)

        promoDialog?.show()
    }

    /**
     * The passenger and luggage counter sheet. Its Yes button saves both counts through
     * NoteSaveAction, and No goes to BookOneDemandNoticeListener with the sheet. The sheet is not
     * cancelable, so one of the two buttons has to be used.
     */
    @SuppressLint("InflateParams")
    fun startPolling() {
        val dialogView = layoutInflater.inflate(R.layout.increase_decrease_view, null)
        val bottomSheetDialog = createBottomSheetDialog(requireContext())

        val btnYes: Button = dialogView.findViewById(R.id.btnYes)
        val btnNo: Button = dialogView.findViewById(R.id.btnNo)

        // Seat
        val tvContent: TextView = dialogView.findViewById<com.mivitra.lib.ui.TextView>(R.id.tv_content_mess)
        tvContent.text = viewModel!!.computeCapacityStep(-1, 0, true).first.toString()

        val tvIncreasePerson: TextView = dialogView.findViewById(R.id.tv_increase)
        val tvDecreasePerson: TextView = dialogView.findViewById(R.id.tv_decrease)
        val tvIncreaseLuggage: TextView = dialogView.findViewById(R.id.tv_increase_luggage)
        val tvDecreaseLuggage: TextView = dialogView.findViewById(R.id.tv_decrease_luggage)

        tvIncreasePerson?.setClickLogger(IncreasePersonListener(dialogView, this@BookingFragment, tvIncreasePerson, tvDecreasePerson))
        tvDecreasePerson?.setClickLogger(DecreasePersonListener(dialogView, this@BookingFragment, tvIncreasePerson, tvDecreasePerson))

        // Luggage
        val textViewLuggage : TextView = dialogView.findViewById<com.mivitra.lib.ui.TextView>(R.id.tv_content_mess_luggage)
        textViewLuggage.text = viewModel!!.computeCapacityStep(-1, 1, true).first.toString()

        tvIncreaseLuggage?.setClickLogger(IncreaseLuggageListener(dialogView, this@BookingFragment, tvIncreaseLuggage, tvDecreaseLuggage))
        tvDecreaseLuggage?.setClickLogger(DecreaseLuggageListener(dialogView, this@BookingFragment, tvIncreaseLuggage, tvDecreaseLuggage))

        btnYes?.setClickLogger(NoteSaveAction(dialogView, this@BookingFragment, bottomSheetDialog))
        btnNo?.setClickLogger(BookOneDemandNoticeListener(bottomSheetDialog))

        bottomSheetDialog.setContentView(dialogView)
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.show()
        // The button colours are set after show() from the form's counts and the selected type's
        // limits.
        updateCapacityIndicators(tvIncreasePerson, tvDecreasePerson, tvIncreaseLuggage, tvDecreaseLuggage)
    }

    /**
     * Actions -1 and 0 open the payment method sheet with the form's add-card info and whether to
     * use the QUp key. Action 3 is pushed to the form's bookingAction LiveData. Other actions are
     * ignored.
     */
    fun onBookingAction(bookingAction: BookingAction) {
        when (bookingAction.action) {
            -1, 0 -> {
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

    /**
     * Shows a tooltip above the adjust-fare button that hides itself; nothing is shown without an
     * active session.
     */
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

    /**
     * Adds a menu tab with a custom view. Only TRANSPORT is added as the selected tab and has its
     * view marked selected. Taps on the custom view go through TabSelectListener.
     */
    private fun addVehicleTypeTab(menuType: MenuType, text: CharSequence) {
        val tab: TabLayout.Tab = requireView().findViewById<TabLayout>(R.id.tab_menu).newTab().setText(text)
        val view: View = layoutInflater.inflate(R.layout.tab_menu_type_item, requireView().findViewById<TabLayout>(R.id.tab_menu), false)
        tab.customView = view
        // addTab with true selects the tab as it is added.
        requireView().findViewById<TabLayout>(R.id.tab_menu).addTab(tab, menuType == MenuType.TRANSPORT)
        view.isSelected = menuType == MenuType.TRANSPORT
        view?.setClickLogger(TabSelectListener(menuType, this, tab))
    }

    /**
     * With the form ready and a bounds builder built, the map zooms to the trip bounds when a car
     * marker exists and places the labels again; otherwise, when only the pickup label exists, it
     * moves to that label.
     */
    fun requestCurrentLocation() {
        requestLocation { location: Location? ->
            // Make sure activity is not destroyed
            // and location is not null before using
            if (!isAdded) return@requestLocation
            if (viewModel?.bookingForm?.isReady() == true) {
                if (boundsBuilder == null) return@requestLocation
                if (serviceSubscription != null) {
                    requireView().findViewById<QUpMap>(R.id.map).zoomToBounds(boundsBuilder!!.build())
                    updateRideState()
                } else if (mapSubscription != null) {
                    requireView().findViewById<QUpMap>(R.id.map).moveTo(LatLng(mapSubscription!!.lat, mapSubscription!!.lng), false)
                }
            } else {
                // With the form not ready, a non-null location becomes both the pickup and the
                // drop-off point. The camera moves there, the form's pickup is cleared and the
                // address is looked up; a null location does nothing here.
                location?.let {
                    pickupLatLng = LatLng(it.latitude, it.longitude)
                    destinationLatLng = pickupLatLng
                    requireView().findViewById<QUpMap>(R.id.map).moveTo(pickupLatLng!!, false)
                    clearPickup()
                    updateDropoffLocation(pickupLatLng)
                }
            }
        }
    }

    /**
     * Message code 6, a booking with no rate: the server popup is shown when one exists, otherwise
     * a toast.
     */
    private fun getLoadingLiveData() {
        if (!showErrorDialog("error_book_with_no_rate")) {
            activity?.showToastRes(R.string.error_book_with_no_rate, false)
        }
    }

    /**
     * Replaces the pickup pin and its label. avatar is passed on as imageUrl, and updateEtaDisplay
     * puts the formatted arrival time there.
     */
    private fun showPickUpMarker(latLng: Location2?, avatar: String? = null) {
        latLng ?: return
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

        // The first marker of the pair is kept as the pin and the second as the label, and
        // positionMarkers puts the label above the pin.
        destinationMarker = ride.first as MapMarker<Any>?
        pickUpMarker = ride.second as MapMarker<Any>?

        positionMarkers(destinationMarker, pickUpMarker)
    }

    /**
     * Redraws the destination marker at the given location.
     */
    private fun showDestinationMarker(latLng: Location2) {
        destinationCallback?.remove()
        destinationCallback = createBookingMarker(
            requireActivity(),
            R.drawable.ic_des_map_1,
            latLng,
            requireView().findViewById(R.id.map),
            1
        )
    }

    /**
     * Blanks both fields and shows the progress spinner until the address comes back from
     * loadLocationAddress; a null point does nothing.
     */
    fun updatePickUpAddress(latLng: LatLng?) {
        latLng ?: return
        requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvPickUp).text = null
        requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvDestination).text = null

        showView(requireView().findViewById(R.id.progressETA))
        viewModel!!.loadLocationAddress(latLng, requireContext())
    }

    /**
     * Used for codes 7, 8 and 30. It returns while the request button is disabled. When pricing
     * eligibility applies and isDirect is false, the payment method sheet opens. Otherwise
     * add-card info is required. For the Stripe gateway the matching public key must not be empty,
     * or error 415 is shown.
     */
    private fun requestBooking(booking: BookingState, isDirect: Boolean = false) {
        if (!requireView().findViewById<Button>(R.id.btnRequest).isEnabled) return

        if (viewModel!!.isPricingEligible() && !isDirect) {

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
            // A missing credit card config counts as Stripe, so the key is still checked.
            if ("Stripe" == (if (packageInfo != null) packageInfo.gateway else "Stripe")) {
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

            // Cross-zone and pending-feature bookings open AddCardActivity under 1176, and the
            // card it returns is stored in onActivityResult.
            if (viewModel!!.isCrossZone() || viewModel!!.hasPendingFeature()) {
                val addCardRequest = AddCardRequest(addCardInfo, viewModel!!.isCrossZone())
                startActivityForResult(AddCardActivity.createIntent(requireContext(), addCardRequest), 1176)
            }
        }
    }


    // Code 9: the ride limit is reached, with no booking to open.
    private fun showLimitErrorNotice() = showMessageRes(R.string.error_limit_on_demand)

    // Code 28 comes with no message of its own.
    private fun showRequirementWarning() = showMessageRes(R.string.warning_booking_requirement)

    //Requirement action
    fun handleMessageCode(code: Int) {
        // Routes the numeric codes the view model posts, from secondaryAlerts through
        // onAnyEventUpdate. Most codes become a toast and a few open dialogs or flows. Codes 7 and
        // 8 show their message and then go on to requestBooking. Unknown codes are tried as string
        // resource ids, and a failure there is caught.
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

            // Codes 4 and 26 put the drop-off address back in the destination field, then ask for
            // the location again.
            4, 26 -> {
                val dropOffAddress = viewModel!!.bookingForm.dropOffAddress()
                dropOffAddress?.let {
                    requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvDestination).text =
                        it.shortAddress(viewModel!!.retryCount)
                }
                reloadPromos()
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
                    val messageBuilder = ClickBinder.formatTemplate(text, currency = viewModel!!.currencyCode)

                    DialogPresenter(requireActivity(), popUpModel,
                        message = messageBuilder,
                        listenerDeepLink = { startActivity(createLinkIntent(it, requireActivity())) },
                        listenerInApp = {})
                        .show()
                } else {
                    showMessageRes(R.string.error_required_credit_card)
                }
                // Runs after the popup or the toast, so the card flow starts while the message is
                // still on screen.
                requestBooking(viewModel!!.bookingForm)
            }

            8 -> {
                showMessageRes(R.string.error_no_default_payment)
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
                    it.showSnackbarTwoActionsMessage(getString(R.string.credit_excess_force_enter_cc),
                        R.string.cancel, R.string.add_a_card) {
                        requestBooking(viewModel!!.bookingForm, true)
                    }
                }
            }

            32 -> {
                isCarpoolAvailable()
            }

            // Code 12 only turns booking back on.
            12 -> viewModel!!.setCanBook(true)
            11 -> showWalletWarningDialog()

            // Code 2 needs a selected vehicle type found in the vehicle list. Without one, nothing
            // happens.
            2 -> {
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

    /**
     * Opens the adjust-price sheet for this estimate when the shared sheet is free; isCardShowing
     * is cleared first.
     */
    @SuppressLint("InflateParams")
    fun showRideSummary(bookEta: BookEta) {
        isCardShowing = false
        if (!bottomSheetFragment.isVisible) {
            val fragment = AdjustPriceFragment()
            fragment.setBooking(bookEta)
            bottomSheetFragment.setContent(fragment)
            bottomSheetFragment.show(childFragmentManager, fragment.tag)
        }
    }

    /**
     * Puts the "+" extra-stop marker on the right edge of the car marker. The car's position is
     * projected to the screen, moved right by half the marker's width and projected back. Nothing
     * happens without a car marker or its position.
     */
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

    /**
     * Stores the device location, which may be null, and checks the booking again without forcing
     * it (false), once the fragment is still added.
     */
    fun updateCurrentLocation() {
        requestLocation { location: Location? ->
            if (!isAdded) return@requestLocation
            viewModel!!.setCurrentLocation(location)
            viewModel!!.validateBooking(false)
        }
    }

    /**
     * Scheduling is possible when the selected type's bLb is true or unknown and the service type
     * is not NOW. No selection, or a type that is not found, counts as true. No vehicle list gives
     * false. For example, LATER with no type picked returns true.
     */
    fun canScheduleRide(): Boolean {
        val booking = viewModel!!.bookingForm

        val vehicles = booking.vehicleTypes().value ?: return false
        val carId = booking.selectedCarId()
        val vehicleType = carId?.let { vehicles.getVehicleNearByType(it) }

        val supportScheduleRide = vehicleType?.bLb ?: true

        return supportScheduleRide && booking.serviceType() != ServiceType.NOW
    }

    private var isFirstLoad = true



    // cache view
    private val viewCache = mutableMapOf<Int, View>()

    override fun getLayoutId() = R.layout.book_frag

    /**
     * Booking events from the bus go straight to the view model.
     */
    @Subscribe
    fun onBookingEvent(event: BookingEvent) {
        viewModel!!.handleBookingEvent(event)
    }

    /**
     * Decides whether the picker's "now" button is hidden. It returns true for LATER, and for
     * HOURLY when no type of the service has bNb true. Every other case, and a missing vehicle
     * list, returns false.
     */
    private fun getPromoLiveData(): Boolean {
        val form = viewModel!!.getBookingForm()
        val vehicles = form.getVehiclesLiveData().value  ?: return false
        var isDisallow = false
        if (form.getServiceType() != ServiceType.LATER) {
            isDisallow = vehicles.getVehicleByType(form.getServiceType()).any { it.bNb == true }
            if(isDisallow || form.getServiceType() != ServiceType.HOURLY) return false
        }
        return true
    }

    /**
     * Handles a promo result from warningLiveData by its source. "checkPromotionCode" closes both
     * promo dialogs and applies the promo, with a thank-you toast after a promo that was applied
     * on its own.
     */
    internal fun onPromotionResult(it: Promo, source: String) {
        hideKeyboard()
        if("checkPromotionCode" == source){
            promoDialog?.cancel()
            bottomSheetDialog?.cancel()
            applyPromo(it)
            if (isErrorShown) {
                activity?.showToastMessage(getString(R.string.thanks_using_promo_malay, getString(R.string.app_name), it.allValue(this.requireContext())))
            }
        } else if(bottomSheetDialog != null && bottomSheetDialog!!.isShowing) {
            // With the promo sheet showing, a new code joins the list and is selected, but is not
            // applied until Apply is tapped.
            promoDialog?.cancel()
            mapHelper2!!.add(it)
            val position: Int = mapHelper2!!.getPosition(it)
            if (position != -1) {
                mapHelper2!!.selectItem(position)
            }
            activity?.showToastRes(R.string.add_promo_success, false)
        } else {
            activity?.showToastRes(R.string.add_promo_success, false)
            applyPromo(it)
        }
    }

    /**
     * The date and time picker sheet. It opens only when the service type is not NOW and the type
     * found by the form's pickup time allows scheduling (bLb true, or no type found).
     */
    @SuppressLint("InflateParams")
    private fun showDateTimePicker(serverDate: Boolean = false, addMinutes: String = "", strTime: String = "", isSchedule: Boolean = false) {
        val form = viewModel!!.getBookingForm()
        val vehicles = form.getVehiclesLiveData().value  ?: return
        val timePickup = form.getPickupTime()
        val startVehicle = timePickup?.let {
            vehicles.getVehicleNearByType(it)
        }
        if ((startVehicle == null || startVehicle.bLb == true) && form.getServiceType() != ServiceType.NOW){
            serviceSheet?.cancel()
            val mDialog = requireContext().createBottomSheetDialog()
            val promoView = layoutInflater.inflate(R.layout.dialog_date_time_picker,null)

            //date time picker
            val datePicker = promoView.findViewById<DatePicker>(R.id.datePicker)
            val timePicker = promoView.findViewById<TimePicker>(R.id.timePicker)
            timePicker.setIs24HourView(this.viewModel!!.is24HourFormat())

            val cal = Calendar.getInstance()
            // strTime is used only when it lies in the future; a past strTime leaves the current
            // time. addMinutes applies only when strTime is empty.
            if(strTime.isNotEmpty()){
                val date = DateFormatter.parseDate(strTime)
                if(date.after(Date()))
                    cal.time = date
            }else if(addMinutes.isNotEmpty()){
                val mins = addMinutes.toIntOrNull()
                if(mins!=null) {
                    // Calendar is lenient by default, so minutes past 59 roll into the next hour:
                    // 14:50 plus 20 gives 15:10.
                    cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + mins)
                }
            }

            var year = cal[Calendar.YEAR]
            var monthOfYear = cal[Calendar.MONTH]
            var dayOfMonth = cal[Calendar.DAY_OF_MONTH]
            var hourOfDay = cal[Calendar.HOUR_OF_DAY]
            var minutes = cal[Calendar.MINUTE]

            // A scheduled time already on the form overrides both strTime and addMinutes.
            val scheduleTime = form.getScheduledTime()
            if(scheduleTime != null){
                cal.time = scheduleTime
                year = cal[Calendar.YEAR]
                monthOfYear = cal[Calendar.MONTH]
                dayOfMonth = cal[Calendar.DAY_OF_MONTH]
                hourOfDay = cal[Calendar.HOUR_OF_DAY]
                minutes = cal[Calendar.MINUTE]
            }
            timePicker.currentHour = hourOfDay
            timePicker.currentMinute = minutes
            datePicker.init(year, monthOfYear, dayOfMonth) { _, _, _, _ -> }
            // Cross-zone values of false use the view model's remaining days; true or null use the
            // fleet's maximum book-ahead. Days become milliseconds: 7 gives 604800000, so the last
            // date is a week from now. A value of 0 leaves the date picker without a maximum.
            val maxBooking: Long = if(vehicles.crossZone == false){
                this.viewModel!!.getRemainingTime() * 24 * 3600 * 1000
            }else{
                vehicles.maximumBookAhead * 24 * 3600 * 1000
            }
            if(maxBooking!=0L)
                datePicker.maxDate = Date().time + maxBooking
            val btnDone2 = promoView.findViewById<Button>(R.id.btnYes)
            // The default Done and "now" handlers re-send the ride through requestRide with
            // isSchedule. For a plain time pick they are replaced below.
            btnDone2.setClickLogger {
                form.setIsAdvancedBooking(true)
                cal.set(datePicker.year, datePicker.month, datePicker.dayOfMonth, timePicker.currentHour, timePicker.currentMinute)
                form.setScheduledTime(cal.time, serverDate)
                mDialog.dismiss()
                this.viewModel!!.requestRide(form, isSchedule)
            }
            val btnCancel = promoView.findViewById<Button>(R.id.btnNo)
            // The "now" button is hidden when getPromoLiveData returns true.
            btnCancel.visibility = if(getPromoLiveData()) View.GONE else View.VISIBLE
            btnCancel.setClickLogger {
                form.setIsAdvancedBooking(false)
                form.setRideSharing(false)
                mDialog.dismiss()
                this.viewModel!!.requestRide(form, isSchedule)
            }
            // Picking the time of the booking (not re-sending it): done sets the time, "now" clears it.
            if (!isSchedule) {
                // hourly is passed to both listeners twice, in two separate argument positions.
                val hourly = form.getServiceType() == ServiceType.HOURLY
                btnDone2.setClickLogger(ConfirmScheduleListener(hourly, this, cal, datePicker, timePicker, form, mDialog, hourly))
                btnCancel.setClickLogger(NowTimeListener(hourly, this, form, mDialog, hourly))
            }
            mDialog.setContentView(promoView)
            mDialog.show()
            // The sheet opens fully expanded once its content has been attached to the coordinator
            // parent.
            val parent = promoView?.parent as View?
            val params = parent?.layoutParams as CoordinatorLayout.LayoutParams?
            val behavior = params?.behavior
            (behavior as? BottomSheetBehavior<*>)?.state = BottomSheetBehavior.STATE_EXPANDED
            // Kept so that the next call cancels this sheet before opening another.
            serviceSheet = mDialog
        }
    }

    /**
     * The vehicle detail sheet shows the service's types with the fare JSON from carPrice.
     */
    private fun showBottomSheetInfo(element: JsonElement, fleetInfo: FleetInfo2){
        if(!bottomSheetFragment.isVisible) {
            val fragment = VehicleDetailFragment()
            fragment.vehicles = ArrayList(fleetInfo.getVehicleType(this.viewModel!!.getBookingForm().getServiceType()))
            fragment.jsonElement = element
            bottomSheetFragment.setContent(fragment)
            bottomSheetFragment.show(childFragmentManager, fragment.tag)
        }
    }

    /**
     * Writes the looked-up address into the field for the current service type: the destination
     * for SUPER_HELP, the pickup otherwise. It then hides the spinner and draws the pickup eta
     * again.
     */
    private fun setAddressText(location2: Location2) {
        val address = location2.shortAddress(this.viewModel!!.getLastLocation())

        if (this.viewModel!!.getBookingForm().getServiceType() == ServiceType.SUPER_HELP) {
            this.tvDestination.text = address
        } else {
            this.tvPickUp.text = address
        }
        progressETA.hideView()

        updateEtaDisplay(this.viewModel!!.getBookingForm().getPairLiveData().value)

        // The map is refreshed only when no booking was requested through the model's actionMode.
        if (!isBookingRequested){
            viewModel!!.refreshMap(map)
        }
    }

    /**
     * Code 32: a snackbar with two actions. Cancel resets the trip. Update opens the picker again
     * with isSchedule true, so Done re-sends the ride.
     */
    fun isCarpoolAvailable(){
        activity?.showSnackbarTwoActions(R.string.error_disable_hourly_rate,R.string.cancel,R.string.update, true,{
            this.viewModel!!.resetTripState()
        },{
            showDateTimePicker(isSchedule = true)
        })
    }

    /**
     * Sets the map's focus to the bottom centre of the pin in screen pixels. It is skipped during
     * an in-city trip, and any error is caught.
     */
    fun getSessionToken(){
        try {
            if(!this.viewModel!!.isTripActiveInCity()) {
                val loc = IntArray(2)
                pinView.getLocationOnScreen(loc)
                // Pin at (500, 800) with size 40×60 gives the focus point (520, 860).
                val point = Point(loc[0] + pinView.width / 2, loc[1] + pinView.height)
                map.setFocus(point)
            }
        } catch (ce: Throwable) {
        }
    }

    /**
     * Switches to the confirm panel for the vehicle found by the form's pickup time. It prepares
     * and refreshes the estimate, turns booking on, hides the home controls, draws the pickup,
     * destination and stop markers, fits the map to them once loaded, and opens the note screen
     * for super-helper types. Without that vehicle, nothing changes.
     */
    fun isDriverAvailable() {
        val vm = this.viewModel!!
        val form = vm.getBookingForm()
        val timePickup = form.getPickupTime() ?: return
        val startVehicle = form.getVehiclesLiveData().value?.getVehicleNearByType(timePickup)
        if (startVehicle == null) {
            return
        }

        vm.prepareConfirm()
        vm.refreshEstimate()
        val pick = form.getPickup()
        val dest = form.getDestination()
        val stop = form.getStop()
        val isCarpool =  this.viewModel!!.getBookingForm().getServiceType() == ServiceType.HOURLY
        this.viewModel!!.setCanBook(true)

        // isRideSharing must be set on the type because of the !!. bNb is read the same way below
        // when no time is scheduled.
        form.setRideSharing(startVehicle.isRideSharing!!)

        if (form.getScheduledTime() == null && startVehicle.bNb!!) {
            tv_time_pickup.hideView()
            tv_time_pickup.text = getString(R.string.now)
        }
        cst_pin.hideView()
        cst_home.hideView()
        tvSkip.hideView()
        tab_menu.hideView()
        tab_bg.hideView()

        imvBack.setViewInvisible()
        cst_confirm.showView()
        cst_confirm.setViewInvisible()
        btn_one_tab_ride.hideView()
        cv_banner.hideView()
        scene_overseas.hideView()
        if (canScheduleRide()) {
            tv_time_pickup.setViewInvisible()
        } else {
            tv_time_pickup.hideView()
        }

        if (form.getPromo() == null) {
            tvPromo.setText(R.string.promo)
            tvPromo.setDrawables()
        }

        // A new bounds builder is made for each confirm; requestCurrentLocation reuses it later to
        // zoom to the trip.
        boundsBuilder = LatLngBounds.Builder()
        if (pick != null) {
            boundsBuilder!!.include(pick.latLng)
            updateEtaDisplay(this.viewModel!!.getBookingForm().getPairLiveData().value)
        }

        carMarker?.remove()
        etaMarker?.remove()
        routeMarker?.remove()
        destinationCallback?.remove()

        // The destination is added to the bounds, and the markers use the alternate icon when a
        // stop exists.
        if (dest != null) {
            boundsBuilder!!.include(dest.latLng)
            showMarkers(dest, stop != null)

            // The "+" marker is added for types with exDes, except under HOURLY.
            if (startVehicle.exDes && !isCarpool) {
                showBookingAccepted()
            }
        }
        // With a stop, its marker is drawn and the "+" is swapped for the switch marker at the
        // same point.
        if (stop != null) {
            boundsBuilder!!.include(stop.latLng)
            showDestinationMarker(stop)
            // read while the marker is on the map: a removed marker has no position
            val position = routeMarker?.getPosition()
            routeMarker?.remove()
            if (position != null) {
                val pos = LatLng(position[0], position[1])
                routeMarker = requireActivity().createExtraMapMarker(pos, 6, map, R.drawable.ic_switch)
            }
        }
        // Waits for the map to load. The fit and the label placement only run when the pickup pin
        // exists.
        runWhenMapLoaded {
            if (destinationMarker != null) {
                map.fitBounds(boundsBuilder!!.build())
                updateRideState()
            }
        }

        // Carpool mode hides the preview link and the dynamic description.
        if (this.viewModel!!.isCarpoolAvailable()) {
            tvTripPreview.hideView()
            tvDynamicDescription.hideView()
        }

        applyServiceType(form)

        // Super-helper types open the note screen at once and keep the instruction row invisible.
        if (startVehicle.superHelper) {
            viewInstruction.setViewInvisible()
            startActivity(NoteActivity.newIntent(requireContext(), this.viewModel!!.getBookingForm().getNote(), "edit"))
        }
        if (hasLocationPermission) {
            map.setMyLocationEnabled(true)
        }
        // The vehicle sheet becomes invisible while the confirm panel is up; hasExpiredDate shows
        // it again.
        vehicle_frame.setViewInvisible()

        refreshBookingView()
    }

    /**
     * Empties the view cache filled by findCachedView. onDestroyView calls it because the cached
     * views belong to a single view hierarchy.
     */
    override fun clearViewCache() {
        viewCache.clear()
    }

    /** A refresh is under way: the next resume skips onStateChanged once. */
    private var isRefreshing = false

    /** The map has loaded (MapCallback.onMapReady). */
    private var isMapLoaded = false

    /**
     * Set together with pickupLatLng by requestCurrentLocation, and by updateDropoffLocation.
     */
    private var destinationLatLng: LatLng? = null
    /**
     * Stored by setRetryAction; onViewCreated sets it to quote().
     */
    private var retryAction: (() -> Unit)? = null
    /**
     * Holds at most one action. A second runWhenMapLoaded before the map loads replaces the first.
     */
    private var pendingMapAction: (() -> Unit)? = null

    /**
     * On the first true it runs the deferred action once and then clears it; false only records
     * the state.
     */
    fun setMapLoaded(loaded: Boolean) {
        isMapLoaded = loaded
        if (loaded) {
            pendingMapAction?.invoke()
            pendingMapAction = null
        }
    }

    /** Runs the action once the map has loaded (at once when it has). */
    private fun runWhenMapLoaded(action: () -> Unit) {
        // When the map has already loaded, the action runs at once on the caller's thread.
        if (isMapLoaded) action() else pendingMapAction = action
    }

    /** Runs the action once the view is laid out. */
    private fun runWhenReady(action: () -> Unit) {
        // Does nothing when there is no view.
        view?.post(action)
    }

    /** What the screen's retry does after a failed request. */
    private fun setRetryAction(action: () -> Unit) {
        retryAction = action
    }

    /** Asks for the fare estimate (quote) of the trip again. */
    private fun quote() {
        viewModel!!.refreshEstimate()
    }

    /** The trip changed (place, service or vehicle): its estimate is checked again. */
    fun onStateChanged() {
        // validateBooking(false) checks the trip without forcing it, unlike the true that the
        // confirm dialogs pass.
        viewModel!!.validateBooking(false)
    }

    fun refreshServiceList() {
        updateServiceTabs(viewModel!!.bookingForm.fleetInfo.value)
    }

    fun getDropoffAddress(): String? = dropoffAddress

    fun setDropoffAddress(address: String?) {
        dropoffAddress = address
    }

    fun getScreenPoint(): Point? = focusPoint

    fun getPickupLatLng(): LatLng? = pickupLatLng

    fun setPickupLatLng(latLng: LatLng?) {
        pickupLatLng = latLng
    }

    fun setLaterMode(laterMode: Boolean) {
        isLaterMode = laterMode
    }

    /** Drops the pickup until a new one is looked up. */
    private fun clearPickup() {
        viewModel!!.bookingForm.pickup = null
    }

    /** The drop-off follows the point; its address is looked up. */
    fun updateDropoffLocation(latLng: LatLng?) {
        // The drop-off point follows the given point, and the address for it is then looked up.
        destinationLatLng = latLng
        updatePickUpAddress(latLng)
    }

    /** Starts the pickup over from the current location. */
    private fun resetPickupState() {
        clearPickup()
        requestCurrentLocation()
    }

    /** The booking's payment: the passenger's default card (as it is when the home shows the cards' answer), unless one is picked (the payment sheet); the row shows it. */
    private fun getCardsLiveData() {
        val form = viewModel!!.bookingForm
        viewModel!!.getTransactionsUpdated().observe(viewLifecycleOwner) {
            // A card the user picked (isCardPicked) is not replaced by the default card.
            if (!form.isCardPicked) form.selectedCard.value = viewModel!!.getDefaultPaymentCard(viewModel!!.isCrossZone())
        }
        form.selectedCard.observe(viewLifecycleOwner) { updatePaymentUi(it) }
    }

    /** Opens the payment sheet of the booking. */
    private fun openPaymentMethods(state: BookingState? = null) {
        // Action 0 opens the payment sheet through onBookingAction; the state argument is not
        // passed on.
        onBookingAction(BookingAction(0))
    }

    /** Moves the car marker to the driver's new place. */
    fun applyDriverUpdate(update: DriverUpdate) {
        // Without a car marker there is nothing to move.
        val marker = carMarker ?: return
        MarkerAnimator(marker).animateTo(LatLng(update.event.lat, update.event.lon))
    }

    // The map's markers as the map listeners and the marker clicks name them: the pickup's pin and
    // label, the destination's pin and label, and the extra-stop marker beside the label.
    private val rideSubscription: MapMarker<Any>? @JvmName("rideSubscriptionMarker") get() = destinationMarker
    private val mapSubscription: MapMarker<Any>? @JvmName("mapSubscriptionMarker") get() = pickUpMarker
    private val priceSubscription: MapMarker<Any>? @JvmName("priceSubscriptionMarker") get() = etaMarker
    private val serviceSubscription: MapMarker<Any>? @JvmName("serviceSubscriptionMarker") get() = carMarker
    private val tripSubscription: MapMarker<Any>? @JvmName("tripSubscriptionMarker") get() = routeMarker
    private val MapMarker<Any>.lat: Double get() = latitude
    private val MapMarker<Any>.lng: Double get() = longitude

    fun getRideSubscription(): MapMarker<Any>? = rideSubscription

    fun getMapSubscription(): MapMarker<Any>? = mapSubscription

    fun getPriceSubscription(): MapMarker<Any>? = priceSubscription

    fun getServiceSubscription(): MapMarker<Any>? = serviceSubscription

    fun getTripSubscription(): MapMarker<Any>? = tripSubscription

    /** Puts the pickup's label back above its pin after the map moved. */
    fun refreshSubscriptions(pin: MapMarker<Any>?, label: MapMarker<Any>?) {
        positionMarkers(pin, label)
    }

    /** Puts the destination's label back above its pin, beside the extra-stop marker. */
    fun bindSubscriptions(pin: MapMarker<Any>?, label: MapMarker<Any>?, side: MapMarker<Any>?) {
        positionMarkers(pin, label, side)
    }

    /** The map was fitted to the trip: the labels are placed again. */
    /** The adjust-fare button shows once the estimate lets the fare be adjusted. */
    private fun refreshAdjustFareButton() {
        (findCachedView(ViewIds.btn_adjust_fare))?.showView()
    }

    /** With no drop-off yet, the markers stand at the pickup. */
    private fun refreshExtraDestination() {
        viewModel!!.bookingForm.pickup?.let { showMarkers(it) }
    }

    /** The passenger's wallet balance in the booking's currency (the card list answer). */
    private fun buildFareInfo(): CurrencyValue? =
        viewModel!!.bookingForm.walletResponse?.map(viewModel!!.getCurrencyIso())

    /** The confirm panel, laid out while hidden, shows once the trip is on the map. */
    private fun refreshBookingView() {
        cst_confirm.showView()
    }

    /**
     * Places both labels again after the camera changes: the pickup label above its pin, then the
     * car marker above the eta marker with the "+" or switch marker beside it.
     */
    private fun updateRideState() {
        refreshSubscriptions(getRideSubscription(), getMapSubscription())
        bindSubscriptions(getPriceSubscription(), getServiceSubscription(), getTripSubscription())
    }

    /** Shows the pickup and destination of the form in their fields. */
    private fun updatePickupViews(form: BookingState) {
        // The fields show the short address, and a null address blanks the field.
        tvPickUp.text = form.pickupAddress?.shortAddress()
        tvDestination.text = form.destinationAddress?.shortAddress()
    }

    /** Opens the promo, as the promo field does. */
    private fun showPromo() {
        tvPromo.performClick()
    }

    /** The trip's estimate (its fare, rate, distance and duration) in the "Trip estimate" dialog. */
    private fun showTripPreview() {
        isCallCcEnabled()
    }

    private fun openWalletTopUp() {
        startActivity(TopupActivity.newIntent(requireActivity(), null, 1))
    }

    /**
     * A null info or service type changes nothing.
     */
    fun applyServiceInfo(info: ServiceInfo?) {
        info?.serviceType?.let { selectServiceType(it) }
    }

    /** The route's overlays now on the map; they are removed with the map's overlays. */
    fun updateItems(items: ArrayList<Any>) {
        pendingItems = items
    }

    /** A payment of the booking still to be confirmed: its client secret goes to Stripe. */
    fun showAddressDialog(fields: HomeViewModel.AddressFields) {
        initStripe(HomeViewModel.TextTriple(fields.getFirst(), fields.getSecond(), fields.getThird()))
    }

    /** An offer came for the booking: the offer banner is shown again. */
    fun applyOffer(offer: Offer?) {
        if (offer != null) setupBanner()
    }

    /** A driver was picked for the booking: the trip is checked again. */
    fun handleResultPair(result: Pair<Any, Any>?) {
        if (result != null) onStateChanged()
    }

    fun refreshQuote(form: BookingState) {
        quote()
    }

    fun getPromoCode(): String? = viewModel!!.bookingForm.getPromo()?.promotionCode

    /** The time is chosen and a promo is applied: the booking is sent. */
    fun finishBooking() {
        viewModel!!.requestRide(viewModel!!.bookingForm, true)
    }

    /** Shows the trip preview link while a preview exists. */
    fun showPreview(preview: TripPreview?) {
        if (preview == null) (requireView().findViewById<TextView>(R.id.tvTripPreview))?.hideView()
        else (requireView().findViewById<TextView>(R.id.tvTripPreview))?.showView()
    }

    /** Selects the tapped promo in the promo list. */
    private fun onServiceItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        serviceTypeAdapter?.selectItem(position)
    }

    /**
     * A view found once stays cached until clearViewCache. An id that is not found returns null
     * and is not cached, so it is looked up again on the next call.
     */
    fun findCachedView(viewId: Int): View? {
        // 1. Kiểm tra trong cache
        var view = viewCache[viewId]

        // 2. Nếu chưa có, thực hiện "truy vấn" lần đầu và lưu vào cache
        if (view == null) {
            val rootView = this.view // Lấy view gốc của Fragment

            // "Truy vấn" hiệu quả: findViewById vẫn được gọi ở đây,
            // nhưng chỉ một lần duy nhất cho mỗi viewId.
            view = rootView?.findViewById(viewId) ?: return null

            // 3. Lưu vào cache để lần sau không cần tìm lại
            viewCache[viewId] = view
        }

        // 4. Trả về view từ cache (nếu có) hoặc từ lần truy vấn mới nhất
        return view
    }

    /**
     * The handlers take the fragment as a parameter, so the observers in onViewCreated can reach
     * its private members. The values stored here are shared by every instance of the fragment in
     * the process.
     */
    companion object {
        private var isActive = false

        /**
         * The system-bar insets become the view's padding. Any error is caught, and the insets are
         * consumed in every case.
         */
        private fun applyWindowInsetsPadding(view: View, ik: WindowInsetsCompat): WindowInsetsCompat {
            val vg: Insets = ik.getInsets(WindowInsetsCompat.Type.systemBars())
            try {
                view.setPadding(vg.left, vg.top, vg.right, vg.bottom)
            } catch (_: Throwable) {
                // ignore
            }
            return WindowInsetsCompat.CONSUMED
        }

        /**
         * Only true shows the eta-changed toast; false and null do nothing.
         */
        private fun onEtaChanged(fragment: BookingFragment, eta: Boolean?) {
            if (eta == true) {
                fragment.activity?.let {
                    showToastRes(it, R.string.eta_change, true)
                }
            }
        }

        private fun onOfferUpdated(fragment: BookingFragment, offer: Offer?) {
            fragment.applyOffer(offer)
        }

        /**
         * A place centres the map on it. Null centres on the device location instead.
         */
        private fun onRideSelected(fragment: BookingFragment, prev: Location2?) {
            if (prev != null) {
                fragment.centerMapOnRide(prev)
                return
            }

            fragment.centerMapOnCurrentLocation()
        }

        /**
         * A picked location is passed to the view model; null is ignored.
         */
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
        private fun applyModelServiceTab(fragment: BookingFragment, model: ServiceTypeModel, serviceType: List<FleetInfo2.ServiceType>) {
            // It runs two seconds after onBookingModelEvent, so the fragment may already be gone.
            if (!fragment.isAdded) return

            when (model.getActionMode()) {
                0 -> {
                    val index = serviceType.indexOf(FleetInfo2.ServiceType.NOW)
                    // index is only used when NOW is in the list; otherwise it is -1 and no tab is
                    // selected.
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
                    // LATER also opens the picker. The model's date fills it when that date is in
                    // the future; otherwise its delay in minutes is added to now.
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

        /**
         * Status 1 selects LATER and 2 selects HOURLY; other values are ignored.
         */
        private fun onActionModeChanged(fragment: BookingFragment, mode: Int?) {
            when (mode) {
                1 -> fragment.selectServiceType(ServiceType.LATER)
                2 -> fragment.selectServiceType(ServiceType.HOURLY)
            }
        }

        private fun onRefreshFlagChanged(fragment: BookingFragment, refresh: Boolean?) {
            refresh?.let { fragment.setRequestControlsEnabled(it) }
        }

        /**
         * autoRefresh true recentres the map on the pickup when there is one.
         */
        private fun onPickupStateChanged(homeViewModel: HomeViewModel, fragment: BookingFragment, moved: Boolean?) {
            val pickup = homeViewModel.bookingData().pickupLocation
            // moved must be exactly true, and the pickup location must be set.
            if (moved == true && pickup != null) {
                fragment.centerMapOnRide(pickup)
            }
            // Without a destination the route markers are removed.
            if (homeViewModel.bookingData().destination == null) {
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
            // Nearby drivers are redrawn by the view model only when location permission is held.
            if (fragment.hasLocationPermission) {
                fragment.getViewModel()?.showNearbyDrivers(fragment.requireView().findViewById<QUpMap>(ViewIds.map))
            }
        }

        /**
         * errorMessage first clears the promo. It then shows the message unless a promo was
         * applied on its own.
         */
        private fun onAddressResult(fragment: BookingFragment, address: String?) {
            fragment.applyPromo(null)
            if (!fragment.isErrorShown && address != null) {
                fragment.showMessage(address)
            }
        }

        private fun onFareJsonChanged(homeViewModel: HomeViewModel, fragment: BookingFragment, element: JsonElement?) {
            // The sheet needs both the fare JSON and the fleet info; if either is null, nothing
            // opens.
            val value = homeViewModel.bookingData().fleetInfo().value as FleetInfo2?
            if (element != null && value != null) {
                fragment.showBottomSheetInfo(element, value)
            }
        }

        private fun onMapVisibility(fragment: BookingFragment, homeViewModel: HomeViewModel, visible: Boolean?) {
            if (visible != null && fragment.hasLocationPermission) {
                homeViewModel.refreshMap(fragment.requireView().findViewById<QUpMap>(ViewIds.map))
            }
        }

        private fun onDriverUpdate(fragment: BookingFragment, update: DriverUpdate) {
            fragment.applyDriverUpdate(update)
        }

        private fun onAnyEventUpdate(fragment: BookingFragment, any: Any?) {
            // Values that are neither Int, String nor the outstanding bookings are ignored.
            when (any) {
                is Int -> {
                    fragment.handleMessageCode(any)
                }
                is String -> {
                    fragment.showMessage(any)
                }
                is BookingListResponse -> fragment.showOutstandingPayment(any)
            }
        }

        private fun onRouteDetails(fragment: BookingFragment, p: Pair<String, Promo>?) {
            if (p != null) {
                fragment.onPromotionResult(p.second,  p.first)
            }
        }

        /**
         * A preview is applied to the view model, the link is shown or hidden, and any open sheet
         * is dismissed. In preview mode the link and the description are hidden again.
         */
        private fun onPreviewUpdated(fragment: BookingFragment, preview: TripPreview?) {
            if (preview != null) {
                fragment.getViewModel()?.applyPreview(preview)
            }
            fragment.showPreview(preview)
            if (fragment.bottomSheetFragment.isVisible) {
                fragment.bottomSheetFragment.dismiss()
            }
            if (fragment.getViewModel()!!.isPreviewMode()) {
                (fragment.requireView().findViewById<TextView>(ViewIds.tvTripPreview))?.hideView()
                (fragment.requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvDynamicDescription))?.hideView()
            }
        }

        private fun onPromoItemClick(fragment: BookingFragment, parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            fragment.mapHelper2?.setSelectedPosition(position)
            fragment.mapHelper2?.notifyDataSetChanged()
        }

        /**
         * Any value, even false or null, closes the open sheet.
         */
        private fun onDismissSheet(fragment: BookingFragment, dismiss: Boolean?) {
            if (fragment.bottomSheetFragment.isVisible) {
                fragment.bottomSheetFragment.dismiss()
            }
        }

        private fun onPromoApplied(fragment: BookingFragment, result: Pair<String, Boolean>?) {
            if (result != null) {
                fragment.getViewModel()!!.applyPromoCode(result.first, result.second)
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

        /**
         * The value is not read; any emission reloads the view model's data.
         */
        private fun onReloadRequested(fragment: BookingFragment, value: String?) {
            fragment.getViewModel()!!.reloadData()
        }

        private fun onRideStatusChanged(fragment: BookingFragment, ha: FleetInfo2?) {
            // No fleet info at the pickup: the region is not served. Otherwise its menus, services and vehicles show.
            if (ha == null) {
                fragment.showNotSupportedRegion()
            } else {
                fragment.applyMenuTypes(ha)
                fragment.setupVehicleSheet()
            }
        }

        private fun onServiceInfoChanged(fragment: BookingFragment, info: ServiceInfo?) {
            fragment.applyServiceInfo(info)
        }

        /**
         * processing true opens the ride options sheet, unless bookingStatus is 32.
         */
        private fun onBookingReady(homeViewModel: HomeViewModel, fragment: BookingFragment, ready: Boolean?) {
            if (ready == true && homeViewModel.bookingStatus().value != 32) {
                fragment.showBottomSheet()
            }
        }

        /**
         * A String or an Int shows a toast. AddressFields with a first value start Stripe
         * confirmation. Otherwise a non-empty third value shows an alert.
         */
        private fun onInfoMessage(fragment: BookingFragment, message: Any?) {
            when (message) {
                is String -> {
                    fragment.showMessage(message)
                }
                is Int -> {
                    fragment.showMessageRes(message)
                }
                is HomeViewModel.AddressFields -> {
                    // The first value is the client secret's carrier; the third is shown as plain
                    // text when there is no first value.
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
                fragment.showBookingAccepted(model.messageRes, model.dispatchImmediate, model.isScheduled, model.booking)
            }
        }

        private fun onPriceUpdated(fragment: BookingFragment, price: PriceResult?) {
            fragment.updateTripInfo(price)
        }

        /**
         * Set by the banner's close button and checked by setupBanner; because it lives here, one
         * dismissal holds for every instance in the process.
         */
        private var bannerDismissed: Boolean = false

        /**
         * Request codes matched in onActivityResult. The literals 1175, 1176 and 1177 used
         * elsewhere in the fragment have these same values.
         */
        const val REQUEST_BOOKING = 1175
        const val REQUEST_CARD = 1176
        const val REQUEST_DESTINATION = 1177
    }
}
