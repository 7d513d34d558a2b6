/*
 * Shows one intercity booking, looked up by bookId through the view model, and lets the user
 * change its note, route and additional services or cancel it. onViewCreated restores bookId,
 * fetches the booking, fills the views through bindBook and wires the observers. Each edit is sent
 * through updateBookDetails, and a successful response is bound again by onBookUpdateResult.
 * Booking updates, cancel replies, receipts and socket reconnects arrive as Otto @Subscribe events
 * and rebind or close the screen. screenState is shared by onPause, onResume and bindBook, so a
 * screen in the background skips binding and rebinds once it is resumed.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gojo.customer.R
import com.ralvalix.pegasus.Header
import com.ralvalix.pegasus.ui.book.cancel.CancelActivity
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.ralvalix.pegasus.ui.location.LocationActivity
import com.ralvalix.pegasus.ui.receipt.ReceiptActivity
import com.ralvalix.pegasus.ui.trip.option.act.OptionActivity
import com.squareup.otto.Subscribe
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import unnamed.PriceFormatter.Companion.instance as FormatUtils

/**
 * Host activities must be MyBookDetailActivity, because bindBook casts getActivity() to it without
 * a check.
 */
class IntercityDetailFragment @Inject constructor() : BaseFragment<MyBookDetailViewModel>() {

    companion object {
    }

    /**
     * Read in onViewCreated: the value 2 starts a cancel request as soon as the view is built. It
     * is saved and restored under the key "from".
     */
    @JvmField
    @Inject
    var fromType : Int = 0
    /**
     * Holds the note sheet currently shown. showNoteDialog replaces it with a new dialog each time
     * it opens.
     */
    var noteDialog : BottomSheetDialog ? = null
    /**
     * Taken from the view model's timeFormat() in onViewCreated, before bindBook reads it for
     * every time it formats.
     */
    var use24HourFormat : Boolean = false
    /**
     * Key for every view-model lookup and for the notification id bookId.hashCode(). When state is
     * restored it is read back before the first getBook call.
     */
    @JvmField
    @Inject
    var bookId : String = ""
    /**
     * When true, the back press opens HomeActivity first, unless the activity was started for a
     * result.
     */
    var autoOpenHome : Boolean = true

    /**
     * Starts at -1. onPause sets 4, and then bindBook does nothing. onResume sets 3 and, when the
     * old value was 4, binds and subscribes again.
     */
    private var screenState = -1
    /**
     * Filled by updateDriverPhones on every bindBook. callDriver refuses to dial while it is
     * empty, even when vehiclePhone is set.
     */
    private var driverPhone = ""
    private var vehiclePhone = ""

    override fun getLayoutId(): Int {
        return R.layout.intercity_detail_frag
    }

    override fun onBackPressed(): Boolean {
        if (autoOpenHome) {
            openHome()
        }
        // Returns false whether or not home was opened.
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setupHeader(requireView().findViewById<Header>(R.id.header))
        // Read before bindBook runs below, because bindBook formats the pickup times with it.
        use24HourFormat = getViewModel()!!.timeFormat()

        savedInstanceState?.let { outState ->
            bookId = outState.getString("bookId")!!
            fromType = outState.getInt("from")
        }

        // bookId has to be restored above this line, or the lookup uses the injected value. A
        // missing booking returns here before any observer or click handler is set, and getBook
        // has already finished the activity.
        val book = getBook() ?: return
        bindBook(book)

        // Observe booking update results and errors
        getViewModel()!!.updateResponse.observe(viewLifecycleOwner, { this.onBookUpdateResult(it) })
        getViewModel()!!.errorCode.observe(viewLifecycleOwner, { this.showErrorMessage(it) })
        // the cancel's charge is known: the cancel screen asks and cancels
        getViewModel()!!.cancelAmount.observe(viewLifecycleOwner, {
            // The cancel amount itself is not passed on; the cancel screen gets only the booking
            // id and isDelivery=false.
            startActivity(Intent(getActivity(), CancelActivity::class.java).putExtra("bookId", bookId).putExtra("isDelivery", false))
        })

        // With fromType 2 the cancel starts on its own, and its cancelAmount result then opens
        // CancelActivity through the observer above.
        if (fromType == 2) {
            getViewModel()!!.cancelBook(book.fleetId, book.bookId)
        }

        setClickLogger(requireView().findViewById<TextView>(R.id.tvChangeDes)) {
            openLocationPicker()
        }

        setClickLogger(requireView().findViewById<TextView>(R.id.tvEditNote)) {
            showNoteDialog(requireView().findViewById<TextView>(R.id.tvNote).text.toString())
        }

        setClickLogger(requireView().findViewById<TextView>(R.id.tvNote)) {
            showNoteDialog(requireView().findViewById<TextView>(R.id.tvNote).text.toString())
        }

        // Sets the link label from the stored note. The note sheet's Done button later sets "edit"
        // or "add" from what was typed.
        if (book.note.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvEditNote).text = getString(R.string.add)
        } else {
            requireView().findViewById<TextView>(R.id.tvEditNote).text = getString(R.string.change)
            requireView().findViewById<TextView>(R.id.tvNote).text = book.note
        }

        setClickLogger(requireView().findViewById<TextView>(R.id.tvEditAddl)) {
            openOptionActivity()
        }

        setClickLogger(requireView().findViewById<Button>(R.id.btn_cancel)) {
            getViewModel()!!.cancelBook(book.fleetId, book.bookId)
        }
    }

    /**
     * Request code 1025 is the one onActivityResult checks before it reads the "pickup" and
     * "destination" extras. The current pickup and destination go in as the starting values.
     */
    private fun openLocationPicker() {
        val book = getBook() ?: return
        startActivityForResult(
                LocationActivity.createIntent(
                        requireActivity(),
                        LocationActivity.SearchType.FROM,
                        book.pickup,
                        book.destination,
                        null,
                        null,
                        true,
                        true,
                        false,
                        true
                ),
                1025
        )
    }

    @SuppressLint("InflateParams")
    private fun showNoteDialog(note: String?) {
        // Builds a new dialog on each call, replacing the one held in noteDialog.
        noteDialog = requireContext().createBottomSheetDialog()
        val content = layoutInflater.inflate(R.layout.intercity_note_view, null)
        noteDialog?.setContentView(content)
        val edtNote = content.findViewById<EditText>(R.id.edtNote)
        val tvCancel = content.findViewById<TextView>(R.id.tvCancel)
        val tvDone = content.findViewById<TextView>(R.id.tvDone)
        val tvLength = content.findViewById<TextView>(R.id.tvLength)
        // With an empty or null note the field stays blank and the counter keeps its layout text
        // until the first keystroke.
        if (!note.isNullOrEmpty()) {
            edtNote.setText(note)
            // The counter shows the current length over 1000; a 12-character note reads "12/1000".
            tvLength.text = """
                ${edtNote.text.length}/1000
                """.trimIndent()
        }
        setClickLogger(tvCancel) {
            //Cancel
            noteDialog?.dismiss()
        }
        setClickLogger(tvDone) {
            //Done
            val noteTitle = edtNote.text.toString()
            // An empty note clears tvNote and sets the link back to "add". The empty string is
            // still sent to the server below.
            if (noteTitle.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tvNote).text = noteTitle
                requireView().findViewById<TextView>(R.id.tvEditNote).text = getString(R.string.edit)
            } else {
                requireView().findViewById<TextView>(R.id.tvNote).text = ""
                requireView().findViewById<TextView>(R.id.tvEditNote).text = getString(R.string.add)
            }

            //Hide this keyboard
            hideKeyboard()
            noteDialog?.dismiss()

            // Only the note is sent. The null pickup, destination and service arguments leave
            // those parts out of this update.
            getViewModel()!!.updateBookDetails(bookId, noteTitle, null, null, null)
        }
        afterTextChanged(edtNote) {
            tvLength.text = """
                ${edtNote.text.length}/1000
                """.trimIndent()
        }
        // Expands the sheet once it is shown, so the whole note view is visible above the
        // keyboard.
        noteDialog?.setOnShowListener { dialogInterface: DialogInterface? ->
            expandSheetOnShow(content, dialogInterface)
        }
        noteDialog?.show()
        showKeyboard(edtNote)
    }

    private fun expandSheetOnShow(view: View, dialogInterface: DialogInterface?) {
        // The content's parent is the sheet container that holds the BottomSheetBehavior.
        // BottomSheetBehavior.from throws if that view has no such behavior.
        val parent = view.parent ?: return
        val behavior = BottomSheetBehavior.from(parent as View)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Returns null when there is no activity or no stored booking. In the second case it opens
     * HomeActivity (only if nothing waits for a result) and finishes the activity, so callers just
     * return.
     */
    private fun getBook(): Booking? {
        val activity = getActivity() ?: return null
        val book: Booking? = getViewModel()!!.findBook(bookId)
        if (book == null) {
            if (activity.callingActivity == null) {
                activity.startActivity(Intent(activity, HomeActivity::class.java))
            }
            activity.finish()
            return null
        }

        return book
    }

    /**
     * Request code 104 matches the additional-service branch of onActivityResult. The cast needs
     * bookAddServices to be a non-null ArrayList.
     */
    private fun openOptionActivity() {
        val activity = getActivity() ?: return
        val book = getBook() ?: return

        startActivityForResult(
                Intent(activity, OptionActivity::class.java)
                .putExtra("type", 3)
                .putExtra("additionalService", book.bookAddServices as ArrayList<AddService>),
                104
        )
    }

    private fun openHome() {
        // A null callingActivity means the screen was not started for a result, so home is opened
        // as the next screen.
        if (getActivity()?.callingActivity == null) {
            getActivity()?.startActivity(Intent(getActivity(), HomeActivity::class.java).putExtra("from", 1))
        }
    }

    /**
     * Fills every view from the booking. When screenState is 4 it returns without binding, and
     * status 1 only calls the activity's refresh().
     */
    private fun bindBook(e: Booking) {
        if (screenState == 4) return
        val activity = getActivity() as MyBookDetailActivity

        val status = e.status
        if (status == 1) {
            activity.refresh()
        } else {
            var timeString : String
            val oo = getViewModel()
            setToolbarTitle(e.vehicleTypeRequest ?: "")
            requireView().findViewById<TextView>(R.id.tvBookId).text = java.lang.String.format("#%s", e.bookId)
            // Preferred or requested trips show a range: the date of pickUpTimeFrom, then " - "
            // and the time of pickUpTime. Other trip types are filled in below with the full date
            // of pickUpTime.
            if (e.tripType!!.contains("preferred") || e.tripType!!.contains("requested")) {
                timeString = (DateFormatter.formatDate(e.pickUpTimeFrom ?: "", null, use24HourFormat) + " - "
                        + DateFormatter.formatTime(e.pickUpTime ?: "", use24HourFormat))
            } else {
                timeString = ""
            }
            val today = Calendar.getInstance()
            val book = Calendar.getInstance()
            // pickUpTime must be non-null here for any trip type, because it is parsed with !!.
            book.timeInMillis = (DateFormatter.parseDateTime(e.pickUpTime!!)).time
            val currentDate = today[Calendar.DAY_OF_MONTH]
            val sameMonth = today[Calendar.MONTH] == book[Calendar.MONTH] && today[Calendar.YEAR] == book[Calendar.YEAR]
            // Moves the copy of today on by one day to get tomorrow's day of the month. For
            // example, if today is the 14th, tomorrow is 15, and a booking on the 15th of the same
            // month gets the "tomorrow" label.
            today[Calendar.DAY_OF_MONTH] = today[Calendar.DAY_OF_MONTH] + 1
            val tomorrow = today[Calendar.DAY_OF_MONTH]
            // Only the day, month and year are compared, so the time of day does not matter. A
            // match appends the "(today)" label to the time text.
            if (currentDate == book[Calendar.DAY_OF_MONTH] && sameMonth) {
                //Today
                if (!e.tripType!!.contains("preferred") && !e.tripType!!.contains("requested")) {
                    timeString = DateFormatter.formatDate(e.pickUpTime ?: "", null, oo!!.timeFormat())
                }
                requireView().findViewById<TextView>(R.id.tvTime).text = String.format("%s (%s)", timeString, getString(R.string.today))
            } else if (tomorrow == book[Calendar.DAY_OF_MONTH] && (today[Calendar.MONTH] == book[Calendar.MONTH])) {
                //Tomorrow
                if (!e.tripType!!.contains("preferred") && !e.tripType!!.contains("requested")) {
                    timeString = DateFormatter.formatDate(e.pickUpTime ?: "", null, oo!!.timeFormat())
                }
                requireView().findViewById<TextView>(R.id.tvTime).text = String.format("%s (%s)", timeString, getString(R.string.tomorrow))
            } else {
                // Dates that are neither today nor tomorrow get no label, only the full date or
                // the range.
                if (!e.tripType!!.contains("preferred") && !e.tripType!!.contains("requested")) {
                    requireView().findViewById<TextView>(R.id.tvTime).text = DateFormatter.formatDate(e.pickUpTime ?: "", null, oo!!.timeFormat())
                } else {
                    requireView().findViewById<TextView>(R.id.tvTime).text = timeString
                }
            }

            // The address type from the view model decides how shortAddress shortens pickup and
            // drop-off. A missing or empty address leaves that view as the layout has it.
            val bookType = oo!!.addressType()
            if (e.pickup != null && !TextUtils.isEmpty(e.pickup!!.address)) {
                showView(requireView().findViewById(R.id.tvPickUp))
                requireView().findViewById<TextView>(R.id.tvPickUp).text = e.pickup!!.shortAddress(bookType)
            }

            if (e.destination != null && !TextUtils.isEmpty(e.destination!!.address)) {
                showView(requireView().findViewById(R.id.tvDropOff))
                requireView().findViewById<TextView>(R.id.tvDropOff).text = e.destination!!.shortAddress(bookType)
            }

            requireView().findViewById<TextView>(R.id.tvNote).text = e.note

            //BIND PROMO
            var promo: CharSequence? = null
            val promoInfo = e.promoInfo
            if (promoInfo != null) {
                promo = PromoFormatter.format(promoInfo)
            }
            // An empty or null promo hides the value, its label and the divider view2 together.
            if (!promo.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvPromoValue).text = promo
            } else {
                hideView(requireView().findViewById(R.id.tvPromoValue))
                hideView(requireView().findViewById(R.id.tvPromo))
                hideView(requireView().findViewById(R.id.view2))
            }

            if (e.bookETA != null) {
                val bookEta = e.bookETA!!
                // A missing etaFare shows as 0.0 in the booking's currency. With no bookETA at all
                // the fare view keeps its old text.
                requireView().findViewById<TextView>(R.id.tvFareValue).text = FormatUtils.formatCurrency(e.currencyISO, bookEta.etaFare ?: 0.0)
            }
            requireView().findViewById<TextView>(R.id.tvSeatValue).text = e.paxNumber.toString()
            requireView().findViewById<TextView>(R.id.tvLuggageValue).text = e.luggageNumber.toString()
            bindPaymentInfo(e)

            var sumAddService = 0.0
            var filter : List<AddService> ? = null
            val addService = e.bookAddServices
            // filter stays null when the list is missing or empty. The driver block below treats
            // that the same as having no active service.
            if ((addService != null) && addService.isNotEmpty()) {
                filter = addService.filter { it.active }
                if (!filter.isNullOrEmpty()) {
                    // Adds up the fees of active services only. For example, active fees 5.0 and
                    // 3.0 plus an inactive 10.0 give 8.0, which is shown after the label.
                    for (service in addService) {
                        if (service.active) {
                            sumAddService += service.fee
                        }
                    }
                    requireView().findViewById<TextView>(R.id.tvEditAddl).text = getString(R.string.change)
                    requireView().findViewById<TextView>(R.id.tvAddlService).text = String.format(Locale.US, "%s (%s)", getString(R.string.additional_services), FormatUtils.formatCurrency(e.currencyISO, sumAddService))
                } else {
                    requireView().findViewById<TextView>(R.id.tvEditAddl).text = getString(R.string.add)
                    requireView().findViewById<TextView>(R.id.tvAddlService).text = getString(R.string.additional_services)
                }
                showView(requireView().findViewById(R.id.tvAddlService))
                showView(requireView().findViewById(R.id.tvEditAddl))
            } else {
                hideView(requireView().findViewById(R.id.tvAddlService))
                hideView(requireView().findViewById(R.id.tvEditAddl))
            }
            // The edit link stays only for payment type 1. This runs after the show/hide above, so
            // it overrides it.
            if (e.paymentType != 1) {
                hideView(requireView().findViewById(R.id.tvEditAddl))
            }

            // With intercity status 1 the driver panel is shown and services can no longer be
            // edited. Otherwise the reminder text says a driver will be assigned soon.
            if (e.intercityInfo?.status == 1) {
                showView(requireView().findViewById(R.id.viewDriverInfo))
                bindDriverInfo(e)
                hideView(requireView().findViewById(R.id.tvEditAddl))
                if (filter.isNullOrEmpty()) {
                    hideView(requireView().findViewById(R.id.tvAddlService))
                }
            } else {
                requireView().findViewById<TextView>(R.id.tv_remind_time).text = getString(R.string.driver_assigned_soon)
                hideView(requireView().findViewById(R.id.viewDriverInfo))
            }


            // The message from the server shows only for statuses other than 1, 2, 5 and 6, and
            // only when it is non-empty.
            if (e.status != 1
                    && (e.status != 2)
                    && e.status != 5
                    && e.status != 6) {
                if (e.msg.length > 0) {
                    if (e.stoppedDispatch == true) {
                        val manager : NotificationManager =
                            activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        activity.showSnackbarTwoActionsMessage(
                                e.msg,
                                R.string.no,
                                R.string.yes,
                                false, {
                            // Both actions clear the notification with the same tag and id pair
                            // that onResume clears. "No" also dismisses the loading view, and
                            // "Yes" cancels the booking.
                            manager.cancel("direct_tag", bookId.hashCode())
                            dismissLoading()
                        }) {
                            //Yes
                            manager.cancel("direct_tag", bookId.hashCode())
                            getViewModel()!!.cancelBook(e.fleetId, e.bookId)
                        }
                    } else {
                        showToast(activity, e.msg, true)
                    }
                }
            }

            // Runs last, so the phones follow the booking just bound, including the one returned
            // after an update.
            updateDriverPhones(e)
        }
    }

    @Subscribe
    fun onBookResponse(responseBook: BookCancelResponse) {
        // Other bookings' replies and non-1 return codes are ignored. A match lets the view model
        // handle the cancelled booking, then closes the screen.
        if (responseBook.returnCode == 1 && responseBook.bookId == bookId) {
            getViewModel()?.onBookCancelled(bookId)
            getActivity()?.finish()
        }
    }

    @Subscribe
    fun onReconnectEvent(event: SocketEvent) {
        // After a socket reconnect the driver subscription is made again (a booking gone, done or cancelled, has none:
        // the screen over this one stays).
        if (event.event == "reconnect") {
            val book = getViewModel()!!.findBook(bookId) ?: return
            subscribeToDriver(book)
        }
    }

    @Subscribe
    fun onReceiptEvent(event: ReceiptEvent) {
        // Receipts for other bookings are ignored. The snackbar action opens ReceiptActivity with
        // the receipt and closes this screen.
        if (bookId != event.receipt.bookId) {
            return
        }
        val activity = getActivity()
        if (activity != null) {
            showSnackbarMessage(activity, event.msg) {
                val intent = Intent(getActivity(), ReceiptActivity::class.java)
                        .putExtra("model", event.receipt)
                startActivity(intent)
                getActivity()?.finish()
            }
        }
    }

    @Subscribe
    fun onBookStatusEvent(event: BookUpdateEvent) {
        val e = event.booking
        if (e.bookId != bookId) {
            return
        }

        // updateStatus -1 shows the message, and its action opens home and finishes the activity.
        // No rebind happens in that case.
        if (e.updateStatus == -1) {
            val activity = getActivity()
            if (activity != null) {
                showSnackbarMessage(activity, e.msg) {
                    openHome()
                    val activity = getActivity()
                    if (activity != null) {
                        activity.finish()
                    }
                }
            }
            return
        }

        // the stored booking, as the handlers left it (a completed one is gone: the trip-done screen shows it)
        bindBook(getViewModel()!!.findBook(bookId) ?: return)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result that is not RESULT_OK is dropped, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        //GET CHANGE LOCATION RESPONSE
        if (requestCode == 1025) {
            //Update pickup and destination
            val destination = data?.getSerializableExtra("destination") as? Location2
            val pickup = data?.getSerializableExtra("pickup") as? Location2

            getViewModel()!!.updateBookDetails(bookId, null, pickup, destination, null)
        }

        //GET CHANGE ADDITIONAL SERVICE RESPONSE
        if (requestCode == 104) {
            val addService : ArrayList<AddService> ? =
                    data?.getSerializableExtra("additionalService") as? ArrayList<AddService>
            val book : Booking ? = getBook()
            if (book == null) return

            val oldAdd = book.bookAddServices

            if (oldAdd != null && addService != null) {
                // Update only when a service with the same id changed its active state
                val changed = addService.zip(oldAdd)
                        .any { it: kotlin.Pair<AddService, AddService> ->
                            it.first.id == it.second.id && (it.first.active != it.second.active)
                        }

                if (changed) {
                    getViewModel()!!.updateBookDetails(bookId, null, null, null, addService)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Marks the screen as in the background, so bookings updated now are not bound until
        // onResume.
        screenState = 4
    }

    override fun onResume() {
        super.onResume()
        val oldState = screenState
        screenState = 3

        // Rebinds only after a pause, because updates that came in meanwhile were skipped by
        // bindBook. On the first resume, onViewCreated has already bound the booking.
        if (oldState == 4) {
            val book : Booking ? = getBook()
            if (book == null) return

            bindBook(book)
            subscribeToDriver(book)
        }

        val manager = requireActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Clears the booking's notification each time the screen comes back, using the tag and id
        // from bindBook's snackbar.
        manager.cancel("direct_tag", bookId.hashCode())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Both values are read back in onViewCreated before the booking is looked up.
        outState.putString("bookId", bookId)
        outState.putInt("from", fromType)
        super.onSaveInstanceState(outState)
    }


    private fun subscribeToDriver(e: Booking) {
        val s = e.status
        // Subscribes only for statuses 1, 2 and 6 and only with a known driver user id. It also
        // asks for the driver's details.
        if (s == 1 || s == 2 || s == 6) {
            val driverUserId : String ? = e.driverUserId
            if (driverUserId != null) {
                val oo: MyBookDetailViewModel = getViewModel()!!

                oo.subscribeDriver(driverUserId)
                oo.requestDriverInfo(driverUserId)
            }
        }
    }

    private fun bindDriverInfo(driver: Booking) {
        bindPickupTime(driver)

        //DRIVER AVATAR
        val activity = getActivity()
        if (activity != null) {
            // The avatar is looked up again through view?. in the callback, so nothing is set if
            // the view is gone. A null bitmap shows the default avatar.
            activity.loadBitmap(getViewModel()!!.imageBaseUrl(), driver.driverAvatar) { bitmap: Bitmap? ->
                if (bitmap != null) {
                    view?.findViewById<CircleImageView>(R.id.imvDriverAvatar)?.setImageBitmap(bitmap)
                } else {
                    view?.findViewById<CircleImageView>(R.id.imvDriverAvatar)?.setImageResource(R.drawable.driver_avatar_default)
                }
            }
        }
        // Builds "model (color)"; with no model but a color it becomes " (color)". The view is
        // hidden only when both are empty.
        var vehicle : String? = ""
        if (!driver.vehicleModeAndMake.isNullOrEmpty()) {
            vehicle = driver.vehicleModeAndMake
        }
        if (!driver.vhcColor.isNullOrEmpty()) {
            vehicle = "$vehicle (${driver.vhcColor})"
        }
        if (!vehicle.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvVehicle).text = vehicle
        } else {
            hideView(requireView().findViewById(R.id.tvVehicle))
        }

        //BIND RATING
        val rating: Booking.OrderRating? = driver.rating
        // The average is total stars over the number of ratings; for example, 47 stars over 10
        // ratings give 4.7 before roundTo with 1. Without a rating, or with 0 stars or 0 ratings,
        // "5.0" is shown.
        if (rating != null && rating.stars != 0 && rating.times > 0) {
            val stars =
                    (FormatUtils.roundTo(rating.stars.toDouble() / rating.times, 1)).toString()
            requireView().findViewById<TextView>(R.id.tvStars).text = stars
        } else {
            requireView().findViewById<TextView>(R.id.tvStars).text = "5.0"
        }
        val driverName : String? = driver.driverFirstOrFullName
        if (!driverName.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvDriverName).text = driverName
        }
        if (!driver.plateNumber.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvPlate).text = driver.plateNumber
        } else {
            hideView(requireView().findViewById(R.id.tvPlate))
        }
        // Sets the call button's handler again on each bind of the driver panel.
        setClickLogger(requireView().findViewById<ImageButton>(R.id.btnCall)) {
            callDriver()
        }
    }

    private fun bindPickupTime(driver: Booking) {
        val preferre : Boolean = (driver.tripType!!.contains("preferred") || driver.tripType!!.contains("requested"))
        var time: String? = ""
        // Preferred or requested trips fill the reminder with the times of pickUpTimeFrom and
        // pickUpTime.
        if (preferre) {
            time = String.format(getString(R.string.remind_pickup_pax),
                    DateFormatter.formatTime(driver.pickUpTimeFrom ?: "", use24HourFormat),
                    DateFormatter.formatTime(driver.pickUpTime ?: "", use24HourFormat))
        } else {
            val value : Int = getViewModel()?.remindMinutes ?: 0
            val calendar = Calendar.getInstance()
            calendar.time = (DateFormatter.parseDateTime(driver.pickUpTime!!))
            // Moves the pickup time back by remindMinutes, and Calendar carries any negative
            // minutes into the hour. For example, a 10:00 pickup with 30 gives 09:30, and with no
            // view model the value is 0.
            calendar[Calendar.MINUTE] = calendar[Calendar.MINUTE] - value
            val pickup = DateFormatter.formatDayLabel(DateFormatter.parseIso(DateFormatter.toIso(calendar.time)), use24HourFormat, null)
            val pickupTime = DateFormatter.formatTime(driver.pickUpTime ?: "", use24HourFormat)
            time = String.format(getString(R.string.remind_pickup_pax), pickup, pickupTime)
        }
        requireView().findViewById<TextView>(R.id.tv_remind_time).text = time
    }

    private fun bindPaymentInfo(payment: Booking) {
        val oo: MyBookDetailViewModel = getViewModel()!!
        // customizeWallet is passed to getCardIcon with the payment type and card type to choose
        // the fallback icon.
        val p2PEnabled = oo.customizeWallet
        requireView().findViewById<TextView>(R.id.tvMethod)!!.text =
                PaymentFormatter.getPaymentMethodName(requireContext(), payment.paymentType, payment.walletName, payment.cardMask)
        loadPaymentIcon(requireView().findViewById<TextView>(R.id.tvMethod)!!, oo.imageBaseUrl(),
                payment.iconUrl, BookingReceipt.getCardIcon(payment.paymentType, p2PEnabled, payment.cardType))
    }

    private fun updateDriverPhones(e: Booking) {
        vehiclePhone = e.vhcPhone.toString()
        driverPhone = e.driverPhone.toString()

        val list = getViewModel()!!.driverPhones
        // With no list, or an empty first entry, the booking's own driverPhone is kept.
        if (!list.isNullOrEmpty()) {
            // A non-empty first entry from driverPhones replaces the driver phone, and with status 5
            // the support phone is used instead.
            val phone = list[0]
            if (phone.isNotEmpty()) {
                driverPhone = if (e.status == 5) getViewModel()!!.phoneNumber else phone
            }
        }
    }

    private fun callDriver() {
        if (driverPhone.isEmpty()) {
            val activity = getActivity()
            if (activity != null) {
                showErrorToastRes(activity, R.string.none_phone, false)
            }
            return
        }
        var phone = driverPhone
        // When the vehicle has a phone it is dialed instead of the driver's phone.
        if (!TextUtils.isEmpty(vehiclePhone)) {
            phone = vehiclePhone
        }

        var isVoip = getViewModel()!!.isVoipEnabled
        // Without VoIP the number is dialed directly. With VoIP the call goes through the
        // booking's voipAccount, which needs the booking to still be found.
        if (!isVoip) {
            callPhone(phone)
            return
        }

        val book = getBook() ?: return
        startVoipCall(book.voipAccount, phone, book.driverFirstOrFullName, getViewModel()!!.canCallDriverMobile, bookId)
    }

    private fun onBookUpdateResult(uc: UpdateResponse?) {
        // A null response or a false code shows the failure toast. On success the booking returned
        // by the server is bound, not the stored one.
        if (uc != null && uc.code == true) {
            bindBook(uc.info!!)
        } else {
            val activity = getActivity()
            if (activity != null) {
                showErrorToast(activity, "Failed to update booking", false)
            }
        }
    }

    private fun showErrorMessage(message: String) {
        // "OUT_ZONE" has its own message. Any other code shows the server-unavailable text.
        if (message == "OUT_ZONE") {
            showErrorToast(requireActivity(), getString(R.string.out_zone), false)
        } else {
            showErrorToast(requireActivity(), getString(R.string.error_server_unavailable), false)
        }
    }
}
