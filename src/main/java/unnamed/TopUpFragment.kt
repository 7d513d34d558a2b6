/*
 * Runs the wallet top-up screen: it loads deposit limits, builds a list of saved cards and wallet
 * payment methods, and lets the user pick one from a bottom sheet. The user then enters an amount
 * and, for some methods, contact details. View-model LiveData streams feed the handlers registered
 * in onViewCreated, and each payment response either finishes the activity with a
 * TransactionResult on the event bus, opens a follow-up activity, or shows an error. Activity
 * results route back through onActivityResult, which may submit a second payment request with the
 * URL that the third-party screen returns. Card selection state (selectedCard, selectedCardId,
 * initialized, contactRequired) is shared between the sheet, the validation and the submit paths.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.gojo.customer.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.pegasus.ui.card.AddCardActivity
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.ralvalix.pegasus.ui.third_party.ThirdPartyActivity
import com.mivitra.lib.ui.CustomLayoutManager
import com.squareup.otto.Subscribe
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.topup_frag.*
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import unnamed.EmailValidator as EmailUtils
import unnamed.ErrorCode as ErrorCodeUtils

/**
 * Also receives item clicks from the payment-method RecyclerView through
 * RecyclerItemTouchListener, which is attached in setupPaymentMethods.
 */
class TopUpFragment @Inject constructor() : BaseFragment<TopUpViewModel>(), RecyclerItemTouchListener.OnItemClickListener {
    /**
     * Injected wallet data; onViewCreated uses it directly when it is non-null, and otherwise asks
     * the view model to load wallet info.
     */
    @JvmField
    @Inject
    var initialWalletInfo: WalletInfo? = null
    /**
     * Active wallet data read by validation, bonus display and payment submission; validateAmount
     * and showDepositLimits dereference it with !!, so it must be set before the amount field is
     * edited.
     */
    private var walletInfo: WalletInfo? = null
    private var paymentSheetBehavior: BottomSheetBehavior<*>? = null
    private var selectedCard: PaymentCard2? = null
    /**
     * True only while the selected card's cardType is "razerpay"; it makes phone and email
     * mandatory in validateAmount.
     */
    private var contactRequired = false
    /**
     * Set by updateSelectedCardUi; until a card has been chosen, the confirm button stays disabled
     * whatever the amount is.
     */
    private var initialized = false

    private var paymentMethodAdapter: PaymentMethodAdapter? = null
    private var paymentConfig: ApiResponse.AddCardInfo? = null
    private var stripe: Stripe? = null

    /**
     * Pending one-second amount debounce timer; resetAmountTimer disposes it before scheduling a
     * new one.
     */
    private var amountDisposable: Disposable? = null

    private var cards: ArrayList<PaymentCard2> = ArrayList()
    /**
     * Starts empty and is filled from selectedCard when the sheet first opens;
     * PaymentMethodAdapter receives it to mark the current choice.
     */
    private var selectedCardId: String? = ""

    override fun getLayoutId(): Int = R.layout.topup_frag

    /**
     * Returns true only if the sheet was expanded and has now been collapsed, so a back-press
     * caller can tell whether it consumed the event; the title is reset to "top up" in both cases.
     */
    override fun collapseSheet(): Boolean {
        val sheetCollapsed = paymentSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED
        if (sheetCollapsed) {
            paymentSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        updateTitle(getString(R.string.top_up))
        return sheetCollapsed
    }

    /**
     * Only cards with action 0 are accepted. The first card into an empty list becomes the
     * selection and refreshes the summary row without rebuilding the sheet list; later cards are
     * put at the front and the list is rebuilt.
     */
    private fun addCard(paymentCard: PaymentCard2) {
        if (paymentCard.action != 0) {
            return
        }
        if (cards.size == 0) {
            selectedCard = paymentCard
            cards.add(0, paymentCard)
            updateSelectedCardUi()
        } else {
            cards.add(0, paymentCard)
            setupPaymentMethods()
        }
    }

    /**
     * Binds the bottom sheet to cdlPaymentMethod and makes the card icon act as a toggle. With no
     * cards, the tap opens the add-card screen instead of the sheet.
     */
    private fun setupPaymentSheet() {
        val sheetBehavior = BottomSheetBehavior.from(cdlPaymentMethod)
        paymentSheetBehavior = sheetBehavior
        setClickLogger(imvCardType) {
            if (cards.isEmpty()) {
                startAddCardActivity()
            } else {
                if (sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    updateTitle(getString(R.string.top_up))
                } else {
                    sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                    updateTitle(getString(R.string.select_payment_method))
                }
                // Seeds the highlighted id from the current selection, for example after a single
                // card was auto-selected in onPaymentConfig, so the rebuilt list marks it.
                if (selectedCardId.isNullOrEmpty()) {
                    selectedCardId = selectedCard?.id
                }
                setupPaymentMethods()
            }
            hideKeyboard()
        }
        // Dragging or swiping the sheet shut also restores the title through collapseSheet; any
        // throwable from that call is dropped.
        setBottomSheetStateListener(sheetBehavior) { state ->
            if (state == BottomSheetBehavior.STATE_COLLAPSED) {
                try {
                    collapseSheet()
                } catch (ignored: Throwable) {
                }
            }
        }
    }

    /**
     * Handles the top-up request result by return code. 518 with a non-empty transactionId, 522
     * with a response, and 200 with no URL all post a TransactionResult and finish the activity. A
     * null or empty transactionId on 518, or a null response on 522, does nothing.
     */
    private fun handleTopUpResponse(re: PaymentIntentResponse?) {
        if (re == null) {
            return
        }
        when (re.returnCode) {
            518 -> {
                if (re.response?.transactionId == null) {
                    return
                }
                if (!re.response?.transactionId.isNullOrEmpty()) {
                    eventBus.post(TransactionResult(false, TransactionResult.Status.PROCESSING, re.response?.transactionId))
                    requireActivity().finish()
                }
            }
            522 -> {
                if (re.response == null) {
                    return
                }
                eventBus.post(TransactionResult(false, TransactionResult.Status.CLOSE))
                requireActivity().finish()
            }
            525 -> {
                val activity = activity ?: return
                showToastRes(activity, R.string.error_server_unavailable)
            }
            200 -> {
                // A 200 with no redirect URL counts as completed on the server side: success is
                // posted with status PROCESSING.
                if (re.response?.url.isNullOrEmpty()) {
                    eventBus.post(TransactionResult(true, TransactionResult.Status.PROCESSING))
                    requireActivity().finish()
                    return
                }
                // When ClickBinder.handleCheckout reports that it took over the checkout, nothing
                // else is opened; otherwise the URL is opened either as an external deep link or
                // inside ThirdPartyActivity, whose result returns under THIRD_PARTY_TOPUP.
                if (ClickBinder.handleCheckout(requireActivity(), re.response?.amount, re.response?.orderID, re.response?.txnToken, re.response?.mid,
                        290)
                ) {
                    return
                }
                if (re.response?.isDeeplink == true) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(re.response?.url)))
                    return
                }
                startActivityForResult(
                    ThirdPartyActivity.createIntent(
                        requireContext(),
                        re.response?.url,
                        re.response?.type
                    ),
                    THIRD_PARTY_TOPUP
                )
            }
            else -> {
                // The error text comes from the return code; a server message, if present, is
                // appended in parentheses, giving "<code text> (<server message>)".
                val message = re.response?.message
                if (message == null) {
                    showMessageRes(requireActivity(), ErrorCodeUtils.getErrorRes(re.returnCode), true)
                } else {
                    val errMessage = "${getString(ErrorCodeUtils.getErrorRes(re.returnCode))} (${re.response?.message})"
                    showMessage(requireActivity(), errMessage, true)
                }
            }
        }
    }

    /**
     * Handles card and wallet payment submissions. Unlike the top-up handler, a 200 with no URL
     * finishes as success with a null status, and 113 starts a Stripe confirmation.
     */
    private fun handlePaymentResponse(re: PaymentIntentResponse?) {
        if (re == null) {
            return
        }
        when (re.returnCode) {
            522 -> {
                if (re.response == null) {
                    return
                }
                eventBus.post(TransactionResult(false, TransactionResult.Status.CLOSE))
                requireActivity().finish()
            }
            200 -> {
                val url = re.response?.url
                if (ClickBinder.handleCheckout(requireActivity(), re.response?.amount, re.response?.orderID, re.response?.txnToken, re.response?.mid,
                        290)
                ) {
                    return
                }
                if (!url.isNullOrEmpty()) {
                    startActivityForResult(
                        ThirdPartyActivity.createIntent(
                            requireContext(),
                            url,
                            re.response?.type
                        ),
                        THIRD_PARTY_TOPUP
                    )
                    return
                }
                eventBus.post(TransactionResult(true, null))
                requireActivity().finish()
            }
            113 -> {
                // Stripe needs the publishable key from the last payment config; without it an
                // error toast is shown and no confirmation starts.
                val key = paymentConfig?.publicKey
                if (key.isNullOrEmpty()) {
                    showErrorToastRes(requireActivity(), R.string.error_415, false)
                    return
                }
                PaymentConfiguration.init(requireActivity(), key)
                stripe = Stripe(
                    requireContext(),
                    PaymentConfiguration.getInstance(requireActivity()).publishableKey
                )
                // The Stripe instance is kept in the field because onActivityResult passes it to
                // handleResult to read the confirmation outcome.
                confirmPayment(
                    this,
                    stripe!!,
                    re.response!!.clientSecret!!
                )
            }
            else -> {
                // The toast is shown only when the error resource resolves to non-empty text, and
                // only while the fragment is attached to an activity.
                var errMessage: String = getString(ErrorCodeUtils.getErrorRes(re.returnCode))
                if (errMessage.isNotEmpty()) {
                    if (!re.response?.message.isNullOrEmpty()) {
                        errMessage = String.format("%s (%s)", errMessage, re.response?.message)
                    }
                    activity?.let {
                        showToast(it, errMessage)
                    }
                }
            }
        }
    }

    /**
     * Event-bus subscriber. Only NOTIFY results act here: they open HomeActivity and close the
     * current activity; all other statuses are ignored.
     */
    @Subscribe
    fun onTransactionResult(event: TransactionResult) {
        if (event.status == TransactionResult.Status.NOTIFY) {
            activity?.startActivity(Intent(requireActivity(), HomeActivity::class.java))
            activity?.finish()
        }
    }

    /**
     * A tap in the sheet makes that card the selection, refreshes the summary row and validation,
     * reports the id to the view model and closes the sheet.
     */
    override fun onItemClick(view: View, position: Int) {
        selectedCard = cards[position]
        updateSelectedCardUi()
        selectedCardId = selectedCard!!.id
        viewModel.selectCard(selectedCardId!!)
        collapseSheet()
    }

    override fun onItemLongClick(view: View?, position: Int) {
    }

    /**
     * Enables confirm only when the amount lies within [minimumDeposit, maximumDeposit] inclusive,
     * a card has been chosen, and the contact fields are valid if required. For example, with
     * limits 10 and 500, "50" passes, while "5" and "600" turn the amount red. Empty text or a
     * lone "." disables confirm without changing colours.
     */
    private fun validateAmount() {
        val s: String = edtAmount.text.toString()
        if (s.isNotEmpty() && s != ".") {
            val amount = s.toDouble()
            val minValue = walletInfo!!.minimumDeposit!!.value
            val maxValue = walletInfo!!.maximumDeposit!!.value
            // Each check is forced true by .or(!contactRequired) when contact details are not
            // required, so hidden phone and email fields never block confirm.
            val phoneValid = edtPhone.text.run { !isNullOrEmpty() }
                .or(!contactRequired)
            val emailValid = edtEmail.text.run { !isNullOrEmpty() && EmailUtils.isValid(edtEmail.text.toString()) }
                .or(!contactRequired)
            if (minValue <= amount && amount <= maxValue && initialized && phoneValid && emailValid) {
                setConfirmEnabled(true)
            } else {
                setConfirmEnabled(false)
            }
            // Colour feedback depends only on the range check, so an amount in range stays normal
            // even while confirm is disabled for another reason.
            if (minValue <= amount && amount <= maxValue) {
                tilAmount.setHintTextAppearance(R.style.HintText)
                edtAmount.setTextColor(ContextCompat.getColor(requireContext(), R.color.text))
            } else {
                edtAmount.setTextColor(ContextCompat.getColor(requireContext(), R.color.red_3))
                tilAmount.setHintTextAppearance(R.style.HintTextInvalid)
            }
            if (emailValid) {
                edtEmail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text))
                tilEmail.setHintTextAppearance(R.style.HintText)
            } else {
                edtEmail.setTextColor(ContextCompat.getColor(requireContext(), R.color.red_3))
                tilEmail.setHintTextAppearance(R.style.HintTextInvalid)
            }
        } else {
            setConfirmEnabled(false)
        }
    }

    /**
     * Stripe results are checked first for every request code once a Stripe instance exists. A
     * status with first == 0 posts PROCESSING and finishes; any other status shows its message if
     * there is one.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        stripe?.let {
            handleResult(it, requestCode, data) { status ->
                if (status.first == 0) {
                    eventBus.post(TransactionResult(false, TransactionResult.Status.PROCESSING))
                    requireActivity().finish()
                } else {
                    if (!status.second.isNullOrEmpty()) {
                        activity?.let { activity ->
                            showErrorToast(activity, status.second!!, true)
                        }
                    }
                }
            }
        }

        // Results are applied only on RESULT_OK: ADD_CARD delivers the new card under "cardAdded",
        // and THIRD_PARTY_TOPUP delivers a URL under "new3rdUrl".
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                ADD_CARD -> {
                    addCard(data?.getSerializableExtra("cardAdded") as PaymentCard2)
                }
                THIRD_PARTY_TOPUP -> {
                    // Second submission step: the URL returned by the third-party screen replaces
                    // the empty URL sent from the confirm button, with the same amount and payer
                    // data.
                    val newUrl = data?.getSerializableExtra("new3rdUrl") as String
                    // Cards of type 6 send an empty brand; others send their cardType, where the
                    // first submit from the confirm button sent "credit".
                    val cardBrand: String = if (selectedCard?.type == 6) {
                        ""
                    } else {
                        selectedCard?.cardType.orEmpty()
                    }
                    if (selectedCard?.type == 6) {
                        val nValue = edtAmount.text.toString().toDouble()
                        val currentBalance = walletInfo?.paxWallet?.value ?: 0.0
                        val currencyISO = walletInfo?.paxWallet?.currencyISO.orEmpty()
                        val payerEmail = edtEmail.text.toString().trim()
                        val payerPhone = edtPhone.text.toString().trim()
                        viewModel.submitPaxPayment(newUrl, nValue, currentBalance, currencyISO, null, payerEmail, payerPhone, selectedCard?.gateway, selectedCard?.parameter)
                    } else {
                        val value = edtAmount.text.toString().toDouble()
                        val token = selectedCard?.localToken.orEmpty()
                        viewModel.submitCardPayment(newUrl, cardBrand, value, token)
                    }
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // A null initialWalletInfo has hash code 0 in Kotlin, so that case disables the amount
        // field until walletInfoLiveData delivers data.
        if (initialWalletInfo.hashCode() != 0) {
            walletInfo = initialWalletInfo
            showDepositLimits(walletInfo!!)
        } else {
            edtAmount.isEnabled = false
            viewModel.loadWalletInfo()
        }
        setConfirmEnabled(false)

        // With an empty list the sheet is closed first, so the title is reset before the add-card
        // screen opens.
        setClickLogger(tvAddNewCard) {
            if (cards.size == 0) {
                collapseSheet()
            }
            startAddCardActivity()
        }
        // Type 6 cards go through submitPaxPayment with the wallet balance (0.0 when missing) and
        // trimmed contact fields; all others go through submitCardPayment with the card's local
        // token. Both send an empty URL on this first step.
        setClickLogger(btnConfirm) {
            val nValue = edtAmount.text.toString().toDouble()
            if (selectedCard?.type == 6) {
                viewModel.submitPaxPayment("", nValue, walletInfo?.paxWallet?.value ?: 0.0, walletInfo?.paxWallet?.currencyISO ?: "",
                    null,
                    edtEmail.text.toString().trim(),
                    edtPhone.text.toString().trim(),
                    selectedCard?.gateway,
                    selectedCard?.parameter)
            } else {
                viewModel.submitCardPayment("", "credit", nValue, selectedCard?.localToken ?: "")
            }
        }
        // Only amount edits restart the debounce timer; email and phone edits just re-run
        // validation.
        addTextWatcher(edtAmount) {
            resetAmountTimer()
            validateAmount()
        }
        addTextWatcher(edtEmail) {
            validateAmount()
        }
        addTextWatcher(edtPhone) {
            validateAmount()
        }
        viewModel.paymentConfigLiveData.observe(viewLifecycleOwner) {
            onPaymentConfig(it)
        }
        viewModel.paymentResponseLiveData.observe(viewLifecycleOwner) {
            handlePaymentResponse(it)
        }
        viewModel.topUpResponseLiveData.observe(viewLifecycleOwner) {
            handleTopUpResponse(it)
        }
        viewModel.walletInfoLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                walletInfo = it.response
                showDepositLimits(walletInfo!!)
                edtAmount.isEnabled = true
            }
        }
        viewModel.bonusLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                showBonus(it)
            }
        }
        // Adds one quick-amount chip for each entry whose values contain a match for the view
        // model's currency, with a positive integer value. Chips are added on top of any already
        // in llDefaultValue.
        viewModel.cardsLiveData.observe(viewLifecycleOwner) {
            if (it != null && it.size > 0) {
                for (value in it) {
                    llDefaultValue.show()
                    val params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1f
                    )
                    params.marginEnd = 20
                    val textView = layoutInflater.inflate(R.layout.default_value_view, null, false) as TextView
                    textView.layoutParams = params
                    // toInt truncates, so a matched value of 49.9 shows as chip "49".
                    val defaultValue = findMatchingValue(value.values!!)?.value?.toInt()
                    if (defaultValue != null && defaultValue > 0) {
                        textView.text = defaultValue.toString()
                        llDefaultValue.addView(textView)
                        setClickLogger(textView) {
                            // Tapping a chip copies its number into the amount field and puts the
                            // cursor at the end; the amount text watcher then validates and
                            // debounces it.
                            edtAmount.setText((it as TextView).text.toString())
                            edtAmount.setSelection((it as TextView).text.length)
                        }
                    } else {
                        // An entry without a usable default hides the row, but the show() call at
                        // the start of the next iteration displays it again.
                        llDefaultValue.hide()
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the adapter each time so the list reflects the current cards and selectedCardId. An
     * empty list leaves the previous adapter in place.
     */
    private fun setupPaymentMethods() {
        if (cards.isNotEmpty()) {
            paymentMethodAdapter = PaymentMethodAdapter(cards, selectedCardId, viewModel.imageBaseUrl)
            val lvPassenger: RecyclerView = lvPaymentMethods
            val firstSetup = lvPassenger.adapter == null
            lvPassenger.layoutManager = CustomLayoutManager(lvPassenger.context)
            lvPassenger.adapter = paymentMethodAdapter
            // The touch listener is added only when no adapter was set before, because each added
            // listener would deliver its own onItemClick for the same tap.
            if (firstSetup) {
                lvPassenger.addOnItemTouchListener(RecyclerItemTouchListener(lvPassenger.context, this, lvPassenger))
            }
        }
    }

    /**
     * Shows the formatted minimum and maximum in the amount hint, then has the view model refresh
     * wallet and limit data and clear its stored amount. Both deposit values must be non-null.
     */
    private fun showDepositLimits(walletInfo: WalletInfo) {
        val formattedMinimum = PriceFormatter.instance.formatCurrency(walletInfo.minimumDeposit!!.currencyISO, walletInfo.minimumDeposit!!.value)
        val formattedMaximum = PriceFormatter.instance.formatCurrency(walletInfo.maximumDeposit!!.currencyISO, walletInfo.maximumDeposit!!.value)
        tilAmount.hint = getString(R.string.amount_min_max_x, formattedMinimum, formattedMaximum)
        viewModel.refreshWallet()
        viewModel.refreshPaymentLimits()
        viewModel.setAmount(null)
    }

    /**
     * Marks a card as chosen and re-validates, then updates the fee note, masked number, logo and
     * contact fields for selectedCard. The card's cardMask must not be null.
     */
    private fun updateSelectedCardUi() {
        initialized = true
        validateAmount()
        if (selectedCard?.type == 6) {
            // The fee note applies only to type 6 cards; without chargeExtra data the method
            // returns here, leaving the mask, logo and contact fields unchanged.
            val limitExceeded = viewModel.chargeExtra ?: return
            val cardBrand = selectedCard?.gateway
            val amount = limitExceeded.chargeExtraAmount.toString()
            val type = limitExceeded.chargeExtraType
            val textViewDiscountExtra: TextView = tvDiscountExtra
            when (type) {
                "discount" -> {
                    textViewDiscountExtra.show()
                    textViewDiscountExtra.text = getString(R.string.topup_wallet_charge_discount_fee, amount, cardBrand)
                }
                "extra" -> {
                    textViewDiscountExtra.show()
                    textViewDiscountExtra.text = getString(R.string.topup_wallet_charge_extra_fee, cardBrand, amount)
                }
                else -> {
                    textViewDiscountExtra.hide()
                }
            }
        } else {
            tvDiscountExtra.hide()
        }

        // Cards not of type 6 with masks longer than 4 characters show only the last four digits;
        // for example "4242424242424242" becomes "*4242". Shorter masks and type 6 masks are shown
        // unchanged.
        val cardMask: String = selectedCard?.cardMask!!
        if (selectedCard?.type != 6 && cardMask.length > 4) {
            tvCardMask.text = String.format(Locale.US, "*%s", cardMask.takeLast(4))
        } else {
            tvCardMask.text = cardMask
        }
        if (selectedCard?.isSupportMethod == true) {
            val logo: String? = viewModel.imageBaseUrl + selectedCard?.logo
            Glide.with(requireContext())
                .load(logo)
                .into(imvCardType)
        } else {
            imvCardType.setImageDrawable(getCardBrandRoundIcon(requireActivity(), selectedCard?.cardType))
        }
        // A "razerpay" card shows mandatory phone and email fields prefilled from the user
        // profile; a raw phone value, if present, replaces the formatted full number.
        if (selectedCard?.cardType.equals("razerpay")) {
            contactRequired = true
            tilPhone.show()
            tilEmail.show()

            val userInfo = viewModel.userInfo

            tilPhone.hint = getString(R.string.phone) + " *"
            tilEmail.hint = getString(R.string.email) + " *"

            edtPhone.setText(userInfo?.phoneFormat?.full.orEmpty())
            if (!userInfo?.phone.isNullOrEmpty()) {
                edtPhone.setText(userInfo?.phone)
            }
            edtEmail.setText(userInfo?.email.orEmpty())
        } else {
            contactRequired = false
            tilPhone.hide()
            tilEmail.hide()
        }
    }

    /**
     * Reads the current amount text as a number for the "pay X get Y" line, and uses the minimum
     * deposit's currency for both figures.
     */
    private fun showBonus(bonusInfo: BonusInfo) {
        if (bonusInfo.bonus > 0) {
            val currencyIso = walletInfo?.minimumDeposit!!.currencyISO
            val nTopup = edtAmount.text.toString().toDouble()
            val formattedTopup = PriceFormatter.instance.formatCurrency(currencyIso, nTopup)
            val formattedBonus = PriceFormatter.instance.formatCurrency(currencyIso, bonusInfo.bonus)
            tvBonusAmount.text = HtmlCompat.fromHtml(getString(R.string.pay_x_get_x, formattedTopup, formattedBonus), 63)
            tvBonusAmount.show()
        } else {
            tvBonusAmount.hide()
        }
        if (bonusInfo.description.isNotEmpty()) {
            tvDescription.show()
            tvDescription.text = bonusInfo.description
        } else {
            tvDescription.hide()
        }
        if (bonusInfo.banner.isNotEmpty()) {
            Glide.with(requireContext())
                .asBitmap()
                .load(bonusInfo.banner)
                .into(object : CustomTarget<Bitmap?>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                        val imageView: ImageView = imvBanner
                        imageView.show()
                        // The banner spans the full screen width at one third of it in height; for
                        // example, a width of 1080 px gives a height of 360 px.
                        val deviceWidth = Resources.getSystem().displayMetrics.widthPixels
                        val height = deviceWidth / 3
                        imageView.layoutParams.height = height
                        imageView.layoutParams.width = deviceWidth
                        val bitmapDrawable = BitmapDrawable(resources, resource)
                        imageView.background = bitmapDrawable
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        } else {
            imvBanner.hide()
        }
    }

    /**
     * Rebuilds the card list from a payment-config response. Saved cards, with corporate cards
     * removed, are included only when the selected payment method is active and loyalty allows
     * credit; wallet methods are appended when loyalty allows the wallet. Exactly one resulting
     * entry is auto-selected.
     */
    private fun onPaymentConfig(xc: ApiResponse?) {
        if (xc == null) {
            return
        }
        paymentConfig = xc.addCard

        val loyaltyInfo = viewModel.loyaltyInfo
        val creditWallet = loyaltyInfo?.viaCredit ?: false
        val paxWallet = loyaltyInfo?.viaWallet ?: false

        if (viewModel.selectedPaymentMethod != null && viewModel.selectedPaymentMethod!!.isActive && creditWallet) {
            tvAddNewCard.show()
            val cards = ArrayList(xc.cards ?: ArrayList())
            PaymentCard2.Companion.removeCorporateCards(false, cards)
            this.cards = cards
        } else {
            tvAddNewCard.hide()
            cards = ArrayList()
        }

        if (paxWallet) {
            val paymentMethods = viewModel.paymentMethods ?: emptyList()
            for (method in paymentMethods) {
                // Only methods of type "PaxWallet" marked paxApp become entries. GCash and TnG
                // each add one fixed entry, MOLPay adds one entry per supported method (or a
                // single RazerPay entry if it has none), and any other gateway adds one generic
                // entry.
                if ("PaxWallet".equals(method.type, true) && method.paxApp) {
                    if ("GCash".equals(method.gateway, true)) {
                        cards.add(PaymentCard2.Companion.createGCash())
                        continue
                    }
                    if ("MOLPay".equals(method.gateway, true)) {
                        val supportedMethods = method.supportedMethods
                        if (supportedMethods.isNullOrEmpty()) {
                            cards.add(PaymentCard2.Companion.createRazerPay())
                        } else {
                            // Supported methods are sorted in place by index, so their entries
                            // follow that order.
                            if (supportedMethods.size > 1) {
                                supportedMethods.sortWith(IndexComparator())
                            }
                            for (supported in supportedMethods) {
                                cards.add(PaymentCard2.Companion.createMolPaySupport(method, supported))
                            }
                        }
                        continue
                    }
                    if ("TnG".equals(method.gateway, true)) {
                        cards.add(PaymentCard2.Companion.createTnG())
                        continue
                    }
                    cards.add(PaymentCard2.Companion.createFromMethod(method))
                }
            }
        }
        setupPaymentSheet()
        // With several entries nothing is preselected; the user must choose in the sheet before
        // confirm can be enabled.
        if (cards.size == 1) {
            selectedCard = cards[0]
            selectedCardId = selectedCard!!.id
            updateSelectedCardUi()
        }
    }

    /**
     * Orders supported methods by ascending index using compareValues.
     */
    private class IndexComparator : Comparator<SupportMethod> {
        override fun compare(o1: SupportMethod, o2: SupportMethod): Int {
            return compareValues(o1.index, o2.index)
        }
    }

    /**
     * Returns the first value whose currencyISO equals the view model's currency, or null when the
     * list is empty or nothing matches.
     */
    private fun findMatchingValue(currencyValueList: ArrayList<CurrencyValue>): CurrencyValue? {
        var currencyValues: List<CurrencyValue> = emptyList()
        for (it in currencyValueList) {
            currencyValues = currencyValueList.filter {
                viewModel.currency == it.currencyISO
            }
        }
        return currencyValues.getOrNull(0)
    }

    /**
     * Does nothing until a payment config has arrived. It shows the error_415 toast when no
     * payment method is selected, or when the gateway is "Stripe" and the config has no public
     * key.
     */
    private fun startAddCardActivity() {
        val config: ApiResponse.AddCardInfo = paymentConfig ?: return
        val selectedPaymentMethod = viewModel.selectedPaymentMethod
        if (selectedPaymentMethod == null) {
            activity?.let {
                showErrorToastRes(it, R.string.error_415, false)
            }
            return
        }
        if ("Stripe" == selectedPaymentMethod.gateway && config.publicKey.isNullOrEmpty()) {
            showErrorToastRes(requireActivity(), R.string.error_415, false)
            return
        }
        val request = AddCardRequest(config, false)
        startActivityForResult(AddCardActivity.createIntent(requireContext(), request), ADD_CARD)
    }

    /**
     * Debounces amount edits: each change cancels the pending timer and starts a new one, so
     * setAmount runs only after one second without edits.
     */
    private fun resetAmountTimer() {
        amountDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        scheduleAmountUpdate()
    }

    /**
     * Empty text schedules nothing. The Editable itself is captured, so the value parsed when the
     * timer fires is the field's content at that moment.
     */
    private fun scheduleAmountUpdate() {
        val text = edtAmount.text
        if (text.isNullOrEmpty()) {
            return
        }
        amountDisposable = Observable.timer(1000L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                viewModel.setAmount(text.toString().toDouble())
            }, {
                it.printStackTrace()
            })
    }

    private fun setConfirmEnabled(enabled: Boolean) {
        btnConfirm.isEnabled = enabled
    }

    /**
     * Request codes used to tell apart the activity results handled in onActivityResult.
     */
    companion object {
        private const val ADD_CARD = 101
        private const val THIRD_PARTY_TOPUP = 102
    }

}
