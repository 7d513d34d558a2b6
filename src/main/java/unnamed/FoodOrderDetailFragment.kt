/*
 * Shows one delivery order (food or mart) in a bottom-sheet fragment: order status, ETA window,
 * driver card, payment and amount, delivery stops and up to three ordered items. The booking is
 * read from the view model by bookId in loadOrder, and bindOrder fans out to bindOrderStatus,
 * bindEtaArrival and bindDriverInfo to fill the views. It rebinds in two ways: from
 * BookUpdateEvent on the bus while the field state equals 3, and from onResume after a pause, when
 * it reloads from the view model. When every recipient is delivered or completed, it opens
 * PaymentCompletedActivity and finishes the host activity. The host must pass in the
 * BottomSheetBehavior through setBottomSheetBehavior before onViewCreated for the peek height to
 * be set.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat.getColor
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.gojo.customer.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.pegasus.ui.book.cancel.CancelActivity
import com.ralvalix.pegasus.ui.payment_completed.PaymentCompletedActivity
import com.mivitra.lib.ui.ImageView
import com.squareup.otto.Subscribe
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import unnamed.PriceFormatter.Companion.instance as FormatUtils

class FoodOrderDetailFragment @Inject constructor() : BaseFragment<MyBookDetailViewModel>() {
    /**
     * Injected as a field and used as the lookup key for the view model, the bus events and the
     * cancel screen; the empty default matches no booking, so loadOrder would close the activity.
     */
    @JvmField
    @Inject
    var bookId: String = ""
    /**
     * Stays null until the host calls setBottomSheetBehavior; every use goes through a safe call,
     * so a missing behavior just skips the sizing and expanding.
     */
    private var bottomSheet: BottomSheetBehavior<*>? = null

    // 3 while resumed, 4 after pause
    private var state = -1
    /**
     * Returns the cached booking for bookId, or finishes the host activity and returns null;
     * callers must stop binding on null because the views may be going away.
     */
    private fun loadOrder(): Booking? {
        val order = getViewModel()!!.findBook(bookId)
        if (order != null) {
            return order
        }
        activity?.finish()

        return null
    }

    /**
     * True only when deliveryInfo and recipients are both non-null, the list has at least one
     * entry and each entry's status is "delivered" or "completed"; an empty list gives false, so
     * an order without recipients never auto-completes.
     */
    private fun allRecipientsDelivered(booking: Booking): Boolean {
        val deliveryInfo = booking.deliveryInfo ?: return false
        val recipients = deliveryInfo.recipients ?: return false
        return if (recipients.size > 0) {
            recipients.all { it.status == "delivered" || it.status == "completed" }
        } else false
    }

    /**
     * Called by the menuDetailLive observer each time it emits; the container is cleared first so
     * repeated emissions do not stack duplicate rows.
     */
    private fun renderCardItems(menuDetail: MenuDetail?) {
        if (menuDetail == null) {
            return
        }
        requireView().findViewById<LinearLayout>(R.id.cardItemsOrder).removeAllViews()
        val items = menuDetail.data ?: return
        // The cut to three happens before the validData filter, so if two of the first three are
        // invalid only one row shows, even when later items are valid. A null validData is not
        // skipped.
        val dishList = if (items.size > 3) items.take(3) else items
        for (item in dishList) {
            if (item.validData == false) {
                continue
            }
            val hostActivity = requireActivity()

            val itemView = OrderItemViewFactory.createItemView(item, hostActivity, true, true)
            requireView().findViewById<LinearLayout>(R.id.cardItemsOrder).addView(itemView.view)
        }
    }

    /**
     * Fills the driver card, which bindOrder calls only for statuses 5, 1, 6, 7, 11 and 8.
     */
    private fun bindDriverInfo(booking: Booking) {
        val baseUrl: String? = getViewModel()!!.imageBaseUrl()
        if (booking.status == 5) {
            hideView(requireView().findViewById<ImageView>(R.id.imv_chat))
            setViewInvisible(requireView().findViewById<View>(R.id.line2))
        } else {
            showView(requireView().findViewById<ImageView>(R.id.imv_chat))
        }
        val vColor: String? = booking.vhcColor
        // E.g. model "Vios", color "Red", plate "AB123" gives "Vios (Red) - AB123"; with no color
        // the middle slot is empty and two spaces remain.
        val color = if (vColor.isNullOrEmpty()) "" else String.format("(%s)", vColor)
        requireView().findViewById<TextView>(R.id.tv_car_make_model_plate).text = String.format(
            "%s %s - %s",
            booking.vehicleModeAndMake.orEmpty(),
            color,
            booking.plateNumber.orEmpty()
        )
        val number: String? = booking.driverEvpNumber
        val date: String? = booking.driverEvpExpiryDate
        // The EVP line is hidden only when both number and expiry are missing; with just a number
        // the date part becomes an empty string.
        if (number.isNullOrEmpty() && date.isNullOrEmpty()) {
            hideView(requireView().findViewById<TextView>(R.id.tv_evp))
        } else {
            showView(requireView().findViewById<TextView>(R.id.tv_evp))
            // The R.string.evp resource is parsed as HTML below, so it can carry markup; the
            // expiry is prefixed with " - " only when present.
            val evp =
                getString(
                    R.string.evp,
                    booking.driverEvpNumber,
                    if (date.isNullOrEmpty()) "" else " - " + DateFormatter.formatDate(date)
                )
            requireView().findViewById<TextView>(R.id.tv_evp).text =
                HtmlCompat.fromHtml(evp, HtmlCompat.FROM_HTML_MODE_COMPACT)
        }
        // "5.0" is shown when there is no rating, zero stars or zero times, which also keeps the
        // division below from dividing by zero.
        var strRate = "5.0"
        val rating = booking.rating
        if (rating?.stars != null && rating.stars != 0 && rating.times > 0) {
            // Average of total stars over rating count, passed to roundTo with 1 decimal place: 47
            // stars over 10 ratings gives 4.7.
            val rate = FormatUtils.roundTo(rating.stars.toDouble() / rating.times, 1)
            strRate = rate.toString()
        }
        requireView().findViewById<TextView>(R.id.tvStars).text = strRate
        // Shown only when the view model's flag is on and the booking has a non-empty company
        // name; otherwise hidden.
        if (getViewModel()!!.isShowCompanyName() && !booking.companyName.isNullOrEmpty()) {
            showView(requireView().findViewById<TextView>(R.id.tv_company))
            requireView().findViewById<TextView>(R.id.tv_company).text = booking.companyName
        } else {
            hideView(requireView().findViewById<TextView>(R.id.tv_company))
        }
        requireView().findViewById<TextView>(R.id.tvDriverName).text = booking.driverFirstOrFullName

        val jobType = booking.jobType
        // Only "food" and "mart" set imvVehicle; any other job type leaves whatever image the view
        // already had.
        if (jobType == "food") {
            val avaUrl: String = getViewModel()!!.iconFor("food").orEmpty()
            if (avaUrl.isNotEmpty()) {
                // The icon path is appended directly to the base URL with no separator added;
                // Glide shows the default drawable while loading and on failure.
                val url = baseUrl + avaUrl
                val builder = Glide.with(context!!).load(url)
                builder.placeholder(R.drawable.ic_food_default)
                builder.error(R.drawable.ic_food_default)
                builder.into(requireView().findViewById<CircleImageView>(R.id.imvVehicle))
            } else {
                requireView().findViewById<CircleImageView>(R.id.imvVehicle).setImageResource(R.drawable.ic_food_default)
            }
        } else if (jobType == "mart") {
            val avaUrl: String = getViewModel()!!.iconFor("mart") ?: ""
            if (avaUrl.isNotEmpty()) {
                val url = baseUrl + avaUrl
                val builder = Glide.with(context!!).load(url)
                builder.placeholder(R.drawable.ic_mart_default)
                builder.error(R.drawable.ic_mart_default)
                builder.into(requireView().findViewById<CircleImageView>(R.id.imvVehicle))
            } else {
                requireView().findViewById<CircleImageView>(R.id.imvVehicle).setImageResource(R.drawable.ic_mart_default)
            }
        }
        // loadBitmap returns through a callback, so the view is looked up again with a safe call
        // in case the fragment's view was destroyed meanwhile; a null bitmap falls back to the
        // default avatar.
        activity?.let {
            it.loadBitmap(
                baseUrl,
                booking.driverAvatar,
            ) { bitmap ->
                if (bitmap != null) {
                    view?.findViewById<CircleImageView>(R.id.imvDriverAvatar)
                        ?.setImageBitmap(bitmap)
                } else {
                    view?.findViewById<CircleImageView>(R.id.imvDriverAvatar)
                        ?.setImageResource(R.drawable.driver_avatar_default)
                }

            }
        }
    }

    /**
     * Fills the arrival row: an ETA window for statuses 11 and 7, an arrival time or window for 8,
     * and hides the row for every other status.
     */
    private fun bindEtaArrival(booking: Booking) {
        showView(requireView().findViewById<TextView>(R.id.tvTitleEtaArrival))
        showView(requireView().findViewById<TextView>(R.id.tvEtaArrival))
        showView(requireView().findViewById<View>(R.id.line1))
        var bookedPickupTime = 0L
        var bookedDropOff = 0L
        // Only the first recipient is read. A non-null but empty recipients list gives a null
        // status.
        val recipientStatus = booking.deliveryInfo?.recipients?.firstOrNull()?.status
        // equals with ignoreCase false on a nullable receiver gives false for a null status, so a
        // missing recipient counts as not arrived.
        val isStopAtFirstRecipient = recipientStatus.equals("arrived", false)

        // The value named timeZone comes from timeFormat() and is passed straight to formatTime as
        // its second argument.
        val timeZone = getViewModel()!!.timeFormat()

        val driverTime = booking.offeredInfo?.estimateValue ?: 0L
        // The estimate is divided by 60 before being added as minutes, so 600 becomes 10; integer
        // division drops a remainder (659 also gives 10), and zero or negative gives 0.
        bookedPickupTime = if (driverTime > 0) {
            driverTime / 60
        } else 0
        val dropOffTime = booking.estimateValue
        val tmpDropOffTime = if (dropOffTime > 0) {
            dropOffTime / 60
        } else 0L
        // bookedDropOff starts at 0, so this just stores the drop-off minutes, e.g. 900 / 60 = 15.
        bookedDropOff = (bookedDropOff + tmpDropOffTime)
        val now = Calendar.getInstance()
        val subStatus: String

        // Window start = time heading to the merchant + pickup minutes + drop-off minutes, end =
        // start + 15. E.g. 10:50 with 10 and 15 minutes gives 11:15 - 11:30.
        if (arrayOf(11, 7).contains(booking.status)) {
            requireView().findViewById<TextView>(R.id.tvTitleEtaArrival)
                .setText(getString(R.string.eta_arrival_time))
            val otwMerchantTime =
                booking.otwMerchantTime ?: DateTime.now(DateTimeZone.UTC).toDate().toString()
            val date = DateFormatter.parseDate(otwMerchantTime)
            now.setTime(date)

            // A lenient Calendar rolls minute values over 59 into the hours: minute 50 + 25 = 75
            // reads back as 15 past the next hour.
            now.set(Calendar.MINUTE, now[Calendar.MINUTE] + bookedPickupTime.toInt() + bookedDropOff.toInt())
            val formatETAStart =
                DateFormatter.fromDateString(DateFormatter.toDateString(now.time))
            val etaStart = DateFormatter.formatTime(formatETAStart, timeZone, null)
            now.set(Calendar.MINUTE, now[Calendar.MINUTE] + 15)
            val formatETAEnd =
                DateFormatter.fromDateString(DateFormatter.toDateString(now.time))
            val etaEnd = DateFormatter.formatTime(formatETAEnd, timeZone, null)
            subStatus = String.format("%s - %s", etaStart, etaEnd)
        } else if (booking.status == 8) {
            // Once the first recipient has arrived, the row shows a single arrival time instead of
            // a window.
            if (isStopAtFirstRecipient) {
                requireView().findViewById<TextView>(R.id.tvTitleEtaArrival)
                    .setText(getString(R.string.arrived_at))
                val arrivedRecipient1Time =
                    booking.arrivedRecipient1Time ?: DateTime.now(DateTimeZone.UTC).toDate().toString()
                val date = DateFormatter.parseDate(arrivedRecipient1Time)
                now.setTime(date)
                val formatETA =
                    DateFormatter.fromDateString(DateFormatter.toDateString(now.time))
                subStatus = DateFormatter.formatTime(formatETA, timeZone, null)
            } else {
                requireView().findViewById<TextView>(R.id.tvTitleEtaArrival)
                    .setText(getString(R.string.eta_arrival_time))
                // Before arrival the window starts from the booked recipient time plus only the
                // drop-off minutes (no pickup part) and is again 15 minutes wide.
                val bookedRecipientTime =
                    booking.bookedRecipientTime ?: DateTime.now(DateTimeZone.UTC).toDate().toString()
                val date: Date = DateFormatter.parseDate(bookedRecipientTime)
                now.setTime(date)
                now.set(
                    Calendar.MINUTE,
                    now.get(Calendar.MINUTE) + bookedDropOff.toInt()
                )
                val formatETAStart =
                    DateFormatter.fromDateString(DateFormatter.toDateString(now.time))
                val etaStart = DateFormatter.formatTime(formatETAStart, timeZone, null)
                now.set(
                    Calendar.MINUTE,
                    now.get(Calendar.MINUTE) + 15
                )
                val formatETAEnd =
                    DateFormatter.fromDateString(DateFormatter.toDateString(now.time))
                val etaEnd = DateFormatter.formatTime(formatETAEnd, timeZone, null)
                subStatus = String.format("%s - %s", etaStart, etaEnd)
            }
        } else {
            // For every other status the row and its divider are hidden, undoing the showView
            // calls at the top of this method.
            hideView(requireView().findViewById<TextView>(R.id.tvTitleEtaArrival))
            hideView(requireView().findViewById<TextView>(R.id.tvEtaArrival))
            hideView(requireView().findViewById<View>(R.id.line1))
            subStatus = ""
        }
        requireView().findViewById<TextView>(R.id.tvEtaArrival).text = subStatus
    }

    /**
     * Main binder, run once from onViewCreated and again from onResume and onOrderUpdated, so
     * every view it touches is set or hidden each time rather than assumed fresh.
     */
    private fun bindOrder(booking: Booking) {
        // customizeWallet only feeds the card-icon choice below, as the second argument to
        // getCardIcon.
        val maxRecipients: Boolean = getViewModel()!!.customizeWallet
        bindOrderStatus(booking)
        bindEtaArrival(booking)
        val note = booking.note
        if (!note.isNullOrEmpty()) {
            showView(requireView().findViewById<TextView>(R.id.tvNote))
            requireView().findViewById<TextView>(R.id.tvNote).text = booking.note
            val note = requireView().findViewById<TextView>(R.id.tvNote)
            // Tapping the note drawable shows the full note in a snackbar, for notes too long for
            // the view.
            ClickBinder.setDrawableClick(note, R.drawable.ic_note, {
                activity?.run {
                    showSnackbarMessage(booking.note.orEmpty())
                }
            })
        } else {
            hideView(requireView().findViewById<TextView>(R.id.tvNote))
        }
        requireView().findViewById<TextView>(R.id.tvPaymentMethod).text = PaymentFormatter.getPaymentMethodName(
            requireContext(), booking.paymentType, booking.walletName, booking.cardMask
        )
        requireView().findViewById<TextView>(R.id.tvPaymentMethod).loadCardTextDrawable(
            getViewModel()!!.imageBaseUrl(),
            booking.iconUrl,
            BookingReceipt.getCardIcon(booking.paymentType, maxRecipients, booking.cardType)
        )
        // With no bookETA the amount views keep their previous text.
        booking.bookETA?.let { bookETA ->
            if (bookETA.promoAmount == 0.0) {
                requireView().findViewById<TextView>(R.id.tvAmount).text =
                    FormatUtils.formatCurrency(
                        bookETA.currencyISO,
                        booking.bookETA!!.totalOrder
                    )
                hideView(requireView().findViewById<TextView>(R.id.tvAmountWithOutPromo))
            } else {
                // The promo is added back to get the pre-discount price: totalOrder 80 and promo
                // 20 show 80, with 100 struck through.
                val f: Double = bookETA.totalOrder + bookETA.promoAmount
                requireView().findViewById<TextView>(R.id.tvAmount).text =
                    FormatUtils.formatCurrency(
                        bookETA.currencyISO,
                        bookETA.totalOrder
                    )
                requireView().findViewById<TextView>(R.id.tvAmountWithOutPromo).text =
                    FormatUtils.formatCurrency(
                        bookETA.currencyISO,
                        f
                    )
                // The strike-through flag is OR-ed onto the current paint flags, so the view's
                // other paint flags are kept.
                requireView().findViewById<TextView>(R.id.tvAmountWithOutPromo)
                    .setPaintFlags(
                        requireView().findViewById<TextView>(R.id.tvAmountWithOutPromo)
                            .getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG
                    )
            }
        }
        if (arrayOf(5, 1, 6, 7, 11, 8).contains(booking.status)) {
            showView(requireView().findViewById<View>(R.id.cardDriver))
            bindDriverInfo(booking)
        } else {
            hideView(requireView().findViewById<View>(R.id.cardDriver))
        }
        val merchants = booking.deliveryInfo?.merchants
        var resIconRes: Int? = null
        // The merchant name and pin icon come only from the first merchant; with none, the name
        // view keeps its old text and the icon stays null.
        if (merchants != null && merchants.size > 0) {
            if (booking.jobType == "food") {
                resIconRes = R.drawable.ic_merchant
            } else if (booking.jobType == "mart") {
                resIconRes = R.drawable.ic_pin_mart
            }
            requireView().findViewById<TextView>(R.id.tvMerchantName_Address).text =
                merchants[0].name
        }
        // Cleared before the extension adds rows again, since bindOrder runs many times on the
        // same container.
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_delivery_location_view).removeAllViews()
        val list = booking.deliveryListLocationItem()
        list.bindDeliveryLocations(
            requireView().findViewById<LinearLayoutCompat>(R.id.ll_delivery_location_view),
            displayMode = getViewModel()!!.addressType(),
            iconRes = resIconRes
        )
        // This completion check runs after all the views are bound; request code 11 goes with the
        // intent, and the host activity finishes right away. bookId!! throws if the booking has
        // none.
        if (allRecipientsDelivered(booking)) {
            startActivityForResult(
                PaymentCompletedActivity.createIntent(
                    true,
                    requireContext(),
                    booking.bookId!!
                ), 11
            )
            activity?.finish()
        }
    }

    /**
     * Sets the headline and sub-status text per status code; tvSubStatus is shown first so that a
     * branch hidden by an earlier bind becomes visible again.
     */
    private fun bindOrderStatus(booking: Booking) {
        showView(requireView().findViewById<TextView>(R.id.tvSubStatus))
        when (booking.status) {
            // For 0 and 4 the "preparing" text appears only if the first merchant is preferred and
            // has accepted; otherwise "processing order" in the plain text color, with no
            // sub-status.
            0, 4 -> {
                val deliveryInfo = booking.deliveryInfo
                val merchant = deliveryInfo?.merchants?.firstOrNull()
                if (merchant?.isPreferred == true) {
                    if (merchant?.accepted == true) {
                        requireView().findViewById<TextView>(R.id.tvOrderStatus)
                            .setText(getString(R.string.preparing))
                        requireView().findViewById<TextView>(R.id.tvSubStatus)
                            .setText(getString(R.string.preparing_your_order))
                    } else {
                        requireView().findViewById<TextView>(R.id.tvOrderStatus)
                            .setText(getString(R.string.processing_order))
                        requireView().findViewById<TextView>(R.id.tvOrderStatus)
                            .setTextColor(getColor(requireContext(), R.color.text))
                        hideView(requireView().findViewById<TextView>(R.id.tvSubStatus))
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.tvOrderStatus)
                        .setText(getString(R.string.processing_order))
                    requireView().findViewById<TextView>(R.id.tvOrderStatus)
                        .setTextColor(getColor(requireActivity(), R.color.text))
                    hideView(requireView().findViewById<TextView>(R.id.tvSubStatus))
                }
            }
            1, 11 -> {
                requireView().findViewById<TextView>(R.id.tvOrderStatus)
                    .setText(getString(R.string.preparing))
                requireView().findViewById<TextView>(R.id.tvSubStatus)
                    .setText(getString(R.string.preparing_found_driver))
                hideEtaViews()
            }
            5 -> {
                requireView().findViewById<TextView>(R.id.tvOrderStatus)
                    .setText(getString(R.string.preparing))
                requireView().findViewById<TextView>(R.id.tvSubStatus)
                    .setText(getString(R.string.preparing_your_order))
            }
            7 -> {
                requireView().findViewById<TextView>(R.id.tvOrderStatus)
                    .setText(getString(R.string.preparing))
                if (booking.jobType == "food") {
                    requireView().findViewById<TextView>(R.id.tvSubStatus)
                        .setText(getString(R.string.driver_at_restaurant))
                } else {
                    requireView().findViewById<TextView>(R.id.tvSubStatus)
                        .setText(getString(R.string.driver_at_merchant_location))
                }
                hideEtaViews()
            }
            // The first recipient's status decides the text; a missing status becomes "" and falls
            // to the on-the-way branch.
            8 -> {
                hideEtaViews()
                val deliveryRecipient: String?
                deliveryRecipient = if (booking.deliveryInfo?.recipients?.firstOrNull()?.status != null) {
                    booking.deliveryInfo?.recipients?.firstOrNull()?.status
                } else {
                    ""
                }
                if (deliveryRecipient == "arrived") {
                    // When the first recipient has arrived, the headline is hidden and only the
                    // collect-goods message shows.
                    hideView(requireView().findViewById<TextView>(R.id.tvOrderStatus))
                    requireView().findViewById<TextView>(R.id.tvSubStatus)
                        .setText(getString(R.string.please_collect_goods))
                } else {
                    requireView().findViewById<TextView>(R.id.tvOrderStatus)
                        .setText(getString(R.string.status_delivering))
                    requireView().findViewById<TextView>(R.id.tvSubStatus)
                        .setText(getString(R.string.order_on_the_way))
                }
            }
            else -> {
                // Every other status, 6 included, shows the time-out text with centered headline
                // and sub-status.
                val label1 = requireView().findViewById<TextView>(R.id.tvOrderStatus)
                label1.setText(getString(R.string.status_time_out))
                label1.setGravity(Gravity.CENTER)
                label1.setTextColor(getColor(requireActivity(), R.color.text))
                requireView().findViewById<TextView>(R.id.tvSubStatus)
                    .setText(getString(R.string.no_drivers))
                requireView().findViewById<TextView>(R.id.tvSubStatus).setGravity(Gravity.CENTER)
            }
        }
    }


    /**
     * A null parent is passed because the layout becomes a bottom-sheet dialog's content and has
     * no parent yet, which is what the lint suppression covers.
     */
    @SuppressLint("InflateParams")
    private fun showCancelConfirmDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_confirm, null)

        val dialog = createBottomSheetDialog(requireContext())
        val tvConfirm: TextView = view.findViewById(R.id.tv_content_mess)
        val btnOk = view.findViewById<Button>(R.id.btnYes)
        val btnCancel = view.findViewById<Button>(R.id.btnNo)

        tvConfirm.text = getString(R.string.confirm_cancel_order)

        // The view with id btnYes is labeled "no" and only dismisses; btnNo is labeled "yes" and
        // goes on to cancel.
        btnOk.setText(R.string.no);
        setClickLogger(btnOk){
                    dialog.cancel()
        }

        btnCancel.setText(R.string.yes);
        setClickLogger(btnCancel) {
            dialog.cancel()
            // CancelActivity gets bookId and isDelivery = true; the dialog is dismissed first in
            // any case.
            activity?.let {
                startActivity(
                    Intent(
                        it,
                        CancelActivity::class.java
                    ).putExtra("bookId", bookId)
                        .putExtra("isDelivery", true)
                )
            }
        }

        dialog.setContentView(view)
        dialog.show()

    }

    /**
     * Bus handler for booking updates; events for other bookings, events with updateStatus -1, and
     * all events while not resumed are ignored.
     */
    @Subscribe
    fun onOrderUpdated(event: BookUpdateEvent) {
        if (state != 3) return

        if (bookId == event.booking.bookId) {
            if (event.booking.updateStatus != -1) {
                val booking = event.booking

                // Completion here needs status 8 as well as all recipients done; other updates
                // rebind the screen, and bindOrder repeats the recipient check on its own.
                if (booking.status == 8 && allRecipientsDelivered(booking)) {

                    //delivery job completed
                    startActivityForResult(
                        PaymentCompletedActivity.createIntent(
                            true,
                            requireContext(),
                            booking.bookId!!
                        ), 11
                    )
                    activity?.finish()
                } else {
                    bindOrder(booking)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Marks the fragment as paused so bus events are dropped and the next onResume reloads the
        // booking.
        state = 4
    }

    override fun onResume() {
        super.onResume()
        // State is -1 before the first resume; onViewCreated has just bound the order then, so
        // only a resume that follows a pause (4) reloads and rebinds.
        val oldState = state
        state = 3
        if (oldState == 4) {
            val booking: Booking? = loadOrder()
            if (booking == null) {
                return
            }
            bindOrder(booking)
        }
        // Any state other than expanded or collapsed (hidden, dragging, settling and the like) is
        // forced back to expanded; without a behavior nothing happens.
        val b = bottomSheet?.state
        if (b != BottomSheetBehavior.STATE_EXPANDED && b != BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The peek height is 40% of the screen height: 2000 px gives 800.
        val height: Int = getScreenHeight(requireActivity())
        bottomSheet?.let {
            it.peekHeight = (height / 2.5).toInt()
        }


        // A missing booking finishes the activity, and nothing else is set up.
        val order = loadOrder() ?: return

        // Observed on viewLifecycleOwner so updates stop when the view is destroyed; it is
        // registered before the fetch below so the menu result reaches renderCardItems.
        getViewModel()!!.menuDetailLive.observe(viewLifecycleOwner, Observer { renderCardItems(it) })

        // The menu is fetched only for the first merchant and only when it has menuData; the
        // booking's currency is passed along, or "" if it has none.
        order.deliveryInfo?.merchants?.takeIf { it.isNotEmpty() }
            ?.also { merchants ->
                val menuData = merchants[0].menuData ?: return@also

                getViewModel()!!.fetchMenuDetail(menuData, order.currencyISO.orEmpty())
            }

        setClickLogger(requireView().findViewById<TextView>(R.id.tv_see_detail)) {
            getViewModel()!!.openOrderDetail()
        }

        bindOrder(order)

        // Asks the view model to refresh this booking using its fleetId; the fresh data reaches
        // the screen through the paths that call bindOrder.
        getViewModel()!!.loadBookDetail(order.fleetId, bookId)


        setClickLogger(requireView().findViewById<ImageView>(R.id.imv_call)) {
            getViewModel()!!.callDriver()
        }

        setClickLogger(requireView().findViewById<ImageView>(R.id.imv_chat)) {
            getViewModel()!!.chatWithDriver()
        }

        setClickLogger(requireView().findViewById<TextView>(R.id.btn_cancel)) {
            showCancelConfirmDialog()
        }


        // The cancel button follows the booking's isShowCancel flag at creation time only; later
        // binds do not change it.
        if (!order.isShowCancel) {
            hideView(requireView().findViewById<TextView>(R.id.btn_cancel))
        } else {
            showView(requireView().findViewById<TextView>(R.id.btn_cancel))
        }

        // The tracking card is hidden for statuses 4, 0 and 5 and shown otherwise; like the cancel
        // button, it is set only here.
        if (listOf(4, 0, 5).contains(order.status)) {
            hideView(requireView().findViewById<View>(R.id.cardTrack))
        } else {
            showView(requireView().findViewById<View>(R.id.cardTrack))
        }
        setClickLogger(requireView().findViewById<View>(R.id.cardTrack)) {
            getViewModel()!!.openTracking()
        }
    }

    /**
     * Must be called before onViewCreated for the peek height to apply; onResume reads it each
     * time.
     */
    fun setBottomSheetBehavior(behavior: BottomSheetBehavior<*>?) {
        bottomSheet = behavior
    }

    private fun hideEtaViews() {
        showView(requireView().findViewById<TextView>(R.id.tvTitleEtaArrival))
        showView(requireView().findViewById<TextView>(R.id.tvEtaArrival))
        showView(requireView().findViewById<View>(R.id.line1))
    }

    override fun getLayoutId(): Int {
        return R.layout.food_order_detail_bottom_frag
    }
}
