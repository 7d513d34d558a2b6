/*
 * Shows one completed booking's receipt. It fills fare, fee, payment and driver rows from the
 * injected BookingReceipt, hiding each row whose flag is off or whose amount is zero. It also lets
 * the rider rate the driver and vehicle, add a tip, email the receipt and report an issue. Rating
 * and tipping are editable only when canAddTip allows it. The tip radio group, the custom-tip
 * dialog and the tip chip all write tipValue and selectedTipId, and tipRadioSuppressed swallows
 * the checked-change callback that a programmatic check() causes. submitRating hands a map to the
 * presenter, and the outcome returns through presenter LiveData into onReceiptUpdated, which locks
 * the rating, opens a payment ticket URL, or starts Stripe confirmation via handleClientSecret,
 * loadAddCardSettings and initStripePayment.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.gojo.customer.R
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.mivitra.lib.ui.EditText
import com.mivitra.lib.ui.TextView
import com.squareup.otto.Subscribe
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Locale

import javax.inject.Inject
import unnamed.PriceFormatter.Companion.instance as CurrencyUtils
import unnamed.DateFormatter as DateTimeUtils

/**
 * The presenter type comes from BaseFragment. receipt must be injected before onViewCreated runs,
 * because that method finishes the host activity when receipt is still null.
 */
class ReceiptDetailFragment @Inject constructor() : BaseFragment<ReceiptPresenter>()
{
    /**
     * Every value on the screen is read from this receipt. When it is null, onViewCreated wires
     * its listeners and then finishes the activity without binding anything.
     */
    @Inject
    @JvmField
    var receipt: BookingReceipt? = null
    /**
     * Holds the address last sent from the email dialog. showSendReceiptResult formats it into the
     * success toast, so it must survive until the send result arrives.
     */
    private var email: String? = null
    /**
     * Kept so that the back button of the add-services dialog can show the breakdown again.
     * btnClose sets it to null, so after closing nothing reappears.
     */
    private var subtotalDialog: AlertDialog? = null
    private var addServicesDialog: AlertDialog? = null
    /**
     * When true, the next checked-change callback of rdgTips only clears this flag and returns.
     * Code sets it right before calling check() itself, so restoring or clearing a selection does
     * not rerun the tip branches.
     */
    private var tipRadioSuppressed = false
    /**
     * Read from the presenter in onViewCreated. It decides whether the vehicle bar is shown,
     * whether a vehicle rating is validated, and whether a "vehicle" entry is sent.
     */
    private var hasVehicleRating = false
    /**
     * Stored by handleClientSecret when an event with return code 113 arrives. initStripePayment
     * needs both this and a public key from addCard.
     */
    private var clientSecret: String? = null
    /**
     * Created only in initStripePayment. Until then onActivityResult has nothing to forward
     * payment results to.
     */
    private var stripe: Stripe? = null
    /**
     * Filled from addCardResponse. If it is already present when a client secret arrives, payment
     * starts without requesting the card settings again.
     */
    var addCard: ApiResponse.AddCardInfo? = null
    private var mailMenuItem: MenuItem? = null
    /**
     * The three preset tip amounts, filled by bindTipOptions from tip groups 0, 1 and 2. Each
     * stays 0.0 when its group is missing or has no positive value in the receipt currency.
     */
    private var tip5Amount = 0.0
    private var tip10Amount = 0.0
    private var tip15Amount = 0.0
    /**
     * 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms. This fits in an Int, and canAddTip compares the
     * elapsed Long time against it.
     */
    private val ratingWindowMillis = 3 * 24 * 60 * 60 * 1000  // 72h = időablak amíg még értékeléshetőségi/tipelési lehetőség a bookra érvényes
    /**
     * The tip sent with the rating; 0.0 means no tip. Only updateTipDisplay sets a non-zero value,
     * and every deselect path puts it back to 0.0.
     */
    private var tipValue: Double? = 0.0
    /**
     * Id of the last chosen preset radio, or -1 when none is chosen. The custom-tip dialog's
     * cancel button checks this id again, so the previous choice comes back; checking -1 clears
     * the group.
     */
    private var selectedTipId = -1

    override fun getLayoutId(): Int
    {
        return R.layout.receipt_detail_frag
    }
    
    override fun onDestroyView()
    {
        super.onDestroyView()
        
    }
    /**
     * Starts HomeActivity only when the host was not started for a result (see goHome), then
     * returns false.
     */
    override fun onBackPressed(): Boolean
    {
        goHome()
        return false
    }

    /**
     * Runs each time reportIssuesEvent emits. The subject combines the user name and the book id,
     * and the remaining presenter values are copied into the dialog. This fragment is registered
     * as the dialog's listener, and the dialog is shown on the child fragment manager.
     */
    private fun onEventReportIssues()
    {
        val title = getString(R.string.report_issues_subject, getPresenter()!!.userName(), receipt?.bookId)
        val presenter = getPresenter()!!
        IssuesDialogFragment().apply { 
            setSubject(title)
            setFleetId(presenter.fleetId())
            setUserId(presenter.userId())
            setPhoneNumber(presenter.phoneNumber())
            setAppVersion(presenter.appVersion())
            setListener(this@ReceiptDetailFragment)
            setDeviceInfo(presenter.deviceInfo())
            setLanguage(presenter.language())
        }.show(childFragmentManager, "IssuesDialogFragment")
    }

    /**
     * A comment is demanded when the driver has fewer than 4 stars, or when vehicle rating is
     * enabled and the vehicle has fewer than 4. Example: driver 5 and vehicle 3 gives true with
     * vehicle rating on and false with it off.
     */
    private fun needsRatingComment(): Boolean
    {
        val driverRating = requireView().findViewById<RatingBar>(ViewIds.rtbDriver).rating
        if (driverRating < 4f) return true
        return hasVehicleRating &&
            requireView().findViewById<RatingBar>(ViewIds.rtbVehicle).rating < 4f
    }

    /**
     * Lists the given fee entries through a FeeAdapter in the receipt currency, so currencyISO
     * must be non-null here. The back button cancels this dialog and reshows subtotalDialog. That
     * dialog exists only when this list was opened from the breakdown, so when it is opened from
     * the main screen's fleet-services icon, back simply closes it.
     */
    @SuppressLint("InflateParams")
    private fun showAddServicesDialog(list: ArrayList<AddService>)
    {
        // Both the receipt and an attached activity are needed. Without either, nothing is shown.
        val currentReceipt = receipt ?: return
        val activity = activity ?: return
        val builder =
            activity.createLoadingDialogBuilder()
        val view =
            layoutInflater.inflate(
                R.layout.add_services_fee_dialog,
                null
            )
        val lvAdditionalServices =
            view.findViewById<ListView>(R.id.lvAddiFees)
        val buttonBack =
            view.findViewById<Button>(R.id.btnBack)
        val abc =
            FeeAdapter(
                requireContext(),
                currentReceipt.currencyISO!!
            )
        abc.addAll(list)
        lvAdditionalServices.adapter = abc
        builder.setView(view)
        addServicesDialog = builder.create().apply {
            this.setCanceledOnTouchOutside(false)
        }
        // Returns to the breakdown: subtotalDialog was cancelled but not cleared when this dialog
        // opened.
        buttonBack.setClickLogger {
            addServicesDialog?.cancel()
            subtotalDialog?.show()
        }
        addServicesDialog?.show()
    }

    /**
     * Builds the fare-breakdown dialog. Basic fare and subtotal are always filled. Each optional
     * row (adjustment, services, heavy traffic, other fees, surcharge) is filled only when its
     * flag or amount calls for it; otherwise its title, value and divider are hidden together so
     * no empty line remains.
     */
    @SuppressLint("InflateParams")
    private fun showSubtotalDetail()
    {
        val currentReceipt = receipt ?: return
        val activity = activity ?: return
        val builder =
            activity.createLoadingDialogBuilder()
        val view =
            layoutInflater.inflate(
                R.layout.receipt_subtotal_detail_dialog,
                null
            )
        val tvBasicFareValue =
            view.findViewById<android.widget.TextView>(R.id.tvBasicFareValue)
        val tvHeavyTraffic =
            view.findViewById<android.widget.TextView>(R.id.tvHeavyTrafficValue)
        val tvTitleHeavyTraffic =
            view.findViewById<android.widget.TextView>(R.id.tvTitleHeavyTraffic)
        val viewHeavyTraffic =
            view.findViewById<View>(R.id.viewHeavyTraffic)
        val tvAdditionalServicesValue =
            view.findViewById<android.widget.TextView>(R.id.tvAdditionalServicesValue)
        val tvTitleAdditionalServices =
            view.findViewById<android.widget.TextView>(R.id.tvTitleAdditionalServices)
        val imvAdditionalServices =
            view.findViewById<ImageView>(R.id.imvAdditionalServices)
        val viewAdditionalServices =
            view.findViewById<View>(R.id.viewAdditional)
        val tvOtherValue =
            view.findViewById<android.widget.TextView>(R.id.tvOtherFeeValue)
        val tvTitleOtherFees =
            view.findViewById<android.widget.TextView>(R.id.tvTitleOtherFee)
        val viewOtherFees =
            view.findViewById<View>(R.id.viewOther)
        val tvSurChargeValue =
            view.findViewById<android.widget.TextView>(R.id.tvSurchargeValue)
        val tvTitleSurchargeValue =
            view.findViewById<android.widget.TextView>(R.id.tvTitleSurcharge)
        val viewSurcharge =
            view.findViewById<View>(R.id.viewSurcharge)
        val tvSubTotalValue =
            view.findViewById<android.widget.TextView>(R.id.tvSubTotalValue)
        val btnClose =
            view.findViewById<Button>(R.id.btnClose)
        val tvMinimum =
            view.findViewById<android.widget.TextView>(R.id.tvMinimum)
        val tvOtherFeesDetail =
            view.findViewById<android.widget.TextView>(R.id.tvOtherFeesDetail)
        val viewOtherDetail =
            view.findViewById<View>(R.id.viewOtherDetail)
        val tvTitleAdjustFee =
            view.findViewById<android.widget.TextView>(R.id.tvTitleAdjustFee)
        val tvAdjustFeeValue =
            view.findViewById<android.widget.TextView>(R.id.tvAdjustFeeValue)
        val viewAdjustFee =
            view.findViewById<View>(R.id.viewAdjust)
        val currencyISO = currentReceipt.currencyISO
        // Any non-zero add-on is shown, so a negative adjustment such as -2.0 appears too. Only
        // exactly 0.0 hides the row.
        if (currentReceipt.addOnPrice != 0.0) {
            tvAdjustFeeValue.text =
                CurrencyUtils.formatCurrency(
                    currencyISO,
                    currentReceipt.addOnPrice
                )
        } else {
            tvTitleAdjustFee.hideView()
            tvAdjustFeeValue.hideView()
            viewAdjustFee.hideView()
        }
        // Fare value
        tvBasicFareValue.text =
            CurrencyUtils.formatCurrency(currencyISO, currentReceipt.fare)
        // sub total value
        tvSubTotalValue.text =
            CurrencyUtils.formatCurrency(currencyISO, currentReceipt.subTotal)
        // additional services value
        if (currentReceipt.isServiceActive) {
            tvAdditionalServicesValue.text =
                CurrencyUtils.formatCurrency(currencyISO, currentReceipt.serviceFee)
            // additional service
        } else {
            tvAdditionalServicesValue.hideView()
            tvTitleAdditionalServices.hideView()
            viewAdditionalServices.hideView()
            imvAdditionalServices.hideView()
        }
        // heavy traffic value
        if (currentReceipt.heavyTrafficActive) {
            tvHeavyTraffic.text =
                CurrencyUtils.formatCurrency(currencyISO, currentReceipt.heavyTraffic)
        } else {
            tvHeavyTraffic.hideView()
            tvTitleHeavyTraffic.hideView()
            viewHeavyTraffic.hideView()
        }
        // other fee
        if (currentReceipt.otherFeeActive) {
            tvOtherValue.text =
                CurrencyUtils.formatCurrency(currencyISO, currentReceipt.otherFees)
        } else {
            tvOtherValue.hideView()
            tvTitleOtherFees.hideView()
            viewOtherFees.hideView()
        }
        // sur charge
        if (currentReceipt.rushHourActive || currentReceipt.surchargeParameter > 0.0) {
            tvSurChargeValue.text =
                CurrencyUtils.formatCurrency(currencyISO, currentReceipt.rushHour)
        } else {
            tvSurChargeValue.hideView()
            tvTitleSurchargeValue.hideView()
            viewSurcharge.hideView()
        }

        // detect min fare
        if (currentReceipt.isMinimum == 1) {
            tvMinimum.showView()
        } else {
            tvMinimum.hideView()
        }
        // detail other fee
        if (currentReceipt.otherFeesDetails.isNotEmpty()) {
            tvOtherFeesDetail.showView()
            viewOtherDetail.showView()
            tvOtherFeesDetail.text = currentReceipt.otherFeesDetails
        } else {
            tvOtherFeesDetail.hideView()
            viewOtherDetail.hideView()
        }
        builder.setView(view)
        subtotalDialog = builder.create().apply {
            this?.setCanceledOnTouchOutside(false)
        }
        // Clearing the reference after cancelling means a later back press in the add-services
        // dialog cannot bring this breakdown back.
        btnClose.setClickLogger {
            subtotalDialog?.cancel()
            subtotalDialog = null
        }
        // Opens the services list only when it is non-empty. The breakdown is cancelled after the
        // list is shown but keeps its reference, so the list's back button can show it again.
        imvAdditionalServices.setClickLogger {
            currentReceipt.additionalServices?.let { listAdd ->
                if (listAdd.isNotEmpty()) {
                    showAddServicesDialog(listAdd)
                    subtotalDialog?.cancel()
                }
            }
        }
        subtotalDialog?.show()
    }

    /**
     * Validation runs only when needsRatingComment is true. Every required bar must then be above
     * 0 and the comment must be non-empty, and both failures show the same toast. Afterwards the
     * request map is built and passed to the presenter, and the result comes back through
     * bookEvent into onReceiptUpdated.
     */
    private fun submitRating()
    {
        // Check
        if (needsRatingComment()) {
            // Nếu rating < 4.0 => Bước 01: Phải chọn sao
            val driverRatingValue = requireView().findViewById<RatingBar>(ViewIds.rtbDriver).rating 
            val vehicleRatingValue = requireView().findViewById<RatingBar>(ViewIds.rtbVehicle).rating
            // A bar can still read 0 when the user never touched it, because the one-star floor
            // set in onViewCreated reacts only to rating changes.
            if (driverRatingValue == 0f || (hasVehicleRating && vehicleRatingValue == 0f)) {
                requireActivity().showErrorToastRes(R.string.input_reason_rating, false)
                return
            }
            // Bước 02 phải có comment
            if (requireView().findViewById<EditText>(ViewIds.edtComment).text?.isEmpty() != false) {
                requireActivity().showErrorToastRes(R.string.input_reason_rating, false)
                return
            }
        }

        // Data trc khi call api
        val params: HashMap<String, Any?> = HashMap()
        // Both the receipt and its bookId must be non-null here.
        params["bookId"] = receipt!!.bookId!!
        if (hasVehicleRating) {
            val vehicleParams: HashMap<String, Any?> = HashMap()
            // The vehicle stars are sent as the raw Float, while the driver stars below are
            // truncated to Int, so 3.5 becomes 3.
            vehicleParams["stars"] = requireView().findViewById<RatingBar>(ViewIds.rtbVehicle).rating 
            vehicleParams["comment"] = requireView().findViewById<EditText>(ViewIds.edtComment).text.toString()
            params["vehicle"] = vehicleParams
        }
        val driverParams: HashMap<String, Any?> = HashMap()
        driverParams["stars"] = requireView().findViewById<RatingBar>(ViewIds.rtbDriver).rating.toInt()
        driverParams["comment"] = requireView().findViewById<EditText>(ViewIds.edtComment).text.toString()
        params["driver"] = driverParams
        // This is 0.0 when no tip was chosen; the key is always present.
        params["tip"] = tipValue!!
        params["walletAppInstalled"] = PermissionUtils.isWalletAppInstalled(requireActivity())
        // Submit rating
        getPresenter()!!.submitRating(params)
    }

    private fun openUrl(ticket: BookResponse.PaymentTicket)
    {
        ClickBinder.openLink(requireActivity(), ticket.url)
    }

    @Subscribe
    fun onReceiptUpdated(event: BookEvent?)
    {
        if (receipt?.bookId != event?.bookId) return
        when (event?.returnCode) {
            113 -> {
                // handle pay tip
                handleClientSecret(event!!.clientSecret)
                finishRating()
            }

            200, 1 -> {
                // A payment ticket in the response takes priority: its URL is opened, and
                // finishRating is not called on this path.
                if (event!!.response != null) {
                    event.response?.let { openUrl(it) }
                    return
                } else {
                    if (tipValue != 0.0) {
                        activity?.showToastRes(R.string.tip_ok, false)
                        finishRating()
                        return
                    }
                }
                finishRating()
            }

            // No finishRating here, so the submit button and bars stay active.
            527 -> activity?.showErrorToastRes(R.string.error_527, false)
            else -> finishRating()
        }
    }

    /**
     * Puts the screen into its rated state: the submit area and tip area are hidden and both bars
     * become read-only. Any typed comment is copied into tvComment so the sent text stays visible.
     */
    private fun lockRatingViews()
    {
        requireView().findViewById<ConstraintLayout>(ViewIds.viewSubmit).hideView()
        requireView().findViewById<RatingBar>(ViewIds.rtbDriver).setIsIndicator(true)
        requireView().findViewById<RatingBar>(ViewIds.rtbVehicle).setIsIndicator(true) 
        requireView().findViewById<View>(ViewIds.viewAddTip).hideView()
        
        if (requireView().findViewById<EditText>(ViewIds.edtComment).text?.isNotEmpty() == true) {
            requireView().findViewById<TextView>(ViewIds.tvComment).showView()
            requireView().findViewById<TextView>(ViewIds.tvComment).text =
                requireView().findViewById<EditText>(ViewIds.edtComment).text
        }
    }

    /**
     * Pre-fills the user's stored email with the cursor at its end, and enables Send only while
     * the address passes EmailValidator. The text watcher keeps Send and the clear button in step
     * with each edit.
     */
    @SuppressLint("InflateParams")
    private fun showSendEmailDialog()
    {
        val activity = activity ?: return
        val currentReceipt = receipt ?: return
        val builder = activity.createLoadingDialogBuilder()
        val view = layoutInflater.inflate(R.layout.dialog_send_email, null)
        val edtEmail = view.findViewById<android.widget.EditText>(R.id.edtEmail)
        val imvClear =
            view.findViewById<ImageButton>(R.id.imv_clear)
        val btnSend =
            view.findViewById<Button>(R.id.btnSendEmail)
        val btnCancel =
            view.findViewById<Button>(R.id.btnCancel)

        if (!TextUtils.isEmpty(getPresenter()!!.userEmail())) {
            edtEmail.setText(getPresenter()!!.userEmail())
            edtEmail.setSelection(getPresenter()!!.userEmail().length)
            btnSend.isEnabled =
                EmailValidator.isValid(getPresenter()!!.userEmail())
        }
        builder.setView(view)
        val dialog = builder.create()
        edtEmail.addTextWatcher { s -> // validate email
            btnSend.isEnabled = EmailValidator.isValid(s)
            if (s.isEmpty()) {
                imvClear.hideView()
            } else {
                imvClear.showView()
            }
        }
        btnSend.setClickLogger {
            // Trimming drops every character up to and including the space, so spaces and control
            // characters at either end are removed before validation.
            email = edtEmail.text.toString().trim { it <= ' ' }
            // The dialog closes only for a valid address; an invalid one keeps it open and shows a
            // toast. The sent address stays in email for the result toast.
            if (EmailValidator.isValid(email!!)) {
                email?.let { email ->
                    getPresenter()!!.sendReceipt(
                        email, currentReceipt.bookId!!, 2
                    )
                }
                dialog.cancel()
            } else {
                activity.showErrorToastRes(R.string.invalidate_email, false)
            }
        }
        btnCancel.setClickLogger {
            hideKeyboard()
            dialog.cancel()
        }
        imvClear.setClickLogger { edtEmail.setText(null) }
        // The keyboard is requested for the field before the dialog is shown.
        showKeyboard(edtEmail)
        dialog.show()
    }

    /**
     * Only returnCode 200 counts as success, and the success text includes the address stored when
     * Send was pressed. Any other code shows the error toast.
     */
    private fun showSendReceiptResult(response: ReceiptSendResponse)
    {
        if (response.returnCode == 200) {
            requireActivity().showToast(
                String.format(getString(R.string.send_receipt_ok), email),
                true
            )
        } else {
            requireActivity().showErrorToastRes(
                R.string.send_receipt_error,
                true
            )
        }
    }

    /**
     * Rating and tipping are open only when no after-completion tip is recorded (exactly 0.0),
     * both ratings are still 0, and completion lies within ratingWindowMillis. Example: completed
     * 50 h ago gives 180,000,000 < 259,200,000, so true; after 80 h the result is false.
     */
    private fun canAddTip(): Boolean
    {
        // With a null receipt the comparison is null != 0.0, which returns false before the !!
        // below is reached.
        if (receipt?.tipAfterCompleted != 0.0) return false
        if (receipt!!.driverRate != 0 || receipt!!.vehicleRate != 0) {
            return false
        }
        val completedTime = receipt!!.completedTime
        // completedTime must be non-null and parseable by DateTimeUtils.parseDate.
        val date = DateTimeUtils.parseDate(completedTime!!)
        val settleElapsed = System.currentTimeMillis() - date.time
        return settleElapsed < ratingWindowMillis
    }

    /**
     * Custom tip entry, with the receipt currency's symbol beside the field. Save applies the
     * parsed amount through updateTipDisplay. Cancel re-checks the previous preset, so the "more"
     * radio does not stay selected without an amount.
     */
    @SuppressLint("InflateParams")
    private fun showSetTipDialog()
    {
        val activity = activity ?: return
        val builder = activity.createLoadingDialogBuilder()
        val view = layoutInflater.inflate(R.layout.set_tip_dialog, null)
        val tipValueEditText =
            view.findViewById<android.widget.EditText>(R.id.edtTipValue)
        val btnSave = view.findViewById<Button>(R.id.btnSave)
        val tvType = view.findViewById<android.widget.TextView>(R.id.tvType)
        tvType.text =
            CurrencyUtils.getCurrency2(receipt?.currencyISO).symbol
        btnSave.text = getString(R.string.apply)
        val btnCancel =
            view.findViewById<Button>(R.id.btnCancel)
        builder.setView(view)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        tipValueEditText.addTextWatcher { text -> btnSave.isEnabled = text.isNotEmpty() }
        // Save is enabled for any non-empty text, so text that does not parse as a Double is
        // ignored here, e.g. "12.5" → 12.5.
        btnSave.setClickLogger {
            updateTipDisplay(
                tipValueEditText.text.toString().toDoubleOrNull() ?: return@setClickLogger
            )
            hideKeyboard()
            dialog.cancel()
        }
        btnCancel.setClickLogger {
            hideKeyboard()
            dialog.cancel()
            // Set before check() so the callback that check() causes is swallowed instead of being
            // treated as a new choice.
            tipRadioSuppressed = true
            requireView().findViewById<RadioGroup>(ViewIds.rdgTips).check(
                selectedTipId
            )
        }
        showKeyboard(tipValueEditText)
        dialog.show()
    }

    /**
     * Tips are offered only when the receipt records no tip yet and the presenter's setting for
     * the transaction type is enabled. The type is matched case-insensitively: credit and
     * corporatecard use credit, and each wallet type uses its own flag. Unknown types, a missing
     * settings object or an existing tip give false. The matched flag must be non-null because of
     * !!.
     */
    private fun isOnlinePaymentMethod(): Boolean
    {
        if (receipt?.tip != 0.0) return false
        val settings = getPresenter()!!.paymentMethodSettings() ?: return false
        return when (receipt?.transactionStatus?.lowercase(Locale.US)) {
            "credit", "corporatecard" -> settings.credit!!
            "vippsewallet" -> settings.vipps!!
            "tngewallet" -> settings.tnGeWallet!!
            "paxwallet" -> settings.wallet!!
            else -> false 
        }
    }

    /**
     * Broadcasts a RatingEvent with the driver rating and comment, switches the views to
     * read-only, sets RESULT_OK on the host and asks the presenter to reload this booking.
     */
    private fun finishRating()
    {
        bus.post(
            RatingEvent(
                receipt!!.bookId,
                requireView().findViewById<RatingBar>(ViewIds.rtbDriver).rating,
                requireView().findViewById<EditText>(ViewIds.edtComment).text.toString()
            )
        )
        lockRatingViews()
        // the list that opened the receipt (request 103) loads it again, as it now is
        activity?.setResult(android.app.Activity.RESULT_OK)

        getPresenter()!!.refreshReceipt(
            receipt!!.bookId!!
        )
    }

    /**
     * Payment results reach Stripe only after initStripePayment has created it. When the
     * callback's second value is a non-empty string, it is shown as an error toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(
            requestCode,
            resultCode,
            data
        )
        stripe?.handlePaymentResult(
            requestCode,
            data
        ) { pair ->
            if (pair.second != null && pair.second?.isNotEmpty() == true) activity?.showErrorToast(
                pair.second as String,
                false
            )
        }
    }

    /**
     * The mail item is stored so that hideFareIfNeeded can hide it. hideFareIfNeeded is called
     * here because before this point mailMenuItem is still null.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater)
    {
        inflater.inflate(R.menu.action_mail, menu)
        mailMenuItem = menu.findItem(R.id.actionMail)
        hideFareIfNeeded()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        if (item.itemId == R.id.actionMail) {
            showSendEmailDialog()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Order matters here. hasVehicleRating is read first because validation and bindReceiptDetails
     * depend on it. All listeners are attached before the null-receipt check, and binding happens
     * last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        hasVehicleRating = getPresenter()!!.isVehicleRatingEnabled()
        // When the breakdown is disabled, the subtotal icon is hidden, and the whole
        // fare-breakdown block is also hidden if the presenter asks for it.
        if (getPresenter()!!.isSubtotalDetailEnabled()) 
        {
            val imvSubTotal = requireView().findViewById<ImageView>(ViewIds.imvSubTotal)
            imvSubTotal.setClickLogger {
                showSubtotalDetail()
            }
        } 
        else 
        {
            val imvSubTotal = requireView().findViewById<ImageView>(ViewIds.imvSubTotal)
            imvSubTotal.hideView()
            if (getPresenter()!!.isFareBreakdownHidden()) {
                val viewBreakDownFare = requireView().findViewById<ConstraintLayout>(ViewIds.cst_fare_break)
                viewBreakDownFare.hideView()
            }
        }

        // Report Issues
        getPresenter()?.reportIssuesEvent()?.observe(viewLifecycleOwner) {
            onEventReportIssues()
        }

        // send receipt via email
        getPresenter()!!.sendReceiptResult()
            .observe(viewLifecycleOwner) { result -> showSendReceiptResult(result!!) }

        // The event's bookId is overwritten with the receipt's (or "" when there is no receipt),
        // so for example "A12" on the receipt makes every event "A12" and passes the match in
        // onReceiptUpdated.
        getPresenter()!!.bookEvent().observe(viewLifecycleOwner) { bookEvent ->
            bookEvent?.bookId = receipt?.bookId ?: ""
            onReceiptUpdated(bookEvent)
        }

        // Resumes a payment that handleClientSecret started before card settings were known: once
        // addCard arrives and a secret is waiting, Stripe is set up.
        getPresenter()!!.addCardResponse().observe(viewLifecycleOwner) { apiResponse ->
            addCard = apiResponse?.addCard
            if (!clientSecret.isNullOrEmpty()) {
                initStripePayment()
            }
        }

        // tip book
        if (canAddTip()) {
            if (isOnlinePaymentMethod()) {
                requireView().findViewById<View>(ViewIds.viewAddTip).showView()
                bindTipOptions()
            } else {
                requireView().findViewById<View>(ViewIds.viewAddTip).hideView()
            }
            requireView().findViewById<ConstraintLayout>(ViewIds.viewSubmit).showView()
            requireView().findViewById<RatingBar>(ViewIds.rtbDriver).setIsIndicator(false)
            requireView().findViewById<RatingBar>(ViewIds.rtbVehicle).setIsIndicator(false) 
            // click button submit
            requireView().findViewById<Button>(ViewIds.btnSubmit).setClickLogger { submitRating() }
        } else {
            requireView().findViewById<View>(ViewIds.viewAddTip).hideView()
            requireView().findViewById<ConstraintLayout>(ViewIds.viewSubmit).hideView()
            requireView().findViewById<RatingBar>(ViewIds.rtbDriver).setIsIndicator(true)
            requireView().findViewById<RatingBar>(ViewIds.rtbVehicle).setIsIndicator(true) 
            
        }
        // A suppressed callback only clears the flag. Otherwise the flag is set and then cleared
        // again by every branch (the presets through updateTipDisplay), so it stays true only for
        // an id that no branch matches.
        requireView().findViewById<RadioGroup>(ViewIds.rdgTips).setOnCheckedChangeListener { _, checkedId ->
            if (tipRadioSuppressed) {
                tipRadioSuppressed = false
                return@setOnCheckedChangeListener
            }
            tipRadioSuppressed = true
            when (checkedId) {
                R.id.rdb5 -> {
                    selectedTipId = R.id.rdb5
                    updateTipDisplay(tip5Amount)
                }

                R.id.rdb10 -> {
                    selectedTipId = R.id.rdb10
                    updateTipDisplay(tip10Amount)
                }

                R.id.rdb15 -> {
                    selectedTipId = R.id.rdb15
                    updateTipDisplay(tip15Amount)
                }

                // selectedTipId is left unchanged so that cancelling the dialog can restore the
                // earlier preset.
                R.id.rdbMore -> {
                    tipRadioSuppressed = false
                    showSetTipDialog()
                }

                -1 -> {
                    tipRadioSuppressed = false
                    tipValue = 0.0
                    requireView().findViewById<TextView>(ViewIds.tvTipChooses).hideView()
                    requireView().findViewById<Button>(ViewIds.btnSubmit).text =
                        getString(R.string.submit)
                }
            }
        }

        val tvTipChooses = view.findViewById<TextView>(ViewIds.tvTipChooses)
        // X cancel tips
        tvTipChooses.setClickLogger {
            tipValue = 0.0
            requireView().findViewById<TextView>(ViewIds.tvTipChooses).hideView()
            requireView().findViewById<Button>(ViewIds.btnSubmit).text =
                getString(R.string.submit)
            tipRadioSuppressed = true
            selectedTipId = -1
            requireView().findViewById<RadioGroup>(ViewIds.rdgTips).check(selectedTipId)
        }
        
        // Rating (force minimum 1 sao)
        requireView().findViewById<RatingBar>(ViewIds.rtbDriver).setOnRatingBarChangeListener { _, stars, _ ->
            if (stars == 0f) {
                requireView().findViewById<RatingBar>(ViewIds.rtbDriver).rating = 1f}
        }
        requireView().findViewById<RatingBar>(ViewIds.rtbVehicle).setOnRatingBarChangeListener { _, stars, _ ->
            if (stars == 0f) {
                requireView().findViewById<RatingBar>(ViewIds.rtbVehicle).rating = 1f}
        }

        // Listeners are in place, but without a receipt nothing is bound and the host activity is
        // closed.
        if (receipt == null) {
            activity?.finish()
            return
        }

        bindReceiptDetails()
    }

    /**
     * Records the tip, shows it formatted in the receipt currency and relabels Submit. Bars still
     * at 0 are raised to 5 stars, so a tip alone yields a valid rating; for example, an untouched
     * driver bar becomes 5, and needsRatingComment then no longer demands a comment for the
     * driver. The vehicle bar is changed only when it is shown.
     */
    private fun updateTipDisplay(amount: Double) {
        tipRadioSuppressed = false
        tipValue = amount
        requireView().findViewById<TextView>(ViewIds.tvTipChooses).text =
            CurrencyUtils.formatCurrency(
                receipt?.currencyISO, tipValue ?: 0.0
            )
        requireView().findViewById<TextView>(ViewIds.tvTipChooses).showView()
        requireView().findViewById<Button>(ViewIds.btnSubmit).text =
            getString(R.string.submit_with_tip)
        if (requireView().findViewById<RatingBar>(ViewIds.rtbDriver).rating == 0f) {
            requireView().findViewById<RatingBar>(ViewIds.rtbDriver).rating = 5f
        }
        if (requireView().findViewById<RatingBar>(ViewIds.rtbVehicle).isShown
            && requireView().findViewById<RatingBar>(ViewIds.rtbVehicle).rating == 0f
        ) {
            requireView().findViewById<RatingBar>(ViewIds.rtbVehicle).rating = 5f
        }
    }

    /**
     * With addCard already loaded, payment starts at once. Otherwise card settings are requested
     * for the pickup zone, and the addCardResponse observer calls initStripePayment once they
     * arrive.
     */
    private fun handleClientSecret(secret: String?)
    {
        clientSecret = secret
        if (addCard != null) {
            initStripePayment()
            return
        }
        getPresenter()!!.loadAddCardSettings(receipt?.pickUpZoneId)
    }

    /**
     * For receipts that hide the fare, both the email action and the fare block are removed.
     * Called from onCreateOptionsMenu, so the menu item exists by then.
     */
    private fun hideFareIfNeeded()
    {
        val currentReceipt = receipt ?: return
        if (currentReceipt.hideFare) {
            mailMenuItem?.isVisible = false
            requireView().findViewById<ConstraintLayout>(ViewIds.ctlFareDetail).hideView()
        }
    }

    private fun goHome()
    {
        // callingActivity is null when the host was not started for a result, and only then is
        // HomeActivity opened, with extra "from" set to 1.
        if (activity?.callingActivity == null) {
            activity?.startActivity(
                Intent(
                    activity, HomeActivity::class.java
                ).putExtra("from", 1)
            )
        }
    }

    /**
     * pricingType 1 selects publicKeyQUp; any other value selects publicKey. A missing key or
     * secret shows error_415 and stops. Otherwise PaymentConfiguration is initialised with the
     * key, Stripe is built from that configuration's publishable key, and confirmPayment is
     * started with the secret.
     */
    private fun initStripePayment()
    {
        val key =
            if (receipt?.pricingType == 1)
                addCard?.publicKeyQUp
            else
                addCard?.publicKey

        if (key.isNullOrEmpty() || clientSecret.isNullOrEmpty()) {
            activity?.showErrorToastRes(R.string.error_415, false)
            return
        }

        PaymentConfiguration.init(requireActivity(), key)
        stripe = Stripe(
            requireActivity(),
            PaymentConfiguration.getInstance(requireActivity()).publishableKey
        )
        clientSecret?.let { confirmPayment(stripe!!, it) }
    }

    /**
     * Returns the first entry in list order whose currencyISO equals the receipt's, or null for an
     * empty list or no match. Example: [USD 2, EUR 3, EUR 4] on a EUR receipt gives EUR 3.
     */
    private fun findFirstSameCurrency(list: ArrayList<CurrencyValue>): CurrencyValue? {
        var result: CurrencyValue? = null
        for (item in list) {
            result = list.filter {
                receipt?.currencyISO == it.currencyISO
            }.getOrNull(0)
        }
        return result
    }

    /**
     * Fills the main receipt view. Most fee rows follow one rule: shown with a formatted value
     * when the flag is on and the amount is positive, otherwise the title, value and divider are
     * all hidden. Later steps can overwrite what earlier steps set: the no-show block replaces the
     * payment label and icon, and a wallet change transfer replaces the paid amount.
     */
    private fun bindReceiptDetails()
    {
        val currentReceipt = receipt ?: return
        val currencyISO = currentReceipt.currencyISO
        val extraDestination = currentReceipt.extraDestination

        if (currentReceipt.isMinimum == 1) {
            requireView().findViewById<TextView>(ViewIds.tvMinimum).showView()
        } else {
            requireView().findViewById<TextView>(ViewIds.tvMinimum).hideView()
        }

        if (currentReceipt.isMinimumTotal) {
            requireView().findViewById<TextView>(ViewIds.tvMinimumFare).showView()
        } else {
            requireView().findViewById<TextView>(ViewIds.tvMinimumFare).hideView()
        }

        if (!currentReceipt.destination.isNullOrEmpty()) {
            requireView().findViewById<TextView>(ViewIds.tvDestination).showView()
            requireView().findViewById<TextView>(ViewIds.tvDestination).text = currentReceipt.destination
        }

        // Only the first extra destination's address is shown, and the main destination switches
        // to a different icon.
        if (!extraDestination.isNullOrEmpty()) {
            requireView().findViewById<TextView>(ViewIds.tvExtraDestination).showView()
            requireView().findViewById<TextView>(ViewIds.tvDestination).setDrawables(
                R.drawable.ic_des_2
            )
            requireView().findViewById<TextView>(ViewIds.tvExtraDestination).text = extraDestination.getOrNull(0)?.address
        }
        
        if (currentReceipt.airportActive && currentReceipt.airportSurcharge > 0.0) {
            requireView().findViewById<TextView>(ViewIds.tvAirportValue).text =
                CurrencyUtils.formatCurrency(currencyISO, currentReceipt.airportSurcharge)
        } else {
            requireView().findViewById<TextView>(ViewIds.tvAirportValue).hideView()
            requireView().findViewById<TextView>(ViewIds.tvTitleAirport).hideView()
            requireView().findViewById<View>(ViewIds.viewAirport).hideView()
        }

        if (currentReceipt.airportActive && currentReceipt.meetDriverFee > 0.0) {
            requireView().findViewById<TextView>(ViewIds.tvMeetDriverValue).text =
                CurrencyUtils.formatCurrency(currencyISO, currentReceipt.meetDriverFee)
        } else {
            requireView().findViewById<TextView>(ViewIds.tvMeetDriverValue).hideView()
            requireView().findViewById<TextView>(ViewIds.tvTitleMeetDriver).hideView()
            requireView().findViewById<View>(ViewIds.viewMeetDriver).hideView()
        }

        // The toll row also depends on airportActive. For the "superHelper" service its title
        // becomes the shopping-bill label.
        if (currentReceipt.airportActive && currentReceipt.tollFee > 0.0) {
            requireView().findViewById<TextView>(ViewIds.tvTollFeeValue).text =
                CurrencyUtils.formatCurrency(currencyISO, currentReceipt.tollFee)
            if (currentReceipt.carTypeService.equals("superHelper")) {
                requireView().findViewById<TextView>(ViewIds.tvTitleTollFee).text =
                    getString(R.string.shopping_bill)
            }
        } else {
            requireView().findViewById<TextView>(ViewIds.tvTollFeeValue).hideView()
            requireView().findViewById<TextView>(ViewIds.tvTitleTollFee).hideView()
            requireView().findViewById<View>(ViewIds.viewTollFee).hideView()
        }

        if (currentReceipt.techFeeActive && currentReceipt.techFee > 0.0) {
            requireView().findViewById<TextView>(ViewIds.tvTechFeeValue).text =
                CurrencyUtils.formatCurrency(currencyISO, currentReceipt.techFee)
        } else {
            requireView().findViewById<TextView>(ViewIds.tvTechFeeValue).hideView()
            requireView().findViewById<TextView>(ViewIds.tvTitleTechFee).hideView()
            requireView().findViewById<View>(ViewIds.viewTechFee).hideView()
        }

        // The row appears when the booking fee is active or the booking came from "Partner" or
        // "mDispatcher" (ignoring case), and it then shows partnerCommission even when that is 0.
        if (currentReceipt.isBookingFeeActive || "Partner".equals(currentReceipt.bookFrom, ignoreCase = true) || "mDispatcher".equals(currentReceipt.bookFrom, ignoreCase = true)) {
            requireView().findViewById<TextView>(ViewIds.tvBookingFeeValue).text =
                CurrencyUtils.formatCurrency(currencyISO, currentReceipt.partnerCommission)
        } else {
            requireView().findViewById<TextView>(ViewIds.tvBookingFeeValue).hideView()
            requireView().findViewById<TextView>(ViewIds.tvTitleBookingFee).hideView()
            requireView().findViewById<View>(ViewIds.viewBookingFee).hideView()
        }

        if (currentReceipt.taxActive && currentReceipt.tax > 0.0) {
            requireView().findViewById<TextView>(ViewIds.tvTaxValue).text =
                CurrencyUtils.formatCurrency(currencyISO, currentReceipt.tax)
        } else {
            requireView().findViewById<TextView>(ViewIds.tvTaxValue).hideView()
            requireView().findViewById<TextView>(ViewIds.tvTitleTax).hideView()
            requireView().findViewById<View>(ViewIds.viewTax).hideView()
        }

        if (currentReceipt.tipActive && currentReceipt.tip > 0.0) {
            requireView().findViewById<TextView>(ViewIds.tvTipValue).text =
                CurrencyUtils.formatCurrency(currencyISO, currentReceipt.tip)
        } else {
            requireView().findViewById<TextView>(ViewIds.tvTipValue).hideView()
            requireView().findViewById<TextView>(ViewIds.tvTitleTip).hideView()
            requireView().findViewById<View>(ViewIds.viewTip).hideView()
        }

        if (currentReceipt.creditTransactionFee > 0.0) {
            requireView().findViewById<TextView>(ViewIds.tvTransactionFeeValue).text =
                CurrencyUtils.formatCurrency(currencyISO, currentReceipt.creditTransactionFee)
        } else {
            requireView().findViewById<TextView>(ViewIds.tvTransactionFeeValue).hideView()
            requireView().findViewById<TextView>(ViewIds.tvTransactionFee).hideView()
            requireView().findViewById<View>(ViewIds.viewTransactionFee).hideView()
        }

        // Ride sharing wins over the affiliate icon when both apply; with neither, the name keeps
        // its drawables.
        if (currentReceipt.dispatchRideSharing == true) {
            requireView().findViewById<TextView>(ViewIds.tvName).setDrawables(
                0,
                0,
                R.drawable.vt_ride_sharing,
                0
            )
        } else if (currentReceipt.pricingType == 1) {
            requireView().findViewById<TextView>(ViewIds.tvName).setDrawables(
                0,
                0,
                R.drawable.ic_affiliate,
                0
            )
        }

        requireView().findViewById<TextView>(ViewIds.tvSubTotalValue).text =
            CurrencyUtils.formatCurrency(currencyISO, currentReceipt.subTotal)
        // A positive promotion is shown with a leading minus, for example "-" plus the formatted
        // 5.0.
        if (currentReceipt.promoAmount > 0.0) {
            requireView().findViewById<TextView>(ViewIds.tvPromoValue).text =
                String.format("-%s", CurrencyUtils.formatCurrency(currencyISO, currentReceipt.promoAmount))
        } else {
            requireView().findViewById<TextView>(ViewIds.tvPromoValue).hideView()
            requireView().findViewById<TextView>(ViewIds.tvPromo).hideView()
            requireView().findViewById<View>(ViewIds.viewPromo).hideView()
        }
        if (currentReceipt.pointsEarned > 0) {
            requireView().findViewById<TextView>(ViewIds.tvPointValue).text =
                getString(R.string.points, "+" + currentReceipt.pointsEarned)
        } else {
            requireView().findViewById<ConstraintLayout>(ViewIds.cst_reward).hideView()
        }

        requireView().findViewById<TextView>(ViewIds.tvTotalValue).text =
            CurrencyUtils.formatCurrency(currencyISO, currentReceipt.total)
        // completedTime must be non-null; it is formatted in the destination time zone using the
        // presenter's time format.
        requireView().findViewById<TextView>(ViewIds.tvBookTime).text =
            DateTimeUtils.formatDate(currentReceipt.completedTime!!, currentReceipt.timeZoneDestination, getPresenter()!!.timeFormat())
        // For pending and partial payments the status line is shown, and partial also shows
        // charged versus total. For any other status the payment-method label goes to tv_paid_py
        // and the status line is hidden.
        when (currentReceipt.paymentStatus) {
            "pending" -> {
                requireView().findViewById<TextView>(ViewIds.tvStatus).setTextColor(
                    Color.parseColor("#de6c59")
                )
                requireView().findViewById<TextView>(ViewIds.tvStatus).setText(R.string.pending_payment)
            }

            "partial" -> {
                requireView().findViewById<TextView>(ViewIds.tvStatus).setTextColor(
                    Color.parseColor("#de6c59")
                )
                requireView().findViewById<TextView>(ViewIds.tvStatus).setText(R.string.partial_payment)
                requireView().findViewById<TextView>(ViewIds.tvPartialInfo).showView()
                requireView().findViewById<TextView>(ViewIds.tvPartialInfo).text = HtmlCompat.fromHtml(
                    getString(
                        R.string.partail_payment_message2,
                        CurrencyUtils.formatCurrency(currencyISO, currentReceipt.totalCharged),
                        CurrencyUtils.formatCurrency(currencyISO, currentReceipt.total)
                    ), Html.FROM_HTML_MODE_COMPACT
                )
            }

            else -> {
                val statusLabel = BookingReceipt.getStatusLabel(
                    requireContext(),
                    currentReceipt.transactionStatus,
                    currentReceipt.canceller,
                    currentReceipt.walletName
                )

                // Cash with a non-zero wallet change uses the x_paid wording around the label;
                // everything else shows the plain label.
                if (statusLabel == getString(R.string.cash) && currentReceipt.transferredChangeByWallet != null && currentReceipt.transferredChangeByWallet != 0.0
                ) {
                    requireView().findViewById<AppCompatTextView>(ViewIds.tv_paid_py).text = getString(
                        R.string.x_paid, statusLabel
                    )
                } else {
                    requireView().findViewById<AppCompatTextView>(ViewIds.tv_paid_py).text = statusLabel
                }
                requireView().findViewById<TextView>(ViewIds.tvStatus).hideView()
            }
        }

        // The wallet row is shown only when paidByWallet is non-null and non-zero.
        if (currentReceipt.paidByWallet != null && currentReceipt.paidByWallet != 0.0) {
            requireView().findViewById<AppCompatTextView>(ViewIds.tv_wallet_name).showView()
            requireView().findViewById<AppCompatTextView>(ViewIds.tv_wallet_value).showView()
            requireView().findViewById<View>(ViewIds.viewWallet).showView()
            requireView().findViewById<AppCompatTextView>(ViewIds.tv_wallet_value).text =
                CurrencyUtils.formatCurrency(
                    currentReceipt.currencyISO, currentReceipt.paidByWallet!!
                )
        } else {
            requireView().findViewById<AppCompatTextView>(ViewIds.tv_wallet_value).hideView()
            requireView().findViewById<AppCompatTextView>(ViewIds.tv_wallet_name).hideView()
            requireView().findViewById<View>(ViewIds.viewWallet).hideView()
        }
        requireView().findViewById<TextView>(ViewIds.tvBookID).text =
            String.format("#" + currentReceipt.bookId)
        // Shows paidByOtherMethod when it is non-null and non-zero, otherwise the total. A wallet
        // change transfer further down replaces this with cashReceived.
        requireView().findViewById<AppCompatTextView>(ViewIds.tv_paid_py_value).text =
            if (currentReceipt.paidByOtherMethod != null && currentReceipt.paidByOtherMethod != 0.0) CurrencyUtils.formatCurrency(
                currentReceipt.currencyISO, currentReceipt.paidByOtherMethod!!
            )
            else CurrencyUtils.formatCurrency(
                currentReceipt.currencyISO, currentReceipt.total
            )

        requireView().findViewById<AppCompatTextView>(ViewIds.tv_paid_py).loadPaymentIcon(
            getPresenter()!!.imageServerUrl(),
            currentReceipt.iconUrl,
            BookingReceipt.getDefaultPaymentIcon(
                currentReceipt,
                getPresenter()!!.isBrandWallet()
            )
        )

        // handle no show
        if (arrayListOf("noshow", "incident", "canceled").contains(currentReceipt.transactionStatus?.lowercase(Locale.ROOT))) {
            // handle tv status
            val paymentType = if (currentReceipt.paidByOtherMethod != null && (currentReceipt.paidByOtherMethod ?: 0).toDouble() > 0) {
                currentReceipt.paymentType
            } else {
                currentReceipt.firstRqPaymentType
            }
            
            val paymentLabel = PaymentFormatter.format(
                requireContext(),
                paymentType,
                currentReceipt.walletName
            )
            val iconRes = BookingReceipt.getPaymentIcon(
                currentReceipt,
                getPresenter()!!.isBrandWallet()
            )
            requireView().findViewById<AppCompatTextView>(ViewIds.tv_paid_py).text = paymentLabel
            requireView().findViewById<AppCompatTextView>(ViewIds.tv_paid_py).setDrawables(iconRes, 0, 0, 0)

            val status = BookingReceipt.getStatusLabel(
                requireContext(),
                currentReceipt.transactionStatus,
                currentReceipt.canceller,
                currentReceipt.walletName
            )
            requireView().findViewById<android.widget.TextView>(ViewIds.tv_status_book).showView()
            requireView().findViewById<android.widget.TextView>(ViewIds.tv_status_book).text = status
        } else {
            // handle tv status
            requireView().findViewById<android.widget.TextView>(ViewIds.tv_status_book).hideView()
        }

        // handle wallet
        requireView().findViewById<AppCompatTextView>(ViewIds.tv_wallet_name).setDrawables(
            if (getPresenter()!!.isBrandWallet()) R.drawable.ic_wallet_brand else R.drawable.ic_wallet, 0, 0, 0
        )
        
        // handle change money
        if (currentReceipt.transferredChangeByWallet != null && currentReceipt.transferredChangeByWallet != 0.0) {
            requireView().findViewById<AppCompatTextView>(ViewIds.tv_transfer_to).showView()
            requireView().findViewById<View>(ViewIds.viewOtherMethod).showView()
            val appJobTransfer = CurrencyUtils.formatCurrency(
                currentReceipt.currencyISO, currentReceipt.transferredChangeByWallet!!
            )
            requireView().findViewById<AppCompatTextView>(ViewIds.tv_transfer_to).text = getString(R.string.credit_to_your_wallet, appJobTransfer)
            requireView().findViewById<AppCompatTextView>(ViewIds.tv_paid_py_value).text =
                CurrencyUtils.formatCurrency(currentReceipt.currencyISO, currentReceipt.cashReceived)
        } else {
            requireView().findViewById<AppCompatTextView>(ViewIds.tv_transfer_to).hideView()
            requireView().findViewById<View>(ViewIds.viewOtherMethod).hideView()

        }
        // A total of exactly 0.0 hides the whole fare block.
        if (currentReceipt.total == 0.0) {
            requireView().findViewById<ConstraintLayout>(ViewIds.ctlFareDetail).hideView()
        }
        requireView().findViewById<TextView>(ViewIds.tvPickup).text = currentReceipt.pickup
        // The vehicle bar is shown and prefilled only when vehicle rating is enabled; 0 means the
        // vehicle is not rated yet.
        if (hasVehicleRating) {
            requireView().findViewById<TextView>(ViewIds.tvTitleRateVehicle).showView()
            requireView().findViewById<RatingBar>(ViewIds.rtbVehicle).showView()
            requireView().findViewById<RatingBar>(ViewIds.rtbVehicle).rating = currentReceipt.vehicleRate.toFloat()
        }

        val driverFirstOrFullName = currentReceipt.driverFirstOrFullName
        if (!driverFirstOrFullName.isNullOrEmpty()) {
            requireView().findViewById<ConstraintLayout>(ViewIds.ctlDriverInfo).showView()
            requireView().findViewById<TextView>(ViewIds.tvName).text =
                driverFirstOrFullName

            // With both values the car line reads like "Sedan • 12A"; with one of them it shows
            // that value alone; with neither the text is left untouched.
            if (!currentReceipt.vehicleType.isNullOrEmpty() && !currentReceipt.plateNumber.isNullOrEmpty()) {
                requireView().findViewById<TextView>(ViewIds.tvCarInfo).text =
                    String.format(currentReceipt.vehicleType + " • " + currentReceipt.plateNumber)
            } else if (!currentReceipt.vehicleType.isNullOrEmpty()) {
                requireView().findViewById<TextView>(ViewIds.tvCarInfo).text =
                    currentReceipt.vehicleType
            } else if (!currentReceipt.plateNumber.isNullOrEmpty()) {
                requireView().findViewById<TextView>(ViewIds.tvCarInfo).text =
                    currentReceipt.plateNumber
            }

            // Check avatar
            val url =
                if (currentReceipt.avatar == null) {
                    null
                } else {
                    currentReceipt.avatar!!.buildImageUrl(getPresenter()!!.imageServerUrl())
                }

            // The progress spinner is hidden on both load success and load failure. Returning
            // false from the listener lets Glide go on with its normal handling of the target.
            if (!url.isNullOrEmpty()) {
                val request = Glide.with(activity!!)
                    .asBitmap()!!
                    .load(url)!!
                request.listener(object : RequestListener<Bitmap> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any,
                            target: Target<Bitmap>,
                            isFirstResource: Boolean
                        ): Boolean {
                            requireView().findViewById<ProgressBar>(ViewIds.pgAvatarDriver).hideView()
                            return false
                        }

                        override fun onResourceReady(
                            resource: Bitmap,
                            model: Any,
                            target: Target<Bitmap>,
                            dataSource: com.bumptech.glide.load.DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            requireView().findViewById<ProgressBar>(ViewIds.pgAvatarDriver).hideView()
                            return false
                        }
                    })
                request.into(requireView().findViewById<CircleImageView>(ViewIds.imvDriverAvatar))
            } else {
                requireView().findViewById<ProgressBar>(ViewIds.pgAvatarDriver).hideView()
            }
        } else {
            requireView().findViewById<ConstraintLayout>(ViewIds.ctlDriverInfo).hideView()
        }

        // Cancelled-type bookings cannot be rated, so the bars, submit area and comment are
        // hidden. Otherwise the driver bar shows the stored rating (0 when unrated) and any saved
        // comment.
        when (currentReceipt.transactionStatus?.lowercase(Locale.US)) {
            "noshow", "canceled", "incident" -> {
                requireView().findViewById<RatingBar>(ViewIds.rtbDriver).hideView()
                requireView().findViewById<RatingBar>(ViewIds.rtbVehicle).hideView()
                requireView().findViewById<ConstraintLayout>(ViewIds.viewSubmit).hideView()
                requireView().findViewById<TextView>(ViewIds.tvComment).hideView()
                requireView().findViewById<TextView>(ViewIds.tvTitleRateVehicle).hideView()
                requireView().findViewById<TextView>(ViewIds.textView4).hideView()
            }
            else -> {
                requireView().findViewById<RatingBar>(ViewIds.rtbDriver).rating = currentReceipt.driverRate.toFloat()
                // Bind data rating here
                if (!currentReceipt.ratingComment.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(ViewIds.tvComment).text = currentReceipt.ratingComment
                } else {
                    requireView().findViewById<TextView>(ViewIds.tvComment).hideView()
                }
            }
        }

        // Fleet services use their own row. Its icon opens the services list, and because no
        // breakdown is open from here, that list's back button just closes it.
        if (currentReceipt.fleetServiceActive) {
            requireView().findViewById<TextView>(ViewIds.tv_AdditionalServicesValue).text =
                CurrencyUtils.formatCurrency(currencyISO, currentReceipt.fleetServiceFee)
        } else {
            requireView().findViewById<TextView>(ViewIds.tv_AdditionalServicesValue).hideView()
            requireView().findViewById<TextView>(ViewIds.tv_TitleAdditionalServices).hideView()
            requireView().findViewById<View>(ViewIds.view_Additional).hideView()
            requireView().findViewById<ImageView>(ViewIds.imv_AdditionalServices).hideView()
        }
        requireView().findViewById<ImageView>(ViewIds.imv_AdditionalServices).setClickLogger {
            currentReceipt.fleetServices?.let { listAdd ->
                if (listAdd.isNotEmpty()) {
                    showAddServicesDialog(listAdd)
                }
            }
        }
    }

    /**
     * Tip groups map by index to the three preset radios; groups after the third are ignored. A
     * group without a positive value in the receipt currency leaves its radio's text and amount
     * unchanged. An empty list hides the tip area, a null list returns with nothing changed, and
     * each group's values must be non-null.
     */
    private fun bindTipOptions() {
        val tipGroups = getPresenter()?.tipGroups() ?: return
        if (tipGroups.isEmpty()) {
            requireView().findViewById<View>(ViewIds.viewAddTip).hideView()
            return
        }
        tipGroups.forEachIndexed { index, group ->
            val value = findFirstSameCurrency(group.values!!)?.value ?: 0.0
            if (value > 0.0) {
                val text = CurrencyUtils.formatShort(value)
                when (index) {
                    0 -> {
                        requireView().findViewById<RadioButton>(ViewIds.rdb5).text = text
                        tip5Amount = value
                    }

                    1 -> {
                        requireView().findViewById<RadioButton>(ViewIds.rdb10).text = text
                        tip10Amount = value
                    }

                    2 -> {
                        requireView().findViewById<RadioButton>(ViewIds.rdb15).text = text
                        tip15Amount = value
                    }
                }
            }
        }
    }
}
