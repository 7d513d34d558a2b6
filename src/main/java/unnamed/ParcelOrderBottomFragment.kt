/*
 * Shows one parcel booking in a bottom sheet, filling in the payment reminder, status lines,
 * driver and vehicle details, delivery stops and item rows from the view model's booking. The
 * booking is fetched by bookId through loadOrder, and bindOrder drives bindPaymentInfo, bindStatus
 * and bindVehicleInfo in turn. It rebinds in three cases: when the view is created, on the next
 * onResume after an onPause, and on bus updates that arrive while resumed. The screenState field
 * is shared by all three paths. Once every recipient is delivered or completed, it starts the
 * payment-completed screen with request code 11 and finishes the host activity.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition as GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.gojo.customer.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.pegasus.ui.book.cancel.CancelActivity
import com.ralvalix.pegasus.ui.payment_completed.PaymentCompletedActivity
import com.squareup.otto.Subscribe
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import unnamed.PriceFormatter.Companion.instance as PriceFormat

/**
 * Constructed by injection. The injected bookId is the key for every lookup, event filter and
 * cancel request in this fragment.
 */
class ParcelOrderBottomFragment @Inject constructor() : BaseFragment<MyBookDetailViewModel>() {

    /**
     * Empty until injected. It must match the booking's own bookId for onBookUpdated to act on an
     * event.
     */
    @Inject @JvmField var bookId: String = ""
    /**
     * Assigned from outside. If it is still null when onViewCreated runs, no peek height is
     * applied.
     */
    var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    /**
     * Lifecycle marker: -1 before the first resume, 3 while resumed, 4 after onPause. Events are
     * ignored unless it is 3, and onResume reloads only when it was 4.
     */
    private var screenState = -1
    /**
     * Views of the current hierarchy keyed by id. It must be emptied when the view is destroyed so
     * lookups never return views from an old hierarchy.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Returns null and finishes the host activity when the view model has no booking for bookId.
     * Callers stop binding on null.
     */
    private fun loadOrder(): Booking? {
        val w = viewModel!!.findBook(bookId)
        if (w == null) {
            activity?.finish()
            return null
        }
        return w
    }

    /**
     * Picks the reminder text by priority: any COD recipient first, then any COP merchant, then
     * the delivery fee alone. Returns without touching views when there is no delivery info.
     */
    private fun bindPaymentInfo(w: Booking) {
        val dl = w.deliveryInfo ?: return

        // Comparing with true turns a null list into false.
        val hasCOD = dl.recipients?.any { it.isCOD } == true
        val hasCOP = dl.merchants?.any { it.isCOP } == true
        val totalRecipients = dl.recipients?.size ?: 0

        // This is the same view that later findCachedView(tv_remind) calls show and hide, so those
        // calls affect tv.
        val tv = findCachedView(ViewIds.tv_remind) as TextView
        // Hidden first, so any status and payment-type combination that no branch handles leaves
        // the reminder hidden.
        tv.hideView()

        // Falls back to a fare of 0.0 when bookETA or its fare is missing.
        val deliveryFeeStr =
            PriceFormat.formatCurrency(w.currencyISO, w.bookETA?.etaFare ?: 0.0)

        when {

            hasCOD -> {
                val cod = dl.totalAmountCOD
                // Shown up front. Sub-branches that should not display it hide it again.
                findCachedView(ViewIds.tv_remind)!!.showView()

                when (w.status) {
                    // For statuses 1 and 6, the sender collects the COD amount. Payment type 16
                    // adds a second line for the delivery fee, joined by a newline.
                    1, 6 -> {

                        // Preparing
                        when (w.paymentType) {
                            16 -> {
                                tv.text = String.format(
                                    "%s\n%s",
                                    getString(R.string.sender_collect_x_from_driver, cod),
                                    getString(R.string.sender_pay_x_for_delivery_fee, deliveryFeeStr)
                                )
                            }
                            else -> {
                                tv.text = getString(
                                    R.string.sender_collect_x_from_driver,
                                    cod
                                )
                            }
                        }
                    }
                    // Status 7 shows recipient messages only when there is exactly one recipient.
                    // For example, two recipients with payment type 16 hide the reminder.
                    7 -> {
                        // Collect Goods info
                        when (w.paymentType) {
                            16 -> {
                                if (totalRecipients == 1) {
                                    findCachedView(ViewIds.tv_remind)!!.showView()
                                    tv.text = getString(
                                        R.string.recipient_pay_x_for_goods,
                                        cod
                                    )
                                } else {
                                    findCachedView(ViewIds.tv_remind)!!.hideView()
                                }
                            }

                            17 -> {
                                if (totalRecipients == 1) {
                                    findCachedView(ViewIds.tv_remind)!!.showView()
                                    val message1 =
                                        getString(R.string.recipient_pay_x_for_goods, cod)
                                    val message2 = getString(
                                        R.string.recipient_pay_x_for_delivery_fee,
                                        deliveryFeeStr
                                    )
                                    tv.text = String.format("%s\n%s", message1, message2)
                                } else {
                                    findCachedView(ViewIds.tv_remind)!!.hideView()
                                }
                            }

                            // Payment type 1 hides the reminder whatever the recipient count.
                            1 -> {
                                findCachedView(ViewIds.tv_remind)!!.hideView()
                            }

                            else -> {
                                if (totalRecipients == 1) {
                                    findCachedView(ViewIds.tv_remind)!!.showView()
                                    tv.text = getString(
                                        R.string.recipient_pay_x_for_goods,
                                        cod
                                    )
                                } else {
                                    findCachedView(ViewIds.tv_remind)!!.hideView()
                                }
                            }
                        }
                    }
                    else -> {
                        findCachedView(ViewIds.tv_remind)!!.hideView()
                    }
                }
            }

            // Reached only when no recipient is COD.
            hasCOP -> {

                findCachedView(ViewIds.tv_remind)!!.showView()
                val amount = dl.totalAmountCOP

                when (w.status) {

                    // For statuses 1 and 6, the merchant COP total is shown as the amount to give
                    // the driver.
                    1, 6 -> {
                        tv.text = getString(
                            R.string.give_x_to_driver,
                            amount
                        )
                    }

                    7 -> {
                        findCachedView(ViewIds.tv_remind)!!.hideView()
                    }

                    // At status 8, only payment type 1 shows the recipient's delivery fee. Every
                    // other type hides the reminder.
                    8 -> {
                        // Pay delivery fee
                        if (w.paymentType == 1) {
                            findCachedView(ViewIds.tv_remind)!!.showView()
                            tv.text = getString(
                                R.string.recipient_pay_x_for_delivery_fee,
                                deliveryFeeStr
                            )
                        } else {
                            findCachedView(ViewIds.tv_remind)!!.hideView()
                        }
                    }

                    else -> {
                        findCachedView(ViewIds.tv_remind)!!.hideView()
                    }
                }
            }

            else -> {

                // No COD or COP. For statuses 1, 6 and 7, type 16 shows the sender's fee and type
                // 1 hides it. Other types keep the hidden state set at the top.
                when (w.status) {

                    1,
                    6,
                    7 ->

                        when (w.paymentType) {
                            1 -> {
                                // Pay delivery fee
                                findCachedView(ViewIds.tv_remind)!!.hideView()
                            }
                            16 -> {
                                // Pay delivery fee
                                findCachedView(ViewIds.tv_remind)!!.showView()
                                tv.text = getString(
                                    R.string.sender_pay_x_for_delivery_fee,
                                    deliveryFeeStr
                                )
                            }
                        }

                    else -> {
                        findCachedView(ViewIds.tv_remind)!!.hideView()
                    }
                }
            }
        }
    }


    /**
     * Sets the headline and sub-status texts from the booking status. The non-null assertion
     * relies on bindOrder returning earlier when deliveryInfo is null. Statuses other than 0, 1,
     * 4, 5, 6, 7 and 8 leave both texts as they were.
     */
    private fun bindStatus(w: Booking) {

        val dl = w.deliveryInfo!!
        // Chooses the cash-collection wording for statuses 1, 6 and 7.
        val hasCOP = dl.merchants?.any { it.isCOP } == true

        when (w.status) {

            0, 4, 5 -> {
                (findCachedView(ViewIds.tvOrderStatus) as TextView).text =
                    getString(R.string.processing)

                (findCachedView(ViewIds.tvSubStatus) as TextView).text =
                    getString(R.string.status_order_accepted)
            }

            1 -> {
                // Preparing
                (findCachedView(ViewIds.tvOrderStatus) as TextView).text =
                    getString(R.string.preparing)

                if (hasCOP) {
                    (findCachedView(ViewIds.tvSubStatus) as TextView).text =
                        getString(R.string.status_otw_collect_cash)
                } else {
                    (findCachedView(ViewIds.tvSubStatus) as TextView).text =
                        getString(R.string.status_otw_sender)
                }
            }

            6, 7 -> {
                // Driver has arrived
                (findCachedView(ViewIds.tvOrderStatus) as TextView).text =
                    getString(R.string.status_arrived_waiting)

                if (hasCOP) {
                    (findCachedView(ViewIds.tvSubStatus) as TextView).text =
                        getString(R.string.status_aw_collect_cash)
                } else {
                    (findCachedView(ViewIds.tvSubStatus) as TextView).text =
                        getString(R.string.status_aw_sender)
                }
            }

            // Status 8 branches on the number of recipients and their progress.
            8 -> {

                // Check recipients
                val first = dl.recipients?.firstOrNull()
                val total = dl.recipients?.size

                when {

                    // With one recipient, firstOrNull cannot be null here. "booked" shows the
                    // delivering texts, "arrived" shows the first arrival time, and any other
                    // status leaves the texts unchanged.
                    total == 1 -> {
                        when (first!!.status) {

                            "booked" -> {
                                // Delivering
                                (findCachedView(ViewIds.tvOrderStatus) as TextView).text =
                                    getString(R.string.status_delivering)

                                (findCachedView(ViewIds.tvSubStatus) as TextView).text =
                                    getString(R.string.status_otw_recipient)
                            }

                            "arrived" -> {
                                showArrivedTime(w.arrivedRecipient1Time)
                            }
                        }
                    }

                    // Reached when the recipient count is not 1 (including a null list). It shows
                    // the second arrival time once allRecipientArrived reports true.
                    w.allRecipientArrived() -> {
                        // Driver has arrived
                        showArrivedTime(w.arrivedRecipient2Time)
                    }

                    else -> {
                        // Delivering
                        (findCachedView(ViewIds.tvOrderStatus) as TextView).text =
                            getString(R.string.status_delivering)

                        (findCachedView(ViewIds.tvSubStatus) as TextView).text =
                            getString(R.string.status_otw_recipient)
                    }
                }
            }
        }
    }

    /**
     * Hides chat and its divider for status 5. It builds "make (color) - plate": make "Sedan",
     * color "Red", plate "AB12" give "Sedan (Red) - AB12". An empty color leaves two spaces before
     * the dash.
     */
    private fun bindVehicleInfo(w: Booking) {
        val mUrlImageBase = viewModel!!.imageBaseUrl()
        if (w.status == 5) {
            findCachedView(ViewIds.imv_chat)!!.hideView()
            findCachedView(ViewIds.line2)!!.hideView()
        } else {
            findCachedView(ViewIds.imv_chat)!!.showView()
            findCachedView(ViewIds.line2)!!.showView()
        }

        val color = if (!TextUtils.isEmpty(w.vhcColor)) "(${w.vhcColor})" else ""
        val make = if (!TextUtils.isEmpty(w.vehicleModeAndMake)) w.vehicleModeAndMake else ""
        val plate = if (!TextUtils.isEmpty(w.plateNumber)) w.plateNumber else ""

        (findCachedView(ViewIds.tv_car_make_model_plate) as TextView).text = String.format(
            "%s %s - %s",
            make,
            color,
            plate
        )
        // The EVP line is hidden only when both number and expiry are empty. A present expiry is
        // formatted and prefixed with " - ", and the resource text is parsed as HTML.
        val evpNumber = w.driverEvpNumber
        val exp = w.driverEvpExpiryDate
        if (evpNumber.isNullOrEmpty() && exp.isNullOrEmpty()) {
            findCachedView(ViewIds.tv_evp)!!.hideView()
        } else {
            findCachedView(ViewIds.tv_evp)!!.showView()

            (findCachedView(ViewIds.tv_evp) as TextView).text = HtmlCompat.fromHtml(
                getString(
                    R.string.evp, evpNumber,
                    if (exp.isNullOrEmpty()) "" else " - " + DateFormatter.formatDate(exp)
                ), HtmlCompat.FROM_HTML_MODE_COMPACT
            )
        }

        // Update vehicle rating
        val rating = w.rating
        // The average is stars divided by times, rounded to one decimal: 47 stars over 10 ratings
        // shows 4.7. No rating, zero stars or a count of 0 or less shows "5.0", and the count
        // check also prevents dividing by zero.
        if (rating != null && rating.stars != 0 && rating.times > 0) {
            val star = PriceFormat.roundTo(rating.stars.toDouble() / rating.times, 1)
            (findCachedView(ViewIds.tvStars) as TextView).text = star.toString()
        } else {
            (findCachedView(ViewIds.tvStars) as TextView).text = "5.0"
        }
        // The company name appears only for company accounts and only when the name is non-empty.
        if (viewModel!!.isCompanyAccount() && (!TextUtils.isEmpty(w.companyName))) {
            findCachedView(ViewIds.tv_company)!!.showView()
            (findCachedView(ViewIds.tv_company) as TextView).text = w.companyName
        } else {
            findCachedView(ViewIds.tv_company)!!.hideView()
        }
        (findCachedView(ViewIds.tvDriverName) as TextView).text = w.driverFirstOrFullName
        // Loads the vehicle image asynchronously. Both callbacks look the view up again, and after
        // onDestroyView the lookup returns null because the cache is empty and there is no view
        // root, so the null-safe calls do nothing.
        Glide.with(activity!!)
            .asBitmap().load(mUrlImageBase + w.vehicleAvatar)
            .into(object : SimpleTarget<Bitmap>() {
                // A failed load shows the default parcel drawable.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    val img = findCachedView(ViewIds.imvVehicle) as CircleImageView?
                    img?.setImageDrawable(
                        ContextCompat.getDrawable(
                            requireActivity(),
                            R.drawable.ic_parcel_default
                        )
                    )
                }

                // Returns early when the image view is no longer available.
                override fun onResourceReady(vehicleAvatar: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
                    if (vehicleAvatar == null) return
                    if ((findCachedView(ViewIds.imvVehicle) as CircleImageView?) == null) return
                    val img = findCachedView(ViewIds.imvVehicle) as CircleImageView?
                    img?.setImageBitmap(vehicleAvatar)
                }
            })

        // Load other driver avatar
        activity?.let {
            // A null bitmap falls back to the default driver avatar drawable.
            it.loadBitmap(mUrlImageBase, w.driverAvatar) { bitmap ->
                if (bitmap != null) {
                    val img = findCachedView(ViewIds.imvDriverAvatar) as CircleImageView?
                    img?.setImageBitmap(bitmap)
                } else {
                    val img = findCachedView(ViewIds.imvDriverAvatar) as CircleImageView?
                    img?.setImageResource(R.drawable.driver_avatar_default)
                }

            }
        }
    }

    /**
     * Runs the full rebind in a fixed order: payment reminder, total, status, driver section,
     * cancel button, stops, items, and finally the completion check. Nothing is bound when
     * deliveryInfo is null.
     */
    private fun bindOrder(w: Booking) {
        if (w.deliveryInfo == null) return
        bindPaymentInfo(w)

        // Order total
        if (w.bookETA != null) {
            (findCachedView(ViewIds.tv_total) as TextView).text =
                PriceFormat.formatCurrency(
                    w.currencyISO,
                    w.bookETA!!.etaFare ?: 0.0
                )
        }
        //Order status info
        bindStatus(w)

        //Driver info
        if (!TextUtils.isEmpty(w.plateNumber)) {
            // The driver section, and the vehicle binding inside it, exist only once a plate
            // number is set.
            findCachedView(ViewIds.view_driver_info)!!.showView()
            bindVehicleInfo(w)
        } else {
            findCachedView(ViewIds.view_driver_info)!!.hideView()
        }

        // cancel
        if (w.isShowCancel) {
            findCachedView(ViewIds.btn_cancel)!!.showView()
        } else {
            findCachedView(ViewIds.btn_cancel)!!.hideView()
        }

        // The view model's multi-stop type is passed as the one-stop flag of the renderer.
        val multiStop = viewModel!!.multiStopType()
        val deliveryInfo = w.deliveryInfo!!
        val deliveryLocation = w.deliveryListLocationItem()

        (findCachedView(ViewIds.ll_delivery_location_view) as LinearLayoutCompat).removeAllViews()
        DeliveryLocationRenderer.render(
            deliveryLocation = deliveryLocation,
            llLocationContainer = findCachedView(ViewIds.ll_delivery_location_view) as LinearLayoutCompat,
            isOneStopLocation = multiStop,
            showMapRoute = false
        )

        val ll_order_value = findCachedView(ViewIds.ll_order_value) as LinearLayout
        // Cleared on each bind. Then one "items to get" row is added only when merchants exist and
        // are non-empty.
        ll_order_value.removeAllViews()
        val merchants = deliveryInfo.merchants
        if ((merchants != null) && (merchants.isNotEmpty())) {
            addItemView(
                ll_order_value,
                this.getString(R.string.items_to_get)
            )
        }

        // Every recipient is done, so it opens the completed screen with request code 11 and
        // finishes the activity. The booking's bookId must be non-null here.
        if (allRecipientsDelivered(w)) {
            startActivityForResult(
                PaymentCompletedActivity.createIntent(
                    true, requireContext(),
                    w.bookId!!
                )
                , 11
            )
            activity?.finish()
        }
    }


    /**
     * True only for a non-empty recipient list where each status is "delivered" or "completed". A
     * null or empty list gives false.
     */
    private fun allRecipientsDelivered(w: Booking): Boolean {
        if (w.deliveryInfo == null) return false
        val rs = w.deliveryInfo?.recipients ?: return false
        return if (rs.size > 0) {
            rs.all { it.status == "delivered" || it.status == "completed" }
        } else false
    }

    /**
     * Skips null or blank text. The row is inflated without attaching to the parent, then added
     * explicitly.
     */
    private fun addItemView(ll_order_value: ViewGroup, text: String?) {
        if (text?.trim().isNullOrEmpty()) {
            return
        }

        val view =
            layoutInflater.inflate(
                R.layout.parcel_order_packge_item_view,
                ll_order_value, false
            )
        view.findViewById<TextView>(ViewIds.tv_order_value)
            .text = text
        ll_order_value.addView(view)
    }


    /**
     * Bus subscriber. It acts only while resumed, for this bookId, and when updateStatus is not
     * -1. It refreshes the tracking card, then either completes at status 8 or rebinds everything.
     */
    @Subscribe
    fun onBookUpdated(event: BookUpdateEvent) {
        if (screenState != 3) return
        if (bookId == event.booking.bookId && event.booking.updateStatus != -1) {
            val w = event.booking

            /* check to show tracking button */
            val statuses = listOf(4, 0, 5)

            // The tracking card is hidden while tracking is disabled or for statuses 4, 0 and 5.
            // Its click handler is set again on each update.
            if (viewModel!!.isTrackingEnabled() && !statuses.contains(w.status)) {
                findCachedView(ViewIds.cardTrack)!!.showView()
                findCachedView(ViewIds.cardTrack)!!
                    .onSingleClick {
                        viewModel!!.openTracking()
                    }
            } else {
                findCachedView(ViewIds.cardTrack)!!.hideView()
            }

            if (w.status == 8 && allRecipientsDelivered(w)) {
                startActivityForResult(
                    PaymentCompletedActivity.createIntent(
                        true,
                        requireContext(),
                        w.bookId!!
                    )
                    , 11
                )
                activity?.finish()
            } else {
                /* update payment info, order status, driver info */
                bindOrder(w)
            }
        }
    }

    /**
     * Marks paused, so bus events are dropped until onResume reloads the booking.
     */
    override fun onPause() {
        super.onPause()
        screenState = 4
    }

    /**
     * The previous state is read before it is overwritten. Only a return from pause reloads,
     * because events were ignored meanwhile, and this avoids a second bind right after
     * onViewCreated.
     */
    override fun onResume() {
        super.onResume()
        val lastState = screenState
        screenState = 3

        if (lastState == 4) {
            val order = loadOrder() ?: return
            bindOrder(order)
        }

    }

    /**
     * Peek height is screen height divided by 2.5 and truncated: a 2000 px screen gives 800.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mHeight = requireActivity().getScreenHeight()
        bottomSheetBehavior?.peekHeight = (mHeight / 2.5).toInt()

        findCachedView(ViewIds.tv_see_detail)!!
            .onSingleClick { viewModel!!.openOrderDetail() }

        // If the booking is missing, the activity finishes and the call, chat and cancel handlers
        // below are never set.
        val order = loadOrder() ?: return

        /* check to show tracking button */
        val statuses = listOf(4, 0, 5)

        if (viewModel!!.isTrackingEnabled() && !statuses.contains(order.status)) {
            findCachedView(ViewIds.cardTrack)!!.showView()
            findCachedView(ViewIds.cardTrack)!!
                .onSingleClick { viewModel!!.openTracking() }
        } else {
            findCachedView(ViewIds.cardTrack)!!.hideView()
        }

        // Binds from the cached booking, then asks the view model to load the booking detail using
        // its fleetId.
        bindOrder(order)

        // Call driver
        viewModel!!.loadBookDetail(order.fleetId, bookId)
        findCachedView(ViewIds.imv_call)!!
            .onSingleClick { viewModel!!.callDriver() }

        findCachedView(ViewIds.imv_chat)!!
            .onSingleClick {
                viewModel!!.chatWithDriver()
            }

        // Cancel
        findCachedView(ViewIds.btn_cancel)!!
            .onSingleClick { showCancelDialog() }
    }

    /**
     * Builds a confirm bottom sheet whose buttons swap their labels. The button labelled "no" only
     * dismisses. The one labelled "yes" dismisses and opens the cancel screen with bookId and a
     * delivery flag.
     */
    private fun showCancelDialog() {
        // Inflated without a parent because the dialog takes the view through setContentView.
        @SuppressLint("InflateParams")
        val view = layoutInflater.inflate(R.layout.dialog_confirm, null)
        val cancelOrder = requireContext().createBottomSheetDialog()

        //get content message
        val messages = view.findViewById<TextView>(R.id.tv_content_mess)
        val btnYes = view.findViewById<Button>(R.id.btnYes)
        val btnNo = view.findViewById<Button>(R.id.btnNo)
        messages.text = getString(R.string.confirm_cancel_order)
        btnYes.setText(R.string.no)
        btnYes.onSingleClick { cancelOrder.cancel() }
        btnNo.setText(R.string.yes)
        btnNo.onSingleClick {
            cancelOrder.cancel()
            activity?.let {
                startActivity(
                    Intent(it, CancelActivity::class.java)
                        .putExtra("bookId", bookId)
                        .putExtra("isDelivery", true)
                )
            }
        }
        cancelOrder.setContentView(view)
        cancelOrder.show()
    }

    /**
     * Replaces the headline with an arrival row: it hides the status, asks the user to collect
     * goods, and shows the "arrived at" title, time and divider.
     */
    private fun showArrivedTime(arrivedTime: String?) {
        findCachedView(ViewIds.tvOrderStatus)!!.hideView()
        (findCachedView(ViewIds.tvSubStatus) as TextView).text =
            getString(R.string.please_collect_goods)
        findCachedView(ViewIds.tvTitleEtaArrival)!!.showView()
        findCachedView(ViewIds.tvEtaArrival)!!.showView()
        findCachedView(ViewIds.line1)!!.showView()
        (findCachedView(ViewIds.tvTitleEtaArrival) as TextView).text =
            getString(R.string.arrived_at)

        val mCalendarGoing = Calendar.getInstance()
        // Without an arrival time, the current UTC moment's Date string is used as the input to
        // parse.
        val valueTime = arrivedTime ?: DateTime.now(DateTimeZone.UTC).toDate().toString()
        // The parsed date goes through toUtc and toLocalDate, then is formatted with the view
        // model's time format.
        mCalendarGoing.time = DateFormatter.parseDate(valueTime)
        val timeGoing: Date = mCalendarGoing.time
        val arrivedAt: Date =
            DateFormatter.toLocalDate(DateFormatter.toUtc(timeGoing))
        val arrivedAtFormat = DateFormatter.formatDateTime(
            arrivedAt, viewModel!!.timeFormat(), null
        )
        (findCachedView(ViewIds.tvEtaArrival) as TextView).text = arrivedAtFormat
    }

    override fun getLayoutId() = R.layout.parcel_order_bottom_frag

    /**
     * Empties the view cache so a recreated view hierarchy is looked up fresh.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Returns the cached view or finds it under the current root and caches it. Returns null when
     * there is no view or the id is absent, and such misses are not cached, so later calls retry.
     */
    fun findCachedView(id: Int): View? {
        var cachedView = viewCache[id]
        if (cachedView == null) {
            cachedView = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cachedView
        }
        return cachedView
    }

    /**
     * Drops every cached view reference.
     */
    override fun clearViewCache() {
        viewCache.clear()
    }
}
