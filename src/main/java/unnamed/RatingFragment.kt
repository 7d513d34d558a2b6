/*
 * Lets the user rate a finished booking: stars, a comment, optional food-order chips and an
 * optional tip, sent through the view model. Replies come as booking events, either from the event
 * bus or from the view model's live data, and onRatingResult chooses what to do by return code. A
 * code of 113 starts a card payment: the client secret is stored, payment keys are loaded if
 * needed, and initStripe confirms the payment once both are present. The result comes back through
 * onActivityResult. Every successful path ends in finishWithResult, which closes the activity with
 * RESULT_OK. The flag ignoreRadioChange and selectedTipId keep the tip radio group, the custom-tip
 * dialog and the tip label in step.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.gojo.customer.R
import com.squareup.otto.Subscribe
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import kotlinx.android.synthetic.main.rating_frag.*
import java.util.Locale
import javax.inject.Inject
import unnamed.PermissionUtils as AppUtils
import unnamed.PriceFormatter.Companion.instance as CurrencyUtils

class RatingFragment @Inject constructor() : BaseFragment<RatingViewModel>() {

    /**
     * Injected arguments; without them onViewCreated returns before any view is set up.
     */
    @Inject
    @JvmField
    var ratingArgs: RatingArgs? = null

    /**
     * Set only from a code 113 event; initStripe needs it along with the payment keys.
     */
    private var clientSecret: String? = null

    // Skips the next checked-change callback of the tip radio group
    private var ignoreRadioChange = false

    /**
     * Preset tip values filled by setupTipOptions from the first three fee groups; each stays 0.0
     * when its group has no positive value for the booking's currency.
     */
    private var tip5Amount: Double = 0.0

    private var tip10Amount: Double = 0.0

    private var tip15Amount: Double = 0.0

    /**
     * Filled by the keysLiveData observer and read by initStripe.
     */
    private var paymentKeys: AddCardInfo? = null

    private var stripe: Stripe? = null

    private var currencyCode: String? = null

    private var book: BookingReceipt? = null

    private var isFoodOrder: Boolean = false

    /**
     * Id of the last preset tip radio button chosen, or -1 for none; used to put the group back
     * when the custom-tip dialog is cancelled.
     */
    private var selectedTipId: Int = -1

    /**
     * The tip sent with the rating; 0.0 means no tip.
     */
    private var tipAmount: Double? = 0.0

    /**
     * Filled by populateRatingChips; each entry's tag is also the key sent in the "options" list.
     */
    private var ratingOptions = ArrayList<RatingOption>()

    fun openUrl(ticket: BookResponse.PaymentTicket) {
        ClickBinder.openLink(requireActivity(), ticket.url)
    }

    /**
     * Event-bus entry point, also called by the bookLiveData observer after it stamps the event
     * with this booking's id.
     */
    @Subscribe
    fun onRatingResult(event: BookEvent?) {
        // Drops events for other bookings.
        if (book?.bookId != event?.bookId) return
        when (event?.returnCode) {
            // With a payment ticket the user is sent to its URL and the screen stays open; without
            // one the rating is done and the screen closes, with a success toast only when a tip
            // was set.
            200, 1 -> if (event?.response != null) {
                openUrl(event.response ?: return)
            } else {
                if (tipAmount != 0.0) {
                    activity?.showToastRes(R.string.tip_ok, false)
                }
                finishWithResult()
            }

            // The server asks for a card payment; see setClientSecret.
            113 -> {
                setClientSecret(event?.clientSecret)
            }

            527 -> {
                activity?.showErrorToastRes(
                    R.string.error_527,
                    false
                )
            }

            else -> {
                finishWithResult()
            }
        }
    }

    /**
     * Asks for a custom tip amount. Save stays disabled while the field is empty. Text that does
     * not parse as a number makes Save do nothing, so the dialog stays open.
     */
    @SuppressLint("InflateParams")
    private fun showTipDialog() {
        val ctx = activity ?: return
        val dialogBuilder: AlertDialog.Builder = ctx.createLoadingDialogBuilder()
        val contentView: View = layoutInflater.inflate(R.layout.set_tip_dialog, null)
        val edtTipAmount: EditText = contentView.findViewById<EditText>(R.id.edtTipValue)
        val btnSave = contentView.findViewById<Button>(R.id.btnSave)
        contentView.findViewById<android.widget.TextView>(R.id.tvType).text =
            CurrencyUtils.getCurrency2(book?.currencyISO).symbol
        btnSave.setText(R.string.apply)
        val btnCancel = contentView.findViewById<Button>(R.id.btnCancel)
        dialogBuilder.setView(contentView)
        val tipDialog = dialogBuilder.create()
        tipDialog.setCanceledOnTouchOutside(false)
        edtTipAmount.addTextWatcher { amount ->
            btnSave.isEnabled = amount.isNotEmpty()
        }
        // setTipAmount runs before the dialog closes, so the label and button text update at once.
        btnSave.setClickLogger {
            setTipAmount(
                edtTipAmount.text.toString().toDoubleOrNull() ?: return@setClickLogger
            )
            hideKeyboard()
            tipDialog.cancel()
        }
        btnCancel.setClickLogger {
            hideKeyboard()
            tipDialog.cancel()
            // The flag makes the checked-change listener skip the callback that check() fires, so
            // the dialog is not reopened and the old selection is restored as is.
            ignoreRadioChange = true
            rdgTips.check(selectedTipId)
        }
        showKeyboard(edtTipAmount)

        tipDialog.show()
    }

    /**
     * Shows the tip section only when the booking has no tip yet and the payment card supports the
     * booking's payment type. For example, "PaxWallet" lower-cases to "paxwallet" and returns the
     * card's wallet flag. Any other type, or a missing card, gives false.
     */
    private fun hasPaymentMethod(): Boolean {
        if (book?.tip != 0.0) return false
        val paymentCard: PaymentCard = viewModel!!.paymentCard ?: return false
        // Matched in lower case with Locale.US, so "CorporateCard" and "corporatecard" take the
        // same branch.
        when (book?.transactionStatus?.lowercase(Locale.US)) {
            "credit", "corporatecard" -> return paymentCard.credit!!
            "paxwallet" -> return paymentCard.wallet!!
            "tngewallet" -> return paymentCard.tnGeWallet!!
            "vippsewallet" -> return paymentCard.vipps!!
        }
        return false
    }

    /**
     * Needs book to be set. It sends the stars and comment on the event bus, marks the booking as
     * rated, then closes the host activity with RESULT_OK.
     */
    private fun finishWithResult() {
        val bookId: String? = book!!.bookId
        val stars = rtbDriver.rating
        val comment = edtComment.text.toString()
        eventBus.post(RatingEvent(bookId, stars, comment))
        viewModel!!.markRated(book!!.bookId!!)
        val activity: Activity? = activity
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK)
        }
        activity?.finish()
    }

    /**
     * Any programmatic check() that sets ignoreRadioChange first is consumed here without effect.
     * A user choice sets the flag, and setTipAmount clears it again, so only a real selection
     * changes the tip.
     */
    private fun setupTipListener() {
        rdgTips.setOnCheckedChangeListener { _, checkedId ->
            if (ignoreRadioChange) {
                ignoreRadioChange = false
                return@setOnCheckedChangeListener
            }
            ignoreRadioChange = true
            when (checkedId) {
                // The custom option clears the flag itself, since the dialog may end without
                // calling setTipAmount.
                R.id.rdbMore -> {
                    ignoreRadioChange = false
                    showTipDialog()
                }

                R.id.rdb5 -> {
                    selectedTipId = R.id.rdb5
                    setTipAmount(tip5Amount)
                }

                R.id.rdb10 -> {
                    selectedTipId = R.id.rdb10
                    setTipAmount(tip10Amount)
                }

                R.id.rdb15 -> {
                    selectedTipId = R.id.rdb15
                    setTipAmount(tip15Amount)
                }

                -1 -> {
                    // A cleared group removes the tip and restores the plain submit label.
                    ignoreRadioChange = false
                    tipAmount = 0.0
                    hideView(tvTipChooses)
                    btnSubmit.text = getString(R.string.submit)
                }
                else -> {}
            }
        }
    }

    /**
     * Stores the amount as the tip, shows it formatted in the booking currency and switches the
     * button to the with-tip label. A zero rating is raised to 5 stars, so a tip never goes out
     * with no stars.
     */
    private fun setTipAmount(amount: Double) {
        ignoreRadioChange = false
        tipAmount = (book?.subTotal!!.times(amount) / 100)
        tipAmount = amount
        tvTipChooses.text = CurrencyUtils.formatCurrency(book?.currencyISO, tipAmount ?: 0.0)
        showView(tvTipChooses)
        btnSubmit.text = getString(R.string.submit_with_tip)
        if (rtbDriver.rating == 0f) rtbDriver.rating = 5f
    }

    /**
     * If the keys are already loaded, payment starts at once. Otherwise the keys are requested and
     * the keysLiveData observer calls initStripe when they arrive.
     */
    fun setClientSecret(clientSecret: String?) {
        this.clientSecret = clientSecret
        if (paymentKeys != null) {
            initStripe()
        } else {
            viewModel!!.loadPaymentKeys(book?.pickUpZoneId)
        }
    }

    private fun initStripe() {
        // A pricing type of 1 uses the QUp public key; every other type uses the standard one.
        val key: String? = if (book?.pricingType == 1) {
            paymentKeys?.publicKeyQUp
        } else {
            paymentKeys?.publicKey
        }
        if (key.isNullOrEmpty() || this.clientSecret.isNullOrEmpty()) {
            activity?.showErrorToastRes(R.string.error_415, false)
            return
        }
        val clientSecret = this.clientSecret ?: return
        PaymentConfiguration.init(requireActivity(), key)
        val stripe =
            Stripe(requireActivity(), PaymentConfiguration.getInstance(requireActivity()).publishableKey)
        this.stripe = stripe
        confirmPayment(this, stripe, clientSecret)
    }

    /**
     * Gives the first entry whose currencyISO equals this booking's currency, or null when none
     * matches or the list is empty. For example, with currencyCode "EUR" and entries USD then EUR,
     * it returns the EUR entry.
     */
    private fun findRatingForCurrency(list: ArrayList<CurrencyValue>): CurrencyValue? {
        var currencyValue: CurrencyValue? = null
        list.forEach { ratingKey ->
            val ratings = arrayListOf<CurrencyValue>()
            list.forEach { currencyKey ->
                if (currencyCode == currencyKey.currencyISO) ratings.add(currencyKey)
            }
            currencyValue = ratings.getOrNull(0)
        }
        return currencyValue
    }

    /**
     * Hands the payment result to handlePaymentResult when a Stripe instance exists. A non-empty
     * message is shown as an error, and a first result element of 0 finishes the rating.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        stripe?.let {
            handlePaymentResult(it, requestCode, data) { result ->
                val message = result.second
                if (!message.isNullOrEmpty()) activity?.showErrorToast(
                    message, false
                )
                // A paid tip completes the rating, as code 200 does.
                if (result.first == 0) finishWithResult()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.rating_frag
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // book must be set before setTipAmount below, since that method reads the booking
        // currency.
        val args: RatingArgs = ratingArgs ?: return
        book = args.model
        rtbDriver.rating = args.stars
        // Runs before setupTipListener, so restoring the saved choice does not trigger any tip
        // logic.
        rdgTips.check(args.tipPosition)
        // A tip of -1.0 in the arguments means none was chosen.
        if (args.tip != -1.0) {
            setTipAmount(args.tip)
        }

        val receipt: BookingReceipt = book ?: return
        isFoodOrder = receipt.isFood
        currencyCode = receipt.currencyISO
        // The tip views start visible only when tipping is allowed; setupTipOptions can still hide
        // them if there are no fee groups.
        if (hasPaymentMethod()) {
            showView(viewTips)
            showView(view2)
        } else {
            hideView(view2)
            hideView(viewTips)
        }

        updateRankLabel()
        // The event is stamped with this booking's id, so it always passes the id check in
        // onRatingResult.
        viewModel!!.bookLiveData.observe(viewLifecycleOwner, Observer<BookEvent> {
            it?.bookId = book?.bookId ?: ""
            onRatingResult(it)
        })

        // Keys can arrive before or after the client secret. Payment starts here only if the
        // secret came first; otherwise setClientSecret starts it.
        viewModel!!.keysLiveData.observe(viewLifecycleOwner, Observer<ApiResponse> {
            paymentKeys = it?.addCard
            if (!clientSecret.isNullOrEmpty()) initStripe()
        })

        setupTipListener()

        // Tapping the tip label removes the tip. The flag set before check(-1) keeps the listener
        // from acting on the cleared group.
        tvTipChooses.setClickLogger {
            tipAmount = 0.0
            hideView(tvTipChooses)
            btnSubmit.text = getString(R.string.submit)
            ignoreRadioChange = true
            selectedTipId = -1
            rdgTips.check(selectedTipId)
        }

        rtbDriver.setIsIndicator(false)

        btnSubmit.setClickLogger {
            submitRating()
        }

        setupTipOptions()

        // A rating dragged to 0 is lifted to 1, so "terrible" is the lowest label shown.
        rtbDriver.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            if (rating == 0f) rtbDriver.rating = 1f
            updateRankLabel()
        }

        tvTitleAddTip.text = getString(
            R.string.question_ask_for_tip, CurrencyUtils.getCurrency2(currencyCode).symbol
        )

        if (isFoodOrder) {
            populateRatingChips()
        }
        // After focus, one layout pass is awaited, usually the one caused by the keyboard, before
        // scrolling to the bottom.
        edtComment.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                scroll.viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself, so later layouts do not keep scrolling the
                        // view.
                        scroll.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        scrollWhenLaidOut()
                    }
                })
            }
        }
    }

    /**
     * Reads the checkbox of each chip by the tag that populateRatingChips set. It must only run
     * after that method, as submitRating does for food orders. The keys keep the fixed order of
     * the checks.
     */
    private fun getSelectedRatingOptions(): ArrayList<String> {
        val options = arrayListOf<String>()
        val chipConstraint = cgRating.findViewWithTag<ConstraintLayout>("service")
        val checkBox = chipConstraint.findViewById<CheckBox>(R.id.tvName)
        if (checkBox.isChecked) {
            options.add("service")
        }

        val chipConstraint1 = cgRating.findViewWithTag<ConstraintLayout>("foodQuality")
        val checkBox1 = chipConstraint1.findViewById<CheckBox>(R.id.tvName)
        if (checkBox1.isChecked) {
            options.add("foodQuality")
        }

        val chipConstraint2 = cgRating.findViewWithTag<ConstraintLayout>("followedInstructions")
        val checkBox2 = chipConstraint2.findViewById<CheckBox>(R.id.tvName)
        if (checkBox2.isChecked) {
            options.add("followedInstructions")
        }

        val chipConstraint3 = cgRating.findViewWithTag<ConstraintLayout>("attitude")
        val checkBox3 = chipConstraint3.findViewById<CheckBox>(R.id.tvName)
        if (checkBox3.isChecked) {
            options.add("attitude")
        }

        val chipConstraint4 = cgRating.findViewWithTag<ConstraintLayout>("punctuality")
        val checkBox5 = chipConstraint4.findViewById<CheckBox>(R.id.tvName)
        if (checkBox5.isChecked) {
            options.add("punctuality")
        }

        return options
    }

    /**
     * Appends the five options and rebuilds the chip group from them; each chip's tag is what
     * getSelectedRatingOptions looks up.
     */
    @SuppressLint("InflateParams")
    private fun populateRatingChips() {
        showView(cgRating)
        ratingOptions.add(RatingOption(getString(R.string.service), "service"))
        ratingOptions.add(RatingOption(getString(R.string.food_quality), "foodQuality"))
        ratingOptions.add(
            RatingOption(
                getString(R.string.followed_instructions),
                "followedInstructions"
            )
        )
        ratingOptions.add(RatingOption(getString(R.string.attitude), "attitude"))
        ratingOptions.add(RatingOption(getString(R.string.punctuality), "punctuality"))
        cgRating.removeAllViews()
        ratingOptions.forEach { rating ->
            val constraint: ConstraintLayout =
                layoutInflater.inflate(R.layout.chip_rating_item, null, false) as ConstraintLayout
            val checkBox = constraint.findViewById<CheckBox>(R.id.tvName)
            checkBox.text = rating.name
            constraint.tag = rating.tag
            cgRating.addView(constraint)
        }
    }

    /**
     * Only whole ratings from 1 to 5 have labels; any other value keeps the previous text.
     */
    private fun updateRankLabel() {
        val rate = rtbDriver.rating
        if (rate == 1f) {
            tvRank.text = getString(R.string.terrible)
        } else if (rate == 2f) {
            tvRank.text = getString(R.string.poor)
        } else if (rate == 3f) {
            tvRank.text = getString(R.string.rating_ok)
        } else if (rate == 4f) {
            tvRank.text = getString(R.string.near_perfect)
        } else if (rate == 5f) {
            tvRank.text = getString(R.string.perfect)
        }
    }

    /**
     * Fee group 0, 1 and 2 feed the three preset buttons; further groups are ignored. A null group
     * list leaves the views as they are; an empty list hides the tip section.
     */
    private fun setupTipOptions() {
        val groups: List<FleetInfo3.FeeGroupItem> = viewModel?.feeGroups ?: return
        if (groups.isNotEmpty()) {
            for ((index, item) in groups.withIndex()) {
                val value: Double = findRatingForCurrency(item.values!!)?.value ?: 0.0
                // A zero or missing value keeps the default label and a 0.0 amount. For example,
                // values 2.0, 0.0 and 5.0 set the first and third buttons only.
                if (value > 0) {
                    val title = CurrencyUtils.formatShort(value)
                    when (index) {
                        0 -> {
                            rdb5.text = title
                            tip5Amount = value
                        }

                        1 -> {
                            rdb10.text = title
                            tip10Amount = value
                        }

                        2 -> {
                            rdb15.text = title
                            tip15Amount = value
                        }
                    }
                }
            }
        } else {
            hideView(viewTips)
            hideView(view2)
        }
    }

    /**
     * Ratings under 4 stars count as low and need a comment.
     */
    private fun isRatingLow(): Boolean {
        return rtbDriver.rating < 4
    }

    /**
     * A low or zero rating needs a non-empty comment. For example, 3 stars with no comment shows
     * an error and sends nothing, while 4 stars with no comment is sent.
     */
    private fun submitRating() {
        if (isRatingLow()) {
            if (rtbDriver.rating == 0f
            ) {
                requireActivity().showErrorToastRes(R.string.input_reason_rating, false)
                return
            }
            if (edtComment.text.isNullOrEmpty()) {
                requireActivity().showErrorToastRes(R.string.input_reason_rating, false)
                return
            }
        }
        val book: BookingReceipt = book ?: return
        // Payload: bookId, driver stars as an Int and comment, food options when it is a food
        // order, the tip, and whether the wallet app is installed.
        val rating: HashMap<String, Any> = hashMapOf<String, Any>()
        rating["bookId"] = book.bookId ?: ""
        val driver: HashMap<String, Any> = hashMapOf<String, Any>()
        driver["stars"] = rtbDriver.rating.toInt()
        driver["comment"] = edtComment.text.toString()
        rating["driver"] = driver
        if (isFoodOrder) {
            rating["options"] = getSelectedRatingOptions()
        }

        // A null tip is sent as Int 0.
        rating["tip"] = tipAmount ?: 0
        rating["walletAppInstalled"] = AppUtils.isWalletAppInstalled(requireActivity())

        viewModel!!.submitRating(rating)
    }

    private fun scrollToBottom() {
        scroll.fullScroll(View.FOCUS_DOWN)
    }

    /**
     * Posting the scroll waits until the scroll view's pending layout is done, so it reaches the
     * real bottom.
     */
    private fun scrollWhenLaidOut() {
        scroll.post { scrollToBottom() }
    }
}
