/*
 * Drives the booking-confirmation screen for an intercity trip. It shows the time, vehicle,
 * addresses, seat and luggage counters, notes, additional services, promo and payment method, and
 * lets the user edit each of them before requesting the ride. The view model holds the booking
 * state. The fragment observes the view model's LiveData streams and Otto bus events, and sends
 * user actions back as view model calls. Results from other screens return through
 * onActivityResult, keyed by request code. Seat and luggage changes are stored at once, but the
 * fare reload waits on a 500 ms RxJava timer, which a newer change replaces. Payment failures open
 * a bottom-sheet dialog whose buttons depend on the server return code.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.gojo.customer.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralvalix.pegasus.ui.card.AddCardActivity
import com.ralvalix.pegasus.ui.promo.PromoActivity
import com.ralvalix.pegasus.ui.trip.option.act.OptionActivity
import com.squareup.otto.Subscribe
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.intercity_payment_frag.*
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.max
import unnamed.PriceFormatter.Companion.instance as NumberFormatter

/**
 * Built by injection. The view model comes from BaseFragment and is dereferenced with !!
 * throughout, so every method here expects it to be set once the view exists.
 */
class IntercityPaymentFragment @Inject constructor() : BaseFragment<IntercityViewModel>() {
    companion object {}

    /**
     * Pending fare-reload timer from updateSeatsDelayed. cancelSearch disposes it, and
     * onDestroyView calls cancelSearch so no tick arrives after the view is gone.
     */
    private var searchDisposable: Disposable? = null
    /**
     * Adapter behind the promo bottom sheet. It is rebuilt on each non-referral promo list
     * delivery and later used by handlePromoResult to insert newly added codes.
     */
    private var promoAdapter: PromoListAdapter? = null
    /**
     * Manual promo-code entry dialog. handlePromoResult and the dialog's own Cancel button close
     * it.
     */
    private var addPromoDialog: AlertDialog? = null
    /**
     * Promo list sheet. handlePromoResult checks isShowing to decide whether a new code is
     * inserted into the list or applied directly.
     */
    private var promoSheet: BottomSheetDialog? = null
    /**
     * Kept so that a second failure cancels the previous dialog before a new one is shown.
     */
    private var paymentFailedDialog: Dialog? = null
    /**
     * Kept so that reopening the payment method list first cancels any copy still on screen.
     */
    private var paymentMethodsDialog: Dialog? = null
    /**
     * Created only by launchStripeAuth. While set, every onActivityResult passes its result to
     * handlePaymentResult before the request-code dispatch.
     */
    private var stripe: Stripe? = null
    /**
     * Set in onViewCreated when a referral check is due or a promo code came in the launch intent.
     * The next onPromotionsReceived consumes it instead of showing the promo sheet.
     */
    private var referralCheckPending = false
    /**
     * Last promo list received. applyPromoCode searches it before asking the server to add a code.
     */
    private var promotions: List<Promo>? = null

    override fun getLayoutId(): Int = R.layout.intercity_payment_frag

    override fun onDestroyView() {
        cancelSearch()
        super.onDestroyView()
    }

    /**
     * Returns before any observer or click handler is registered when routeDetail is null, which
     * leaves the screen unwired. Otherwise it binds the view model streams to the
     * viewLifecycleOwner, so they stop with the view. It then fills every section from the current
     * state and, if needed, starts the promo load that the referral check depends on.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val routeDetail = viewModel!!.routeDetail ?: return
        setToolbarTitle(String.format("%s - %s", routeDetail.firstLocation?.name, routeDetail.secondLocation?.name))
        val model = viewModel!!
        model.addressUpdated.observe(viewLifecycleOwner) { onTripUpdatedFlag(it) }
        model.promoList.observe(viewLifecycleOwner) { onPromotionsReceived(it.list) }
        // The pair is unpacked swapped: second is the promo and first is the key that
        // handlePromoResult compares with "checkPromotionCode".
        model.promoResult.observe(viewLifecycleOwner) { result ->
            if (result != null) {
                handlePromoResult(result.second, result.first)
            }
        }
        model.toastMessage.observe(viewLifecycleOwner) { message ->
            activity?.showToast(message, false)
        }
        model.additionalServicesChanged.observe(viewLifecycleOwner) { onAdditionalServicesChanged(it) }
        model.etaLoaded.observe(viewLifecycleOwner) { onEtaLoaded(it) }
        model.errorEvent.observe(viewLifecycleOwner) { onErrorEvent(it) }
        model.bookSuccess.observe(viewLifecycleOwner) { onBookSuccess(it) }
        model.flightPrompt.observe(viewLifecycleOwner) { onFlightPromptRequested(it) }
        tvChangeAddress.setClickLogger {
            viewModel!!.openAddressEdit(true)
        }
        // Both the time row and the vehicle row enter edit mode and open the same trip editor.
        tvChangeTime.setClickLogger {
            viewModel!!.setEditMode(true)
            viewModel!!.openTripEditor()
        }
        tvChangeVehicle.setClickLogger {
            viewModel!!.setEditMode(true)
            viewModel!!.openTripEditor()
        }
        tvEditFlight.setClickLogger {
            openFlightInfo()
        }
        tvEditAddl.setClickLogger {
            // Extra type 3 with the current services list. The result returns under request code
            // 103 and goes to onAdditionalServicesResult.
            val intent = Intent(requireActivity(), OptionActivity::class.java).putExtra("type", 3)
            startActivityForResult(intent.putExtra("additionalService", viewModel!!.additionalServices), 103)
        }
        tvMethod.setClickLogger {
            showPaymentMethods()
        }
        tvAddPromo.setClickLogger {
            // Nothing opens until promoParams exists. The current card and promo travel with the
            // request so the promo screen starts from them. Its result code 33 has no case in
            // onActivityResult.
            val param = viewModel!!.promoParams ?: return@setClickLogger
            val card = viewModel!!.paymentCard
            val promo = viewModel!!.promotion
            val request = PromoRequest("new_book", param.toString(), promo, card)
            startActivityForResult(PromoActivity.createIntent(requireActivity(), request), 33)
        }
        btnRequest.setClickLogger {
            requestCurrentLocation()
        }
        updateBookingInfo()
        updateAddresses()
        updateAdditionalServices(viewModel!!.additionalServices)
        tvEditNote.setClickLogger {
            showNoteDialog()
        }
        tvNote.setClickLogger {
            showNoteDialog()
        }
        updateNoteText()
        // The promo code from the launch intent is read again in onPromotionsReceived, once the
        // promo list has arrived.
        val promoCode = requireActivity().intent.getStringExtra("PromoFromFCMIntercity")
        if (viewModel!!.shouldCheckReferral || !promoCode.isNullOrEmpty()) {
            viewModel!!.loadPromotions()
            referralCheckPending = true
        }
    }

    /**
     * Runs the Stripe handling before, and independently of, the RESULT_OK check, so an
     * authentication result is processed even when resultCode is not OK. A result first value of 0
     * restarts status polling; otherwise a non-empty message is shown as a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val stripe = stripe
        if (stripe != null) {
            handlePaymentResult(stripe, requestCode, data) { result ->
                if (result.first == 0) {
                    viewModel?.pollBookingStatus()
                } else if (!result.second.isNullOrEmpty()) {
                    activity?.showToast(result.second!!, true)
                }
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            // 103 is the services editor, 105 is the add-card screen (the method list reopens so
            // the new card can be chosen) and 106 is the flight info screen. The flight number
            // label changes only when a number was actually stored.
            when (requestCode) {
                102 -> viewModel?.pollBookingStatus()
                103 -> viewModel!!.onAdditionalServicesResult(requireContext(), data)
                105 -> showPaymentMethods()
                106 -> {
                    if (viewModel!!.bookingState.flightNumber.isNotEmpty()) {
                        tvFlightNumber?.text = viewModel!!.bookingState.flightNumber
                        tvEditFlight?.text = getString(R.string.edit)
                    }
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    fun showBookSuccess(bookingResult: OrderCreateResult) {
        // Both bus posts happen before the activity check, so the progress event and the booking
        // update (status set to -6) go out even if the fragment has already detached.
        bus.post(ProgressEvent(true))
        val booking = bookingResult.booking
        booking.updateStatus = -6
        bus.post(BookUpdateEvent(booking))
        val activity = activity ?: return
        val view = layoutInflater.inflate(R.layout.dialog_book_success, null)
        val btnYes = view.findViewById<Button>(R.id.btnYes)
        val btnNo = view.findViewById<Button>(R.id.btnNo)
        val dialogBuilder = activity.createLoadingDialogBuilder()
        dialogBuilder.setView(view)
        // Not cancelable, so the dialog closes only through one of its two buttons. Yes opens the
        // booking view; No finishes the whole activity.
        dialogBuilder.setCancelable(false)
        val dialog = dialogBuilder.show()
        btnYes.setClickLogger {
            dialog.dismiss()
            viewActivity(activity, booking)
        }
        btnNo.setClickLogger {
            dialog.dismiss()
            activity.finish()
        }
        // Location sharing starts only for bookings that are not dispatched to a third party.
        // bookId must be present here, or the !! throws.
        if (viewModel!!.isNoticeEnabled && !booking.dispatch3rd) {
            viewModel!!.updateShareLocationToServer(booking.bookId!!, true)
        }
    }

    /**
     * Edits the trip note in a bottom sheet limited by a 1000-character counter. The counter is
     * only set up front when a note already exists, so a new note shows the layout's default until
     * the first keystroke.
     */
    @SuppressLint("InflateParams")
    fun showNoteDialog() {
        val dialog = requireContext().createBottomSheetDialog()
        val view = layoutInflater.inflate(R.layout.intercity_note_view, null)
        dialog.setContentView(view)
        val edtNote = view.findViewById<EditText>(R.id.edtNote)
        val btnCancel = view.findViewById<TextView>(R.id.tvCancel)
        val btnDone = view.findViewById<TextView>(R.id.tvDone)
        val tvTextLength = view.findViewById<TextView>(R.id.tvLength)
        val note = viewModel!!.noteText
        if (!note.isNullOrEmpty()) {
            edtNote.setText(note)
            edtNote.setSelection(edtNote.text.length)
            tvTextLength.text = String.format("%s/1000", edtNote.text.length)
        }
        btnCancel.setClickLogger {
            hideKeyboard()
            dialog.cancel()
        }
        // Done stores the text even when it is empty. updateNoteText then switches the labels back
        // to the add state.
        btnDone.setClickLogger {
            viewModel!!.noteText = edtNote.text.toString()
            updateNoteText()
            dialog.cancel()
        }
        edtNote.addTextWatcher {
            tvTextLength.text = String.format("%s/1000", edtNote.text.length)
        }
        dialog.setOnShowListener { onPaymentSheetShown(view, it) }
        dialog.show()
        showKeyboard(edtNote)
    }

    fun showToast(message: String) {
        activity?.showToast(message, false)
    }

    /**
     * Derives the enabled state of the seat and luggage steppers from the current counts and the
     * vehicle's limits. Seats: maxPassengers 4 with seatCount 4 gives state 1, 0 seats gives 0,
     * and 2 seats gives 2. A negative limit is clamped to 0, so any count reads as full. The full
     * check comes first, so a limit of 0 after clamping yields 1 even at zero seats.
     */
    fun updateCounterStates(v: VehicleType, btnIncSeat: TextView, btnDecSeat: TextView, btnIncLug: TextView, btnDecLug: TextView) {
        val seatCount = viewModel?.seatCount ?: 0
        val luggageCount = viewModel?.luggageNumber ?: 0
        val maxPassengers = v.maxPassengers
        // A limit of 0 means there is no limit
        val max = if (maxPassengers == null) {
            Int.MAX_VALUE
        } else {
            max(maxPassengers.toInt().takeIf { it != 0 } ?: Int.MAX_VALUE, 0)
        }
        val seatMaxState = if (seatCount >= max) {
            1
        } else {
            if (seatCount < 1) {
                0
            } else {
                2
            }
        }
        updateButtonColors(seatMaxState, btnIncSeat, btnDecSeat)
        val allowExtra = v.routeSettings?.limitSeatLuggage?.allowToAddExtraLuggage
        val luggagePerSeat = v.routeSettings?.limitSeatLuggage?.freeLuggagePerSeat ?: 0
        var maxLuggage = Int.MAX_VALUE
        val maxLuggages = v.maxLuggages
        if (maxLuggages != null) {
            maxLuggage = max(maxLuggages.toInt().takeIf { it != 0 } ?: Int.MAX_VALUE, 0)
        }
        // Luggage cap: with no extras allowed, 3 seats at 2 free pieces each and maxLuggages 10
        // give a limit of 6, and 6 pieces disables increase. With zero seats, or extras allowed,
        // the vehicle's maxLuggages is the cap.
        val totalLug = if (seatCount != 0) seatCount * luggagePerSeat else maxLuggage
        val luggageLimit = if (allowExtra == false && totalLug <= maxLuggage) totalLug else maxLuggage
        val luggageMaxState = if (luggageCount >= luggageLimit) {
            1
        } else {
            if (luggageCount > 0) {
                2
            } else {
                0
            }
        }
        updateButtonColors(luggageMaxState, btnIncLug, btnDecLug)
    }

    @SuppressLint("InflateParams")
    fun showPaymentMethods(isClickAdd: Boolean = false) {
        paymentMethodsDialog?.cancel()
        val fullMethods = ArrayList(viewModel!!.paymentCards)
        PaymentCard2.removeCardsNotOfTypes(false, fullMethods, arrayListOf(0, 2, 6, 21, 20, 7))
        val dialog = requireContext().createBottomSheetDialog()
        val view = layoutInflater.inflate(R.layout.list_methods_dialog, null)
        val adapter = CardSelectionAdapter(requireActivity(), viewModel!!.isCustomizeWallet, viewModel!!.hasPromoEnabled)
        adapter.clear()
        adapter.addAll(fullMethods)
        adapter.setSelectedBalance(getPaymentAccount())
        val selected = viewModel!!.paymentCard
        // indexOf returns -1 when the selected card is not in the filtered list, so the adapter
        // then starts with that position.
        val position = if (selected != null) {
            fullMethods.indexOf(selected)
        } else {
            0
        }
        adapter.setSelectedPosition(position)
        val btnYes = view.findViewById<View>(R.id.btnApply)
        val btnAdd = view.findViewById<View>(R.id.tvAddCard)
        if (viewModel!!.isPaymentEnabled) {
            btnAdd.visible()
        }
        val btnCancel = view.findViewById<View>(R.id.btnCancel)
        // Apply is enabled only while the adapter has a selected card. Item clicks re-evaluate
        // this through onPromoSelected.
        btnYes.isEnabled = adapter.selectedCard != null
        btnYes.setClickLogger {
            viewModel!!.paymentCard = adapter.selectedCard
            updatePaymentLabel(viewModel!!.paymentCard, tvMethod)
            dialog.cancel()
            if (isClickAdd) {
                viewModel!!.pollBookingStatus()
            }
        }
        btnCancel.setClickLogger { dialog.cancel() }
        btnAdd.setClickLogger {
            openAddCard()
        }
        val lv = view.findViewById<ListView>(R.id.lvPaymentMethods)
        lv.setOnItemClickListener { _, _, itemPosition, _ ->
            onPromoSelected(btnYes, adapter, itemPosition)
        }
        lv.adapter = adapter
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setOnShowListener { dialogInterface ->
            onPromoSheetShown(view, dialogInterface)
        }
        dialog.show()
        paymentMethodsDialog = dialog
    }

    @SuppressLint("InflateParams")
    fun showPaymentFailedDialog(response: PaymentIntentResponse) {
        viewModel!!.resetPaymentState()
        paymentFailedDialog?.cancel()
        val activity = activity ?: return
        val view = layoutInflater.inflate(R.layout.payment_failed_dialog, null)
        val tvMsg = view.findViewById<TextView>(R.id.tv_msg)
        val tvError = view.findViewById<TextView>(R.id.tv_error)
        val tvPayment = view.findViewById<TextView>(R.id.tv_payment)
        val tvFare = view.findViewById<TextView>(R.id.tv_fare)
        val btnYes = view.findViewById<Button>(R.id.btnYes)
        val btnNo = view.findViewById<Button>(R.id.btnNo)
        val btnClose = view.findViewById<View>(R.id.imv_close)
        val waiting = view.findViewById<ImageView>(R.id.imvWaiting)
        Glide.with(activity!!).load(R.raw.loading_gif).into(waiting)
        val returnCode = response.returnCode
        val etaInfo = viewModel!!.etaInfo
        if (etaInfo != null) {
            tvFare.text = NumberFormatter.formatCurrency(etaInfo.currencyISO, etaInfo.etaFare ?: 0.0)
        }
        updatePaymentLabel(viewModel!!.paymentCard, tvPayment)
        when (returnCode) {
            -1 -> {
                btnNo.gone()
                tvError.gone()
            }
            113 -> {
                val clientSecret = response.response?.clientSecret
                if (!clientSecret.isNullOrEmpty()) {
                    launchStripeAuth(clientSecret)
                }
            }
            // A non-empty URL makes polling restart with false before the web view opens. An empty
            // URL leaves only the dialog.
            200 -> {
                val url = response.response?.url
                if (!url.isNullOrEmpty()) {
                    viewModel!!.pollBookingStatus(false)
                    activity.openWebView(url)
                }
            }
            // 519 turns Yes into a top-up link and shows the error. An error text "E" with a
            // server message "M" is displayed as "E [M]".
            519 -> {
                btnYes.setText(R.string.top_up)
                tvError.visible()
                btnNo.visible()
                tvMsg.gone()
                val message = response.message
                var error = getString(ErrorCode.getErrorString(returnCode, typeApp = 1))
                if (!message.isNullOrEmpty()) {
                    error = String.format("%s [%s]", error, message)
                }
                tvError.text = error
            }
            else -> {
                btnYes.setText(R.string.retry)
                tvError.visible()
                btnNo.visible()
                tvMsg.gone()
                val message = response.message
                var error = getString(ErrorCode.getErrorString(returnCode, typeApp = 1))
                if (!message.isNullOrEmpty()) {
                    error = String.format("%s [%s]", error, message)
                }
                tvError.text = error
            }
        }
        val dialog = activity.createBottomSheetDialog()
        dialog.setCancelable(returnCode == -1)
        dialog.setContentView(view)
        dialog.show()
        // For non-519 codes, Yes hides the close icon and restarts polling before the dialog
        // closes.
        btnYes.setClickLogger {
            if (returnCode == 519) {
                activity.openWebView(viewModel!!.topUpUrl)
            } else {
                btnClose.gone()
                viewModel!!.pollBookingStatus()
            }
            dialog.cancel()
        }
        btnClose.setClickLogger { dialog.cancel() }
        // No reopens the method list in isClickAdd mode, so choosing another card retries the
        // booking.
        btnNo.setClickLogger {
            showPaymentMethods(true)
            dialog.cancel()
        }
        paymentFailedDialog = dialog
    }

    /**
     * Picks the publishable key the same way openAddCard does: publicKeyQUp for one-way-only
     * bookings, otherwise publicKey. A missing addCardInfo returns silently, while an empty key
     * shows error 415. The Stripe instance is kept in the field so that onActivityResult can
     * finish the confirmation.
     */
    private fun launchStripeAuth(clientSecret: String) {
        val key = viewModel!!.bookingState.addCardInfo ?: return
        val apiKey = (if (viewModel!!.isOneWayOnly) key.publicKeyQUp
        else key.publicKey)
        if (apiKey.isNullOrEmpty()) {
            showToast(getString(R.string.error_415))
            return
        }
        PaymentConfiguration.init(requireActivity(), apiKey)
        val stripe = Stripe(requireActivity(), PaymentConfiguration.getInstance(requireActivity()).publishableKey)
        this.stripe = stripe
        confirmPayment(this, stripe, clientSecret)
    }

    /**
     * Fills the time, vehicle, promo and payment rows. The time text has three sources in order: a
     * trip range, a preferred schedule, or the default pickup date, with "now" when that is
     * absent. A missing range date returns from the whole method, skipping the remaining rows.
     */
    fun updateBookingInfo() {
        val range = viewModel!!.tripRangeValue
        val hasExp = viewModel!!.isExpressEnabled
        if (range != null) {
            val start = viewModel!!.getRangeDate(1) ?: return
            val expiry = viewModel!!.getRangeDate(2) ?: return
            val dateStr = DateFormatter.formatDate(start, hasExp)
            val expStr = DateFormatter.formatTime(DateFormatter.normalize(expiry), hasExp)
            tvTime.text = String.format("%s - %s", dateStr, expStr)
        } else {
            val previous = viewModel!!.preferredScheduleValue
            val scheduled = previous?.preferredModel
            // Both ends reuse the pickup day. For example, pickUpTime 8:30 and startTime 9:00
            // format as the pickup date at 8:30, then 9:00. A missing hour or minute becomes 0,
            // and pickUpDateValue must be non-null.
            if (scheduled != null) {
                val calendar: Calendar = Calendar.getInstance()
                calendar.time = viewModel!!.pickUpDateValue!!
                val schedule = scheduled.pickUpTime
                calendar.set(Calendar.HOUR_OF_DAY, schedule?.hour ?: 0)
                calendar.set(Calendar.MINUTE, schedule?.minute ?: 0)
                val startDate = DateFormatter.formatDate(calendar.time, viewModel!!.isExpressEnabled)
                calendar.set(Calendar.HOUR_OF_DAY, scheduled.startTime?.hour ?: 0)
                calendar.set(Calendar.MINUTE, scheduled.startTime?.minute ?: 0)
                val expiredTimeFormatted = DateFormatter.formatTime(DateFormatter.normalize(calendar.time), hasExp)
                tvTime.text = String.format("%s - %s", startDate, expiredTimeFormatted)
            } else {
                val date = viewModel!!.defaultPickUpDate
                val timeStr = if (date != null) {
                    DateFormatter.formatDate(date, viewModel!!.isExpressEnabled)
                } else {
                    getString(R.string.now)
                }
                tvTime.text = timeStr
            }
        }
        val selectedVehicle = viewModel!!.routeDetail?.getVehicleType(viewModel!!.selectedVehicleOption.value as String?)
        if (selectedVehicle != null) {
            val request = Glide.with(context!!).asBitmap().load(viewModel!!.imageBaseUrl + selectedVehicle.iconSlider)
            request.placeholder(R.drawable.vehicle_placeholder_new)
            // The bitmap can arrive after the view is gone, so the null check on imvVehicle skips
            // setting it then.
            request.into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    if (imvVehicle == null) {
                        return
                    }
                    setVehicleImage(requireContext().resources, bitmap!!, imvVehicle.minimumWidth, imvVehicle)
                }
            })
            v2.gone()
            v1.gone()
            // Filling the vehicle labels also resets the seat and luggage counters and starts a
            // fare load through updateLuggageLimitView.
            tv_vehicle.text = selectedVehicle.appDisplayName
            tv_seat.text = selectedVehicle.maxPassengersStr
            updateLuggageLimitView(selectedVehicle)
        }
        val carTypes = viewModel!!.routeDetail?.carTypeFirstToSecond
        // Changing vehicle only makes sense with more than one car type on the route.
        if (carTypes != null && carTypes.size > 1) {
            tvChangeVehicle.visible()
        } else {
            tvChangeVehicle.gone()
        }
        val selectedPromo = viewModel!!.promotion
        if (selectedPromo != null) {
            tvAddPromo.text = String.format("-%s", selectedPromo.getValue(viewModel!!.currency))
        } else {
            tvAddPromo.setText(R.string.add_a_promo_code)
        }
        updatePaymentLabel(viewModel!!.paymentCard, tvMethod)
    }

    /**
     * Both labels use the address format of the booking zone. A null place clears its label.
     */
    fun updateAddresses() {
        val pickup: Location2? = viewModel!!.pickupPlace
        val destination: Location2? = viewModel!!.destinationPlace
        val bookingZoneCode = viewModel!!.getAddressFormat()
        tvPickup.text = pickup?.shortAddress(bookingZoneCode)
        tvDestination.text = destination?.shortAddress(bookingZoneCode)
    }

    /**
     * The location callback can fire after the fragment is removed, so it checks isAdded before
     * storing the location and validating the booking with false.
     */
    fun requestCurrentLocation() {
        requestLocation { location ->
            if (!isAdded) {
                return@requestLocation
            }
            viewModel!!.setLastLocation(location)
            viewModel!!.validBook(requireContext(), false)
        }
    }

    /**
     * Maps a view model error code to UI. Codes 23 and 11 build a PaymentIntentResponse with
     * return code -1 or 519 to reuse the failure dialog. Code 12 removes any earlier observer
     * before observing again, so repeated errors do not stack handlers. Any other number is
     * treated as a string resource id, and a lookup failure is swallowed.
     */
    fun handleErrorCode(errorCode: Int) {
        when (errorCode) {
            7 -> {
                if (!showServerDialog("error_required_credit_card")) {
                    showToast(getString(R.string.error_required_credit_card))
                }
                // Runs after the message whether or not a server dialog was shown.
                openAddCardWithState(viewModel!!.bookingState)
            }
            23 -> {
                val response = PaymentIntentResponse()
                response.returnCode = -1
                showPaymentFailedDialog(response)
            }
            11 -> {
                val response = PaymentIntentResponse()
                response.returnCode = 519
                showPaymentFailedDialog(response)
            }
            12 -> {
                viewModel!!.outstandingPayments.removeObservers(viewLifecycleOwner)
                viewModel!!.outstandingPayments.observe(viewLifecycleOwner) { onOutstandingPayments(it) }
            }
            13 -> activity?.showErrorToastRes(R.string.route_not_supported, false)
            14 -> activity?.showErrorToastRes(R.string.destination_must_diffirent_country, false)
            15 -> activity?.showErrorToastRes(R.string.destination_out_of_service, false)
            16 -> activity?.showErrorToastRes(R.string.extra_different_pickup, false)
            17 -> activity?.showErrorToastRes(R.string.extra_destination_are_same, false)
            18 -> activity?.showErrorToastRes(R.string.extra_destination_out_of_service, false)
            19 -> activity?.showErrorToastRes(R.string.extra_not_suitable_for_route, false)
            else -> {
                try {
                    showToast(getString(errorCode))
                } catch (ignored: Throwable) {
                }
            }
        }
    }

    /**
     * Acts only on a non-empty booking list. A server-provided warning template takes precedence
     * over the local confirm dialog, and both end in payOutstanding with the same response.
     */
    private fun onOutstandingPayments(response: BookingListResponse?) {
        val bookings = response?.response?.listBooking
        if (!bookings.isNullOrEmpty()) {
            val appName = getString(R.string.app_name)
            val warning = viewModel!!.getServerMessage("warning_outstading_payment")
            if (warning != null) {
                val content = fillTemplate(warning.message,
                    paymentJson = viewModel!!.paymentJson,
                    servicesJson = viewModel!!.servicesJson)
                DialogPresenter(requireActivity(), warning, content, { link ->
                    startActivity(createLinkIntent(link, requireActivity()))
                }, {
                    viewModel!!.payOutstanding(response)
                }).show()
            } else {
                val message = getString(R.string.warning_outstading_payment, appName)
                requireActivity().showConfirmDialog(message, R.string.cancel, R.string.pay_now) {
                    viewModel!!.payOutstanding(response)
                }
            }
        }
    }

    /**
     * The return value tells the caller whether a server message existed for the key, so it can
     * fall back to a local toast. Links in the message open as intents, and the dismiss action is
     * empty.
     */
    fun showServerDialog(errorKey: String): Boolean {
        val warning = viewModel!!.getServerMessage(errorKey)
        if (warning != null) {
            // replace content with dictionary data
            val content = fillTemplate(warning.message,
                paymentJson = viewModel!!.paymentJson,
                servicesJson = viewModel!!.servicesJson)
            warning.let {
                DialogPresenter(requireActivity(), it, content, { link ->
                    startActivity(createLinkIntent(link, requireActivity()))
                }, {}).show()
            }
            return true
        }
        return false
    }

    /**
     * Bookable routes only reopen the method list. Otherwise the add-card screen is launched under
     * 105, which makes onActivityResult reopen the list. With no credit method configured, the
     * gateway defaults to "Stripe", so a publishable key is required. A route that is neither
     * one-way-only nor payment-enabled stops without feedback.
     */
    fun openAddCardWithState(bookingState: BookingState) {
        if (viewModel!!.isBookableRoute) {
            showPaymentMethods()
        } else {
            val key = bookingState.addCardInfo ?: return
            val paymentMethod = viewModel!!.getPaymentMethod("credit")
            val gateway = paymentMethod?.gateway ?: "Stripe"
            if ("Stripe" == gateway) {
                val apiKey = if (viewModel!!.isOneWayOnly) key.publicKeyQUp else key.publicKey
                if (apiKey.isNullOrEmpty()) {
                    requireActivity().showErrorToastRes(R.string.error_415, false)
                    return
                }
            }
            if (!viewModel!!.isOneWayOnly && !viewModel!!.isPaymentEnabled) {
                return
            }
            val request = AddCardRequest(key, viewModel!!.isOneWayOnly)
            startActivityForResult(AddCardActivity.createIntent(requireContext(), request), 105)
        }
    }

    @SuppressLint("InflateParams")
    fun showCarTypeInfo(bookEta: BookEta) {
        val view: View = layoutInflater.inflate(R.layout.dialog_info_request_cartype, null)
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        val tvTypeRate: View = view.findViewById<TextView>(R.id.tvTypeRate)
        tvTypeRate.gone()
        val distance: TextView = view.findViewById(R.id.tvDistance)
        val price: TextView = view.findViewById(R.id.tvPrice)
        val duration: TextView = view.findViewById(R.id.tvDuration)
        val tvContent: View = view.findViewById<TextView>(R.id.tvContent)
        tvContent.gone()
        val btnOK: Button = view.findViewById(R.id.btnOk)
        val dialogBuilder = activity?.createLoadingDialogBuilder()
        val dialog = dialogBuilder?.create()
        dialog?.setView(view)
        dialog?.setCanceledOnTouchOutside(false)
        tvTitle.text = getString(R.string.trip_price)
        price.text = NumberFormatter.formatCurrency(bookEta.currencyISO, bookEta.etaFare ?: 0.0)
        val vehicleType = viewModel!!.routeDetail?.getVehicleType(viewModel!!.selectedVehicleOption.value as String?)
        if (vehicleType != null) {
            val timeAndFare = vehicleType.routeSettings?.timeAndFare
            if (timeAndFare != null) {
                val distanceStr: String = if ("mi" == viewModel!!.distanceUnit) {
                    String.format("%s %s", NumberFormatter.formatDecimal(timeAndFare.distance), getString(R.string.mi))
                } else {
                    String.format("%s %s", NumberFormatter.formatDecimal(timeAndFare.distance), getString(R.string.km))
                }
                distance.text = distanceStr
                val durationStr: String = if ("hour" == timeAndFare.durationUnit) {
                    String.format("%s %s", timeAndFare.duration, getString(R.string.hour))
                } else {
                    String.format("%s %s", timeAndFare.duration, getString(R.string.min))
                }
                duration.text = durationStr
            }
        }
        btnOK.setClickLogger {
            dialog?.dismiss()
        }
        dialog?.show()
    }

    fun showFlightInfoPrompt() {
        val activity = activity ?: return
        activity.showConfirmDialogRes(R.string.confirm_open_flightinfo, R.string.no_thanks, R.string.ok, true) {
            openFlightInfo()
        }
    }

    /**
     * The "checkPromotionCode" key means a code was verified: both promo dialogs close and the
     * promo is shown as chosen. Otherwise a newly added code joins the open sheet's list and is
     * preselected, or is applied directly when no sheet is showing.
     */
    fun handlePromoResult(promo: Promo?, key: String?) {
        hideKeyboard()
        if ("checkPromotionCode" == key) {
            addPromoDialog?.cancel()
            promoSheet?.cancel()
            showSelectedPromo(promo)
        } else {
            val promoSheet = promoSheet
            if (promoSheet != null && promoSheet.isShowing) {
                addPromoDialog?.cancel()
                promoAdapter!!.add(promo)
                val position = promoAdapter!!.getPosition(promo)
                if (position != -1) {
                    promoAdapter!!.setSelectedIndex(position)
                }
                activity?.showToastRes(R.string.add_promo_success, false)
            } else {
                activity?.showToastRes(R.string.add_promo_success, false)
                applyPromotion(promo)
            }
        }
    }

    /**
     * The total's click handler opens the breakdown for the same ETA object it displays.
     */
    fun updateTotal(etaInfo: BookEta?) {
        if (etaInfo == null) {
            tvTotal.gone()
            imvExpand.gone()
        } else {
            tvTotal.visible()
            imvExpand.visible()
            tvTotal.text = NumberFormatter.formatCurrency(etaInfo.currencyISO, etaInfo.etaFare ?: 0.0)
            tvTotal.setClickLogger {
                showCarTypeInfo(etaInfo)
            }
        }
    }

    /**
     * Hides the flight row first, then shows it for airport trips when either the trip rate or the
     * booking config asks for flight info. Other trip types keep it hidden, as does a missing
     * booking config.
     */
    fun updateFlightInfoVisibility() {
        val tripRate = viewModel!!.bookingState.tripRate
        val booking = viewModel!!.bookingState.bookingConfig.value
        viewFlight?.gone()
        if (booking != null) {
            when (viewModel!!.bookingState.tripType) {
                Booking.TripType.FROM_AIRPORT -> {
                    val flightInfo = tripRate?.fromAirport?.flightInfo ?: false
                    val fromAirport = booking.flightInfo?.fromAirport ?: false
                    if (fromAirport || flightInfo) {
                        viewFlight?.visible()
                    }
                }
                Booking.TripType.TO_AIRPORT -> {
                    val flightInfo = tripRate?.toAirportNew?.flightInfo ?: false
                    val toAirport = booking.flightInfo?.toAirport ?: false
                    if (toAirport || flightInfo) {
                        viewFlight?.visible()
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Adds the currency-specific value of active services only. For example, 5.0 active, 3.0
     * inactive and 2.5 active give 7.5.
     */
    fun sumActiveServices(addServices: List<AddService>, currencyISO: String): Double {
        return addServices.fold(0.0) { total, next ->
            total + if (next.active) {
                next.filterModelByCurrencyISO(currencyISO).value
            } else {
                0.0
            }
        }
    }

    fun updateNoteText() {
        val noteText = viewModel!!.noteText
        if (noteText.isNullOrEmpty()) {
            tvEditNote.text = getString(R.string.add)
            tvNote.text = getString(R.string.notes)
        } else {
            tvNote.text = viewModel!!.noteText
            tvEditNote.text = getString(R.string.change)
        }
    }

    @SuppressLint("InflateParams")
    fun onPromotionsReceived(list: List<Promo>?) {
        promotions = list
        if (referralCheckPending) {
            // Matching is case-insensitive on the customer type. The first available referral
            // promo wins, and the intent code is used only when no referral promo exists.
            val referralPromo = PromoUtils.filterAvailable(list.orEmpty().filter {
                it.promoCustomerType?.lowercase(Locale.US).equals("referral")
            })
            if (referralPromo.isEmpty()) {
                val promoCode = requireActivity().intent.getStringExtra("PromoFromFCMIntercity")
                if (!promoCode.isNullOrEmpty()) {
                    applyPromoCode(promoCode)
                }
            } else {
                applyPromotion(referralPromo[0], true)
                viewModel!!.setPromoCustomerType(referralPromo[0].promoCustomerType)
            }
            referralCheckPending = false
            return
        }
        if (list == null || list.isEmpty()) {
            showAddPromoDialog()
        } else {
            val promos = PromoUtils.filterAvailable(list)
            val selected = viewModel!!.promotion
            // The index is taken in the filtered list, so a current promo that has since become
            // unavailable gives -1 and nothing is preselected.
            val index = if (selected != null) promos.indexOf(selected) else -1
            val currency = viewModel!!.currency
            promoAdapter = PromoListAdapter(requireContext(), currency).also { adapter ->
                adapter.setSelectedIndex(index)
                adapter.addAll(promos)
            }
            promoSheet = requireContext().createBottomSheetDialog()
            val inflate = layoutInflater.inflate(R.layout.promo_dialog, null)
            val findViewById = inflate.findViewById<ListView>(R.id.lvPromo)
            val findViewById2 = inflate.findViewById<View>(R.id.add_promo)
            val findViewById3 = inflate.findViewById<View>(R.id.btnApply)
            val findViewById4 = inflate.findViewById<View>(R.id.btnCancel)
            findViewById.setOnItemClickListener { _, _, i, _ ->
                onPromoItemSelected(i)
            }
            findViewById.adapter = promoAdapter
            findViewById2.setClickLogger {
                showAddPromoDialog()
            }
            findViewById3.setClickLogger {
                applyPromotion(promoAdapter?.getSelectedPromo())
            }
            // This button clears the current promo rather than only closing the sheet. It is
            // hidden when nothing was preselected.
            findViewById4.setClickLogger {
                hideKeyboard()
                showSelectedPromo(null)
                promoSheet?.cancel()
            }
            if (index == -1) {
                findViewById4.gone()
            } else {
                findViewById4.visible()
            }
            promoSheet?.setContentView(inflate)
            promoSheet?.show()
            // Expands the sheet fully after show by reaching the behavior through the content
            // view's parent layout params.
            val parent = inflate?.parent as View?
            val params = parent?.layoutParams as CoordinatorLayout.LayoutParams?
            val behavior = params?.behavior
            if (behavior is BottomSheetBehavior<*>) {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * Clamps only the displayed luggage count, and only when extras are disallowed. For example, 2
     * seats at 1 free piece each with 4 shown reduces the display to 2. It reads the TextView as
     * an Int, so its text must stay numeric.
     */
    fun updateLuggageLimit(seatCount: Int, type: VehicleType) {
        val perSeat = type.routeSettings?.limitSeatLuggage?.freeLuggagePerSeat ?: 0
        val allowExtra = type.routeSettings?.limitSeatLuggage?.allowToAddExtraLuggage
        val totalAllowance = seatCount * perSeat
        if (allowExtra == false && this.tv_value_luggage.text.toString().toInt() > totalAllowance) {
            tv_value_luggage.text = totalAllowance.toString()
        }
    }

    /**
     * Seeds both counters with the first value of nextSeatOrLuggageCount from -1 (type 1 for
     * luggage, 0 for seats) and stores them in the view model. It then wires the steppers,
     * refreshes their states and starts a fare load with the ETA spinner visible until
     * onEtaLoaded.
     */
    private fun updateLuggageLimitView(type: VehicleType) {
        val luggageNumber = viewModel!!.nextSeatOrLuggageCount(-1, 1, true).first.toString()
        tv_value_luggage.text = luggageNumber
        viewModel!!.setSeatOrLuggage(luggageNumber, 1)
        val minSeat = viewModel!!.nextSeatOrLuggageCount(-1, 0, true).first.toString()
        tv_seat_value.text = minSeat
        viewModel!!.setSeatOrLuggage(minSeat, 0)
        // Each step cancels the pending reload, reads the current value from the label and asks
        // the view model for the next one. The reload is then rescheduled and the seat changes
        // refresh the free allowance and luggage limit.
        tv_increase_seat.setClickLogger {
            cancelSearch()
            val prevSeat = tv_seat_value.text.toString().toInt()
            val next = viewModel!!.nextSeatOrLuggageCount(prevSeat, 0, true)
            tv_seat_value.text = next.first.toString()
            updateSeatsDelayed(prevSeat, next.first, 0)
            updateFreeAllowance(next.first, type)
            updateLuggageLimit(next.first, type)
        }
        tv_decrease_seat.setClickLogger {
            cancelSearch()
            val prevSeat = tv_seat_value.text.toString().toInt()
            // Request is disabled before stepping when the label already reads 0. onEtaLoaded
            // later enables it only for a positive seat count.
            if (prevSeat == 0) {
                btnRequest.isEnabled = false
            }
            val next = viewModel!!.nextSeatOrLuggageCount(prevSeat, 0, false)
            tv_seat_value.text = next.first.toString()
            updateSeatsDelayed(prevSeat, next.first, 0)
            updateFreeAllowance(next.first, type)
            updateLuggageLimit(next.first, type)
        }
        cb_seat_max.setOnCheckedChangeListener { _, b ->
            onSeatMaxChecked(type, b)
        }
        tv_increase_luggage.setClickLogger {
            cancelSearch()
            val prevLuggage = tv_value_luggage.text.toString().toInt()
            val nextLuggage = viewModel!!.nextSeatOrLuggageCount(prevLuggage, 1, true)
            tv_value_luggage.text = nextLuggage.first.toString()
            // For luggage, the pair's second value is passed directly as the stepper state that
            // updateButtonColors expects.
            updateButtonColors(nextLuggage.second, tv_increase_luggage, tv_decrease_luggage)
            updateSeatsDelayed(prevLuggage, nextLuggage.first, 1)
        }
        tv_decrease_luggage.setClickLogger {
            cancelSearch()
            val prevLuggage = tv_value_luggage.text.toString().toInt()
            val nextLuggage = viewModel!!.nextSeatOrLuggageCount(prevLuggage, 1, false)
            tv_value_luggage.text = nextLuggage.first.toString()
            updateButtonColors(nextLuggage.second, tv_increase_luggage, tv_decrease_luggage)
            updateSeatsDelayed(prevLuggage, nextLuggage.first, 1)
        }
        updateCounterStates(type, tv_increase_seat, tv_decrease_seat, tv_increase_luggage, tv_decrease_luggage)
        viewModel!!.loadRateDetails(requireContext())
        pgETA.visible()
        updateFreeAllowance(minSeat.toInt(), type)
    }

    private fun onPromoItemSelected(position: Int) {
        promoAdapter?.setSelectedIndex(position)
        promoAdapter?.notifyDataSetChanged()
    }

    /**
     * Also used by the payment method list. The parent of the content view is the bottom-sheet
     * container, so its behavior can be forced to expanded.
     */
    private fun onPromoSheetShown(view: View?, dialog: DialogInterface) {
        val parent = view?.parent ?: return
        BottomSheetBehavior.from(parent as View).state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Used by the note sheet. It expands the sheet the same way, so the text field is fully
     * visible above the keyboard.
     */
    private fun onPaymentSheetShown(view: View?, dialog: DialogInterface) {
        val parent = view?.parent ?: return
        BottomSheetBehavior.from(parent as View).state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun onAdditionalServicesChanged(t: Any?) {
        updateAdditionalServices(viewModel!!.additionalServices)
        updateFlightInfoVisibility()
    }

    /**
     * Checking asks the view model for the maximum seat count (fourth argument true) and applies
     * it like a normal step, then locks the two listed buttons. Unchecking only recomputes the
     * free allowance from the next step and leaves the displayed count and button states alone.
     */
    private fun onSeatMaxChecked(type: VehicleType, isChecked: Boolean) {
        if (isChecked) {
            val prevSeat = tv_seat_value.text.toString().toInt()
            val next = viewModel!!.nextSeatOrLuggageCount(prevSeat, 0, true, true)
            tv_seat_value.text = next.first.toString()
            updateSeatsDelayed(prevSeat, next.first, 0)
            updateFreeAllowance(next.first, type)
            updateLuggageLimit(next.first, type)
            tv_increase_luggage.isEnabled = false
            tv_decrease_seat.isEnabled = false
            tv_decrease_seat.setTextColor(getThemeColor(requireActivity(), R.color.text_disable))
        } else {
            val prevSeat = tv_seat_value.text.toString().toInt()
            val next = viewModel!!.nextSeatOrLuggageCount(prevSeat, 0, true)
            updateFreeAllowance(next.first, type)
        }
    }

    /**
     * Request becomes enabled only if the load succeeded, an ETA exists and at least one seat is
     * chosen. The spinner hides either way.
     */
    private fun onEtaLoaded(loaded: Boolean?) {
        val seatCount = tv_seat_value.text.toString().toInt()
        btnRequest.isEnabled = loaded == true && viewModel!!.etaInfo != null && seatCount > 0
        updateTotal(viewModel!!.etaInfo)
        pgETA.gone()
    }

    /**
     * Otto subscriber. A validated booking request from the bus goes to the view model along with
     * the event's no-show flag.
     */
    @Subscribe
    fun onTripUpdateEvent(event: RequestBookEvent) {
        viewModel!!.onBookValidated(requireContext(), event.isNoShow)
    }

    /**
     * Timer callback from updateSeatsDelayed. It runs on the main scheduler and reloads rates for
     * the new counts.
     */
    private fun onFareTick(tick: Long?) {
        viewModel!!.loadRateDetails(requireContext())
    }

    private fun logThrowable(it: Throwable) {
        it.printStackTrace()
    }

    /**
     * Dispatches on the runtime type. Strings are shown as toasts, Ints go through
     * handleErrorCode, promo errors either start Stripe authentication or show an alert, and
     * payment responses open the failure dialog. Other types are ignored.
     */
    private fun onErrorEvent(code: Any?) {
        when (code) {
            is String -> showToast(code)
            is Int -> handleErrorCode(code)
            is IntercityEvents.PromoErrorInfo -> {
                if (!code.clientSecret.isNullOrEmpty()) {
                    launchStripeAuth(code.clientSecret)
                } else if (!code.message.isNullOrEmpty()) {
                    ClickBinder.showAlert(requireActivity(), code.message)
                }
            }
            is PaymentIntentResponse -> {
                showPaymentFailedDialog(code)
            }
        }
    }

    private fun onBookSuccess(p1: OrderCreateResult) {
        showBookSuccess(p1)
    }

    private fun onFlightPromptRequested(p1: Boolean?) {
        if (true == p1) {
            showFlightInfoPrompt()
        }
    }

    private fun onTripUpdatedFlag(p1: Boolean?) {
        if (true == p1) {
            updateAddresses()
        }
    }

    /**
     * Bus subscribers: a posted promo is shown as chosen, while a model change clears the promo
     * and reloads rates.
     */
    @Subscribe
    fun onPromoEvent(promo: Promo) {
        showSelectedPromo(promo)
    }

    @Subscribe
    fun onModelEvent(model: ModelChangedEvent) {
        showSelectedPromo(null)
    }

    /**
     * Despite the name, this serves the card list. It moves the selection and enables Apply only
     * if a card is now selected.
     */
    private fun onPromoSelected(view: View, adapter: CardSelectionAdapter, position: Int) {
        adapter.setSelectedPosition(position)
        view.isEnabled = adapter.selectedCard != null
    }

    /**
     * Uppercases the code with the default locale and looks for an exact match among cached
     * promos. Each promo must have a code, or the !! throws. A match is applied with the
     * promo-code flag; otherwise the code is sent to the view model to be added.
     */
    private fun applyPromoCode(promoCode: String) {
        val matches = promotions.orEmpty().filter {
            it.promotionCode!! == promoCode.uppercase(Locale.getDefault())
        }
        val promo = PromoUtils.filterAvailable(matches)
        if (promo.isNotEmpty()) {
            applyPromotion(promo[0], true)
        } else {
            viewModel!!.addPromoCode(promoCode.uppercase(Locale.getDefault()), requireContext())
        }
    }

    /**
     * Extra type 2 selects the flight info screen. Result code 106 refreshes the flight labels.
     */
    fun openFlightInfo() {
        startActivityForResult(Intent(requireActivity(), OptionActivity::class.java).putExtra("type", 2), 106)
    }

    /**
     * A null TextView is a no-op, so callers can pass views that may already be gone.
     */
    fun updatePaymentLabel(card: PaymentCard2?, textView: TextView?) {
        if (textView == null) {
            return
        }
        PaymentCard2.bindMethodView(
                card,
                textView,
                viewModel!!.isCustomizeWallet, viewModel!!.imageBaseUrl)
    }

    /**
     * Stores the promo and reloads rates before touching the label. A promo whose value string is
     * empty is labelled as if none were chosen.
     */
    fun showSelectedPromo(promo: Promo?) {
        viewModel!!.promotion = promo
        viewModel!!.loadRateDetails(requireContext())
        if (promo != null) {
            val strValue = promo.getValue(viewModel!!.currency)
            if (!strValue.isNullOrEmpty()) {
                tvAddPromo.text = String.format("-%s", strValue)
                tvAddPromo.setDrawables(R.drawable.ic_check_round)
            } else {
                tvAddPromo.setText(R.string.add_a_promo_code)
                tvAddPromo.setDrawables()
            }
        } else {
            tvAddPromo.setText(R.string.add_a_promo_code)
            tvAddPromo.setDrawables()
        }
    }

    // 0: only increase enabled, 1: only decrease enabled, 2: both enabled
    fun updateButtonColors(seatMax: Int?, btnIncrease: TextView, btnDecrease: TextView) {
        // Any other value, including null, leaves both buttons as they were.
        if (seatMax == 0) {
            btnIncrease.setTextColor(getThemeColor(requireActivity(), R.color.text_time))
            btnDecrease.setTextColor(getThemeColor(requireActivity(), R.color.text_disable))
            btnIncrease.isEnabled = true
            btnDecrease.isEnabled = false
        } else if (seatMax == 1) {
            btnIncrease.setTextColor(getThemeColor(requireActivity(), R.color.text_disable))
            btnDecrease.setTextColor(getThemeColor(requireActivity(), R.color.text_time))
            btnIncrease.isEnabled = false
            btnDecrease.isEnabled = true
        } else if (seatMax == 2) {
            btnIncrease.setTextColor(getThemeColor(requireActivity(), R.color.text_time))
            btnDecrease.setTextColor(getThemeColor(requireActivity(), R.color.text_time))
            btnIncrease.isEnabled = true
            btnDecrease.isEnabled = true
        }
    }

    @SuppressLint("InflateParams")
    private fun showAddPromoDialog() {
        val activity = activity ?: return
        val adb = activity.createLoadingDialogBuilder()
        val view = layoutInflater.inflate(R.layout.promo_add_dialog, null)
        val edtPromoCode = view.findViewById<EditText>(R.id.edtPromoCode)
        val imvClear = view.findViewById<ImageButton>(R.id.imv_clear)
        val btnApply = view.findViewById<Button>(R.id.btnApply)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        adb.setView(view)
        addPromoDialog = adb.create()
        // Apply and the clear icon both follow whether the field has text.
        edtPromoCode.addTextWatcher { text ->
            btnApply.isEnabled = !text.isNullOrEmpty()
            if (text.isNullOrEmpty()) {
                imvClear.gone()
            } else {
                imvClear.visible()
            }
        }
        btnApply.setClickLogger {
            viewModel!!.addPromoCode(edtPromoCode.text.toString(), requireContext())
        }
        btnCancel.setClickLogger {
            hideKeyboard()
            addPromoDialog?.cancel()
        }
        imvClear.setClickLogger {
            edtPromoCode.setText("")
        }
        showKeyboard(edtPromoCode)
        addPromoDialog?.show()
    }

    /**
     * A non-null promo is handed to the view model to apply, with promoCode passed on unchanged. A
     * null promo clears the selection, reloads rates and resets the label.
     */
    fun applyPromotion(pr: Promo?, promoCode: Boolean? = false) {
        if (pr != null) {
            viewModel!!.applyPromoResult(pr, requireContext(), promoCode)
        } else {
            // cancel
            viewModel!!.promotion = pr
            viewModel!!.loadRateDetails(requireContext())
            tvAddPromo.setText(R.string.add_a_promo_code)
        }
    }

    /**
     * Disposes the pending fare-reload timer if it is still live. Each stepper calls this before
     * scheduling a new one, so only the last change in a burst triggers a reload.
     */
    fun cancelSearch() {
        searchDisposable?.also {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    /**
     * Null when no card response has been loaded. Otherwise the balance account comes from the
     * response in the current currency.
     */
    fun getPaymentAccount(): CurrencyValue? {
        val cards = viewModel!!.bookingState.cardResponse ?: return null
        return CardBalanceMapper.toAccount(cards, viewModel!!.currency)
    }

    /**
     * Computes free luggage as seats times the per-seat allowance, capped by maxLuggages, which
     * must be non-null here. For example, 3 seats at 2 each with maxLuggages 5 shows 5. Unlike
     * updateCounterStates, a maxLuggages of 0 caps the figure at 0. The method also saves the
     * luggage label's value to the view model and refreshes the stepper states.
     */
    fun updateFreeAllowance(seatCount: Int, type: VehicleType) {
        val perSeat: Int = type.routeSettings?.limitSeatLuggage?.freeLuggagePerSeat ?: 0
        var totalLug = seatCount * perSeat
        if (totalLug > type.maxLuggages!!) {
            totalLug = type.maxLuggages!!
        }
        tvFreeAllowance.text = getString(R.string.free_allowance_seats, totalLug.toString())
        viewModel!!.setSeatOrLuggage(tv_value_luggage.text.toString(), 1)
        updateCounterStates(type, tv_increase_seat, tv_decrease_seat, tv_increase_luggage, tv_decrease_luggage)
    }

    // Reloads the fare shortly after the last change
    fun updateSeatsDelayed(previous: Int, current: Int, type: Int) {
        // The value is saved immediately, and the reload is scheduled only if it actually changed.
        // The new disposable replaces the field, so any earlier timer must be cancelled by the
        // caller through cancelSearch.
        viewModel!!.setSeatOrLuggage(current.toString(), type)
        if (previous != current) {
            searchDisposable = Observable.timer(500L, TimeUnit.MILLISECONDS)
                .observeOn(AppSchedulers.main())
                .subscribe({ tick ->
                    onFareTick(tick)
                }) { that ->
                    logThrowable(that)
                }
        }
    }

    /**
     * Same key checks as openAddCardWithState, but without the route and payment-enabled
     * conditions. It launches the add-card screen under 105, so the method list reopens on
     * success.
     */
    fun openAddCard() {
        val addCardInfo = viewModel!!.bookingState.addCardInfo ?: return
        val paymentMethod = viewModel!!.getPaymentMethod("credit")
        val gateway: String = paymentMethod?.gateway ?: "Stripe"
        if ("Stripe" == gateway) {
            val publicKey = if (viewModel!!.isOneWayOnly) addCardInfo.publicKeyQUp else addCardInfo.publicKey
            if (publicKey.isNullOrEmpty()) {
                requireActivity().showErrorToastRes(R.string.error_415, false)
                return
            }
        }
        val request = AddCardRequest(addCardInfo, viewModel!!.isOneWayOnly)
        startActivityForResult(AddCardActivity.createIntent(requireContext(), request), 105)
    }

    /**
     * Hides the whole section when there are no services. With at least one active service, the
     * label shows the summed price and the action reads "change"; otherwise it reads "add". The
     * label is formatted with Locale.US.
     */
    fun updateAdditionalServices(addServices: ArrayList<AddService>?) {
        if (addServices.isNullOrEmpty()) {
            tvAdditional.gone()
            viewAdditional.gone()
            tvEditAddl.gone()
            return
        }
        val currencyISO = viewModel!!.currency
        val actives = addServices.filter { it.active }.toList()
        if (actives.isNotEmpty()) {
            tvEditAddl.text = getString(R.string.change)
            val value = sumActiveServices(addServices, currencyISO)
            tvAdditional.text = String.format(Locale.US, "%s (%s)", getString(R.string.additional_services),
                    NumberFormatter.formatCurrency(currencyISO, value))
        } else {
            tvAdditional.text = getString(R.string.additional_services)
            tvEditAddl.text = getString(R.string.add)
        }
        tvAdditional.visible()
        viewAdditional.visible()
        tvEditAddl.visible()
    }
}
