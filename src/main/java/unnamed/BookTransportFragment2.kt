/*
 * Shows one booking, looked up by the injected bookId, in a bottom-sheet fragment: its status,
 * addresses, trip details, fare, payment, tip and the assigned driver and vehicle. onViewCreated
 * binds everything once through bindBookInfo, wires the click handlers and registers LiveData
 * observers. Otto events and observers then re-read the booking through getBook and rebind parts
 * of the screen. The tip flow runs showTipDialog, then viewModel.updateTip, then the etaEvent
 * observers, which move pendingTip into tip and refresh the fare. setBottomSheetBehavior must be
 * called before onViewCreated for the peek height to be applied, and getBook finishes the host
 * activity when the booking is gone.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition as GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.gojo.customer.R
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.pegasus.ui.book.detail.location.BookLocationActivity
import com.mivitra.lib.ui.TextView
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.book_transport_bottom_frag.*
import java.util.Locale
import javax.inject.Inject
import unnamed.PriceFormatter.Companion.instance as FormatUtils
import unnamed.Booking as Book
import unnamed.EtaResponse as ApiResponse

class BookTransportFragment2 @Inject constructor() :
    BaseFragment<MyBookDetailViewModel>() {

    /**
     * Supplied from outside. While it is null, onResume does not expand the sheet and
     * onViewCreated does not set a peek height.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    fun setBottomSheetBehavior(bottomSheetBehavior: BottomSheetBehavior<*>?) {
        this.bottomSheetBehavior = bottomSheetBehavior
    }

    /**
     * Recreated on every showTipDialog call. It is kept as a field so the Cancel button and the
     * etaEvent handlers can close the dialog that is open.
     */
    private var tipDialog: AlertDialog? = null
    /**
     * The last confirmed tip percentage, where 0 means no tip. It is seeded from book.tip in
     * bindBookInfo and changes only after an etaEvent. TipInputWatcher reads it so that Save stays
     * disabled while the input equals the current tip.
     */
    var tip: Int = 0
        private set
    /**
     * The value submitted by Save. It is held here until the etaEvent result arrives, and only
     * then copied into tip and book.tip.
     */
    private var pendingTip: Int = 0

    /**
     * Computed once in onViewCreated. It keeps the promo rows hidden for business bookings whose
     * fare the view model says to hide.
     */
    private var isBusinessTravel: Boolean = false
    private var isSuperHelper: Boolean = false
    /**
     * Every binding step that fills a trip-info row sets this to true, and the end of bindBookInfo
     * uses it to show or hide cardTripInfo. Nothing here sets it back to false, so once it is true
     * a later rebind keeps the card shown.
     */
    private var hasDetailRows = false

    /**
     * The key for every getBook lookup. onSaveInstanceState saves it and onViewCreated restores
     * it, so a restored fragment keeps its booking.
     */
    @JvmField @Inject
    var bookId: String = ""

    /**
     * Multiplies the route duration before it is displayed, for example 600 × 1.5 = 900. The
     * default of 1 leaves the duration unchanged, and each DestinationEvent replaces the factor.
     */
    private var durationFactor = 1f

    override fun getLayoutResId(): Int {
        return R.layout.book_transport_bottom_frag
    }

    /**
     * Shows the rate row first, then sets its label and icon for round trip, flat rate or hourly
     * and marks a detail row. Any other value returned by fromValue hides both the label and its
     * divider.
     */
    private fun updateRateType(rateType: Int) {
        requireView().findViewById<View>(R.id.v_type_rate).showView()
        requireView().findViewById<TextView>(R.id.tv_type_rate).showView()
        when (Book.RateType.fromValue(rateType)) {
            Book.RateType.ROUND_TRIP -> {
                hasDetailRows = true
                requireView().findViewById<TextView>(R.id.tv_type_rate).text =
                    getText(R.string.round_trip)
                requireView().findViewById<TextView>(R.id.tv_type_rate).setDrawables(
                    R.drawable.ic_flat_rate
                )
            }
            Book.RateType.FLAT_RATE -> {
                hasDetailRows = true
                requireView().findViewById<TextView>(R.id.tv_type_rate).text =
                    getText(R.string.flat_rate)
                requireView().findViewById<TextView>(R.id.tv_type_rate).setDrawables(
                    R.drawable.ic_flat_rate
                )
            }
            Book.RateType.HOURLY -> {
                hasDetailRows = true
                requireView().findViewById<TextView>(R.id.tv_type_rate).text =
                    getText(R.string.duration)
                requireView().findViewById<TextView>(R.id.tv_type_rate).setDrawables(
                    R.drawable.ic_duration
                )
            }
            else -> {
                requireView().findViewById<TextView>(R.id.tv_type_rate).hideView()
                requireView().findViewById<View>(R.id.v_type_rate).hideView()
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun showTipDialog() {
        val activity = activity ?: return
        val builder = activity.createLoadingDialogBuilder()
        val view = layoutInflater.inflate(R.layout.set_tip_dialog, null)
        val edtTipAmount: EditText = view.findViewById(R.id.edtTipValue)
        val btnSave: Button = view.findViewById(R.id.btnSave)
        val btnCancel: Button = view.findViewById(R.id.btnCancel)
        builder.setView(view)
        tipDialog = builder.create()
        // A tip of 0 shows an empty field instead of "0".
        edtTipAmount.setText(if (tip == 0) "" else tip.toString())
        edtTipAmount.setSelection(edtTipAmount.text.length)
        // The watcher enables Save only for whole numbers up to 100 that differ from tip.
        edtTipAmount.addTextWatcher(TipInputWatcher(btnSave, edtTipAmount, this))

        btnSave.setClickLogger {
            // toInt throws on text that is not a whole number. This relies on the watcher keeping
            // Save disabled for such input.
            pendingTip = edtTipAmount.text.toString().toInt()
            // The outcome comes back through etaEvent to onTipUpdated and onTipUpdateResult.
            viewModel!!.updateTip(bookId, pendingTip)
        }

        // Cancel closes the dialog without changing tip or pendingTip.
        btnCancel.setClickLogger {
            hideKeyboard()
            tipDialog?.cancel()
        }
        showKeyboard(edtTipAmount)
        tipDialog?.show()
    }

    @Subscribe
    fun onDurationEvent(event: DurationEvent) {
        showDuration(RouteState().apply { duration = event.duration.toLong() })
    }

    /**
     * Copies the driver fields into the cached booking and stores it back, so later getBook calls
     * see them. A null argument skips the copy, but the driver card is still rebound from whatever
     * the booking holds.
     */
    private fun applyDriverInfo(fc: DriverInfo?) {
        val book = getBook() ?: return
        if (fc != null) {
            book.plateNumber = fc.plateNumber
            book.liked = fc.liked
            book.driverFirstName = fc.firstName
            book.driverLastName = fc.lastName
            book.driverAvatar = fc.avatar
            book.driverPhone = fc.phone
            book.vhcId = fc.vhcId
            book.companyName = fc.companyName
            book.driverEvpNumber = fc.evpNumber
            book.driverEvpExpiryDate = fc.evpExpiryDate

            viewModel!!.updateBook(book)
        }

        // bindOnGoingBook reads the booking again through getBook, which is why updateBook runs
        // first.
        bindOnGoingBook()
    }

    private fun onTipUpdated(
        book: Book,
        result: ApiResponse?
    ) {
        // A null result is left to onTipUpdateResult. Only a result with a response updates the
        // fare.
        if (result == null) {
            return
        }
        // The tip is committed for any non-null result, even one without a response. The fare is
        // replaced only when a response is present, and its eta must be non-null.
        updateTipText(pendingTip)
        tip = pendingTip
        book.tip = tip
        if (result?.response != null) {
            book.bookETA = result.response!!.eta!!.fare
            viewModel!!.updateBook(book)
            bindFare(book)
        }
        tipDialog?.cancel()
    }

    /**
     * Registered on the same etaEvent as onTipUpdated, so each value passes through both. A null
     * value shows an error snackbar and leaves the dialog open so the user can retry or cancel.
     */
    private fun onTipUpdateResult(
        book: Book,
        result: ApiResponse?
    ) {
        if (result == null) {
            requireActivity().showSnackbar(R.string.error_update_tip)
            return
        }
        updateTipText(pendingTip)
        tip = pendingTip
        book.tip = tip
        if (result.response != null) {
            book.bookETA = result.response!!.eta!!.fare
            viewModel!!.updateBook(book)
            bindFare(book)
        }
        tipDialog?.cancel()
    }

    /**
     * For method 13 it looks up the booking currency in the loaded card response. The balance is
     * hidden when that response has no value yet or the currency is not found. currencyISO must be
     * non-null on this path.
     */
    private fun updateWalletBalance(book: Book) {
        // The wallet balance is only shown for partial payment method 13
        if (book.primaryPartialMethod != 13) {
            requireView().findViewById<TextView>(R.id.tv_wallet_balance).hideView()
        } else {
            val balance = findCurrencyRate(book.currencyISO!!)
            val balanceText = balance?.let { FormatUtils.formatCurrency(book.currencyISO, it.value) }
            if (balanceText == null) {
                requireView().findViewById<TextView>(R.id.tv_wallet_balance).hideView()
            } else {
                requireView().findViewById<TextView>(R.id.tv_wallet_balance).showView()
                requireView().findViewById<TextView>(R.id.tv_wallet_balance).text =
                    getString(R.string.wallet_x_remaining, balanceText)
            }
        }
    }

    @Subscribe
    fun onBookUpdateEvent(event: TransactionResult) {
        if (event.isUpdate) {
            val book: Book = getBook() ?: return
            val paymentType = book.primaryPartialMethod
            if (paymentType != null && paymentType == 13) {
                updatePickupLocation()
            }
        }
    }

    private fun showPromo() {
        // Business travel keeps the promo rows hidden even when bindFare has promo text.
        if (!isBusinessTravel) {
            requireView().findViewById<TextView>(R.id.tv_promo).showView()
            requireView().findViewById<TextView>(R.id.tv_promo_value).showView()
            requireView().findViewById<View>(R.id.v_promo).showView()
        }
    }

    private fun getBook(): Book? {
        // A missing booking finishes the host activity and returns null. Every caller returns
        // early on null, so a booking that has vanished closes the screen.
        return viewModel!!.findBook(bookId) ?: run {
            activity?.finish()
            null
        }
    }

    /**
     * Only status 1 shows the time. The scaled duration is truncated to Long before formatting, so
     * 610 × 1.5 = 915.0 gives 915. Other statuses hide tvTime.
     */
    private fun showDuration(state: RouteState?) {
        state ?: return
        val book = getBook() ?: return

        if (book.status == 1) {
            val duration = state.duration * durationFactor
            val time =
                DateFormatter.formatDuration(duration.toLong(), 60, requireContext())
            requireView().findViewById<android.widget.TextView>(R.id.tvTime).showView()
            requireView().findViewById<android.widget.TextView>(R.id.tvTime).text = time
        } else {
            requireView().findViewById<android.widget.TextView>(R.id.tvTime).hideView()
        }
    }

    private fun findCurrencyRate(selectedIso: String): CurrencyValue? {
        // Returns null until listCardResponse has a value.
        val response =
            viewModel!!.listCardResponse.value ?: return null

        return response.findCurrencyValue(selectedIso)
    }

    /**
     * Sends the pickup coordinates only when the wallet is location based, and null otherwise. The
     * pickup must be non-null in that case. The result arrives through the listCardResponse
     * observer in updateWalletBalance.
     */
    private fun updatePickupLocation() {
        var latLng: LatLng? = null
        if (viewModel!!.isLocationBasedWallet()) {
            getBook()?.let {
                latLng = it.pickup!!.latLng
            }
        }

        viewModel!!.loadWalletBalance(latLng)
    }

    private fun hidePromo() {
        requireView().findViewById<TextView>(R.id.tv_promo).hideView()
        requireView().findViewById<TextView>(R.id.tv_promo_value).hideView()
        requireView().findViewById<View>(R.id.v_promo).hideView()
    }

    override fun onResume() {
        super.onResume()
        val state = bottomSheetBehavior?.state
        // Expand the sheet unless it is already expanded or collapsed.
        if (state == BottomSheetBehavior.STATE_EXPANDED || state == BottomSheetBehavior.STATE_COLLAPSED) {
            return
        }
        // Hidden, dragging and settling states all end up expanded. With no behavior set, this
        // does nothing.
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved under the same key that onViewCreated reads back.
        outState.putString("bookId", bookId)
        super.onSaveInstanceState(outState)
    }

    /**
     * Restores bookId, loads the booking (or finishes the activity), computes the flags and binds
     * the whole screen. It then wires the clicks, decides the tip row, registers the observers,
     * sets the peek height and starts the wallet load.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) {
            // The saved value overrides the injected id. The !! relies on onSaveInstanceState
            // having always written the key.
            bookId = savedInstanceState.getString("bookId")!!
        }
        val book: Book = getBook() ?: return
        // The same test that bindFare uses to hide the fare.
        isBusinessTravel =
            book.travelerType == 1 && viewModel!!.shouldHideFare()
        isSuperHelper = book.superHelper
        bindBookInfo(book)

        // These handlers capture the booking loaded here. A later rebind with newer data does not
        // change the fleetId or bookId they pass.
        btn_cancel_transport.setClickLogger {
            viewModel!!.cancelBook(book.fleetId, book.bookId)
        }

        tvEditAddServices.text = getString(R.string.action_view)
        tvEditAddServices.setClickLogger {
            viewModel!!.openAddServices(book.bookId)
        }

        tvEditDestination.setClickLogger {
            viewModel!!.editDestination(book.bookId)
        }
        tvEditExDestination.setClickLogger {
            viewModel!!.editExtraDestination(book.bookId)
        }
        tvEditNote.setClickLogger {
            viewModel!!.editNote(book.bookId)
        }
        imv_call.setClickLogger {
            viewModel!!.callDriver()
        }

        imv_chat.setClickLogger {
            viewModel!!.chatWithDriver()
        }

        tv_tip_value.setClickLogger {
            showTipDialog()
        }

        tvShare.setClickLogger {
            viewModel!!.openTracking()
        }

        // A missing ETA or markup counts as 0.0. The tip row is shown only when tips are enabled
        // and there is no markup difference, so any nonzero markup hides it.
        val markupDifference = book.bookETA?.markupDifference ?: 0.0

        if (viewModel!!.isTipEnabled() &&
            markupDifference == 0.0
        ) {
            tv_tip_value.showView()
            tv_tip.showView()
            v_tip.showView()
        } else {
            tv_tip_value.hideView()
            tv_tip.hideView()
            v_tip.hideView()
        }

        // The observers are bound to viewLifecycleOwner, so they stop when the view is destroyed.
        viewModel!!.driverInfo.observe(viewLifecycleOwner) { applyDriverInfo(it) }
        // Both etaEvent observers receive every value in registration order. For null, the first
        // returns and the second shows the error. For a non-null value, both apply the same tip
        // and fare updates.
        viewModel!!.etaEvent.observe(viewLifecycleOwner) { onTipUpdated(book, it) }
        viewModel!!.etaEvent.observe(viewLifecycleOwner) { onTipUpdateResult(book, it) }
        viewModel!!.routeState.observe(viewLifecycleOwner) { showDuration(it) }
        // The emitted value is ignored. updateWalletBalance re-reads the captured booking and the
        // LiveData.
        viewModel!!.listCardResponse.observe(viewLifecycleOwner) { updateWalletBalance(book) }
        bottomSheetBehavior?.run {
            // The peek height is the screen height divided by 2.5, for example 2000 px gives 800.
            peekHeight = (requireActivity().getScreenHeight() / 2.5).toInt()
        }

        // Method 13 requests a balance. Any other method hides the balance line right away.
        if (book.primaryPartialMethod == 13) {
            updatePickupLocation()
        } else {
            requireView().findViewById<TextView>(R.id.tv_wallet_balance).hideView()
        }
    }

    /**
     * Runs at creation and on each BookUpdateEvent for this booking, rewriting every row from the
     * booking. All steps that can set hasDetailRows run before the cardTripInfo check near the
     * end.
     */
    private fun bindBookInfo(book: Book) {
        val endpoint = viewModel!!.addressType()

        // The driver card shows for every status except 0 and 4. With no plate yet, driver info is
        // requested and comes back through the driverInfo observer, applyDriverInfo and
        // bindOnGoingBook.
        if (book.status != 0 && book.status != 4) {
            cardDriverInfo.showView()
            if (book.plateNumber.isNullOrEmpty()) {
                viewModel!!.requestDriverInfo(book.driverUserId)
            } else {
                bindOnGoingBook()
            }
        } else {
            cardDriverInfo.hideView()
        }

        bindStatus(book)

        // A null tip keeps the current value of tip.
        book.tip?.let {
            tip = it
        }

        // The pickup must be non-null here and in several later steps.
        tvPickUp.text = book.pickup!!.shortAddress(endpoint)

        if (book.destination != null) {
            tvDestinationTransport.text = book.destination!!.shortAddress(endpoint)
        } else {
            tvDestinationTransport.hideView()
        }

        // Only the first extra destination is shown. When there are extra destinations, the main
        // destination gets the second-destination icon.
        if (!book.extraDestinations.isNullOrEmpty()) {
            tvExDestination.showView()
            tvEditExDestination.showView()
            tvExDestination.text =
                book.extraDestinations!![0].shortAddress(endpoint)
            tv_type_rate.hideView()
            tvDestinationTransport.setDrawables(R.drawable.ic_des_2)
        } else {
            tvExDestination.hideView()
            tvEditExDestination.hideView()
        }
        updateRateType(book.etaTypeRate)

        // An empty note shows a hint and an "add" label but does not hide cardNote. A non-empty
        // note shows the card.
        if (book.note.isNullOrEmpty()) {
            tvNote.hint = getString(R.string.notes_to_driver)
            tvEditNote.text = getString(R.string.add)
        } else {
            cardNote.showView()
            tvNote.text = book.note
            tvEditNote.text = getString(R.string.change)
        }

        // A present passenger count fills its row and marks a detail row. A null count hides the
        // label, value and divider.
        if (book.paxNumber != null) {
            hasDetailRows = true
            requireView().findViewById<TextView>(R.id.tv_seat_number).text =
                book.paxNumber.toString()
        } else {
            requireView().findViewById<TextView>(R.id.tv_seat).hideView()
            requireView().findViewById<TextView>(R.id.tv_seat_number).hideView()
            requireView().findViewById<View>(R.id.v_seat).hideView()
        }

        if (book.luggageNumber != null) {
            hasDetailRows = true
            requireView().findViewById<TextView>(R.id.tv_luggage_number).text =
                book.luggageNumber.toString()
        } else {
            requireView().findViewById<TextView>(R.id.tv_luggage).hideView()
            requireView().findViewById<TextView>(R.id.tv_luggage_number).hideView()
            requireView().findViewById<View>(R.id.v_luggage).hideView()
        }

        bindFare(book)

        val isChargeBooker = viewModel!!.customizeWallet

        tvMethod.text = PaymentFormatter.getPaymentMethodName(
            requireContext(), book.paymentType,
            book.walletName, book.cardMask
        )

        // Receives the image base URL, the booking's icon URL and a card icon resource chosen from
        // payment type, customizeWallet and card type.
        requireView().findViewById<TextView>(R.id.tvMethod).loadPaymentIcon(
            viewModel!!.imageBaseUrl(), book.iconUrl,
            BookingReceipt
                .getCardIcon(
                    book.paymentType, isChargeBooker,
                    book.cardType
                )
        )
        // Status decides the call, chat, cancel and tracking controls. For 0, 4 and 5: call and
        // cancel, no chat, no tracking. For 2: call and chat only for super helpers or when chat
        // is allowed while on board, no cancel, and the note edit is hidden unless super helper.
        // Any other status: call and chat unless dispatched to a third party, cancel shown,
        // tracking per setting.
        when (book.status) {

            0, 4, 5 -> {
                imv_call.showView()
                btn_cancel_transport.showView()
                imv_chat.hideView()
                line2.hideView()
                cardTrack.hideView()
            }

            2 -> {
                if (book.superHelper || book.allowChatWhilePob) {
                    imv_call.showView()

                    // ignoreCase is false, so only an exact "CC" hides chat.
                    if ("CC".equals(book.bookFrom, false)) {
                        imv_chat.hideView()
                        line2.hideView()
                    } else {
                        imv_chat.showView()
                    }
                } else {
                    viewCallChat.hideView()
                    line.hideView()
                }
                btn_cancel_transport.hideView()
                if (viewModel!!.isTrackingEnabled()) {
                    cardTrack.showView()
                } else {
                    cardTrack.hideView()
                }
                if (!isSuperHelper) {
                    tvEditNote.setTextChangeLogger()
                    tvEditNote.hideView()
                }
            }

            else -> {
                if (!book.dispatch3rd) {
                    imv_call.showView()
                    imv_chat.showView()
                } else {
                    imv_call.hideView()
                    imv_chat.hideView()
                    line2.hideView()
                }

                btn_cancel_transport.showView()
                if (viewModel!!.isTrackingEnabled()) {
                    cardTrack.showView()
                } else {
                    cardTrack.hideView()
                }
            }
        }
        // Sums the fee of active services only. Active fees 5.0 and 2.5 plus an inactive 10.0 give
        // 7.5. The row shows whenever the list is non-empty, even with a total of 0.
        val bookAddServices = book.bookAddServices
        if (!bookAddServices.isNullOrEmpty()) {
            hasDetailRows = true
            var totalFee = 0.0
            bookAddServices.forEach {
                if (it.active) {
                    totalFee += it.fee
                }
            }

            // Locale.US applies only to the pattern. The amount is formatted by formatCurrency.
            val leftText = String.format(
                Locale.US, "%s (%s)",
                getString(R.string.additional_services),
                FormatUtils.formatCurrency(book.currencyISO, totalFee)
            )

            tvAddServices.text = leftText
            tvEditAddServices.showView()
        } else {
            tvAddServices.hideView()
            v_addl_service.hideView()
            tvEditAddServices.hideView()
        }

        // Without a booking tip, the tip label keeps whatever text it already has.
        if (book.tip != null) {
            updateTipText(book.tip ?: 0)
        }

        // Type -1 shows only the flight number, and only when it is non-empty. Other types show a
        // mode (type 0 gives on_curb, the rest meet_greet) and a fee. The fee is formatted when
        // positive and shows no_charge otherwise, and currencyISO must be non-null when it is
        // positive.
        if (book.type == -1) {
            if (book.flightNumber.isNotEmpty()) {
                hasDetailRows = true
                requireView().findViewById<TextView>(R.id.tv_flight_number).text =
                    book.flightNumber
            } else {
                requireView().findViewById<TextView>(R.id.tv_flight_info).hideView()
                requireView().findViewById<TextView>(R.id.tv_flight_number).hideView()
                requireView().findViewById<TextView>(R.id.tv_flight_info_mode).hideView()
                requireView().findViewById<TextView>(R.id.tv_flight_fee).hideView()
            }
        } else {
            val fee = if (book.meetDriverFee > 0) {
                FormatUtils.formatCurrency(book.currencyISO!!, book.meetDriverFee)
            } else {
                getString(R.string.no_charge)
            }

            requireView().findViewById<TextView>(R.id.tv_flight_info_mode).showView()
            requireView().findViewById<TextView>(R.id.tv_flight_info_mode).text =
                if (book.type == 0) {
                    getString(R.string.on_curb)
                } else {
                    getString(R.string.meet_greet)
                }
            requireView().findViewById<TextView>(R.id.tv_flight_fee).text = fee
            requireView().findViewById<TextView>(R.id.tv_flight_fee).showView()

            hasDetailRows = true
            // The IATA code is prefixed directly, so "AB" and "123" give "AB123".
            requireView().findViewById<TextView>(R.id.tv_flight_number).text =
                String.format("%s%s", book.iata, book.flightNumber)
        }

        if (isBusinessTravel) {
            hidePromo()
        }

        // The booking type row always shows. Only its label and icon depend on the traveler type.
        if (book.travelerType == 1) {
            tvBookType.showView()
            v_book_type.showView()
            tvBookType.text = getString(R.string.business)
            tvBookType.setDrawables(R.drawable.ic_corporate_info)
        } else {
            tvBookType.showView()
            v_book_type.showView()
            tvBookType.text = getString(R.string.personal)
            tvBookType.setDrawables(R.drawable.ic_name)
        }

        // This must stay after every step that can set hasDetailRows.
        if (hasDetailRows) {
            cardTripInfo.showView()
        } else {
            cardTripInfo.hideView()
        }

        // Statuses 1, 6 and 5 show where to meet at the pickup
        if (arrayOf(1, 6, 5).contains(book.status)) {
            // The text is set even when no link exists, but then the view is hidden. Clicking
            // opens the link through InstructionLinkClickListener.
            tvPickupInstruction.text =
                getString(R.string.meet_at_pickup, AddressUtilsKt.address(book.pickup!!))

            val link = book.pickup?.instructionLink

            tvPickupInstruction.visibility =
                if (link.isNullOrEmpty()) View.GONE else View.VISIBLE

            tvPickupInstruction.setClickLogger(InstructionLinkClickListener(link, this))
        } else {
            tvPickupInstruction.hideView()
        }

        // Chauffeur bookings swap the single pickup/destination layout for a list of location
        // items. "More" opens BookLocationActivity for this bookId.
        if (book.isChauffeur) {
            requireView().findViewById<ConstraintLayout>(R.id.cst_location_view).hideView()
            // Clears the container so each rebind starts from an empty list.
            requireView().findViewById<LinearLayoutCompat>(R.id.ll_location_view).removeAllViews()
            requireView().findViewById<LinearLayoutCompat>(R.id.ll_location_view).showView()
            requireView().findViewById<android.widget.TextView>(R.id.tv_more).showView()

            book.listLocationItems().bindLocationItems(
                view = requireView().findViewById(R.id.ll_location_view),
                dataSource = endpoint
            )

            tv_more.setClickLogger {
                startActivity(
                    BookLocationActivity.Companion.newIntent(
                        requireContext(),
                        bookId
                    )
                )
            }
        }
    }

    /**
     * Loads the driver avatar and vehicle image, each with a default on failure. It then fills the
     * car text, permit line, rating, company and driver name, and hides contact controls for
     * third-party dispatch.
     */
    private fun bindOnGoingBook() {
        val book = getBook() ?: return
        val dataSource = viewModel!!.imageBaseUrl()
        // The ?. calls skip the update when the view reference is null by the time the callback
        // runs.
        activity?.loadBitmap(dataSource, book.driverAvatar) {
            if (it != null) {
                imvDriverAvatar?.setImageBitmap(it)
            } else {
                imvDriverAvatar?.setImageResource(R.drawable.driver_avatar_default)
            }
        }

        // The URL is the base URL followed directly by vehicleAvatar. activity!! requires the
        // fragment to be attached.
        Glide.with(activity!!).asBitmap().load(dataSource + book.vehicleAvatar)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    imvVehicle?.setImageDrawable(
                        ContextCompat.getDrawable(
                            requireActivity(),
                            R.drawable.ic_transport_default
                        )
                    )
                }

                override fun onResourceReady(bitmap: Bitmap, yg: GlideAnimation<in Bitmap>?) {
                    if (bitmap == null) {
                        return
                    }
                    val avatar = imvVehicle ?: return
                    avatar.setImageBitmap(bitmap)
                }
            })

        // "Sedan", "Red" and "AB12" give "Sedan (Red) - AB12". Without a color the result is
        // "Sedan AB12".
        val color = book.vhcColor
        val vehicleColor =
            if (!color.isNullOrEmpty()) {
                String.format("(%s) - ", book.vhcColor)
            } else ""
        val carInfo = String.format(
            "%s %s%s",
            book.vehicleModeAndMake ?: "",
            vehicleColor,
            book.plateNumber ?: ""
        )
        requireView().findViewById<TextView>(R.id.tv_car_make_model_plate).text =
            carInfo

        // The permit line hides only when both number and expiry are empty. A present expiry is
        // appended after " - " and the string is rendered as HTML.
        if (book.driverEvpNumber.isNullOrEmpty() && book.driverEvpExpiryDate.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_evp).hideView()
        } else {
            requireView().findViewById<TextView>(R.id.tv_evp).showView()
            val evpNumber = book.driverEvpNumber
            val evpExpiryDate = if (book.driverEvpExpiryDate.isNullOrEmpty()) {
                ""
            } else {
                " - ${DateFormatter.formatDate(book.driverEvpExpiryDate!!)}"
            }
            requireView().findViewById<TextView>(R.id.tv_evp).text =
                HtmlCompat.fromHtml(
                    getString(
                        R.string.evp, evpNumber,
                        evpExpiryDate
                    ),
                    63
                )
        }

        // The average is stars divided by times, rounded to one decimal, so 47 over 10 gives 4.7.
        // The times > 0 guard prevents division by zero, and every case without a usable rating
        // shows "5.0".
        if (book.rating != null && book.rating!!.stars != 0 && book.rating!!.times > 0) {
            val stars = FormatUtils.roundTo(
                book.rating!!.stars
                    .toDouble() / book.rating!!.times, 1
            ).toString()
            requireView().findViewById<TextView>(R.id.tvStars).text =
                stars
        } else {
            requireView().findViewById<TextView>(R.id.tvStars).text = "5.0"
        }
        // The company shows only when the view model allows it and the name is non-empty.
        if (viewModel!!.isShowCompanyName()) {
            if (book.companyName.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_company).hideView()
            } else {
                requireView().findViewById<TextView>(R.id.tv_company).text = book.companyName
                requireView().findViewById<TextView>(R.id.tv_company).showView()
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_company).hideView()
        }

        // An empty name leaves the previous text in place.
        if (!book.driverFirstOrFullName.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvDriverName).text =
                book.driverFirstOrFullName
        }

        // Third-party dispatch hides the call/chat container, its divider and the stars.
        if (book.dispatch3rd) {
            viewCallChat.hideView()
            line.hideView()
            tvStars.hideView()
        }
    }

    /**
     * The promo rows follow the formatted promoInfo. The fare shows etaFare, or 0.0 when that is
     * null, unless there is no ETA or the fare is hidden for business travel.
     */
    private fun bindFare(book: Book) {
        val promoText = book.promoInfo?.let { PromoFormatter.format(it) }

        if (!promoText.isNullOrEmpty()) {
            showPromo()
            requireView().findViewById<TextView>(R.id.tv_promo_value).text = promoText
        } else {
            hidePromo()
        }

        val isHiddenETA =
            book.travelerType == 1 && viewModel!!.shouldHideFare()

        if (book.bookETA != null && !isHiddenETA) {
            requireView().findViewById<android.widget.TextView>(R.id.tv_fare_value).text =
                FormatUtils
                    .formatCurrency(book.currencyISO, book.bookETA!!.etaFare ?: 0.0)
        } else {
            requireView().findViewById<TextView>(R.id.tv_fare).hideView()
            requireView().findViewById<TextView>(R.id.tv_fare_value).hideView()
        }
    }

    private fun bindStatus(book: Book) {
        // Resets the status views to centered text, the default color, hidden pickup and duration
        // times and a visible sub-status. Each branch then changes only what it needs, so a
        // previous status leaves nothing behind.
        requireView().findViewById<android.widget.ImageView>(R.id.imvCarType)?.hideView()

        requireView().findViewById<android.widget.TextView>(R.id.tvCardStatus).gravity = Gravity.CENTER
        tvSubStatus.gravity = Gravity.CENTER
        requireView().findViewById<android.widget.TextView>(R.id.tvCardStatus)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.text))
        requireView().findViewById<android.widget.TextView>(R.id.tvPickupTime).hideView()
        // showDuration shows this again, but only for status 1.
        requireView().findViewById<android.widget.TextView>(R.id.tvTime).hideView()
        tvSubStatus.showView()

        when (book.status) {
            2 -> {
                requireView().findViewById<android.widget.TextView>(R.id.tvCardStatus).apply {
                    setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.green_book
                        )
                    )
                    gravity = Gravity.START
                    text = getString(R.string.status_pickup)
                }
                tvSubStatus?.apply {
                    gravity = Gravity.START
                    text = getText(R.string.check_belongings_before_leave)
                }
            }

            4 -> {
                // A string resource id. When it is 0, the view model's statusText is used, or the
                // default accepted text if that is empty.
                val status = book.statusString
                val statusText = if (status == 0) {
                    val defaultText = viewModel!!.statusText
                    if (defaultText.isNullOrEmpty()) {
                        getString(R.string.status_order_accepted)
                    } else {
                        defaultText
                    }
                } else {
                    getString(status)
                }

                requireView().findViewById<android.widget.TextView>(R.id.tvCardStatus)?.apply {
                    text = statusText
                    gravity = Gravity.START
                    setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.green_book
                        )
                    )
                }
                tvSubStatus?.apply {
                    gravity = Gravity.START
                    text = getText(R.string.driver_assigned_soon_2)
                }

                val apiDateTime = book.pickUpTime
                // pickUpTime and the pickup must be non-null for statuses 4 and 5.
                val timeZone = book.pickup!!.timezone
                val parseDateTime =
                    DateFormatter.formatPickupTime(apiDateTime!!, timeZone, viewModel!!.timeFormat())
                requireView().findViewById<android.widget.TextView>(R.id.tvPickupTime)?.apply {
                    showView()
                    text = parseDateTime
                }
            }

            5 -> {
                val apiDateTime = book.pickUpTime
                val timeZone = book.pickup!!.timezone
                val parseDateTime = DateFormatter.formatPickupTime(
                    apiDateTime!!, timeZone,
                    viewModel!!.timeFormat()
                )

                requireView().findViewById<android.widget.TextView>(R.id.tvPickupTime).showView()
                requireView().findViewById<android.widget.TextView>(R.id.tvPickupTime).text =
                    parseDateTime

                requireView().findViewById<android.widget.TextView>(R.id.tvCardStatus)?.apply {
                    setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.green_book
                        )
                    )
                    gravity = Gravity.START
                    text = getString(R.string.status_confirm_reservation)
                }

                tvSubStatus?.hideView()
            }

            6 -> {
                requireView().findViewById<android.widget.TextView>(R.id.tvCardStatus).apply {
                    setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.green_book
                        )
                    )
                    gravity = Gravity.START
                    text = getString(R.string.status_arrived_waiting)
                }
                tvSubStatus?.apply {
                    gravity = Gravity.START
                    text = getText(R.string.check_correct_license_plate)
                }
            }

            1 -> {
                requireView().findViewById<android.widget.TextView>(R.id.tvCardStatus).apply {
                    setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.green_book
                        )
                    )
                    gravity = Gravity.START
                    text = getString(R.string.status_confirm)
                }
                tvSubStatus?.apply {
                    gravity = Gravity.START
                    text = getText(R.string.check_correct_license_plate)
                }
            }

            else -> {
                // && binds tighter than ||, so this is a timeout when dispatch stopped outside the
                // marketplace, or when timeout is set. The timeout texts stay centered from the
                // reset above.
                if (book.stoppedDispatch == true && !book.marketplace
                    || book.timeout
                ) {
                    requireView().findViewById<android.widget.TextView>(R.id.tvCardStatus).text =
                        getString(R.string.status_time_out)
                    requireView().findViewById<android.widget.TextView>(R.id.tvSubStatus).text = getText(R.string.no_drivers)
                } else {
                    requireView().findViewById<android.widget.TextView>(R.id.tvCardStatus).gravity = Gravity.START
                    requireView().findViewById<android.widget.TextView>(R.id.tvCardStatus).text =
                        getString(R.string.searching_for_driver)
                    requireView().findViewById<android.widget.TextView>(R.id.tvSubStatus).text = getText(R.string.give_drivers_time_accept)
                    requireView().findViewById<android.widget.TextView>(R.id.tvSubStatus).gravity = Gravity.START
                }
            }
        }
    }

    private fun updateTipText(tipPercent: Int) {
        // %% prints a literal percent sign, so 15 becomes "15%".
        tv_tip_value.text = String.format("%s%%", tipPercent)
    }

    @Subscribe
    fun onNoteEvent(response: NoteEvent) {
        if (!isSuperHelper) {
            tvNote.text = response.note
            tvEditNote.text = getString(R.string.change)
        }
    }

    @Subscribe
    fun onDestinationEvent(response: DestinationEvent) {
        durationFactor = response.ft
        if (!response.editDestination) {
            requireView().findViewById<android.widget.TextView>(R.id.tvEditExDestination).hideView()
            requireView().findViewById<android.widget.TextView>(R.id.tvEditDestination).hideView()
        } else {
            val book = getBook() ?: return
            if (book.destination != null) {
                requireView().findViewById<android.widget.TextView>(R.id.tvEditDestination).showView()
            }
            if (!book.extraDestinations.isNullOrEmpty() && book.extraDestinations!![0].address != null) {
                requireView().findViewById<android.widget.TextView>(R.id.tvEditExDestination).showView()
            }
        }
    }

    @Subscribe
    fun onBookStatusEvent(response: BookUpdateEvent) {
        if (bookId == response.booking.bookId && response.booking.updateStatus != -1) {
            val book: Book = getBook() ?: return
            bindBookInfo(book)
        }
    }
}
