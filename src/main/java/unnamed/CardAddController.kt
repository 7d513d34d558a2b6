/*
 * Runs a screen where the user enters or edits a payment card, reads the gateway settings of the
 * "credit" payment method from the view model, and returns the resulting PaymentCard to the
 * calling activity as the "cardAdded" extra. Field edits re-run updateSaveMenuState, and the save
 * action calls submitCard, which builds a JSON payload through MapTokenClient.buildCardData and
 * passes it to processStripePayment. For the "Stripe" gateway the code first needs publicKey and
 * then an authCode fetched through the view model; the token observer stores that code and calls
 * submitCard again, and the card setup result comes back through onActivityResult. Other gateways
 * send the payload at once with sendPayload. Server replies arrive on the card response LiveData
 * and go to handleCardResponse. That method finishes on success, opens a redirect page when
 * "3ds_url" is present, or opens SMS, PIN or OTP dialogs whose codes go back through submitCard as
 * data3ds.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.gojo.customer.R
import com.gojo.customer.R.id as VerifDriver
import unnamed.AddCardRequest as IntentAddCardModel
import com.ralvalix.pegasus.ui.card.AddCardActivity
import com.ralvalix.pegasus.ui.third_party.ThirdPartyActivity
import com.mivitra.lib.ui.CustomLayoutManager
import com.mivitra.lib.ui.EditText
import com.mivitra.lib.ui.payment.CardEditText
import com.mivitra.lib.ui.payment.CardHolderEditText
import com.mivitra.lib.ui.payment.CvvEditText
import com.mivitra.lib.ui.payment.MonthYearEditText
import com.mivitra.lib.ui.payment.PortalCodeEditText
import com.squareup.otto.Subscribe
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import javax.inject.Inject
import org.json.JSONException
import org.json.JSONObject
import unnamed.ProfileRequestBuilder.MapTokenClient

/**
 * Is passed as both listeners to the card number field in bindCardFields; focusNextField and
 * applyCardType are the callbacks overridden here. Most state lives in the mutable fields below,
 * which onViewCreated fills and the submit path reads.
 */
class CardAddController @Inject constructor() : BaseFragment<CardAddViewModel?>(), CardFieldListener, CardEditText.OnCreditTypeListener {
    /**
     * Holds the SMS, PIN or OTP dialog built last; dismissSmsDialog and the Cancel buttons act
     * only on this one.
     */
    private var dialog: AlertDialog? = null
    /**
     * Decides whether the address block is shown and whether address, city, state, country and
     * postal code must be filled before saving; it is also passed to confirmCardSetup.
     */
    private var zipCodeVisible = true
    /**
     * Comes from the card model; it picks publicKeyQUp over publicKey, hides the address block,
     * goes into the payload as "isCrossZone" and is passed to requestAuthCode.
     */
    private var crossZone = false
    /**
     * Publishable key for the Stripe path; when it is empty, processStripePayment stops with
     * error_415.
     */
    private var publicKey: String? = null
    /**
     * When non-empty, sendPayload uses the with-token call and a successful reply is treated as an
     * update (action 1) rather than a new card.
     */
    private var localToken: String? = null
    /**
     * Null until onCreateOptionsMenu runs, so updateSaveMenuState does nothing to the menu before
     * then.
     */
    private var saveMenuItem: MenuItem? = null
    /**
     * Makes the state field count toward enabling save; set only for the "jetpay" gateway.
     */
    private var stateRequired = false
    /**
     * Set from the payment method, and forced to true when the server returns code 470.
     */
    private var requireEmail = false
    /**
     * Credit type labels shown by showCreditTypeDialog; index 0 is the default text of
     * tvCreditType. Assigned near the end of onViewCreated, so it stays unset if that method
     * returns early.
     */
    private lateinit var items: Array<String>
    private var addCard: AddCardInfo? = null
    private var zoneId: String? = null
    private var adyenKey: String? = null
    /**
     * True for checkout-page gateways: the card details are hidden, the save title becomes Next, a
     * valid email alone enables save, and submitCard skips the bank verification prompt.
     */
    private var cardInfoVisible = false
    /**
     * Set by code 466 and never cleared, so that error and every later one finish the activity
     * after the toast.
     */
    private var finishOnError = false
    /**
     * When true, updateSaveMenuState enables save with no field checks; the value is set from an
     * exact, case-sensitive gateway match.
     */
    var isPayfort = false
    private var creditTypeList: RecyclerView? = null
    private var creditTypeDialog: AlertDialog? = null
    /**
     * Created in processStripePayment; onActivityResult ignores results until it exists.
     */
    private var stripe: Stripe? = null
    /**
     * Token for card setup; cleared on each save tap so that the Stripe path asks for a new one.
     */
    private var authCode: String? = null
    /**
     * Payload kept from processStripePayment so that onActivityResult can add the setup result to
     * it and send it.
     */
    private var cardInfo: JSONObject? = null

    @JvmField
    @Inject
    var cardModel: IntentAddCardModel? = null

    override fun getLayoutId(): Int {
        return R.layout.add_new_card_frag
    }

    /**
     * Returns a card with action -1 and RESULT_OK, so the caller can tell a plain back press from
     * add (0), update (1) or new default (3). It always consumes the press.
     */
    override fun onBackPressed(): Boolean {
        dismissLoading()
        val card = PaymentCard()
        card.setAction(-1)
        val intent = Intent()
        intent.putExtra("cardAdded", card)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
        return true
    }

    /**
     * Order matters: listeners are bound first, then observers, then the stored or passed card
     * data, and then the gateway settings. The gateway settings can submit at once and return
     * before hints, field listeners and items are set up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // Without an attached activity nothing below is set up.
        val act: Activity = activity
                ?: return
        bindCardFields()
        val viewLifecycleOwner: LifecycleOwner = getViewLifecycleOwner()
        val vm = viewModel
        if (vm != null) {
            // Observers use the view lifecycle, so they stop when the view is destroyed; a value
            // of 1 shows the UnionPay fields.
            vm.getUnionPayLiveData().observe(viewLifecycleOwner) { i: Int? ->
                run {
                    setUnionPayVisibility(i!!)
                    Unit
                }
            }
            vm.getCardResponseLiveData().observe(viewLifecycleOwner) { apiResponse: ApiResponse? ->
                run {
                    handleCardResponse(apiResponse)
                    Unit
                }
            }
            vm.getEmailLiveData().observe(viewLifecycleOwner) { email: String? ->
                run {
                    submitEmail(email)
                    Unit
                }
            }
            // Second half of the Stripe path: processStripePayment asked for an auth code because
            // authCode was empty. A non-empty token is stored and submitCard runs again with
            // addEmail false, so no bank confirmation prompt is shown this time. An empty token
            // shows error_415.
            vm.getTokenLiveData().observe(viewLifecycleOwner) { token: String? ->
                run {
                    if (token == null || token.isEmpty()) {
                        showErrorToastRes(act, R.string.error_415, false)
                    } else {
                        authCode = token
                        submitCard(null, false)
                    }
                    Unit
                }
            }
        }
        if (savedInstanceState != null) {
            // Rebuilds the keys and zone from the saved card data with the same cross-zone choice
            // as the fresh-start branch.
            val cardData = savedInstanceState.getSerializable("cardData") as IntentAddCardModel
            crossZone = cardData.isCrossZone
            localToken = savedInstanceState.getString("localToken")
            addCard = cardData.addCard
            if (addCard != null) {
                publicKey = if (crossZone) {
                    addCard!!.publicKeyQUp
                } else {
                    addCard!!.publicKey
                }
                zoneId = addCard!!.zoneId
                adyenKey = addCard!!.adyen
            }
        } else {
            val intent = act.intent
            if (intent != null) {
                // A passed card fills the form for editing; taking its localToken makes the later
                // submit an update.
                val creditCard = intent.getSerializableExtra("card") as PaymentCard?
                crossZone = cardModel!!.isCrossZone
                addCard = cardModel!!.addCard
                if (addCard != null) {
                    publicKey = if (crossZone) {
                        addCard!!.publicKeyQUp
                    } else {
                        addCard!!.publicKey
                    }
                    zoneId = addCard!!.zoneId
                    adyenKey = addCard!!.adyen
                }
                if (creditCard != null) {
                    requireView().findViewById<CardHolderEditText>(VerifDriver.edtCardHolder).setText(creditCard.cardHolder)
                    requireView().findViewById<CardEditText>(VerifDriver.edtCardNumber).setText(creditCard.cardMask)
                    requireView().findViewById<MonthYearEditText>(VerifDriver.edtExpDate).setText(creditCard.expiredDate)
                    requireView().findViewById<CvvEditText>(VerifDriver.edtCVV).setText(creditCard.cvv)
                    requireView().findViewById<PortalCodeEditText>(VerifDriver.edtPostalCode).setText(creditCard.postalCode)
                    localToken = creditCard.localToken
                    requireView().findViewById<CardHolderEditText>(VerifDriver.edtCardHolder).requestFocus()
                } else {
                    // With no card passed, the screen is for a new card and gets the capitalised
                    // add-card title.
                    val title = HtmlText.capitalize(getString(R.string.add_new_card))
                    setToolbarTitle(title)
                }
            }
        }

        // init card fields
        val paymentMethod = viewModel!!.getPaymentMethod("credit")
        var gateway: String? = "Stripe"
        if (paymentMethod != null) {
            zipCodeVisible = paymentMethod.isZipCodeShow && !crossZone
            requireEmail = paymentMethod.requireEmail
            gateway = paymentMethod.gateway
        } else {
            zipCodeVisible = !crossZone
        }
        val clContainZipcode = requireView().findViewById<ConstraintLayout>(VerifDriver.clContainZipcode)
        clContainZipcode.visibility = if (zipCodeVisible) View.VISIBLE else View.GONE
        // Must run before the gateway check: it fills the email from the profile, and its result
        // decides whether checkout-page gateways can submit without user input.
        val emailChecked = updateEmailField()
        // These gateways, an adyenKey of "HPP" with the Adyen gateway, or useCheckoutPage all
        // select the checkout-page flow. In that flow the card inputs are not collected here.
        if (equalsIgnoreCase("Senangpay", gateway) ||
                equalsIgnoreCase("Expresspay", gateway) ||
                equalsIgnoreCase("PayCorp", gateway) ||
                equalsIgnoreCase("eGHL", gateway) ||
                equalsIgnoreCase("TSYS", gateway) ||
                equalsIgnoreCase("Adyen", gateway) && equalsIgnoreCase("HPP", adyenKey) ||
                paymentMethod != null && paymentMethod.useCheckoutPage) {
            cardInfoVisible = true
            hideView(requireView().findViewById(VerifDriver.llCardInfo))
            // The email is already known, so the request goes out straight away, after a confirm
            // dialog when bankVerification is set. Cancel in that dialog finishes the activity.
            if (emailChecked) {
                hideView(requireView().findViewById(VerifDriver.llCard))
                if (paymentMethod != null && paymentMethod.bankVerification) {
                    showConfirmDialog(
                            act, R.string.confirm_submit_card, R.string.cancel, R.string.accept, false, { act.finish() }) {
                        submitCard(null, false)
                    }
                } else {
                    submitCard(null, false)
                }
                // Returning here leaves hints, field listeners and the credit type items unset for
                // this flow.
                return
            } else {
                showView(requireView().findViewById(VerifDriver.llCard))
            }
        } else {
            cardInfoVisible = false
            showView(requireView().findViewById(VerifDriver.llCard))
        }
        // Fills the country list; gaining focus opens the drop-down without any typing.
        val countryAdapter: ArrayAdapter<String> = CountryAdapter(act)
        countryAdapter.addAll(LocaleRegistry.getCountryNames())
        val autoCountry = requireView().findViewById<AutoCompleteTextView>(VerifDriver.autoCountry)
        autoCountry.setAdapter(countryAdapter)
        val autoCountry2 = requireView().findViewById<AutoCompleteTextView>(VerifDriver.autoCountry)
        autoCountry2.onFocusChangeListener = View.OnFocusChangeListener { view: View?, hasFocus: Boolean ->
            if (hasFocus) {
                requireView().findViewById<AutoCompleteTextView>(VerifDriver.autoCountry).showDropDown()
            }
        }

        // init text
        requireView().findViewById<TextInputLayout>(VerifDriver.tilCardHolder).hint = getString(R.string.card_holder) + " *"
        requireView().findViewById<TextInputLayout>(VerifDriver.tilCardNumber).hint = getString(R.string.card_number) + " *"
        requireView().findViewById<TextInputLayout>(VerifDriver.tilExpDate).hint = getString(R.string.exp_date) + " *"
        requireView().findViewById<TextInputLayout>(VerifDriver.tilCVV).hint = getString(R.string.security_code) + " *"
        requireView().findViewById<TextInputLayout>(VerifDriver.tilAddress).hint = getString(R.string.address) + " *"
        requireView().findViewById<TextInputLayout>(VerifDriver.tilCity).hint = getString(R.string.city) + " *"
        requireView().findViewById<TextInputLayout>(VerifDriver.tilPostalCode).hint = getString(R.string.postal_code) + " *"
        requireView().findViewById<TextInputLayout>(VerifDriver.tilCountry).hint = getString(R.string.select_country) + " *"
        requireView().findViewById<TextInputLayout>(VerifDriver.tilEmail).hint = getString(R.string.email) + " *"
        requireView().findViewById<TextInputLayout>(VerifDriver.tilCreditCode).hint = getString(R.string.credit_code) + " *"
        // Kotlin's nullable equals returns false for a null gateway, so state stays optional then.
        if (gateway.equals("jetpay", ignoreCase = true)) {
            requireView().findViewById<TextInputLayout>(VerifDriver.tilState).hint = getString(R.string.state) + " *"
            stateRequired = true
        } else {
            requireView().findViewById<TextInputLayout>(VerifDriver.tilState).hint = getString(R.string.state)
            stateRequired = false
        }
        // Every field edit re-checks the save button, and the card number, expiry and CVV fields
        // turn red when they lose focus while invalid.
        val edtCardHolder = requireView().findViewById<CardHolderEditText>(VerifDriver.edtCardHolder)
        afterTextChanged(edtCardHolder) { updateSaveMenuState() }
        val edtCardNumber = requireView().findViewById<CardEditText>(VerifDriver.edtCardNumber)
        afterTextChanged(edtCardNumber) { updateSaveMenuState() }
        requireView().findViewById<CardEditText>(VerifDriver.edtCardNumber).onFocusChangeListener = View.OnFocusChangeListener { view: View?, hasFocus: Boolean ->
            if (!hasFocus) {
                updateCardNumberColor()
            }
        }
        val edtExpDate = requireView().findViewById<MonthYearEditText>(VerifDriver.edtExpDate)
        afterTextChanged(edtExpDate) { updateSaveMenuState() }
        requireView().findViewById<MonthYearEditText>(VerifDriver.edtExpDate).onFocusChangeListener = View.OnFocusChangeListener { view: View?, hasFocus: Boolean ->
            if (!hasFocus) {
                updateExpDateColor()
            }
        }
        val edtCVV = requireView().findViewById<CvvEditText>(VerifDriver.edtCVV)
        afterTextChanged(edtCVV) { updateSaveMenuState() }
        requireView().findViewById<CvvEditText>(VerifDriver.edtCVV).onFocusChangeListener = View.OnFocusChangeListener { view: View?, hasFocus: Boolean ->
            if (!hasFocus) {
                updateCvvColor()
            }
        }
        val edtAddress = requireView().findViewById<PortalCodeEditText>(VerifDriver.edtAddress)
        afterTextChanged(edtAddress) { updateSaveMenuState() }
        val edtCity = requireView().findViewById<PortalCodeEditText>(VerifDriver.edtCity)
        afterTextChanged(edtCity) { updateSaveMenuState() }
        val edtState = requireView().findViewById<PortalCodeEditText>(VerifDriver.edtState)
        afterTextChanged(edtState) { updateSaveMenuState() }
        val edtPostalCode = requireView().findViewById<PortalCodeEditText>(VerifDriver.edtPostalCode)
        afterTextChanged(edtPostalCode) { updateSaveMenuState() }
        val autoCountry3 = requireView().findViewById<AutoCompleteTextView>(VerifDriver.autoCountry)
        afterTextChanged(autoCountry3) { updateSaveMenuState() }
        val edtEmail = requireView().findViewById<PortalCodeEditText>(VerifDriver.edtEmail)
        afterTextChanged(edtEmail) { updateSaveMenuState() }
        val edtCreditCode = requireView().findViewById<EditText>(VerifDriver.edtCreditCode)
        afterTextChanged(edtCreditCode) { updateSaveMenuState() }
        val tvCreditType = requireView().findViewById<EditText>(VerifDriver.tvCreditType)
        onClickSafe(tvCreditType) { showCreditTypeDialog() }
        val tilCreditType = requireView().findViewById<TextInputLayout>(VerifDriver.tilCreditType)
        onClickSafe(tilCreditType) { showCreditTypeDialog() }
        // The order of the labels is the order of the dialog rows; the first one is the preset
        // value.
        items = arrayOf<String>(
                resources.getString(R.string.id_card),
                resources.getString(R.string.passport),
                resources.getString(R.string.officer_pass),
                resources.getString(R.string.hm_visitor_pass),
                resources.getString(R.string.t_visitor_pass),
                resources.getString(R.string.credit_type_other)
        )
        val tvCode = requireView().findViewById<EditText>(VerifDriver.tvCreditType)
        tvCode.setText(items[0])
        // A case-sensitive match, so "payfort" does not set this.
        isPayfort = gateway.equals("Payfort")
    }

    /**
     * Refreshes the save state here because the menu can be created after fields already hold
     * text, as when a card is prefilled.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_save, menu)
        saveMenuItem = menu.findItem(R.id.actionSave)
        updateSaveMenuState()
        if (cardInfoVisible) {
            saveMenuItem?.setTitle(R.string.next)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Clearing authCode makes a Stripe submit fetch a new token; addEmail true is what allows the
     * bank verification prompt in submitCard.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == R.id.actionSave) {
            authCode = null
            submitCard(null, true)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Read back in onViewCreated under the same keys.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("cardData", cardModel)
        outState.putString("localToken", localToken)
        super.onSaveInstanceState(outState)
    }

    /**
     * Looks up the gateway again with the same "Stripe" default and hands it to the card number
     * field along with this fragment as its listeners. The expiry and CVV fields report to
     * focusNextField when they are full.
     */
    private fun bindCardFields() {
        var gateway: String? = "Stripe"
        val paymentMethod = viewModel!!.getPaymentMethod("credit")
        if (paymentMethod != null) {
            gateway = paymentMethod.gateway
        }
        val edtCardNumber = requireView().findViewById<CardEditText>(VerifDriver.edtCardNumber)
        edtCardNumber.setListeners(this, this, gateway!!)
        val edtExpDate = requireView().findViewById<MonthYearEditText>(VerifDriver.edtExpDate)
        edtExpDate.setFullTextListener(this)
        val edtCVV = requireView().findViewById<CvvEditText>(VerifDriver.edtCVV)
        edtCVV.setFullTextListener(this)
    }

    /**
     * Red when the number fails the field's own validity check, otherwise the theme text color;
     * called when the field loses focus and after the UnionPay type is forced.
     */
    private fun updateCardNumberColor() {
        val cardEditText = requireView().findViewById<CardEditText>(VerifDriver.edtCardNumber)
        if (!cardEditText.isValid()) {
            cardEditText.setTextColor(Color.RED)
        } else {
            cardEditText.setTextColor(getThemeColor(requireContext(), R.color.text))
        }
    }

    private fun updateExpDateColor() {
        val expDateEditText = requireView().findViewById<MonthYearEditText>(VerifDriver.edtExpDate)
        if (!expDateEditText.isValid) {
            expDateEditText.setTextColor(Color.RED)
        } else {
            expDateEditText.setTextColor(getThemeColor(requireContext(), R.color.text))
        }
    }

    private fun updateCvvColor() {
        val cvvEditText = requireView().findViewById<CvvEditText>(VerifDriver.edtCVV)
        if (!cvvEditText.isValid()) {
            cvvEditText.setTextColor(Color.RED)
        } else {
            cvvEditText.setTextColor(getThemeColor(requireContext(), R.color.text))
        }
    }

    /**
     * Clears a leftover red color once a card field is emptied, then computes whether save may be
     * enabled.
     */
    private fun updateSaveMenuState() {
        if (requireView().findViewById<CardEditText>(VerifDriver.edtCardNumber).getText() == null || requireView().findViewById<CardEditText>(VerifDriver.edtCardNumber).getText()!!.isEmpty()) {
            requireView().findViewById<CardEditText>(VerifDriver.edtCardNumber).setTextColor(getThemeColor(requireContext(), R.color.text))
        }
        if (requireView().findViewById<CvvEditText>(VerifDriver.edtCVV).getText() == null || requireView().findViewById<CvvEditText>(VerifDriver.edtCVV).getText()!!.isEmpty()) {
            requireView().findViewById<CvvEditText>(VerifDriver.edtCVV).setTextColor(getThemeColor(requireContext(), R.color.text))
        }
        if (requireView().findViewById<MonthYearEditText>(VerifDriver.edtExpDate).getText() == null || requireView().findViewById<MonthYearEditText>(VerifDriver.edtExpDate).getText()!!.isEmpty()) {
            requireView().findViewById<MonthYearEditText>(VerifDriver.edtExpDate).setTextColor(getThemeColor(requireContext(), R.color.text))
        }
        // Address fields count as satisfied when the address block is hidden. State also passes
        // when not required, email is checked with EmailValidator only when required, and credit
        // code is needed only for UnionPay cards.
        val isAddressOk = (requireView().findViewById<PortalCodeEditText>(VerifDriver.edtAddress).getText() != null &&
                requireView().findViewById<PortalCodeEditText>(VerifDriver.edtAddress).getText()!!.isNotEmpty()
                || !zipCodeVisible)
        val isCityOk = (requireView().findViewById<PortalCodeEditText>(VerifDriver.edtCity).getText() != null &&
                requireView().findViewById<PortalCodeEditText>(VerifDriver.edtCity).getText()!!.isNotEmpty()
                || !zipCodeVisible)
        val isStateOk = (requireView().findViewById<PortalCodeEditText>(VerifDriver.edtState).getText() != null &&
                requireView().findViewById<PortalCodeEditText>(VerifDriver.edtState).getText()!!.isNotEmpty()
                || !zipCodeVisible || !stateRequired)
        val isCountryOk = (requireView().findViewById<AutoCompleteTextView>(VerifDriver.autoCountry).getText() != null &&
                requireView().findViewById<AutoCompleteTextView>(VerifDriver.autoCountry).getText()!!.isNotEmpty()
                || !zipCodeVisible)
        val isPostalCodeOk = (requireView().findViewById<PortalCodeEditText>(VerifDriver.edtPostalCode).getText() != null &&
                requireView().findViewById<PortalCodeEditText>(VerifDriver.edtPostalCode).getText()!!.isNotEmpty()
                || !zipCodeVisible)
        val isEmailOk = (!requireEmail || (requireView().findViewById<PortalCodeEditText>(VerifDriver.edtEmail).getText() != null &&
                        requireView().findViewById<PortalCodeEditText>(VerifDriver.edtEmail).getText()!!.isNotEmpty() &&
                        EmailValidator.isValid(requireView().findViewById<PortalCodeEditText>(VerifDriver.edtEmail).getText().toString())))
        val isCreditCodeOk = (requireView().findViewById<EditText>(VerifDriver.edtCreditCode).getText() != null &&
                requireView().findViewById<EditText>(VerifDriver.edtCreditCode).getText()!!.isNotEmpty()
                || requireView().findViewById<CardEditText>(VerifDriver.edtCardNumber).getCardType() != CardType.UNION_PAY)
        // Example: with the address block hidden, no email required and a non-UnionPay card, a
        // non-empty holder plus a valid number, expiry and CVV is enough to enable save.
        if (isPayfort) {
            saveMenuItem?.isEnabled = true
        } else if (saveMenuItem != null) {
            var isEnable = false
            // In checkout-page mode no card fields exist to check, so a valid email is enough.
            if (cardInfoVisible && isEmailOk) {
                isEnable = true
            } else {
                // Each step below keeps isEnable true only if it was already true and its own
                // field passes, so the first failing field disables save.
                isEnable = requireView().findViewById<CardHolderEditText>(VerifDriver.edtCardHolder).getText() != null &&
                        requireView().findViewById<CardHolderEditText>(VerifDriver.edtCardHolder).getText()!!.isNotEmpty()
                if (isEnable && requireView().findViewById<CardEditText>(VerifDriver.edtCardNumber).getText() != null &&
                        requireView().findViewById<CardEditText>(VerifDriver.edtCardNumber).getText()!!.isNotEmpty() &&
                        requireView().findViewById<CardEditText>(VerifDriver.edtCardNumber).isValid) {
                    isEnable = true
                } else {
                    isEnable = false
                }
                if (isEnable && requireView().findViewById<MonthYearEditText>(VerifDriver.edtExpDate).getText() != null &&
                        requireView().findViewById<MonthYearEditText>(VerifDriver.edtExpDate).getText()!!.isNotEmpty() &&
                        requireView().findViewById<MonthYearEditText>(VerifDriver.edtExpDate).isValid()) {
                    isEnable = true
                } else {
                    isEnable = false
                }
                if (isEnable && requireView().findViewById<CvvEditText>(VerifDriver.edtCVV).getText() != null &&
                        requireView().findViewById<CvvEditText>(VerifDriver.edtCVV).getText()!!.isNotEmpty() &&
                        requireView().findViewById<CvvEditText>(VerifDriver.edtCVV).isValid()) {
                    isEnable = true
                } else {
                    isEnable = false
                }
                if (isEnable && isAddressOk && isCityOk &&
                        isStateOk && isCountryOk &&
                        isPostalCodeOk && isEmailOk
                        && isCreditCodeOk) {
                    isEnable = true
                } else {
                    isEnable = false
                }
            }
            saveMenuItem!!.isEnabled = isEnable
        }
    }

    /**
     * 0 means the card number is complete: it refreshes the UnionPay and fleet checks, then moves
     * to expiry. 1 moves to CVV. Any other id goes to an editable required email, else to the
     * address when shown; otherwise focus stays put.
     */
    override fun focusNextField(fieldId: Int) {
        if (fieldId == 0) {
            updateFleetFields()
            requireView().findViewById<MonthYearEditText>(VerifDriver.edtExpDate).requestFocus()
        } else if (fieldId == 1) {
            requireView().findViewById<CvvEditText>(VerifDriver.edtCVV).requestFocus()
        } else if (requireEmail && requireView().findViewById<PortalCodeEditText>(VerifDriver.edtEmail).isEnabled) {
            requireView().findViewById<PortalCodeEditText>(VerifDriver.edtEmail).requestFocus()
        } else if (zipCodeVisible) {
            requireView().findViewById<PortalCodeEditText>(VerifDriver.edtAddress).requestFocus()
        }
    }

    /**
     * Passes the detected card type on to the CVV field, which uses it in its own checks.
     */
    override fun applyCardType(type: CardType) {
        requireView().findViewById<CvvEditText>(VerifDriver.edtCVV).setCardType(type)
    }

    /**
     * handle valid user's email
     *
     * @param email valid email
     */
    private fun submitEmail(email: String?) {
        // An empty value means saving the email failed. Otherwise the card is resubmitted without
        // the bank prompt, unless the activity is finishing.
        if (email == null || email.isEmpty()) {
            val act = activity
            if (act != null) {
                showErrorToastRes(act, R.string.error_save_email, false)
            }
        } else if (!requireActivity().isFinishing) {
            submitCard(null, false)
        }
    }

    /**
     * Returns true when no email is required or the profile already has one. In that case the
     * field is filled and locked. Returns false when an email is required but unknown, leaving the
     * field editable for the user.
     */
    private fun updateEmailField(): Boolean {
        val emailChecked: Boolean
        if (requireEmail) {
            val user = viewModel!!.getUserInfo()
            val email: CharSequence? = user?.email
            if (email != null && email.length > 0) {
                requireView().findViewById<PortalCodeEditText>(VerifDriver.edtEmail).isEnabled = false
                requireView().findViewById<PortalCodeEditText>(VerifDriver.edtEmail).setText(email)
                emailChecked = true
            } else {
                emailChecked = false
            }
            showView(requireView().findViewById(VerifDriver.tilEmail))
        } else {
            hideView(requireView().findViewById(VerifDriver.tilEmail))
            emailChecked = true
        }
        return emailChecked
    }

    /**
     * Only results after a Stripe instance exists are handed to PendingFlags. First value 0 means
     * success: the saved form gets "sca" true and a token object holding the returned id, and is
     * sent. Otherwise, "RequiresPaymentMethod" shows error_911 and any other value shows the
     * server-unavailable error.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (stripe != null) {
            PendingFlags.handleActivityResult(
                    stripe!!, requestCode, data) { stringStringPair: Pair<Int, String> ->
                viewModel?.resetState()
                if (stringStringPair.first == 0) {
                    cardInfo!!.put("sca", true)
                    cardInfo!!.put("token", JSONObject().put("mId", stringStringPair.second))
                    sendPayload(cardInfo!!)
                } else {
                    if (stringStringPair.second == "RequiresPaymentMethod") {
                        activity?.let { showErrorToast(it, getString(R.string.error_911), true) }
                    } else {
                        activity?.let {
                            showErrorToast(
                                    it, getString(R.string.error_server_unavailable),
                                    true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Event-bus handler for a save result. Code 200 with a credit object saves the card, opens
     * AddCardActivity, returns the card with action 0 and finishes. Code 437 shows the mapped
     * error with any server message in brackets, opens AddCardActivity and finishes. Other codes
     * are ignored.
     */
    @Subscribe
    fun onCardSaveResult(responseSenangpay: AddCardSenangpayModel) {
        when (responseSenangpay.returnCode) {
            200 -> if (responseSenangpay.credit != null) {
                val card = Gson().fromJson<PaymentCard>(responseSenangpay.credit.toString(), PaymentCard::class.java)
                card.setAction(0)
                viewModel!!.saveCard(card)
                dismissLoading()
                startActivity(AddCardActivity.createIntent(requireContext(), cardModel))
                val intent = Intent()
                intent.putExtra("cardAdded", card)
                val act = activity
                act?.setResult(Activity.RESULT_OK, intent)
                act?.finish()
            }
            437 -> {
                var errorMsg = getString(ErrorCode.getErrorRes(responseSenangpay.returnCode))
                if (responseSenangpay.errorMessage != null &&
                        responseSenangpay.errorMessage.length > 0) {
                    errorMsg = String.format("%s (%s)", errorMsg, responseSenangpay.errorMessage)
                    val act = activity
                    if (act != null) {
                        showErrorToast(act, errorMsg, true)
                    }
                } else {
                    val act = activity
                    if (act != null) {
                        showErrorToast(act, errorMsg, true)
                    }
                }
                dismissLoading()
                startActivity(AddCardActivity.createIntent(requireContext(), cardModel))
                activity?.finish()
            }
        }
    }

    /**
     * Adds the "rv" value, then chooses the call by whether localToken is empty; on a
     * JSONException the stack trace is printed and nothing is sent.
     */
    private fun sendPayload(data: JSONObject) {
        try {
            data.put("rv", "4.6.5802")
            if (TextUtils.isEmpty(localToken)) {
                viewModel!!.sendPayloadNoToken(data)
            } else {
                data.put("localToken", localToken)
                viewModel!!.sendPayloadWithToken(data)
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    /**
     * Sends the card id only when it is non-empty; a JSONException leaves the object without
     * "cardId" but the update is still sent.
     */
    private fun saveCardId(paymentCard: PaymentCard) {
        if (!TextUtils.isEmpty(paymentCard.id)) {
            val data = JSONObject()
            try {
                data.put("cardId", paymentCard.id)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            viewModel!!.updateCardId(data)
        }
    }

    /**
     * Swaps the form for the web view and hides save while the redirect flow runs in
     * ThirdPartyActivity.
     */
    private fun showThirdPartyWebView(redirectUrl: String, type: String) {
        val view = requireView().findViewById<NestedScrollView>(VerifDriver.llCard)
        hideView(view)
        val wvThirdParty = requireView().findViewById<WebView>(VerifDriver.wvThirdParty)
        showView(wvThirdParty)
        if (saveMenuItem != null) {
            saveMenuItem!!.setVisible(false)
        }
        openThirdPartyActivity(redirectUrl, type)
    }

    /**
     * UnionPay cards show the extra credit type and code fields. Other cards are checked through
     * the view model only when the fleet id is in the card-check list, sending the fleet id and
     * the card number.
     */
    private fun updateFleetFields() {
        requireView().findViewById<LinearLayout>(VerifDriver.llForUnion).visibility = View.GONE
        if (requireView().findViewById<CardEditText>(VerifDriver.edtCardNumber).getCardType() == CardType.UNION_PAY) {
            showView(requireView().findViewById(VerifDriver.llForUnion))
        } else {
            val fleetId = viewModel!!.getFleetId()
            if (PaymentMethod.getCardCheckFleetIds().contains(fleetId)) {
                val input: MutableMap<String?, Any> = HashMap()
                input["fleetId"] = fleetId
                input["cardNumber"] = requireView().findViewById<CardEditText>(VerifDriver.edtCardNumber).getCardNumber()
                viewModel!!.submitFleetFields(input)
            }
        }
    }

    /**
     * 1 shows the UnionPay fields, forces that card type and refreshes color and save state. Any
     * other value sets zipCodeVisible true and shows the address block, which makes the address
     * fields required in updateSaveMenuState.
     */
    private fun setUnionPayVisibility(visibility: Int) {
        if (visibility == 1) {
            showView(requireView().findViewById(VerifDriver.llForUnion))
            requireView().findViewById<CardEditText>(VerifDriver.edtCardNumber).setCardType(CardType.UNION_PAY)
            updateCardNumberColor()
            updateSaveMenuState()
        } else {
            zipCodeVisible = true
            showView(requireView().findViewById(VerifDriver.clContainZipcode))
            hideView(requireView().findViewById(VerifDriver.llForUnion))
        }
    }

    /**
     * On 200 a "3ds_url" starts the redirect flow; otherwise the body is read as a PaymentCard.
     * Other codes first run their side effect in the when below, then fall through to the shared
     * error toast.
     */
    private fun handleCardResponse(response: ApiResponse?) {
        val act: Activity = activity ?: return
        if (response == null) return
        when (response.returnCode) {
            200 -> {
                val responseObject: JsonObject = response.response!!
                if (responseObject.has("3ds_url")) {
                    val path = responseObject["3ds_url"].asString
                    val type = responseObject["type"].asString
                    showThirdPartyWebView(path, type)
                } else {
                    val card = Gson().fromJson<PaymentCard>(responseObject.toString(), PaymentCard::class.java)
                    // Editing keeps action 1. A new card is saved, and if the view model marks it
                    // default, the action becomes 3 and its id is sent with saveCardId; otherwise
                    // the action is 0.
                    if (localToken != null) {
                        viewModel!!.updateCard(card)
                        card.setAction(1)
                    } else {
                        card.setCrossZone(crossZone)
                        val isDefault = viewModel!!.saveCard(card)
                        card.setDefault(isDefault)
                        card.setAction(0)
                        if (isDefault) {
                            card.setAction(3)
                            // save cardId
                            saveCardId(card)
                        }
                    }
                    // False means the profile has no email, so the one typed in the field is saved
                    // to the profile.
                    if (!updateEmailField()) {
                        viewModel!!.updateEmail(requireView().findViewById<PortalCodeEditText>(VerifDriver.edtEmail).text.toString())
                    }
                    val intent = Intent()
                    intent.putExtra("cardAdded", card)
                    startActivity(AddCardActivity.createIntent(requireContext(), cardModel))
                    act.setResult(Activity.RESULT_OK, intent)
                    dismissLoading()
                    act.finish()
                }
            }
            // Example: 469 cancels any SMS dialog, opens the OTP dialog and then also shows the
            // error toast for 469 below.
            457 -> showSmsCodeDialog()
            458, 459 -> dismissSmsDialog()
            461, 462 -> dismissSmsDialog()
            466 -> finishOnError = true
            464 -> dismissSmsDialog()
            469 -> {
                dismissSmsDialog()
                showPinOrOtpDialog(false)
            }
            468 -> showPinOrOtpDialog(true)
            470 -> {
                requireEmail = true
                updateEmailField()
                dismissSmsDialog()
            }
            471, 472 -> dismissSmsDialog()
        }
        // Any non-200 code shows the mapped error text, with the server "message" in brackets when
        // it is present and non-empty.
        if (response.returnCode != 200) {
            var errorMsg = getString(ErrorCode.getErrorRes(response.returnCode))
            val jsonObject: JsonObject? = response.response
            if (jsonObject != null && jsonObject.has("message")) {
                val messageReturn = jsonObject["message"].asString
                if (messageReturn.length > 0) {
                    errorMsg = String.format("%s (%s)", errorMsg, messageReturn)
                    showErrorToast(act, errorMsg, true)
                } else {
                    showErrorToast(act, errorMsg, false)
                }
            } else {
                showErrorToast(act, errorMsg, false)
            }
            if (finishOnError) {
                act.finish()
            }
        }
    }

    /**
     * Reads every field and builds the payload. data3ds carries a typed SMS code, or a "PIN"- or
     * "OTP"-prefixed code, and is null on a normal save. The bank verification prompt appears only
     * when addEmail is true and the checkout-page flow is off, which only the save menu tap
     * provides.
     */
    private fun submitCard(data3ds: String?, addEmail: Boolean) {
        val act = activity ?: return
        val cardHolder = requireView().findViewById<CardHolderEditText>(VerifDriver.edtCardHolder).getText().toString()
        val expDate = requireView().findViewById<MonthYearEditText>(VerifDriver.edtExpDate).expDateYear
        val cvv = requireView().findViewById<CvvEditText>(VerifDriver.edtCVV).getText().toString()
        val address = requireView().findViewById<PortalCodeEditText>(VerifDriver.edtAddress).getText().toString()
        val city = requireView().findViewById<PortalCodeEditText>(VerifDriver.edtCity).getText().toString()
        val state = requireView().findViewById<PortalCodeEditText>(VerifDriver.edtState).getText().toString()
        val postalCode = requireView().findViewById<PortalCodeEditText>(VerifDriver.edtPostalCode).getText().toString()
        val cardNumber = requireView().findViewById<CardEditText>(VerifDriver.edtCardNumber).getCardNumber()
        val country = requireView().findViewById<AutoCompleteTextView>(VerifDriver.autoCountry).getText().toString()
        // trim with it <= ' ' strips spaces and all control characters at both ends.
        val creditCode = requireView().findViewById<EditText>(VerifDriver.edtCreditCode).getText().toString().trim { it <= ' ' }
        val creditType = requireView().findViewById<EditText>(VerifDriver.tvCreditType).getText().toString().trim { it <= ' ' }
        val paymentMethod = viewModel!!.getPaymentMethod("credit")
        var requiredEmail = false
        var requireName = false
        var gateway: String? = "Stripe"
        var bankVerification = false
        if (paymentMethod != null) {
            requiredEmail = paymentMethod.requireEmail
            requireName = paymentMethod.requireName
            gateway = paymentMethod.gateway
            bankVerification = paymentMethod.bankVerification
        }
        // A null expiry or gateway is passed as an empty string.
        val data = MapTokenClient.buildCardData(cardNumber, expDate ?: "", cardHolder, postalCode, cvv, gateway ?: "", address,
                city, state, country)
        data.put("isCrossZone", crossZone)
        data.put("data3ds", data3ds)
        if (requireView().findViewById<CardEditText>(VerifDriver.edtCardNumber).getCardType() == CardType.UNION_PAY) {
            data.put("creditType", creditType)
            data.put("creditCode", creditCode)
        }
        if (requiredEmail) {
            val email = requireView().findViewById<PortalCodeEditText>(VerifDriver.edtEmail).text.toString()
            data.put("email", email)
        }
        if (requireName) {
            val userInfo = viewModel!!.getUserInfo()
            val name = String.format("%s %s", userInfo?.firstName, userInfo?.lastName)
            data.put("name", name)
        }
        // zoneId goes in only when the view model says a zone id is present.
        if (viewModel!!.hasZoneId()) {
            data.put("zoneId", zoneId)
        }
        if (cardInfoVisible || !addEmail) {
            processStripePayment(cardHolder, cvv, address, city, state, postalCode, cardNumber, country,
                    gateway!!, data)
        } else {
            if (bankVerification) {
                showConfirmDialog(act, R.string.confirm_submit_card, R.string.cancel, R.string.accept, false, null) {
                    processStripePayment(cardHolder, cvv, address, city, state,
                            postalCode, cardNumber, country, gateway!!, data)
                }
            } else {
                processStripePayment(cardHolder, cvv, address, city, state, postalCode, cardNumber, country,
                        gateway!!, data)
            }
        }
    }

    /**
     * Picking a row writes it into tvCreditType and closes the dialog; taps outside do not close
     * it, only Cancel or a pick.
     */
    @SuppressLint("InflateParams")
    private fun showCreditTypeDialog() {
        val act = activity ?: return
        val builder = ClickBinder.createDialogBuilder(act)
        val view: View = layoutInflater.inflate(R.layout.credit_type_dialog, null)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        creditTypeList = view.findViewById(R.id.rvCreditType)
        if (creditTypeList != null) {
            val context = creditTypeList!!.context
            val layoutManager = CustomLayoutManager(context)
            creditTypeList!!.layoutManager = layoutManager
            val creditTypeAdapter = CreditTypeAdapter(items) { type: String ->
                requireView().findViewById<EditText>(VerifDriver.tvCreditType).setText(type)
                creditTypeDialog?.cancel()
            }
            creditTypeList!!.adapter = creditTypeAdapter
        }
        builder.setView(view)
        builder.setCancelable(false)
        creditTypeDialog = builder.create()
        onClickSafe(btnCancel) { creditTypeDialog?.cancel() }
        creditTypeDialog?.show()
    }

    /**
     * Sets up the in-page web view and then starts ThirdPartyActivity with this fragment's request
     * code; its result comes back through onActivityResult.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun openThirdPartyActivity(url: String, type: String) {
        val wvThird = requireView().findViewById<WebView>(VerifDriver.wvThirdParty)
        setupWebView(wvThird)
        val context = requireContext()
        startActivityForResult(ThirdPartyActivity.createIntent(context, url, type, 1), REQUEST_CODE_THIRD_PARTY)
    }

    /**
     * Confirm stays disabled until the trimmed input is non-empty. Example: PIN mode with " 1234 "
     * submits "PIN1234". After each submit the input is cleared and Confirm stays locked for 20000
     * ms.
     */
    @SuppressLint("InflateParams")
    private fun showPinOrOtpDialog(isPIN: Boolean) {
        val act = activity ?: return
        val builder = ClickBinder.createDialogBuilder(act)
        val view = layoutInflater.inflate(R.layout.sms_verify_dialog,
                null, false)
        val edtSMSCode = view.findViewById<android.widget.EditText>(R.id.edtSMSCode)
        val btnConfirm = view.findViewById<Button>(R.id.btn_confirm)
        btnConfirm.isEnabled = false
        val btnCancel = view.findViewById<Button>(R.id.btn_cancel)
        builder.setCancelable(false)
        if (isPIN) {
            edtSMSCode.setHint(R.string.enter_pin)
        } else {
            edtSMSCode.setHint(R.string.enter_otp)
        }
        afterTextChanged(edtSMSCode) {
            btnConfirm.isEnabled = edtSMSCode.text.toString().trim().length > 0
        }
        onClickSafe(btnConfirm) {
            val data3ds: String
            data3ds = if (isPIN) {
                "PIN" + edtSMSCode.getText().toString().trim()
            } else {
                "OTP" + edtSMSCode.getText().toString().trim()
            }
            submitCard(data3ds, false)
            edtSMSCode.setText("")
            btnConfirm.isEnabled = false
            btnConfirm.postDelayed({ btnConfirm.isEnabled = true }, 20000)
        }
        onClickSafe(btnCancel) { dialog?.cancel() }
        if (isPIN) {
            btnConfirm.text = getString(R.string.next)
        } else {
            btnConfirm.text = getString(R.string.done)
        }
        builder.setView(view)
        // Stored in dialog so that dismissSmsDialog and Cancel close this instance.
        dialog = builder.create()
        dialog!!.show()
    }

    @SuppressLint("InflateParams")
    private fun showSmsCodeDialog() {
        val act = activity ?: return
        val builder = ClickBinder.createDialogBuilder(act)
        val view = layoutInflater.inflate(R.layout.sms_verify_dialog,
                null, false)
        val edtSMSCode = view.findViewById<android.widget.EditText>(R.id.edtSMSCode)
        val btnConfirm = view.findViewById<Button>(R.id.btn_confirm)
        btnConfirm.isEnabled = false
        val btnCancel = view.findViewById<Button>(R.id.btn_cancel)
        afterTextChanged(edtSMSCode) {
            btnConfirm.isEnabled = edtSMSCode.text.toString().trim().length > 0
        }
        onClickSafe(btnConfirm) {
            val smsCode = edtSMSCode.getText().toString()
            submitCard(smsCode.trim { it <= ' ' }, false)
            edtSMSCode.setText("")
            btnConfirm.isEnabled = false
            btnConfirm.postDelayed({ btnConfirm.isEnabled = true }, 20000)
        }
        onClickSafe(btnCancel) { dialog?.cancel() }
        builder.setView(view)
        dialog = builder.create()
        dialog!!.show()
    }

    /**
     * Cancels only a dialog that is still showing; a null or closed dialog is left alone.
     */
    private fun dismissSmsDialog() {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.cancel()
            }
        }
    }

    /**
     * Only a case-insensitive "Stripe" gateway takes the setup path; every other gateway sends the
     * form as is. The first pass with an empty authCode only requests a token and returns; the
     * token observer then re-enters through submitCard.
     */
    private fun processStripePayment(cardHolderName: String, cvcCode: String, address: String,
                                     addressCity: String, addressState: String,
                                     postalCode: String, cardNumber: String?,
                                     addressCountry: String, gateway: String, form: JSONObject) {
        if (gateway.equals("Stripe", ignoreCase = true)) {
            val activity = activity ?: return
            if (TextUtils.isEmpty(publicKey)) {
                showErrorToastRes(activity, R.string.error_415, false)
                return
            }
            if (authCode == null || authCode!!.length == 0) {
                viewModel?.requestAuthCode(crossZone)
                return
            }
            val expDate = requireView().findViewById<MonthYearEditText>(VerifDriver.edtExpDate).expDate
            // Re-initialised on each attempt so the key chosen for cross-zone use is in effect.
            // The form is kept in cardInfo for onActivityResult, and setup errors are shown as a
            // toast.
            PaymentConfiguration.init(activity, publicKey!!)
            stripe = Stripe(activity, PaymentConfiguration.getInstance(activity).publishableKey)
            cardInfo = form
            PendingFlags.confirmCardSetup(this, stripe!!, cardNumber, cvcCode, expDate!!, cardHolderName,
                    zipCodeVisible, address, postalCode, addressCity, addressState, addressCountry,
                    authCode!!) { s: String ->
                showErrorToast(activity, s, false)
            }
        } else {
            sendPayload(form)
        }
    }

    companion object {
        /**
         * Request code used when starting ThirdPartyActivity.
         */
        private const val REQUEST_CODE_THIRD_PARTY = 103
    }
}
