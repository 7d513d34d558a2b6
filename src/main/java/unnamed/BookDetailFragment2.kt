/*
 * Runs one booking's live detail screen: a map with the booking's places, the driver's moving
 * marker and route, a bottom sheet, and dialogs for SOS, notes, location sharing, cancelling and
 * changing destinations. onViewCreated renders the booking and wires the view model's LiveData
 * streams in viewJobEvents. Event-bus subscribers (booking updates, driver fixes, socket
 * reconnects, receipts, payments) feed the same updateBookView and drawBookMarkers paths. Every
 * path reads the booking again through getBook, which finishes the activity once the booking is
 * gone. Map drawing waits for the map's ready callback, which sets isActive, and lifecycleState 4
 * makes rendering wait until onResume.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.gojo.customer.R
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.maps.android.PolyUtil
import com.ralvalix.pegasus.AppActivity2
import com.ralvalix.pegasus.ui.book.cancel.CancelActivity
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.ralvalix.pegasus.ui.book.update.BookUpdateActivity
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.ralvalix.pegasus.ui.location.LocationActivity
import com.ralvalix.pegasus.ui.messages.MessagesActivity
import com.ralvalix.pegasus.ui.note.NoteActivity
import com.ralvalix.pegasus.ui.payment_completed.PaymentCompletedActivity
import com.ralvalix.pegasus.ui.receipt.ReceiptActivity
import com.mivitra.lib.ui.CustomLayoutManager
import com.mivitra.lib.ui.QUpBottomSheetBehavior
import com.mivitra.mapprovider.map.QUpMap
import com.squareup.otto.Subscribe
import javax.inject.Inject
import kotlin.math.abs
import kotlinx.android.synthetic.main.book_detail_frag.*
import org.json.JSONArray
import unnamed.PriceFormatter.Companion.instance as NumberFormatUtils
import unnamed.FoodOrderDetailFragment as FoodDeliveryFragment
import unnamed.ParcelOrderBottomFragment as DeliveryFragment
import unnamed.LinkTrackResponse as ShareBookResponse

/**
 * bookId and fromScreen are injected, and both are also written to and read back from the saved
 * instance state, so a recreated fragment shows the same booking and takes the same start-up
 * branch.
 */
class BookDetailFragment2 @Inject constructor() : BaseFragment<MyBookDetailViewModel>() {

    /**
     * Metres the driver has moved since the last route request. Each driver fix adds to it, and
     * onDriverLocationEvent sets it back to 0 whenever it asks for a new route.
     */
    private var travelledDistance: Double = 0.0
    /**
     * Length of the last route from drawRoute, in metres. It is the divisor for the time still
     * left in updateRouteProgress, and it picks the 100 m or 1000 m threshold for asking for a new
     * route.
     */
    private var estimatedDistance = 0.0
    /**
     * Route duration from drawRoute, already multiplied by mapSpeedFactor. It is read as the time
     * for the whole estimatedDistance.
     */
    private var estimatedDuration: Float = 0f
    /**
     * The note-to-driver dialog, built on the promo-code layout. onAlertConfirmed closes it when
     * the note event arrives, and dismissAlerts closes it before a cancel dialog opens.
     */
    private var promoDialog: AlertDialog? = null
    /**
     * The SOS dialog. callDriverNumber cancels it with a non-null assertion before dialing, so a
     * number is expected to reach callDriverNumber only after showSosDialog has created it.
     */
    private var sosDialog: AlertDialog? = null
    /**
     * Local copy of the booking's sharing flag. It is set from book.shareLocation on each
     * non-delivery render and flipped only when setShareLocation answers with returnCode 200. It
     * picks the share icon and whether a fix is sent.
     */
    private var shareLocation = false
    /**
     * Contact list inside the SOS dialog. It is hidden when the emergency contacts LiveData
     * delivers null.
     */
    private var emergencyRecycler: RecyclerView? = null
    /**
     * Sheet mode taken from modeLive. Value 1 shows the full delivery details instead of the
     * bottom sheet, and onBackPressed treats 1 and 2 as states that a back press leaves.
     */
    private var sheetMode = 0
    /**
     * True only for a business traveler booking (travelerType 1) while the view model reports
     * business travel. It is passed on with every location picked through request 1025.
     */
    private var isTravelerView = false
    /**
     * Both location pickers answer on request 1025, so this flag is set just before one of them
     * starts. onActivityResult hands it on so the view model can tell the pickup change from the
     * extra-destination change.
     */
    private var isExtraDestinationFlow = false
    /**
     * Decoded route for statuses 1, 2, 7 and 8. updateRouteProgress trims a copy of it, and
     * onDriverLocationEvent tests whether the driver is still within 100 m of it.
     */
    private var routePoints: ArrayList<LatLng>? = null

    /**
     * Start-up branch chosen by the opener: 2 loads the booking detail, 3 refreshes the booking
     * status, and any other value does neither. It is saved under "from".
     */
    @JvmField
    @Inject
    var fromScreen: Int = 0

    /**
     * Set by updateBookIdView. While false, the header taps and the back press do not leave for
     * the home screen.
     */
    private var canExit = true
    /**
     * True from the map's ready callback until onDestroyView. drawRoute, onDriverLocationEvent and
     * the marker redraw in updateBookView only touch the map while it is true.
     */
    private var isActive = false
    /**
     * Pickup marker of a delivery. It is removed and added again on each drawDeliveryMarkers call.
     */
    private var pickupMarkerCover: MapMarker<Any>? = null
    /**
     * Merchant marker of a delivery. It is added only while null and is dropped at status 8 by
     * both updateBookView and drawDeliveryMarkers.
     */
    private var merchantMarker: MapMarker<Any>? = null
    /**
     * Markers of the delivery recipients, appended in drawDeliveryMarkers after the earlier ones
     * are removed from the map.
     */
    private var deliveryMarkers = ArrayList<MapMarker<Any>?>()
    /**
     * The marker that drawBookMarkers and drawChauffeurMarkers treat as the target. It is the
     * pickup in statuses 1 and 6 and in status 5, the drop-off in status 2, and the first
     * remaining place for chauffeur bookings. In status 1 its icon is redrawn with the distance
     * and time left.
     */
    private var destinationMarker: MapMarker<Any>? = null
    /**
     * Place markers of a chauffeur booking. fitMapBounds keeps them all in view.
     */
    private var recipientMarkers: ArrayList<MapMarker<Any>?>? = null
    /**
     * Driver marker, created on the first matching driver fix. In status 5, drawBookMarkers stores
     * the destination place's marker here instead.
     */
    private var driverMarker: MapMarker<Any>? = null
    /**
     * Marker at booking.destinations, labelled with the completed-booking-near text.
     * updateDestinationMarker creates or moves it, and clearPickupMarker removes it.
     */
    private var pobMarker: MapMarker<Any>? = null
    /**
     * Marker of the first extra destination. In status 1 or 6 drawBookMarkers removes it.
     */
    private var extraDestinationMarker: MapMarker<Any>? = null
    /**
     * Holds polylines of whichever map provider is in use, hence Any. clearPolylines removes them
     * by their concrete type.
     */
    private var mapPolylines = ArrayList<Any>()
    /**
     * -1 until the first resume, 3 after onResume and 4 after onPause. Value 4 makes
     * updateBookView return early, and onResume renders again when it finds 4.
     */
    private var lifecycleState = -1
    /**
     * Behavior of the bottom_sheet container, fetched on each updateBookView and handed to every
     * sheet fragment put into it.
     */
    private var bottomSheetBehavior: QUpBottomSheetBehavior<*>? = null
    /**
     * Driver icon path from the last DestinationEvent. It is kept so a driver marker created later
     * still gets the icon.
     */
    private var driverIconOnMap: String? = null
    /**
     * The ft factor from DestinationEvent, 1.0 by default. It scales route durations: 600 s with
     * ft 1.5 becomes 900 s.
     */
    private var mapSpeedFactor = 1.0f
    /**
     * Animator bound to the current driverMarker. drawBookMarkers sets it to null, so the next fix
     * builds a new one for the new marker.
     */
    private var driverAnimator: DriverAnimator? = null
    /**
     * Previous driver fix. The gap from it to the new fix is added to travelledDistance.
     */
    private var lastLocation: Location? = null

    /**
     * Id of the shown booking. getBook looks the booking up by it, and every bus handler drops
     * events for other ids.
     */
    @JvmField
    @Inject
    var bookId: String = ""
    /**
     * Number used for driver calls. updatePhoneNumbers sets it from the booking and may replace it
     * with the view model's first driver phone.
     */
    private var driverPhone: String = ""
    /**
     * Vehicle phone. When present, callDriorVoip dials it ahead of driverPhone.
     */
    private var vehiclePhone: String = ""
    /**
     * Emergency contacts from the view model. showSosDialog hands them to its list when the dialog
     * opens.
     */
    private val emergencyContacts: MutableList<EmergencyContact> = ArrayList()
    /**
     * Support label, or the default label when the label is empty. It picks the police button's
     * text and is the number that button dials.
     */
    private var supportPhone: String? = ""
    /**
     * Delivery statuses in which a cash-on-pickup pickup marker gets z-index 1 in
     * drawDeliveryMarkers.
     */
    private val shareStatuses: ArrayList<Int> = arrayListOf(5, 4, 0, 1, 6)

    /**
     * Restores the ids, renders the booking once, wires the listeners and observers, then takes
     * the start-up branch that fromScreen picks.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The saved values must be restored before getBook, which looks the booking up by bookId.
        if (savedInstanceState != null) {
            // The non-null assertion relies on onSaveInstanceState having written "bookId".
            bookId = savedInstanceState.getString("bookId")!!
            fromScreen = savedInstanceState.getInt("from")
        }

        // A missing booking has already made getBook finish the activity, so nothing below runs.
        val book = getBook() ?: return
        setHasOptionsMenu(true)
        // The markers are drawn only later, once the map reports ready.
        moveMapToBook(book)

        // check business traveler
        isTravelerView = book.travelerType == 1 && viewModel!!.isBusinessTravel
        // The header starts with the booking id shown and the SOS row hidden. updateBookView sets
        // SOS visibility from the settings and the status.
        ll_book_id.visibility = View.VISIBLE
        ll_SOS.visibility = View.GONE
        // The row and its icon act the same: they go home and close this screen, but only while
        // canExit.
        ll_book_id.setOnSafeClickListener {
            if (canExit) {
                navigateHome()
                activity?.finish()
            }
        }

        imvBookId.setOnSafeClickListener {
            if (canExit) {
                navigateHome()
                activity?.finish()
            }
        }

        // For example, bookId 1234 shows as "#1234". updateBookIdView later drops the "#" when
        // exiting is blocked.
        tv_book_id.text = String.format("#%s", bookId)

        //-- support phone
        supportPhone = viewModel!!.supportLabel
        // A null label stays null and leaves the police button on the command-center text. Only an
        // empty label falls back to the default.
        if (supportPhone != null && supportPhone!!.isEmpty()) {
            supportPhone = viewModel!!.defaultSupportLabel
        }

        // book update view
        updateBookView(book)

        //-- SOS
        ll_SOS.setOnSafeClickListener { showSosDialog() }
        imvSOS.setOnSafeClickListener { showSosDialog() }
        tv_SOS.setOnSafeClickListener { showSosDialog() }

        // The tap turns sharing on through a dialog, or asks for confirmation before turning it
        // off.
        imvShareLocation.setOnSafeClickListener { toggleShareLocation() }
        viewJobEvents()
        viewModel!!.loadInitialData()

        updateShareButton(book)

        // Requests for branch 2 or 3 return through the view model's LiveData, which viewJobEvents
        // has just observed.
        when (fromScreen) {
            2 -> {
                viewModel!!.loadBookDetail(book.fleetId, book.bookId)
            }
            // A null or empty id skips the refresh.
            3 -> {
                val model = book.bookId
                if (!model.isNullOrEmpty()) viewModel!!.refreshBookStatus(model)
            }
        }
    }

    /**
     * Binds each view-model stream to its handler with viewLifecycleOwner, so every observer stops
     * with the view. It needs the view to exist.
     */
    fun viewJobEvents() {
        val viewModel = viewModel!!
        viewModel.linkTrackResponse.observe(viewLifecycleOwner, { response ->
            shareBookText(response)
        })
        viewModel.noteEvent.observe(viewLifecycleOwner, { event ->
            onAlertConfirmed(event)
        })
        viewModel.routeState.observe(viewLifecycleOwner, { routes ->
            drawRoute(routes)
        })
        viewModel.destinationEvent.observe(viewLifecycleOwner, { destinationEvent ->
            handleDriverInfo(destinationEvent)
        })
        viewModel.updateLocation.observe(viewLifecycleOwner, { updateLocationEvent ->
            onDriverLocationEvent(updateLocationEvent)
        })
        viewModel.cancelAmount.observe(viewLifecycleOwner, { amountResponse ->
            showCancelDialog(amountResponse)
        })
        // Only returnCode 1 renders the booking again. It also posts a BookUpdateEvent so the
        // bus's other subscribers get the booking.
        viewModel.statusEvents.observe(viewLifecycleOwner, { event ->
            if (event.returnCode == 1) {
                // The booking is read again because the status change has updated the view model's
                // copy.
                val booking = getBook() ?: return@observe
                updateBookView(booking)
                bus.post(BookUpdateEvent(booking))
            }
        })
        // Any retry response, whatever its value, refreshes this booking's status.
        viewModel.retryResponse.observe(viewLifecycleOwner, { viewModel.refreshBookStatus(bookId) })
        viewModel.confirmMessage.observe(viewLifecycleOwner, { message ->
            showCallConfirm(message)
        })
        // The value is the booking id passed to updateNote.
        viewModel.instructionEvents.observe(viewLifecycleOwner, { inst ->
            val bk = getBook() ?: return@observe
            // superHelper bookings open their instructions read-only in NoteActivity's "view"
            // mode. Other bookings get the editable note dialog.
            if (bk.superHelper) {
                val note = bk.instructions
                startActivity(NoteActivity.newIntent(requireActivity(), note, "view"))
            } else {
                showNoteDialog(inst)
            }
        })
        // Only an explicit true places the call. False or null does nothing.
        viewModel.permissionEvents.observe(viewLifecycleOwner, { granted ->
            if (granted == true) callDriverOrVoip()
        })
        viewModel.messagesEvents.observe(viewLifecycleOwner, { open ->
            if (open == true) openMessagesScreen()
        })
        // A true value hides the share button and false shows it, within the limits
        // updateShareButtonVisibility applies.
        viewModel.shareToggleEvents.observe(viewLifecycleOwner, { show ->
            updateShareButtonVisibility(show == true)
        })
        // Only returnCode 200 flips the local flag. A failure leaves both the flag and the icon as
        // they were.
        viewModel.shareLocationResponse.observe(viewLifecycleOwner, { response ->
            if (response != null && response.returnCode == 200) {
                // The flag is flipped rather than copied from the response, so it stays in step
                // with the request that toggleShareLocation or the dialog made.
                shareLocation = !shareLocation
                updateShareButtonIcon()
            }
        })
        viewModel.bookUpdateRequests.observe(viewLifecycleOwner, { bkId ->
            openBookUpdateScreen(bkId)
        })
        // The flag is set before the picker starts because both pickers return through request
        // 1025.
        viewModel.pickupChangeEvents.observe(viewLifecycleOwner, { unused ->
            isExtraDestinationFlow = false
            openPickupLocationPicker()
        })

        // Extra-destination picks are told apart from pickup picks by this flag when the result
        // comes back.
        viewModel.extraDestinationEvents.observe(viewLifecycleOwner, { unused ->
            isExtraDestinationFlow = true
            openExtraDestinationPicker()
        })
        // A null ETA means the new destination could not be priced, and only an error toast is
        // shown.
        viewModel.etaInfo.observe(viewLifecycleOwner, { etaInfo ->
            if (etaInfo != null) {
                applyDestinationChange(etaInfo)
            } else {
                showDestinationError()
            }
        })

        viewModel.exEtaInfo.observe(viewLifecycleOwner, { etaInfo ->
            if (etaInfo != null) {
                applyExtraDestinationChange(etaInfo)
            } else {
                activity?.showErrorToastRes(R.string.error_change_extra_destination, false)
            }
        })
        // A non-null list replaces the contents, and the SOS dialog copies them when it opens. A
        // null list only hides the recycler of a dialog that is already built.
        viewModel.emergencyContacts.observe(viewLifecycleOwner, { list ->
            if (list != null) {
                emergencyContacts.clear()
                emergencyContacts.addAll(list)
            } else {
                emergencyRecycler?.hideView()
            }
        })
        // States 1 and 2 get their own message, and any other state is silent.
        viewModel.pickupMatch.observe(viewLifecycleOwner, { state ->
            if (state == 1) {
                activity?.showErrorToastRes(R.string.extra_different_pickup, false)
            } else if (state == 2) {
                activity?.showErrorToastRes(R.string.extra_destination_are_same, false)
            }
        })
        viewModel.exDestMatch.observe(viewLifecycleOwner, { state ->
            if (state == 1) {
                activity?.showErrorToastRes(R.string.destination_different_pickup, false)
            } else if (state == 2) {
                activity?.showErrorToastRes(R.string.destination_different_extra, false)
            }
        })
        // The mode is stored for onBackPressed and updateBookView, with no immediate redraw.
        viewModel.modeLive.observe(viewLifecycleOwner, { curentStatus -> sheetMode = curentStatus })
        viewModel.deliveryDetailsEvents.observe(viewLifecycleOwner, { unused ->
            showDeliveryDetails()
        })
        viewModel.loadInitialData()
    }

    /**
     * Asks for one location fix, then sets up the map with the user's position when there is one,
     * or null otherwise.
     */
    fun moveMapToBook(book: Booking) {
        requestLocation { location: Location? ->
            val userPos = if (location != null) LatLng(location.latitude, location.longitude) else null
            // The fix may arrive after the fragment is detached. Touching childFragmentManager
            // then would fail.
            if (!isAdded) return@requestLocation
            // The ready callback is the only place isActive turns true. The first marker draw
            // happens here, using the booking passed in.
            map.initMap(childFragmentManager, viewModel!!.isRouteVisible, userPos, {
                isActive = true
                drawBookMarkers(book)
            }, mapPadding = viewModel!!.mapPadding)
        }
    }

    /**
     * With state 4, updateBookView returns early while the screen is not visible.
     */
    override fun onPause() {
        super.onPause()
        map.onPause()
        // onResume reads this value to know it must catch up with changes it missed.
        lifecycleState = 4
    }

    /**
     * Clearing the flag first stops drawRoute and driver fixes from drawing on a map whose view is
     * going away.
     */
    override fun onDestroyView() {
        isActive = false
        super.onDestroyView()
    }

    /**
     * Returns the view model's copy of the booking, or null when there is no activity or the
     * booking is gone. In the second case the activity is also closed, so callers only need to
     * stop.
     */
    fun getBook(): Booking? {
        val activity = activity ?: return null
        // Returns the current copy each time, so callers see changes made by other handlers.
        val book = viewModel!!.findBook(bookId)
        if (book == null) {
            // Home is opened only when nobody is waiting for a result (callingActivity is null).
            // Otherwise finishing simply returns to the caller.
            if (activity.callingActivity == null) activity.startActivity(
                Intent(
                    activity, HomeActivity::class.java
                )
            )
            activity.finish()
            return null
        }
        return book
    }

    /**
     * Catches up after a pause, and clears this booking's notification every time the screen
     * resumes.
     */
    override fun onResume() {
        super.onResume()
        map.onResume()
        val oldState = lifecycleState
        lifecycleState = 3
        // Only a resume that follows onPause renders again. The first resume, from state -1, finds
        // the view already rendered by onViewCreated.
        if (oldState == 4) {
            val book = getBook() ?: return
            updateBookView(book)
            subscribeDriver(book)
        }
        val nm =
            requireActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancels the notification posted under tag "direct_tag" with this booking's id hash. The
        // poster has to use the same tag and id.
        nm.cancel("direct_tag", bookId.hashCode())
    }

    /**
     * Needs a driverPhone. Without one an error toast is shown, even when a vehicle phone is
     * known.
     */
    fun callDriverOrVoip() {
        if (driverPhone.isEmpty()) {
            activity?.showErrorToastRes(R.string.none_phone, false)
            return
        }
        // Example: vhcPhone "555" and driverPhone "777" dial "555"; an empty vhcPhone dials "777".
        val number = if (!TextUtils.isEmpty(vehiclePhone)) vehiclePhone else driverPhone
        // With VoIP off, the number goes to the phone dialer. Otherwise the VoIP call is placed
        // with the booking's account and driver name.
        if (!viewModel!!.isVoipEnabled) {
            callPhone(number)
            return
        }
        val book = getBook() ?: return
        startVoipCall(book.voipAccount, number, book.driverFirstOrFullName, viewModel!!.canCallDriverMobile, bookId)
    }

    /**
     * Null or empty numbers do nothing. Any other number first cancels the SOS dialog and then
     * dials.
     */
    fun callDriverNumber(strPhone: String?) {
        if (strPhone != null && strPhone.isNotEmpty()) {
            sosDialog!!.cancel()
            callPhone(strPhone)
        }
    }

    /**
     * Stores the injected values under the same keys that onViewCreated reads.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("bookId", bookId)
        outState.putInt("from", fromScreen)
        super.onSaveInstanceState(outState)
    }

    // update view when book update
    fun updateBookView(book: Booking) {
        // Central render for the booking. The state 4 check skips it while paused, and onResume
        // calls it again.
        if (lifecycleState == 4) return
        // The cast needs bottom_sheet to use the custom behavior class. The result is handed to
        // each sheet fragment.
        bottomSheetBehavior = BottomSheetBehavior.from(bottom_sheet) as QUpBottomSheetBehavior<*>
        // The cast needs the host to be MyBookDetailActivity. Its finish is used after the
        // payment-completed screen starts.
        val activity = activity as MyBookDetailActivity
        updateMapIcon(book)
        // Shows the move-to-market notice on every render while the flag is set.
        if (book.movetoMP) {
            showMoveToMarketNotification(book)
        }
        // Deliveries show an animation (food) or the map, then either the full details or the
        // delivery sheet, depending on sheetMode.
        if (book.isDelivery) {
            if (book.isFood) {
                showDeliveryAnimation(book)
            } else {
                showMapOnly()
            }
            // At status 8 the merchant marker is removed. drawDeliveryMarkers does not add it
            // again at that status.
            if (book.status == 8) {
                if (merchantMarker != null) {
                    merchantMarker!!.remove()
                    merchantMarker = null
                }
            }
            // Mode 1 keeps the full details open across updates. Otherwise the sheet is added,
            // once.
            if (sheetMode == 1) {
                showDeliveryDetails()
            } else {
                showDeliverySheet()
            }
        } else {
            showMapOnly()
            tv_meet.hideView()
            updateShareButton(book)
            // Non-delivery bookings pick the bottom sheet and the extra dialogs by status.
            when (book.status) {
                2 -> {
                    tv_meet.hideView()
                    showBottomSheet(book)
                }
                // Status 3 hands over to the payment-completed screen on request 11 and closes
                // this activity.
                3 -> {
                    // payment complete
                    startActivityForResult(PaymentCompletedActivity.newIntent(false, requireContext(), book.bookId!!), 11)
                    activity.finish()
                }
                // These statuses hide the waiting text, ask about sharing location, and show the
                // sheet.
                1, 5, 6, 7 -> {
                    tvWaitingForAccept?.hideView()
                    handleShareLocation(book)
                    showBottomSheet(book)
                }
                else -> {
                    // Any other status with a message may ask whether to cancel or wait. A
                    // timed-out booking also closes the open note and SOS dialogs.
                    if (book.msg.isNotEmpty()) {
                        // Both answers clear every notification of the app. Only the cancel answer
                        // opens the cancel screen.
                        if (book.stoppedDispatch == true) {
                            val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            activity.showConfirmMessage(
                                book.msg, R.string.cancel_book, R.string.wait,
                                onNegative = {
                                    manager.cancelAll()
                                    openCancelScreen()
                                },
                                onPositive = {
                                    manager.cancelAll()
                                }
                            )
                        }
                        if (book.timeout) {
                            dismissAlerts()
                        }
                    }
                    showBottomSheet(book)
                }
            }
            // Only bookings without delivery info show the status pin and its text.
            if (book.deliveryInfo == null) {
                cst_pin.showView()
                updateStatusText(book)
            }
            // Takes the server's sharing flag on each render. The icon call then sends a fix while
            // sharing is on.
            shareLocation = book.shareLocation
            updateShareButtonIcon() // update icon status share map
        }
        // Before the map is ready, drawing is skipped. The ready callback draws with the booking
        // it was given.
        if (isActive) {
            drawBookMarkers(book)
        }
        updateBookIdView(book)
        // With pricingType 1, vehicleType holds a JSON array and its first entry is used:
        // '["Sedan","Van"]' gives "Sedan".
        var vehicleTypeRequest = book.vehicleTypeRequest
        // A value that does not parse, or whose first entry is not a string, falls back to the raw
        // vehicleType.
        if (book.pricingType == 1) {
            vehicleTypeRequest = try {
                JSONArray(book.vehicleType).get(0) as String
            } catch (e: Exception) {
                book.vehicleType
            }
        }
        viewModel!!.loadVehicleType(book.fleetId, vehicleTypeRequest, book.pricingType)
        updatePhoneNumbers(book)
        // SOS is shown only when it is enabled and the status is 2, 3 or 8.
        ll_SOS.visibility = if (viewModel!!.isSosEnabled && book.status in arrayOf(2, 3, 8)) View.VISIBLE else View.GONE
        updateBalanceStatus(book)
    }

    /**
     * Decides whether leaving for home is allowed and shows it in the header.
     */
    fun updateBookIdView(book: Booking) {
        canExit = book.isDelivery || book.stoppedDispatch == true || !viewModel!!.isInProgress || book.timeout ||
                book.status in arrayOf(2, 3, 5, 4) // enable go back home
        // Exiting is allowed for deliveries, stopped dispatch, timeouts, bookings not in progress,
        // and statuses 2, 3, 5 and 4. Then the header shows the down icon and "#id"; otherwise it
        // shows the id icon and the bare id.
        if (canExit) {
            imvBookId.setImageResource(R.drawable.ic_down)
            tv_book_id.text = String.format("#%s", bookId)
        } else {
            imvBookId.setImageResource(R.drawable.ic_book_id)
            tv_book_id.text = bookId
        }
    }

    /**
     * Returns true when the back press was used to change the sheet. Otherwise it goes home if
     * allowed and returns false, leaving the default back handling to the host.
     */
    override fun onBackPressed(): Boolean {
        // Mode 1 swaps the full details back for the bottom sheet here. Mode 2 is handed to the
        // view model's resetMode.
        when (sheetMode) {
            1 -> {
                cdt_details_full.hideView()
                cdt_bottom.showView()
                sheetMode = 0
                return true
            }
            2 -> {
                viewModel!!.resetMode()
                return true
            }
        }
        if (canExit) {
            navigateHome()
            activity?.finish()
        }
        // False is returned even after going home, so the caller still runs its own back handling.
        return false
    }

    /**
     * The share button shows only for bookings not dispatched to a third party, in status 1 or 6,
     * without delivery info.
     */
    fun updateShareButton(book: Booking) {
        if (!book.dispatch3rd && book.status in arrayOf(1, 6) && book.deliveryInfo == null) {
            imvShareLocation.showView()
        } else {
            imvShareLocation.hideView()
        }
    }

    /**
     * Returns the path length in metres as the sum of the gaps between neighbouring points. Three
     * points 100 m apart give 200, and zero or one point gives 0.
     */
    fun calculateRouteDistance(points: List<LatLng>): Double {
        var distance = 0.0
        var previous: Location? = null
        // The first point has no previous point, so it only starts the chain.
        for (point in points) {
            val location = MapUtils.toLocation(point)
            if (previous != null) {
                distance += previous.distanceTo(location).toDouble()
            }
            previous = location
        }
        return distance
    }

    /**
     * Only statuses 1, 2 and 6 with a known driver subscribe to the driver's updates and request
     * the driver's info.
     */
    fun subscribeDriver(book: Booking) {
        val status = book.status
        if (status == 1 || status == 2 || status == 6) {
            val driverUserId = book.driverUserId
            if (driverUserId != null) {
                viewModel!!.subscribeDriver(driverUserId)
                viewModel!!.requestDriverInfo(driverUserId)
            }
        }
    }

    // trims the route to the driver's position and updates the remaining time
    fun updateRouteProgress(currentLocation: LatLng, location: Location, book: Booking) {
        // The copy lets the trimming below change the list without touching routePoints, which the
        // on-path check still reads.
        val polyline = routePoints?.let { ArrayList(it) }
        if (polyline.isNullOrEmpty()) return
        val size = polyline.size
        // At least two points are needed for a segment. isNullOrEmpty already stopped the empty
        // case, and a single point stops here.
        if (size < 2) return
        val projectedPoints = ArrayList<LatLng>()
        val distances = ArrayList<Float>()
        // Each segment i runs from point i to point i+1. Its projection and that projection's
        // distance to the fix share index i in the two lists.
        for (index in 0 until size - 1) {
            val projected = MapUtils.nearestPointOnSegment(currentLocation, polyline[index], polyline[index + 1])
            val distanceTo = MapUtils.toLocation(projected).distanceTo(location)
            projectedPoints.add(projected)
            distances.add(distanceTo)
        }
        // The nearest segment is the one whose closest point lies nearest the driver. The trimmed
        // route then begins at that projection, followed by the points from that segment's end
        // onward.
        val index = distances.withIndex().minByOrNull { it.value }?.index ?: return
        clearPolylines()
        // subList is a view of the copy, so the insert below also goes into that copy.
        val trimmedRoute = polyline.subList(index + 1, polyline.size)
        trimmedRoute.add(0, projectedPoints[index])
        drawPolyline(ArrayList(trimmedRoute))
        fitMapBounds(trimmedRoute, currentLocation)
        val leftDistance = calculateRouteDistance(trimmedRoute)
        // The time left scales with the distance left: 2000 m left of a 5000 m route lasting 600 s
        // gives 240 s.
        val leftDuration = leftDistance / estimatedDistance * estimatedDuration
        // Only status 1 posts the time to the banner and redraws the pickup label with the
        // distance and time left.
        if (book.status == 1) {
            // show time text on banner (driver heading)
            bus.post(RouteProgressEvent(leftDuration))
            destinationMarker?.setIcon(createDriverMarkerBitmap(R.drawable.ic_pick_up, leftDistance, leftDuration.toFloat(), R.string.to_pickup_location))
        }
    }

    /**
     * Either turns sharing on by itself, or asks the passenger once.
     */
    fun handleShareLocation(book: Booking) {
        // A pending share disables the button and asks the server to turn sharing on, unless it is
        // already on or the booking went to a third party.
        if (viewModel!!.isShareLocationPending) {
            imvShareLocation.isEnabled = false
            if (!book.shareLocation && !book.dispatch3rd) {
                viewModel!!.setShareLocation(bookId, true)
            }
        } else if (!viewModel!!.isShareLocationPrompted && !book.shareLocation && !book.dispatch3rd) {
            showShareLocationDialog()
            viewModel!!.isShareLocationPrompted = true
        }
    }

    /**
     * Removes each drawn polyline through its own provider type, then empties the list. An object
     * of any other type is only dropped from the list.
     */
    fun clearPolylines() {
        for (o1 in mapPolylines) {
            when (o1) {
                is Polyline -> {
                    // google map
                    o1.remove()
                }
                is com.tencent.tencentmap.mapsdk.maps.model.Polyline -> {
                    // tencent map
                    o1.remove()
                }
                is com.huawei.hms.maps.model.Polyline -> {
                    // huawei map
                    o1.remove()
                }
                is com.mapbox.mapboxsdk.annotations.Polyline -> {
                    // mapbox
                    o1.remove()
                }
            }
        }
        mapPolylines.clear()
    }

    /**
     * Only shows the face-mask warning: for deliveries at status 1 or 7, and for other bookings at
     * status 1.
     */
    @SuppressLint("InflateParams")
    fun updateMapIcon(book: Booking) {
        if (book.isDelivery) {
            when (book.status) {
                1, 7 -> showFaceMaskWarning()
            }
        } else if (book.status == 1) {
            showFaceMaskWarning()
        }
    }

    /**
     * Removes the marker that updateDestinationMarker manages. The next call creates a new one.
     */
    fun clearPickupMarker() {
        pobMarker?.remove()
        pobMarker = null
    }

    /**
     * The message must be non-null. Yes confirms the booking's message with the view model.
     */
    fun showCallConfirm(message: String?) {
        val activity = activity ?: return
        activity.showConfirmDialog(message!!, R.string.no, R.string.yes) {
            viewModel!!.confirmBookMessage(bookId)
        }
    }

    /**
     * Picks a looping animation by status instead of the map. An empty name means the map is
     * shown.
     */
    fun showDeliveryAnimation(book: Booking) {
        var jsonAnimationName = "driving_to_merchant_animate.json"
        when (book.status) {
            // Status 0 shows the preparing animation for food or for other jobs, but only when the
            // first merchant is preferred and has accepted. Otherwise it shows the processing one.
            0 -> {
                val merchants = book.deliveryInfo?.merchants
                val merchantParty = if (!merchants.isNullOrEmpty()) merchants[0] else null
                val accepted = merchantParty?.accepted
                jsonAnimationName = if (merchantParty?.isPreferred == true && accepted == true) {
                    if (book.jobType == "food") {
                        "preparing_animate.json"
                    } else {
                        "mart_prepare_animate.json"
                    }
                } else {
                    "process_animate.json"
                }
            }
            // Statuses 1 and 11 keep the default driving-to-merchant animation.
            1, 11 -> {
            }
            4, 5 -> jsonAnimationName = "process_animate.json"
            7 -> jsonAnimationName = "waiting_animate.json"
            else -> jsonAnimationName = ""
        }
        // The map and the pin are hidden while the animation plays.
        if (jsonAnimationName.isNotEmpty()) {
            map.hideView()
            cst_pin.hideView()
            viewImage.showView()
            imvAnimate.setAnimation(jsonAnimationName)
            imvAnimate.playAnimation()
            // A repeat count of -1 keeps the animation looping until another render replaces it.
            imvAnimate.repeatCount = -1
        } else {
            showMapOnly()
        }
    }

    /**
     * Undoes showDeliveryAnimation by showing the map and hiding the animation view.
     */
    fun showMapOnly() {
        map.showView()
        viewImage.hideView()
    }

    /**
     * Draws the route from the view model. It is ignored when null or before the map is ready.
     */
    fun drawRoute(routeState: RouteState?) {
        if (routeState == null || !isActive) return
        val book = getBook() ?: return
        // Stored before drawing, because updateRouteProgress measures the time left against these
        // values.
        estimatedDistance = routeState.distance
        // Example: 600 s with mapSpeedFactor 1.2 gives 720.
        estimatedDuration = routeState.duration * mapSpeedFactor
        if (book.status == 1) {
            destinationMarker?.setIcon(createDriverMarkerBitmap(R.drawable.ic_pick_up, estimatedDistance, estimatedDuration, R.string.to_pickup_location))
        }
        clearPolylines()
        // The line is drawn only for statuses 1, 2, 7 and 8, and those need overview_polyline to
        // be present.
        when (book.status) {
            1, 2, 7, 8 -> {
                val decodedPath = MapUtils.decodePolyline(routeState.overview_polyline!!)
                routePoints = ArrayList(decodedPath)
                drawPolyline(routePoints!!)
            }
        }
        // The camera moves only when the bounds' corners are more than 200 m apart. For a shorter
        // route it stays where it is.
        routeState.bounds?.let { bounds ->
            val northeast = bounds.northeast
            val southwest = bounds.southwest
            val result = FloatArray(1)
            Location.distanceBetween(northeast.latitude, northeast.longitude, southwest.latitude, southwest.longitude, result)
            if (result[0] > 200) {
                map.fitBounds(bounds, 200)
            }
        }
    }

    /**
     * Starts the cancel screen with the booking id and whether it is a delivery.
     */
    fun openCancelScreen() {
        val book = getBook() ?: return
        startActivity(Intent(activity, CancelActivity::class.java).putExtra("bookId", bookId).putExtra("isDelivery", book.isDelivery))
    }

    /**
     * Adds the food or parcel sheet to bottom_sheet, handing it the shared behavior.
     */
    fun showDeliverySheet() {
        val book = getBook() ?: return
        // the sheet is put in once: it follows the booking's updates itself (a new one on each update reloaded the
        // booking, which updated the screen again)
        if (childFragmentManager.findFragmentById(R.id.bottom_sheet) != null) return
        // Food bookings get the food order sheet, and other deliveries get the parcel sheet.
        if (book.isFood) {
            val fragment = FoodDeliveryFragment()
            fragment.setBottomSheetBehavior(bottomSheetBehavior)
            PendingFlags.fragmentTransactor.addFragment(childFragmentManager, fragment, R.id.bottom_sheet)
        } else {
            val fragment = DeliveryFragment()
            fragment.bottomSheetBehavior = bottomSheetBehavior
            PendingFlags.fragmentTransactor.addFragment(childFragmentManager, fragment, R.id.bottom_sheet)
        }
    }

    /**
     * Draws the route as two polylines over the same points, 15 wide and then 10 wide, in two
     * colours. Both are tracked so clearPolylines removes the pair.
     */
    fun drawPolyline(decodedPath: ArrayList<LatLng>) {
        val options = PolylineOptions().addAll(decodedPath)
        // A provider that returns null adds nothing to the list.
        map.addPolyline(options, "#559CF8", 15)?.also { mapPolylines.add(it) }
        map.addPolyline(options, "#3170EF", 10)?.also { mapPolylines.add(it) }
    }

    /**
     * Shows the full delivery details in place of the bottom sheet. The details fragment is added
     * only once.
     */
    fun showDeliveryDetails() {
        val book = getBook() ?: return
        cdt_details_full.showView()
        cdt_bottom.hideView()
        // Later calls only swap the containers' visibility, because the fragment already follows
        // the booking.
        if (childFragmentManager.findFragmentById(R.id.delivery_details) != null) return
        val behavior = BottomSheetBehavior.from(delivery_details) as QUpBottomSheetBehavior<*>
        // Swiping is turned off so the full details stay open until back is pressed.
        behavior.setSwipeEnabled(false)
        val fragment: BaseFragment<MyBookDetailViewModel> = if (book.isFood) {
            FoodDeliveryFragment()
        } else {
            DeliveryDetailFragment()
        }
        if (fragment is FoodDeliveryFragment) {
            fragment.setBottomSheetBehavior(behavior)
        }
        if (fragment is DeliveryDetailFragment) {
            fragment.sheetBehavior = behavior
        }
        PendingFlags.fragmentTransactor.addFragment(childFragmentManager, fragment, R.id.delivery_details)
    }

    /**
     * Opens the booking update screen on request 104. onActivityResult acts only on 1025, so this
     * result is not read here.
     */
    fun openBookUpdateScreen(updateBookId: String?) {
        val activity = activity ?: return
        val intent = Intent(activity, BookUpdateActivity::class.java)
        intent.putExtra("bookId", updateBookId)
        // Type 1 is passed on to BookUpdateActivity as given.
        intent.putExtra("type", 1)
        startActivityForResult(intent, 104)
    }

    /**
     * Puts the intercity sheet into bottom_sheet with the shared behavior.
     */
    fun showIntercityBottomSheet() {
        val fragment = BookTransportFragment()
        fragment.setBehavior(bottomSheetBehavior)
        PendingFlags.fragmentTransactor.addFragment(childFragmentManager, fragment, R.id.bottom_sheet)
    }

    /**
     * Opens the location search with the booking's pickup and destination. The pick returns on
     * request 1025 with isExtraDestinationFlow false.
     */
    fun openPickupLocationPicker() {
        val book = getBook() ?: return
        val intent = LocationActivity.newIntent(
            requireActivity(), LocationActivity.SearchType.TO, book.pickup, book.destination,
            showCurrent = false, isUpdate = true
        )
        startActivityForResult(intent, 1025)
    }

    fun openExtraDestinationPicker() {
        val book = getBook() ?: return
        // Expects at least one extra destination. That entry is the one offered for change.
        val extraDestination = book.extraDestinations!![0]
        val intent = LocationActivity.newIntent(
            requireActivity(), LocationActivity.SearchType.EXTRA, book.pickup, book.destination, extraDestination,
            showCurrent = false, isUpdate = true
        )
        startActivityForResult(intent, 1025)
    }

    /**
     * Creates or moves the marker for booking.destinations. A missing place or an empty geo leaves
     * it as it is.
     */
    fun updateDestinationMarker(markerDestination: BookingDestination?) {
        if (markerDestination != null && markerDestination.geo.isNotEmpty()) {
            if (pobMarker == null) {
                pobMarker = createDestinationMarker(R.drawable.ic_pob_destination, markerDestination, map)
            } else {
                // geo arrays are read longitude first: index 1 goes in as latitude and index 0 as
                // longitude.
                pobMarker!!.setPosition(markerDestination.geo[1], markerDestination.geo[0])
            }
        }
    }

    /**
     * Edits the note to the driver in the promo-code dialog layout, filled with the current note.
     */
    @SuppressLint("InflateParams")
    fun showNoteDialog(noteBookId: String?) {
        val activity = activity ?: return
        val book = getBook() ?: return
        val dialogBuilder = activity.createLoadingDialogBuilder()
        // The promo-code widgets are reused, with a note hint, mixed case and plain text input.
        val view = layoutInflater.inflate(R.layout.promo_add_dialog, null)
        val edtPromoCode = view.findViewById<EditText>(R.id.edtPromoCode)
        edtPromoCode.hint = getString(R.string.notes_to_driver)
        edtPromoCode.setText(book.note)
        edtPromoCode.isAllCaps = false
        edtPromoCode.inputType = InputType.TYPE_CLASS_TEXT
        edtPromoCode.setSelection(edtPromoCode.text.length)
        val imvClear = view.findViewById<ImageButton>(R.id.imv_clear)
        val btnApply = view.findViewById<Button>(R.id.btnApply)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        dialogBuilder.setView(view)
        // Kept in promoDialog, so onAlertConfirmed and dismissAlerts can close it.
        promoDialog = dialogBuilder.create()
        imvClear.visibility = if (!book.note.isNullOrEmpty()) View.VISIBLE else View.GONE
        // Any edit turns Apply on and shows the clear button only while there is text.
        edtPromoCode.addAfterTextChangedListener { text ->
            imvClear.visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
            btnApply.isEnabled = true
        }
        // Apply sends the note but leaves the dialog open. The note event that comes back closes
        // it.
        btnApply.setOnSafeClickListener {
            viewModel!!.updateNote(edtPromoCode.text.toString(), noteBookId)
        }
        btnCancel.setOnSafeClickListener {
            hideKeyboard()
            promoDialog?.cancel()
        }
        imvClear.setOnSafeClickListener { edtPromoCode.setText("") }
        showKeyboard(edtPromoCode)
        promoDialog?.show()
    }

    /**
     * Shows the warning only when the feature is enabled and the view model says this booking
     * should see it.
     */
    fun showFaceMaskWarning() {
        if (viewModel!!.isFaceMaskEnabled() && viewModel!!.shouldShowFaceMask(bookId)) {
            val activity = activity ?: return
            val view = layoutInflater.inflate(R.layout.dialog_face_mask_warning, null)
            val btnNo = view.findViewById<Button>(R.id.btnNo)
            val dialog = activity.createLoadingDialogBuilder()
            dialog.setView(view)
            val alertDialog = dialog.show()
            btnNo.setOnSafeClickListener { alertDialog.dismiss() }
        }
    }

    /**
     * A null event is ignored. Otherwise the event is posted again on the bus and the note dialog
     * closes.
     */
    fun onAlertConfirmed(ic: NoteEvent?) {
        if (ic == null) return
        bus.post(ic)
        promoDialog?.cancel()
    }

    /**
     * Bottom-sheet prompt to share location. It can only be closed by its two buttons.
     */
    @SuppressLint("InflateParams")
    fun showShareLocationDialog() {
        val dialog = requireContext().createBottomSheetDialog()
        val view = layoutInflater.inflate(R.layout.share_location_dialog, null)
        val btnOk = view.findViewById<Button>(R.id.btnOk)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        btnOk.setOnSafeClickListener {
            viewModel?.setShareLocation(bookId, true)
            dialog.dismiss()
        }
        btnCancel.setOnSafeClickListener { dialog.dismiss() }
        dialog.setContentView(view)
        // Touches outside the sheet and the back key are both ignored, so the passenger must
        // choose.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Shown when the new destination's ETA comes back null.
     */
    fun showDestinationError() {
        activity?.showErrorToastRes(R.string.error_change_destination, false)
    }

    /**
     * Builds the SOS dialog: a help-centre button, the emergency contacts, a police or
     * command-center button, and Cancel.
     */
    @SuppressLint("InflateParams")
    fun showSosDialog() {
        val activity = activity ?: return
        val dialogBuilder = activity.createLoadingDialogBuilder()
        val convertView = layoutInflater.inflate(R.layout.sos_dialog, null)
        val btnPolice = convertView.findViewById<Button>(R.id.btnCallPolice)
        val btnCancel = convertView.findViewById<Button>(R.id.btnCancel)
        emergencyRecycler = convertView.findViewById(R.id.rvEmergenciesContact)
        val commandCenterButton = convertView.findViewById<Button>(R.id.btnCommandCenter)

        // The help-centre button is hidden only when neither a police number nor a command center
        // is configured.
        if (!viewModel!!.hasPoliceNumber && !viewModel!!.hasCommandCenter) { // hide button show help centre
            commandCenterButton.hideView()
        }

        // The numbers are read when tapped, so later settings changes are picked up.
        commandCenterButton.setOnSafeClickListener {
            val emergencyNumber = viewModel!!.emergencyNumber
            val supportNumber = viewModel!!.phoneNumber
            val helpCentre = getString(R.string.help_centre)
            showCallOptions(emergencyNumber, supportNumber, helpCentre, viewModel!!.hasCommandCenter)
        }

        // Each contact tap sends the passenger's current location first, then dials that contact.
        // phone must be set.
        emergencyRecycler?.let { recycler ->
            recycler.layoutManager = CustomLayoutManager(recycler.context)
            val adapter = EmergencyContactAdapter(true) { emergency: EmergencyContact ->
                requestCurrentLocationAndSend()
                callDriverNumber(emergency.phone!!.full)
            }
            // The list copies the contacts held when the dialog opens. Contacts that arrive later
            // reach the next dialog.
            adapter.setItems(emergencyContacts)
            adapter.notifyDataSetChanged()
            recycler.adapter = adapter
        }

        dialogBuilder.setView(convertView)
        // Not cancelable: only Cancel or a call (through callDriverNumber) closes it.
        dialogBuilder.setCancelable(false)
        sosDialog = dialogBuilder.create()
        emergencyRecycler?.showView()
        // A non-empty support phone labels the button as police. A null or empty one labels it as
        // the command center.
        if (supportPhone != null && supportPhone!!.isNotEmpty()) {
            btnPolice.text = getString(R.string.police)
        } else {
            btnPolice.text = getString(R.string.notify_command_center)
        }

        // Sends the current location, then dials supportPhone. A null or empty supportPhone only
        // sends the location.
        btnPolice.setOnSafeClickListener {
            requestCurrentLocationAndSend()
            callDriverNumber(supportPhone)
        }
        btnCancel.setOnSafeClickListener { sosDialog?.cancel() }
        sosDialog?.show()
    }

    /**
     * Turns a vector resource into a bitmap. It expects the resource to load.
     */
    fun bitmapFromRes(resId: Int): Bitmap {
        return requireContext().getBitmapFromVectorDrawable(resId)!!
    }

    /**
     * Starts the waiting clock counting from the booking's creation time.
     */
    fun startWaitingTimer(book: Booking) {
        val createdTime = book.createdTime ?: ""
        val createdDate = DateFormatter.parse(createdTime)
        // The base is set back by the time since creation. If the booking was made 90 s ago, base
        // is now minus 90000 ms and the clock shows 01:30.
        val elapsedTime = SystemClock.elapsedRealtime() - (System.currentTimeMillis() - createdDate.time)
        tv_time_waiting.base = elapsedTime
        tv_time_waiting.start()
    }

    /**
     * Intercity bookings get their own sheet. Other bookings collapse an expanded sheet and add
     * the transport sheet once.
     */
    fun showBottomSheet(booking: Booking) {
        if (booking.isIntercity) {
            showIntercityBottomSheet()
            return
        }
        // An expanded sheet is collapsed on every render.
        if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        // The transport sheet is added only when bottom_sheet does not already hold one, so it is
        // not stacked on each update.
        if (childFragmentManager.findFragmentById(R.id.bottom_sheet) !is BookTransportFragment2) {
            val fragment = BookTransportFragment2()
            fragment.setBottomSheetBehavior(bottomSheetBehavior!!)
            PendingFlags.fragmentTransactor.addFragment(childFragmentManager, fragment, R.id.bottom_sheet)
        }
    }

    // update share button when driver arrived and shareStatus (Resume App)
    fun updateShareButtonVisibility(show: Boolean) {
        // Hides the button for third-party dispatch and deliveries, and outside statuses 1 and 6.
        // Within those statuses, true hides it and false shows it.
        val book = getBook() ?: return
        if (book.dispatch3rd || book.deliveryInfo != null) {
            imvShareLocation.hideView()
            return
        }
        if (book.status != 1 && book.status != 6) {
            imvShareLocation.hideView()
        } else {
            if (show) {
                imvShareLocation.hideView()
            } else {
                imvShareLocation.showView()
            }
        }
    }

    /**
     * Loads the driver icon from the image base URL and puts it on the driver marker. A null or
     * empty path, or no activity, skips the load.
     */
    fun loadDriverIcon(driverIcon: String?) {
        if (driverIcon.isNullOrEmpty()) return
        val activity = activity ?: return
        // The bitmap arrives later, and a failed load gives null, which is ignored.
        activity.loadBitmap(viewModel!!.imageBaseUrl(), driverIcon) { icon: Bitmap? ->
            if (icon != null) {
                // Errors from the marker while it is updated are swallowed, so a late bitmap
                // cannot crash the screen.
                try {
                    driverMarker?.setIcon(icon)
                    driverMarker?.refresh()
                } catch (ignored: Exception) {
                }
            }
        }
    }

    /**
     * Sets the share icon from the flag. While sharing is on it also sends one location fix
     * through the host activity.
     */
    fun updateShareButtonIcon() {
        if (shareLocation) {
            // The fix can arrive after the fragment is detached, and then it is not sent.
            requestLocation { location: Location? ->
                if (!isAdded) return@requestLocation
                sendShareLocation(location)
            }
            imvShareLocation.setImageResource(R.drawable.ic_on_share_location)
        } else {
            imvShareLocation.setImageResource(R.drawable.ic_off_share_location)
        }
    }

    /**
     * Sets the phone numbers from the booking, then lets the view model's first driver phone
     * replace driverPhone.
     */
    fun updatePhoneNumbers(book: Booking) {
        vehiclePhone = book.vhcPhone ?: ""
        driverPhone = book.driverPhone ?: ""
        val phones = viewModel!!.driverPhones
        // An empty list, or an empty first entry, keeps the booking's driver phone.
        if (!phones.isEmpty()) {
            var phone = phones[0]
            if (phone.isNotEmpty()) {
                // At status 5 the view model's phoneNumber is used instead of the driver phone.
                if (book.status == 5) {
                    phone = viewModel!!.phoneNumber
                }
                driverPhone = phone
            }
        }
    }

    /**
     * Applies a new destination after the server's checks pass. For a booking at status 2 it also
     * moves the drop-off marker and asks for a route.
     */
    fun applyDestinationChange(uc: EtaInfo) {
        val book = getBook() ?: return
        // The checks run in this order and stop at the first that fails, each with its own toast:
        // route allowed, destination in service, destination country.
        if (!uc.limitPOBDistance) {
            activity?.showErrorToastRes(R.string.route_not_supported, false)
            return
        }
        if (!uc.validDOCountry) {
            activity?.showErrorToastRes(R.string.destination_out_of_service, false)
            return
        }
        if (!uc.validDiffPUCountry) {
            activity?.showErrorToastRes(R.string.destination_must_diffirent_country, false)
            return
        }
        // Without a returned place or rate nothing changes, and no message is shown.
        val dest = uc.book ?: return
        val typeRate = uc.typeRate ?: return
        book.destination = dest
        book.etaTypeRate = typeRate
        bus.post(BookUpdateEvent(book))
        // The booking is changed in place and posted to the bus first. The map changes below are
        // made only at status 2.
        if (book.status == 2) {
            val locations = ArrayList<String>()
            val destinations = book.extraDestinations
            locations.add(dest.latLngString)
            // The pin shows as the first stop when there are extra destinations, and as the final
            // drop-off otherwise.
            val drawable = if (destinations != null && destinations.isNotEmpty()) R.drawable.ic_des_map_1 else R.drawable.ic_des_map
            val driverCoor = "${driverMarker?.latitude},${driverMarker?.longitude}"
            // Without geo on the new destination, the marker and the route are left as they were.
            val geo = dest.geo ?: return
            val dropMarker = destinationMarker
            if (dropMarker != null) {
                dropMarker.setPosition(geo[1], geo[0])
            } else {
                val drawableBuilder = MapMarker.Builder<Any>()
                drawableBuilder.latitude(geo[1])
                drawableBuilder.icon(drawable)
                drawableBuilder.longitude(geo[0])
                destinationMarker = drawableBuilder.build()
                val marker = map.addMarker(destinationMarker!!)
                destinationMarker!!.setMarker(marker)
            }
            // update destination
            if (destinations != null && destinations.isEmpty()) {
                // The route from the driver's marker to the new destination is requested only when
                // the extra list exists and is empty.
                viewModel!!.openDirections(requireContext(), driverCoor, locations.toTypedArray(), book.travelMode)
            }
        }
    }

    /**
     * Shows the amount still to pay, or hides the text.
     */
    fun updateBalanceStatus(book: Booking) {
        val isWalletWarning = viewModel!!.isBalanceWarningEnabled && book.paymentType == 13
        val setting = viewModel!!.fleetSetting
        // Example: wallet payment (type 13) with the warning enabled, or card payment (type 1)
        // when the fleet allows estimates over the balance and the primary payment is shown.
        val allowOverBalance = setting?.allowPaxCreateBookingEstimateGtBalance == true &&
                book.showPrimaryPayment && book.paymentType == 1
        if (isWalletWarning || allowOverBalance) {
            // A missing remaining amount counts as 0 and hides the text.
            if ((book.remainingAmount ?: 0.0) > 0.0) {
                // The amount shows only while the fare is not final and the status is 1, 6, 5 or
                // 2.
                if (book.bookETA?.actualFare != true && book.status in arrayOf(1, 6, 5, 2)) {
                    val amount = NumberFormatUtils.formatCurrency(book.currencyISO, book.remainingAmount ?: 0.0)
                    tvStatusBalance.text = getString(R.string.warning_pay_remain_amount, amount)
                    tvStatusBalance.showView()
                    return
                }
            }
        }
        tvStatusBalance.hideView()
    }

    /**
     * Same checks as applyDestinationChange. On success the extra destinations become the single
     * new place.
     */
    fun applyExtraDestinationChange(uc: EtaInfo) {
        val book = getBook() ?: return
        if (!uc.limitPOBDistance) {
            activity?.showErrorToastRes(R.string.route_not_supported, false)
            return
        }
        if (!uc.validDOCountry) {
            activity?.showErrorToastRes(R.string.destination_out_of_service, false)
            return
        }
        if (!uc.validDiffPUCountry) {
            activity?.showErrorToastRes(R.string.destination_must_diffirent_country, false)
            return
        }
        val dest = uc.book ?: return
        val typeRate = uc.typeRate ?: return
        // Any earlier extra destinations are replaced by a single new list.
        book.extraDestinations = arrayListOf(dest)
        book.etaTypeRate = typeRate
        bus.post(BookUpdateEvent(book))
        // Only at status 2 is the extra marker moved or created. No route is asked for here.
        if (book.status == 2) {
            val geo = dest.geo ?: return
            if (extraDestinationMarker != null) {
                extraDestinationMarker!!.setPosition(geo[1], geo[0])
            } else {
                val drawableBuilder = MapMarker.Builder<Any>()
                drawableBuilder.latitude(geo[1])
                drawableBuilder.icon(R.drawable.ic_des_map_1)
                drawableBuilder.longitude(geo[0])
                extraDestinationMarker = drawableBuilder.build()
                val marker = map.addMarker(extraDestinationMarker!!)
                extraDestinationMarker!!.setMarker(marker)
            }
        }
    }

    /**
     * Snackbar with cancel and wait actions. Both clear all of the app's notifications, and only
     * cancel opens the cancel screen.
     */
    fun showMoveToMarketNotification(book: Booking) {
        val notificationManager = activity?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        activity?.showSnackbarTwoActionsMessage(
            getString(R.string.notify_move_to_market),
            R.string.cancel_book, R.string.wait, true,
            {
                notificationManager.cancelAll()
                openCancelScreen()
            },
            {
                notificationManager.cancelAll()
            }
        )
    }

    /**
     * Renders the bus's booking updates for this booking and ignores those for other bookings.
     */
    @Subscribe
    fun onBookUpdateEvent(event: BookUpdateEvent) {
        val book = event.booking
        if (book.bookId != bookId) return
        // updateStatus -5 is ignored. -1 shows the message and goes home when the snackbar's
        // action runs. Any other value renders the booking.
        when (book.updateStatus) {
            -5 -> {
            }
            -1 -> activity?.showSnackbarMessage(book.msg) {
                // navigateHome may already have finished the activity. The finish call below is
                // made either way.
                navigateHome()
                activity?.finish()
            }
            else -> updateBookView(book)
        }
    }

    /**
     * A cancel for this booking with returnCode 1 is reported to the view model, and the screen
     * closes.
     */
    @Subscribe
    fun onBookResponse(responseBook: BookCancelResponse) {
        if (responseBook.returnCode == 1 && responseBook.bookId == bookId) {
            viewModel?.onBookCancelled(bookId)
            activity?.finish()
        }
    }

    /**
     * Sets the status line under the pin for bookings without delivery info.
     */
    fun updateStatusText(booking: Booking) {
        val status = booking.status
        // Statuses 1, 2, 3, 5 and 6 hide the pin. Every other status fills in its text.
        if (status != 1 && status != 2 && status != 3 && status != 5 && status != 6) {
            // Reads as (dispatch stopped and not on the marketplace) or timed out. Tapping the
            // status then retries dispatch.
            if (booking.stoppedDispatch == true && !booking.marketplace || booking.timeout) {
                tv_status.text = getString(R.string.status_time_out)
                tv_status.setOnSafeClickListener { viewModel!!.retryDispatch(bookId) }
                tv_waiting.hideView()
                tv_time_waiting.hideView()
                tv_time_waiting.stop()
                v1.hideView()
                tv_time.hideView()
            } else {
                var statusText: CharSequence
                // Status 4 shows the pickup time in the pickup's time zone. It needs pickUpTime
                // and pickup to be set.
                if (booking.status == 4) {
                    val original = booking.pickUpTime!!
                    val timezone = booking.pickup!!.timezone
                    val formatted = DateFormatter.formatPickupTime(original, timezone, viewModel!!.timeFormat())
                    tv_time.text = formatted
                    tv_time.showView()
                    tv_waiting.hideView()
                    tv_time_waiting.hideView()
                    tv_time_waiting.stop()
                    v1.hideView()
                    statusText = viewModel!!.statusText
                    if (statusText.isEmpty()) {
                        val isDispatch = viewModel!!.isDispatching
                        // With no status text from the view model, the text is order-accepted when
                        // neither immediate dispatch nor dispatching is on, and searching
                        // otherwise.
                        statusText = if (!booking.dispatchImmediate && !isDispatch) {
                            getString(R.string.status_order_accepted)
                        } else {
                            getString(R.string.searching_for_driver)
                        }
                    }
                } else {
                    // Other statuses show the searching text and the waiting clock, started from
                    // the creation time.
                    tv_time.hideView()
                    tv_waiting.showView()
                    tv_time_waiting.showView()
                    v1.showView()
                    startWaitingTimer(booking)
                    statusText = getString(R.string.searching_for_driver)
                }
                tv_status.text = statusText
            }
        } else {
            cst_pin.hideView()
        }
    }

    /**
     * Opens the chat for this booking on request 1001.
     */
    fun openMessagesScreen() {
        startActivityForResult(MessagesActivity.newIntent(requireActivity(), bookId), 1001)
    }

    /**
     * Payment changes for this booking refresh only the balance text.
     */
    @Subscribe
    fun onPaymentUpdated(model: PaymentUpdateModel) {
        if (bookId == model.bookId) {
            val book = getBook() ?: return
            updateBalanceStatus(book)
        }
    }

    /**
     * Posts the driver info on the bus and keeps its speed factor and icon for later routes and
     * markers.
     */
    fun handleDriverInfo(destinationEvent: DestinationEvent?) {
        val book = getBook() ?: return
        if (destinationEvent != null) {
            bus.post(destinationEvent)
            // The factor takes effect at the next drawRoute.
            mapSpeedFactor = destinationEvent.ft
            driverIconOnMap = destinationEvent.iconOnMap
            val status = book.status
            if (status == 1 || status == 2 || status == 6) {
                loadDriverIcon(driverIconOnMap)
            }
        }
    }

    /**
     * Zooms so the driver, every chauffeur place marker, the target marker and the remaining route
     * are all in view, with 200 px padding.
     */
    fun fitMapBounds(trimmedRoute: List<LatLng>, currentLocation: LatLng) {
        val builder = LatLngBounds.Builder()
        builder.include(currentLocation)
        // Marker positions are read latitude first here, unlike the geo arrays.
        recipientMarkers?.let { markers ->
            for (marker in markers) {
                marker?.position?.let { builder.include(LatLng(it[0], it[1])) }
            }
        }
        destinationMarker?.position?.let { builder.include(LatLng(it[0], it[1])) }
        trimmedRoute.forEach { builder.include(it) }
        val bounds = builder.build()
        map.zoomToBounds(bounds, 200, true)
    }

    /**
     * Asks before cancelling, with the fee when one applies. It uses the fleet's policy dialog
     * when there is one, and a plain confirm sheet otherwise.
     */
    @SuppressLint("InflateParams")
    fun showCancelDialog(amountResponse: CancelAmountResponse?) {
        // The note and SOS dialogs are closed first so they do not stay under the cancel prompt.
        dismissAlerts()
        // Without a charge the amount in the template is a single space.
        val policies = if (amountResponse != null && amountResponse.charge) {
            NumberFormatUtils.formatCurrency(amountResponse.currencyISO, amountResponse.value)
        } else {
            " "
        }
        // The fleet's "getCancelAmount" setting gives the message template. Its links open the
        // dialer or a viewer, and confirming opens the cancel screen.
        val policy = viewModel!!.settingItem("getCancelAmount")
        if (policy != null) {
            val message = policy.message
            val userName = viewModel!!.userName
            val content = fillTemplate(message, fleetName = viewModel!!.fleetName(), userName = userName, amount = policies)
            PolicyDialog(requireActivity(), policy, content, { link: String ->
                startActivity(createDialIntent(link, requireActivity()))
            }, {
                openCancelScreen()
            }).show()
        } else {
            // The plain prompt adds the formatted fee only when a charge applies.
            var message = getString(R.string.confirm_cancel_book)
            if (amountResponse != null && amountResponse.charge) {
                message = getString(
                    R.string.confirm_cancel_book_charge,
                    NumberFormatUtils.formatCurrency(amountResponse.currencyISO, amountResponse.value)
                )
            }
            val view = layoutInflater.inflate(R.layout.dialog_confirm, null)
            val dialog = requireContext().createBottomSheetDialog()
            val tvContent = view.findViewById<TextView>(R.id.tv_content_mess)
            // The buttons' ids and labels are swapped: btnYes reads No and keeps the booking,
            // while btnNo reads Yes and goes on to cancel.
            val btnKeepBook = view.findViewById<Button>(R.id.btnYes)
            val btnCancel = view.findViewById<Button>(R.id.btnNo)
            tvContent.text = message
            btnKeepBook.setText(R.string.no)
            btnKeepBook.setOnSafeClickListener { dialog.dismiss() }
            btnCancel.setText(R.string.yes)
            btnCancel.setOnSafeClickListener {
                dialog.dismiss()
                openCancelScreen()
            }
            dialog.setContentView(view)
            dialog.show()
        }
    }

    /**
     * Shares the tracking text through the system share chooser. Only returnCode 200 shares.
     */
    fun shareBookText(response: ShareBookResponse?) {
        val book = getBook() ?: return
        if (response != null && response.returnCode == 200) {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            // The shared text is the tracking link (url) followed directly by the booking token.
            intent.putExtra(Intent.EXTRA_TEXT, response.url + book.token)
            intent.type = "text/plain"
            startActivity(Intent.createChooser(intent, getString(R.string.share_via)))
        }
    }

    /**
     * Off: asks through the share dialog. On: asks for confirmation, then asks the server to stop.
     * The flag changes only when the server answers.
     */
    fun toggleShareLocation() {
        if (!shareLocation) {
            showShareLocationDialog()
        } else {
            requireActivity().showConfirmDialog(getString(R.string.confirm_disable_share_location)) {
                viewModel!!.setShareLocation(bookId, false)
            }
        }
    }

    /**
     * After a socket reconnect, subscribes to the driver again if the booking still exists.
     */
    @Subscribe
    fun onReconnectEvent(socketEvent: SocketEvent) {
        // Socket events other than "reconnect" are ignored.
        if (socketEvent.event == "reconnect") {
            // a booking gone (cancelled, done) has no driver to follow: the screen over this one (its receipt) stays
            val book = viewModel!!.findBook(bookId) ?: return
            // subscribeDriver acts only in statuses 1, 2 and 6.
            subscribeDriver(book)
        }
    }

    /**
     * Updates the driver marker and requests a new route when the driver leaves the current one.
     *
     * @param wl driver location update
     */
    @Subscribe
    fun onDriverLocationEvent(wl: UpdateLocationEvent?) {
        // Fixes that arrive before the map is ready or after the view is gone are dropped.
        if (!isActive) return
        val book = getBook() ?: return
        // Status 5 and null events skip the map work.
        if (wl == null || book.status == 5) return
        // Fixes from other drivers are ignored.
        if (wl.userId != book.driverUserId) return
        val driverDestinations = wl.destination
        // Another booking of the driver's that is "engaged" and has geo becomes
        // booking.destinations and is marked on the map.
        if (driverDestinations != null && !driverDestinations.isEmpty()) {
            // update destination
            for (dest in driverDestinations) {
                if (dest.bookId != bookId && "engaged".equals(dest.status, ignoreCase = true)) {
                    if (dest.destination?.geo != null) book.destinations = BookingDestination(dest.destination!!.geo!!)
                }
            }
            updateDestinationMarker(book.destinations)
        } else if (!wl.focusDirection) {
            clearPickupMarker()
        }
        // update marker
        if (driverMarker != null) {
            // The camera follows the driver only when it is already within 0.002 degrees of the
            // fix in both axes, so a view the passenger moved away stays put.
            val driverPlace = map.getCameraTarget()
            if (driverPlace != null && abs(driverPlace.latitude - wl.lat) < 0.002 &&
                abs(driverPlace.longitude - wl.lon) < 0.002
            ) {
                map.moveCamera(LatLng(wl.lat, wl.lon), true)
            }
            // The animator moves the existing marker toward the fix.
            animateDriverMarker(LatLng(wl.lat, wl.lon))
        } else {
            // The first fix creates the centred driver icon, gives it any icon already known, and
            // moves the camera there.
            val drawable = MapMarker.Builder<Any>()
            drawable.icon(R.drawable.ic_driver)
            drawable.latitude(wl.lat)
            drawable.longitude(wl.lon)
            drawable.anchorX(0.5f)
            drawable.anchorY(0.5f)
            driverMarker = drawable.build()
            val marker = map.addMarker(driverMarker!!)
            driverMarker!!.setMarker(marker)
            loadDriverIcon(driverIconOnMap)
            moveCameraTo(LatLng(wl.lat, wl.lon))
        }
        // end driver marker
        val currentLocation = LatLng(wl.lat, wl.lon)
        val location = Location("")
        location.latitude = wl.lat
        location.longitude = wl.lon
        // New-route threshold: 1000 m when the route is longer than 1000 m, 100 m otherwise.
        val currentDistance = if (estimatedDistance > 1000.0) 1000 else 100
        val last = lastLocation
        lastLocation = location
        // The first fix has nothing to measure from and adds nothing.
        if (last != null) {
            travelledDistance += last.distanceTo(location).toDouble()
        }
        // The route is trimmed on every fix, even when a new route is asked for below.
        updateRouteProgress(currentLocation, location, book)
        val points = routePoints
        // On the route means within 100 m of the decoded path, using geodesic segments.
        val onRoute = !points.isNullOrEmpty() && PolyUtil.isLocationOnPath(currentLocation, points, true, 100.0)
        // No new route is asked for when there was a previous fix, the distance moved is within
        // the threshold, focusDirection is off, and the driver is still on the route (or there is
        // no route). Example: a 3000 m route, 400 m moved and on the route returns here.
        if (last != null && !(travelledDistance > currentDistance) && !wl.focusDirection) {
            // matched with route -> don't need to update route
            if (points.isNullOrEmpty() || onRoute) return
        }
        // Every new-route request starts a new distance count.
        travelledDistance = 0.0
        // Each status routes from the fix to its own targets. Other statuses ask for no route.
        when (book.status) {
            // Status 1 routes to the first unfinished place for chauffeur bookings, to the pickup
            // address for deliveries, and otherwise to the pickup and then booking.destinations.
            1 -> {
                val destination = "${wl.lat},${wl.lon}"
                val locations = ArrayList<String>()
                if (book.isChauffeur) {
                    val target = book.listLocationItems(excludeCompleted = true).firstOrNull()?.location
                    if (target != null) {
                        locations.add(target.latLngString)
                    }
                } else if (book.isDelivery) {
                    val target = book.deliveryInfo?.pickup?.address
                    if (target != null) {
                        locations.add(target.latLngString)
                    }
                } else {
                    locations.add(book.pickup!!.latLngString)
                    book.destinations?.let { locations.add(it.latLngString) }
                }
                viewModel!!.openDirections(requireContext(), destination, locations.toTypedArray(), book.travelMode)
            }
            // Status 2 routes to the first unfinished place (chauffeur) or the destination, then
            // to each extra destination. Without a target no route is asked for.
            2 -> {
                val target = if (book.isChauffeur) {
                    book.listLocationItems(excludeCompleted = true).firstOrNull()?.location
                } else {
                    book.destination
                }
                if (target != null) {
                    val extraDestinations = book.extraDestinations
                    val destination = "${wl.lat},${wl.lon}"
                    val locations = ArrayList<String>()
                    locations.add(target.latLngString)
                    if (extraDestinations != null && extraDestinations.isNotEmpty()) {
                        for (extra in extraDestinations) {
                            locations.add(extra.latLngString)
                        }
                    }
                    viewModel!!.openDirections(requireContext(), destination, locations.toTypedArray(), book.travelMode)
                }
            }
            // Status 7 asks only for deliveries, and with no merchant address it asks with no
            // targets.
            7 -> if (book.isDelivery) {
                // route to the merchant
                val destination = "${wl.lat},${wl.lon}"
                val locations = ArrayList<String>()
                val deliveryInfo = book.deliveryInfo!!
                val merchantAddress = deliveryInfo.merchants?.firstOrNull()?.address
                if (merchantAddress != null) {
                    locations.add(merchantAddress.latLngString)
                }
                viewModel!!.openDirections(requireContext(), destination, locations.toTypedArray(), book.travelMode)
            }
            8 -> if (book.isDelivery) {
                // route to the recipient (single drop-off only)
                val recipients = book.deliveryInfo!!.recipients ?: return
                // With several recipients no route is asked for at status 8.
                if (recipients.size == 1) {
                    val destination = "${wl.lat},${wl.lon}"
                    val locations = ArrayList<String>()
                    recipients[0].address?.let { locations.add(it.latLngString) }
                    viewModel!!.openDirections(requireContext(), destination, locations.toTypedArray(), book.travelMode)
                }
            }
        }
    }

    /**
     * A receipt for this booking shows its message. The snackbar's action opens the receipt and
     * closes this screen.
     */
    @Subscribe
    fun onReceiptEvent(receiptEvent: ReceiptEvent) {
        if (bookId != receiptEvent.receipt.bookId) return
        activity?.showSnackbarMessage(receiptEvent.message) {
            val intent = Intent(activity, ReceiptActivity::class.java).putExtra("model", receiptEvent.receipt)
            startActivity(intent)
            activity?.finish()
        }
    }

    /**
     * Only a successful pick on request 1025 is handed to the view model, with the map provider
     * and the flow flag.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode != 1025) return
        viewModel!!.updateLocation(requireContext(), data, map.getProviderType(), bookId, isTravelerView, isExtraDestinationFlow)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the first grant result is checked. 102 calls the driver, and 103 calls supportPhone
        // through callDriverNumber.
        if (permissions.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 102) {
                callDriverOrVoip()
            }
            if (requestCode == 103) {
                callDriverNumber(supportPhone)
            }
        }
    }

    /**
     * Renders the marker layout, with its icon, type label and "distance - time" text, into a
     * bitmap sized to its content.
     */
    @SuppressLint("InflateParams")
    fun createDriverMarkerBitmap(iconRes: Int, distance: Double, duration: Float, typeRes: Int): Bitmap {
        val view = layoutInflater.inflate(R.layout.qup_marker_direct, null, false)
        val pinView = view.findViewById<ImageView>(R.id.pinView)
        val tvTimeDistance = view.findViewById<TextView>(R.id.tv_time_distance)
        view.findViewById<TextView>(R.id.tv_type).setText(typeRes)
        // Distance is in metres. With the "mi" unit it is divided by 1609.344 (3218.688 m gives 2
        // mi), otherwise by 1000 (2500 m gives 2.5 km).
        val distanceText = if ("mi" == viewModel!!.distanceUnit) {
            String.format("%s %s", NumberFormatUtils.formatDecimal(distance / 1609.344), getString(R.string.mi))
        } else {
            String.format("%s %s", NumberFormatUtils.formatDecimal(distance / 1000), getString(R.string.km))
        }
        val durationText = DateFormatter.formatDuration(duration.toLong(), 60L, requireContext())
        tvTimeDistance.text = String.format("%s - %s", distanceText, durationText)
        pinView.setImageResource(iconRes)
        // With UNSPECIFIED on both axes the view takes its natural size, which is then the bitmap
        // size.
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(measureSpec, measureSpec)
        val measuredWidth = view.measuredWidth
        val measuredHeight = view.measuredHeight
        view.layout(0, 0, measuredWidth, measuredHeight)
        // The bitmap is cleared to transparent before the view draws into it, so the area outside
        // the pin stays clear.
        val icon = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
        icon.eraseColor(0)
        view.draw(Canvas(icon))
        return icon
    }

    /**
     * Renders a pin with a fixed label into a bitmap and adds it to the given map at the place's
     * position.
     */
    @SuppressLint("InflateParams")
    fun createDestinationMarker(iconRes: Int, bookingLocation: BookingDestination, map: QUpMap): MapMarker<Any> {
        val view = layoutInflater.inflate(R.layout.qup_marker, null, false)
        val pinView = view.findViewById<ImageView>(R.id.pinView)
        val imv1 = view.findViewById<ImageView>(R.id.imv1)
        imv1.hideView()
        val tvDestination = view.findViewById<TextView>(R.id.tvDestination)
        tvDestination.text = getString(R.string.completed_book_near)
        tvDestination.maxEms = 30
        pinView.setImageResource(iconRes)
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(measureSpec, measureSpec)
        val measuredWidth = view.measuredWidth
        val measuredHeight = view.measuredHeight
        view.layout(0, 0, measuredWidth, measuredHeight)
        val icon = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
        icon.eraseColor(0)
        view.draw(Canvas(icon))
        // The position comes from latLng, not from the geo array.
        val latLng = bookingLocation.latLng
        val builder = MapMarker.Builder<Any>()
        builder.bitmap(icon)
        builder.latitude(latLng.latitude)
        builder.longitude(latLng.longitude)
        val marker = builder.build()
        marker.setMarker(map.addMarker(marker))
        return marker
    }

    /**
     * Puts a place's marker on the map: the pin (icon), the number on it when given, and above it
     * the title, or the place's address when showInfo. position is the marker's z-index.
     */
    @SuppressLint("InflateParams")
    fun Activity.addLocationMarker(
        iconRes: Int, location: Location2, map: QUpMap, position: Int = 0,
        number: Int? = null, showInfo: Boolean = true, title: String? = null
    ): MapMarker<Any> {
        // Renders the marker layout into a bitmap: the time row is hidden, and the number and
        // label are shown when present.
        val view = this.layoutInflater.inflate(R.layout.qup_marker, null, false)
        view.findViewById<ImageView>(R.id.pinView).setImageResource(iconRes)
        view.findViewById<View>(R.id.v1).hideView()
        view.findViewById<View>(R.id.tvTime).hideView()
        if (number != null) {
            val tvNumber = view.findViewById<TextView>(R.id.tvNumber)
            tvNumber.text = number.toString()
            tvNumber.showView()
        }
        // A title wins. Without one, the short address is used when showInfo is set. Any empty
        // label hides the address block.
        val label = title ?: if (showInfo) location.shortAddress(viewModel!!.addressType()) else null
        if (label.isNullOrEmpty()) {
            view.findViewById<View>(R.id.cst_address).hideView()
        } else {
            view.findViewById<TextView>(R.id.tvDestination).text = label
        }
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(measureSpec, measureSpec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val icon = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        icon.eraseColor(0)
        view.draw(Canvas(icon))
        val builder = MapMarker.Builder<Any>()
        builder.bitmap(icon)
        builder.latitude(location.latitude)
        builder.longitude(location.longitude)
        // The z-index passed in, 0 unless the caller sets it.
        builder.setNumber(position)
        val marker = builder.build()
        marker.setMarker(map.addMarker(marker))
        return marker
    }

    /**
     * The markers of a trip's places in order (the pickup, then the stops and the destination,
     * numbered when there are several); each place is put in bounds.
     */
    fun addLocationMarkers(items: List<LocationItem>, bounds: LatLngBounds.Builder, map: QUpMap): ArrayList<MapMarker<Any>?> {
        // Needs an attached activity to build the marker views.
        val activity = requireActivity()
        val markers = ArrayList<MapMarker<Any>?>()
        // Places without a location are skipped, but i still counts them, so each z-index matches
        // the place's position in the list.
        items.forEachIndexed { i, item ->
            val place = item.location ?: return@forEachIndexed
            bounds.include(place.latLng)
            // A number is shown only when the item asks for its index.
            val number = if (item.showIndex) item.index else null
            // The pickup always gets the pickup icon. Numbered places get the numbered red pin and
            // the rest the plain red pin.
            val icon = when {
                item.type == LocationType.PICKUP -> R.drawable.ic_pick_up
                number != null -> R.drawable.ic_marker_red_number
                else -> R.drawable.ic_marker_red
            }
            markers.add(activity.addLocationMarker(icon, place, map, position = i, number = number, showInfo = false))
        }
        return markers
    }

    /** Closes the note and SOS dialogs when they are open. */
    fun dismissAlerts() {
        promoDialog?.dismiss()
        sosDialog?.dismiss()
    }

    /**
     * The SOS dialog's call choices: the emergency number and the fleet's support line
     * (helpCentre). With a command center, the passenger's position is sent (SOS) before the call.
     */
    fun showCallOptions(emergencyNumber: String?, supportNumber: String, helpCentre: String, hasCommandCenter: Boolean) {
        // numbers and labels are filled side by side, so the chosen row's index picks its number.
        // With both numbers empty the list has no rows.
        val numbers = ArrayList<String>()
        val labels = ArrayList<String>()
        if (!emergencyNumber.isNullOrEmpty()) {
            numbers.add(emergencyNumber)
            labels.add(String.format("%s %s", getString(R.string.police), emergencyNumber))
        }
        if (supportNumber.isNotEmpty()) {
            numbers.add(supportNumber)
            labels.add(String.format("%s %s", helpCentre, supportNumber))
        }
        AlertDialog.Builder(requireActivity())
            .setItems(labels.toTypedArray()) { _, which ->
                if (hasCommandCenter) requestCurrentLocationAndSend()
                // The chosen number is dialed through callDriverNumber, which also closes the SOS
                // dialog.
                callDriverNumber(numbers[which])
            }
            .show()
    }

    /** Hands a fix to the app's location service, which shares it for each booking that shares its location. */
    fun sendShareLocation(location: Location?) {
        (activity as? AppActivity2<*>)?.updateLocation(location)
    }

    /** The policy text's link: a "tel:" link opens the dialer, any other link is opened to view. */
    fun createDialIntent(link: String, activity: Activity): Intent =
        Intent(if (link.startsWith("tel:")) Intent.ACTION_DIAL else Intent.ACTION_VIEW, Uri.parse(link))

    /**
     * Redraws every marker for the booking from an empty map. Deliveries and chauffeur bookings go
     * to their own drawers, and other bookings are drawn here by status.
     */
    fun drawBookMarkers(book: Booking) {
        var geo: DoubleArray? = null
        // Marker references and the animator are dropped before map.clear, so no code keeps using
        // markers of the cleared map.
        driverAnimator = null
        driverMarker = null
        destinationMarker = null
        pobMarker = null
        extraDestinationMarker = null
        merchantMarker = null
        routePoints?.clear()
        recipientMarkers?.clear()
        map.clear()
        map.setGestureEnable(true)
        clearPolylines()
        // Delivery and chauffeur bookings return here, without the camera move at the end.
        if (book.isDelivery) {
            drawDeliveryMarkers(book)
            return
        }
        if (book.isChauffeur) {
            drawChauffeurMarkers(book)
            return
        }
        when (book.status) {
            // Status 2 subscribes to the driver and marks the destination. When extra destinations
            // exist, their first place gets its own marker and the destination uses the
            // second-stop icon.
            2 -> {
                val driverUserId = book.driverUserId
                if (driverUserId != null) {
                    viewModel!!.subscribeDriver(driverUserId)
                    viewModel!!.requestDriverInfo(driverUserId)
                }
                val destination = book.destination
                if (destination != null && !TextUtils.isEmpty(destination.address)) {
                    val bitmap: Bitmap
                    val extraDestinations = book.extraDestinations
                    // The first extra destination is expected to have geo.
                    if (extraDestinations != null && extraDestinations.isNotEmpty()) {
                        bitmap = bitmapFromRes(R.drawable.ic_des_map_2)
                        val extraGeo = book.extraDestinations!![0].geo
                        extraDestinationMarker?.remove()
                        val builder = MapMarker.Builder<Any>()
                        builder.bitmap(bitmapFromRes(R.drawable.ic_des_map_1))
                        builder.latitude(extraGeo!![1])
                        builder.longitude(extraGeo[0])
                        val marker = builder.build()
                        extraDestinationMarker = marker
                        marker.setMarker(map.addMarker(extraDestinationMarker!!))
                    } else {
                        bitmap = bitmapFromRes(R.drawable.ic_marker_red)
                    }
                    // The camera is moved to the destination at the end.
                    geo = book.destination?.geo
                    if (geo != null) {
                        val builder = MapMarker.Builder<Any>()
                        builder.bitmap(bitmap)
                        builder.latitude(geo[1])
                        builder.longitude(geo[0])
                        val marker = builder.build()
                        destinationMarker = marker
                        marker.setMarker(map.addMarker(destinationMarker!!))
                    }
                }
            }
            // Status 5 marks the pickup and the destination place (the first extra place too, when
            // there is one) and fits them into view.
            5 -> {
                val pickup = book.pickup
                val latLngBounds = LatLngBounds.Builder()
                if (pickup != null) {
                    destinationMarker?.remove()
                    latLngBounds.include(pickup.latLng)
                    destinationMarker = activity?.addLocationMarker(R.drawable.ic_pick_up, pickup, map)
                }
                val destination = book.destination
                if (destination != null) {
                    val extraDestinations = book.extraDestinations
                    val icon: Int
                    if (extraDestinations != null && extraDestinations.isNotEmpty()) {
                        latLngBounds.include(extraDestinations[0].latLng)
                        geo = book.extraDestinations!![0].geo
                        extraDestinationMarker?.remove()
                        val builder = MapMarker.Builder<Any>()
                        builder.bitmap(bitmapFromRes(R.drawable.ic_des_map_1))
                        builder.latitude(geo!![1])
                        builder.longitude(geo[0])
                        val marker = builder.build()
                        extraDestinationMarker = marker
                        marker.setMarker(map.addMarker(extraDestinationMarker!!))
                        icon = R.drawable.ic_des_map_2
                    } else {
                        extraDestinationMarker?.remove()
                        geo = null
                        icon = R.drawable.ic_marker_red
                    }
                    driverMarker?.remove()
                    latLngBounds.include(destination.latLng)
                    // The destination place's marker is stored in driverMarker. The fit below runs
                    // only when it was created.
                    driverMarker = activity?.addLocationMarker(icon, destination, map)
                }
                // geo then holds the first extra destination's coordinates or null, so the later
                // camera move happens only when there is an extra destination.
                if (driverMarker != null) {
                    map.fitBounds(latLngBounds.build(), 200)
                }
            }
            // Statuses 1 and 6 subscribe to the driver and mark the pickup. Any destinations
            // marker is added too.
            1, 6 -> {
                val driverUserId = book.driverUserId
                if (driverUserId != null) {
                    viewModel!!.subscribeDriver(driverUserId)
                    viewModel!!.requestDriverInfo(driverUserId)
                }
                if (extraDestinationMarker != null) {
                    extraDestinationMarker!!.remove()
                    extraDestinationMarker = null
                }
                // The camera is moved to the pickup at the end.
                geo = book.pickup?.geo
                if (geo != null) {
                    val pickupMarker = destinationMarker
                    if (pickupMarker != null) {
                        pickupMarker.setIcon(requireContext().getBitmapFromVectorDrawable(R.drawable.ic_pick_up)!!)
                        destinationMarker!!.setPosition(geo[1], geo[0])
                    } else {
                        val builder = MapMarker.Builder<Any>()
                        builder.bitmap(bitmapFromRes(R.drawable.ic_pick_up))
                        builder.latitude(geo[1])
                        builder.longitude(geo[0])
                        destinationMarker = builder.build()
                        val marker = map.addMarker(destinationMarker!!)
                        destinationMarker!!.setMarker(marker)
                    }
                }
                updateDestinationMarker(book.destinations)
            }
            else -> {
                // Other statuses show the pickup and turn off map gestures.
                geo = book.pickup?.geo
                map.setGestureEnable(false)
                updateDestinationMarker(book.destinations)
            }
        }
        // geo is in longitude-first order, like every geo array here.
        val cameraGeo = geo
        if (cameraGeo != null) {
            moveCameraTo(LatLng(cameraGeo[1], cameraGeo[0]))
        }
    }

    /**
     * Draws a chauffeur booking's numbered places and fits them into view. Other statuses show the
     * pickup with gestures off.
     */
    fun drawChauffeurMarkers(book: Booking) {
        val latLngBounds = LatLngBounds.Builder()
        when (book.status) {
            // Statuses 1, 2 and 6 show only the places not yet done, and the first of them becomes
            // the target marker.
            1, 2, 6 -> {
                val driverUserId = book.driverUserId
                if (driverUserId != null) {
                    viewModel!!.subscribeDriver(driverUserId)
                    viewModel!!.requestDriverInfo(driverUserId)
                }
                // The places come from the booking in trip order.
                val items = book.listLocationItems(excludeCompleted = true)
                val markers = addLocationMarkers(items, latLngBounds, map)
                recipientMarkers = markers
                destinationMarker = markers?.firstOrNull()
                // Building the bounds throws when no place had a location. The catch then leaves
                // the camera where it is.
                try {
                    map.fitBounds(latLngBounds.build(), 200)
                } catch (e: Throwable) {
                }
            }
            // Status 5 shows every place, including those already done.
            5 -> {
                val items = book.listLocationItems()
                recipientMarkers = addLocationMarkers(items, latLngBounds, map)
                try {
                    map.fitBounds(latLngBounds.build(), 200)
                } catch (e: Throwable) {
                }
            }
            else -> {
                // The camera moves to the pickup when it has geo.
                val geo = book.pickup?.geo
                map.setGestureEnable(false)
                updateDestinationMarker(book.destinations)
                if (geo != null) {
                    moveCameraTo(LatLng(geo[1], geo[0]))
                }
            }
        }
    }

    /**
     * Draws a delivery's pickup, recipients and merchant, and fits them into view. A booking
     * without delivery info is skipped.
     */
    fun drawDeliveryMarkers(book: Booking) {
        val deliveryInfo = book.deliveryInfo ?: return
        val pickup = deliveryInfo.pickup
        val driverUserId = book.driverUserId
        val merchants = deliveryInfo.merchants
        val merchant = if (!merchants.isNullOrEmpty()) deliveryInfo.merchants!![0] else null
        // Only food deliveries label the merchant pin with the merchant's name.
        val merchantName = if (book.isFood && merchant != null) merchant.name else null
        if (driverUserId != null) {
            viewModel!!.subscribeDriver(driverUserId)
            viewModel!!.requestDriverInfo(driverUserId)
        }
        val builder = LatLngBounds.Builder()
        if (pickup?.address != null) {
            pickupMarkerCover?.remove()
            // A cash-on-pickup delivery in a status listed in shareStatuses gets z-index 1 on its
            // pickup pin.
            pickupMarkerCover = if (shareStatuses.contains(book.status) && deliveryInfo.cashOnPickUp == true) {
                activity?.addLocationMarker(R.drawable.ic_pick_up, pickup.address!!, map, position = 1, showInfo = false)
            } else {
                activity?.addLocationMarker(R.drawable.ic_pick_up, pickup.address!!, map, showInfo = false)
            }
            builder.include(pickup.address!!.latLng)
        }
        val recipients = deliveryInfo.recipients
        if (!recipients.isNullOrEmpty()) {
            // Markers from earlier calls are removed from the map before new ones are appended.
            for (marker in deliveryMarkers) {
                marker?.remove()
            }
            recipients.forEachIndexed { index, recipient ->
                val number = index + 1
                // One recipient gets the plain red pin. Several get numbered pins, 1 to n, with
                // z-index equal to the number.
                val icon = if (recipients.size > 1) R.drawable.ic_marker_red_number else R.drawable.ic_marker_red
                // Each recipient is expected to have an address.
                builder.include(recipient.address!!.latLng)
                deliveryMarkers.add(
                    activity?.addLocationMarker(
                        icon, recipient.address!!, map, position = number,
                        number = if (recipients.size > 1) number else null, showInfo = false
                    )
                )
            }
        }
        if (merchant != null && !TextUtils.isEmpty(merchant.address?.address)) {
            // Before status 8 the merchant is marked and kept in view. From status 8 on its marker
            // is removed.
            if (book.status != 8) {
                val icon = when (book.jobType) {
                    "food" -> R.drawable.ic_marker_food
                    "mart" -> R.drawable.ic_marker_mart
                    else -> R.drawable.ic_marker_merchant
                }
                // The merchant marker is added again after each map clear. Status 8 removes
                // it.
                if (merchantMarker == null) {
                    merchantMarker = activity?.addLocationMarker(icon, merchant.address!!, map, showInfo = false, title = merchantName)
                }
                merchant.address?.latLng?.let { builder.include(it) }
            } else {
                if (merchantMarker != null) {
                    merchantMarker!!.remove()
                    merchantMarker = null
                }
            }
        }
        // The camera moves only when the corners are more than 200 m apart, as in drawRoute.
        val bounds = builder.build()
        val northeast = bounds.northeast
        val southwest = bounds.southwest
        val result = FloatArray(1)
        Location.distanceBetween(northeast.latitude, northeast.longitude, southwest.latitude, southwest.longitude, result)
        if (result[0] > 200) {
            map.fitBounds(bounds, 200)
        }
    }

    /**
     * Moves the camera without animation.
     */
    fun moveCameraTo(latLng: LatLng) {
        map?.moveCamera(latLng, false)
    }

    /**
     * The animator is made for the current driverMarker. That marker must exist when the first
     * animation is asked for.
     */
    fun animateDriverMarker(latLng: LatLng) {
        var animator = driverAnimator
        if (animator == null) {
            animator = DriverAnimator(driverMarker!!)
            driverAnimator = animator
        }
        animator.animate(latLng)
    }

    /**
     * Sends the current location for this booking.
     */
    fun requestCurrentLocationAndSend() {
        // The view model is told first, then the fix is sent for this booking if the fragment is
        // still attached when it arrives.
        viewModel!!.startLocationRequest(bookId)
        requestLocation { location: Location? ->
            if (location != null && isAdded) {
                val currentLat = LatLng(location.latitude, location.longitude)
                viewModel?.sendCurrentLocation(currentLat, bookId)
            }
        }
    }

    /**
     * When this screen was started for a result, it just closes. Otherwise it opens home with
     * "from" set to 1.
     */
    fun navigateHome() {
        if (activity?.callingActivity == null) {
            activity?.startActivity(Intent(activity, HomeActivity::class.java).putExtra("from", 1))
        } else {
            activity?.finish()
        }
    }

    /**
     * The layout whose views the synthetic view properties above refer to.
     */
    override fun getLayoutId(): Int = R.layout.book_detail_frag

    /**
     * Declared empty, with no members.
     */
    companion object
}
