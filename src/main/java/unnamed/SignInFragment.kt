/*
 * Drives a phone-number sign-in screen whose visible panel (phone entry, code verification,
 * country picker or welcome) follows the view model's current-step LiveData. A typed number is
 * confirmed and sent by submitPhoneNumber through the view model; server replies arrive on the
 * Otto bus in onResponseReceived, and handleSignInResponse moves the step, shows errors or leaves
 * for profile editing, update or home. Codes are either 4-digit server codes, typed or filled from
 * an SMS consent intent, or 6-digit Firebase phone-auth codes when a reply sets otpMode to
 * "firebase". A 30-second countdown gates resending, and after the first attempt's timer a stored
 * backup code is submitted once. Facebook login, install-referrer setup, a language switch and a
 * long-press passcode dialog hang off the same view setup.
 */
package unnamed

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.transition.TransitionManager
import androidx.transition.Fade
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import com.android.installreferrer.api.InstallReferrerClient
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.gojo.customer.R
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.iid.FirebaseInstanceId
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.ralvalix.pegasus.ui.profile.edit.ProfileEditActivity
import com.ralvalix.pegasus.ui.server.ServerActivity
import com.ralvalix.pegasus.ui.update.UpdateActivity
import com.mivitra.lib.library.QUpReferrer
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.signin_frag.*
import java.util.ArrayList
import java.util.Locale
import java.util.regex.Pattern
import javax.inject.Inject

/**
 * Also acts as the search box listener and as edtCode's listener, receiving finished codes in
 * onInputCompleted.
 */
class SignInFragment @Inject constructor() : BaseFragment<SignInViewModel>(),
    SearchView.OnQueryTextListener,
    SearchView.OnCloseListener, VerificationCodeListener {
    private var countryAdapter: CountryListAdapter? = null

    private var phoneTextWatcher: PhoneTextWatcher? = null
    private var countDownTimer: CountDownTimer? = null

    /**
     * Counts verify-button presses; the countdown's backup-code fallback fires only when this is
     * exactly 1.
     */
    private var attemptCount = 0
    /**
     * Taken from every non-success sign-in reply, possibly null, and submitted once when the first
     * countdown ends.
     */
    private var backupVerifyCode: String? = null
    /**
     * When true, the next non-success reply only updates backupVerifyCode and is otherwise
     * dropped; that reply or a completed code entry clears it.
     */
    private var ignoreNextResponse = false
    private var callbackManager: CallbackManager? = null
    private var skipMenuItem: MenuItem? = null
    /**
     * Social login provider. Null or empty means a plain phone sign-in, which needs a yes/no
     * confirmation before submitting.
     */
    private var provider: String? = null
    /**
     * Filled asynchronously by fetchPushToken; when still empty, submitPhoneNumber falls back to
     * the synchronous instance token and then the device id.
     */
    private var fcmToken: String? = null
    /**
     * True when the activity was opened with a verifyPhone extra. The screen then only links a
     * phone, starts at phone input and returns RESULT_OK instead of going home.
     */
    private var fromVerifyPhone = false
    /**
     * Set from a step-2 reply; the value "firebase" switches verification to Firebase phone auth
     * with 6-digit codes.
     */
    private var otpMode: String? = null
    /**
     * Firebase verification id from stage 2 of requestVerify; onInputCompleted needs it to build
     * the credential.
     */
    private var verificationId: String? = null

    /**
     * Injected text, shown once as a snackbar after the view is created when it is not empty.
     */
    @Inject
    @JvmField
    var initialMessage: String? = ""

    /**
     * Registered in showVerifyStep and unregistered in showPhoneStep or onDestroy. On a successful
     * retrieval it launches the user-consent intent with request code 2, whose result
     * onActivityResult parses.
     */
    private val smsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
                val extras = intent.extras
                val status = extras?.get(SmsRetriever.EXTRA_STATUS) as Status
                when (status.statusCode) {
                    CommonStatusCodes.SUCCESS -> {
                        val messageIntent =
                            extras?.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                        // Launch failures are swallowed, so the user can still type the code by
                        // hand.
                        try {
                            startActivityForResult(messageIntent, 2)
                        } catch (_: Throwable) {
                        }
                    }
                }
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.signin_frag
    }

    override fun onClose(): Boolean {
        return false
    }

    /**
     * Body of editPhone's InputFilter: returning source keeps the inserted text and returning ""
     * rejects it.
     */
    private fun filterPhoneInput(
        country: Country,
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence {
        var s: CharSequence
        val isUS = country.mCountryISO.equals("US", ignoreCase = true)
        s = if (isUS) {
            var str = dest.toString()
            str = str.replace(" ", "")
            str = str.replace("-", "")
            // trim surrounding whitespace
            var first = 0
            var last = str.length - 1
            var foundStart = false
            // Trims characters with code at or below space from both ends: first skips leading
            // blanks, then last backs off trailing ones.
            while (first <= last) {
                val c: Char = if (foundStart) str[last] else str[first]
                val isBlankChar = c.code <= ' '.code
                if (!foundStart) {
                    if (isBlankChar) {
                        first++
                    } else {
                        foundStart = true
                    }
                } else {
                    if (!isBlankChar) {
                        break
                    }
                    last--
                }
            }
            str = str.subSequence(first, last + 1).toString()
            // For US numbers, a one-character insertion (end index 1) is rejected once the current
            // text holds more than 9 characters after stripping. For example, dest "555 123 4567"
            // becomes "5551234567" (10 characters), so a further digit is dropped.
            if (str.length > 9 && end == 1) "" else source
        } else {
            source
        }
        // When the insertion is past the start of the field, any non-digit in the inserted range
        // sets the result back to source, whatever the US length check decided.
        for (i in start until end) {
            val c = source[i]
            if (dstart > 0 && !Character.isDigit(c)) {
                s = source
                break
            }
        }
        return s
    }

    /**
     * Does nothing when detached; ReferrerStateListener receives the connection result and closes
     * the client.
     */
    fun initReferrer() {
        val activity = activity ?: return
        val referrerClient = InstallReferrerClient.newBuilder(activity).build()
        referrerClient.startConnection(ReferrerStateListener(referrerClient, activity, this))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The view model loads the country list (and the stored phone) once it has a context.
        viewModel!!.onAttach(context)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The token arrives later; a submit before it lands uses the fallbacks in
        // submitPhoneNumber.
        fetchPushToken { token -> fcmToken = token }
        requestPhonePermission()
        setHasOptionsMenu(true)

        // init toolbar state
        setHomeEnabled(false)
        // Fixes the mode for the whole screen: verify-only flows skip the long-press menu and
        // loadData, and open phone input directly.
        fromVerifyPhone = requireActivity().intent?.hasExtra("verifyPhone") ?: false

        // long press opens the server selection
        if (!fromVerifyPhone) parentGroup!!.setOnLongClickListener { onRootLongClick(it) }

        // init adapter
        countryAdapter = CountryListAdapter(requireActivity())

        // init list
        lvCountry.adapter = countryAdapter

        // setup viewmodel
        viewModel!!.getAllCountries().observe(viewLifecycleOwner) { onCountriesChanged(it) }
        // Each LiveData drives one part of the UI; step values swap the visible panel through
        // onStepChanged.
        viewModel!!.getSelectedCountry().observe(viewLifecycleOwner) { onSelectedCountryChanged(it) }
        viewModel!!.getCurrentStep().observe(viewLifecycleOwner) { onStepChanged(it) }
        viewModel!!.storedStrings.observe(viewLifecycleOwner) { onPhoneSuggestionsChanged(it) }
        viewModel!!.termsInfo.observe(viewLifecycleOwner) { onTermsChanged(it) }

        // setup views
        ListKeyboardHider(requireActivity(), lvCountry)
        setupEnterPhoneViews()
        setupSearchView()
        setupVerifyViews()

        // init phone
        if (fromVerifyPhone) {
            provider = viewModel!!.requestFactory?.provider
            openPhoneInput()
        } else {
            viewModel!!.loadData()
        }

        // init referrer
        try {
            initReferrer()
        } catch (_: Throwable) {
        }

        if (!initialMessage.isNullOrEmpty()) {
            activity?.showSnackbarMessage(initialMessage!!)
        }

        // init facebook login
        btnFacebook.setOnSafeClickListener {
            val permissions = ArrayList<String>()
            permissions.add("email")
            permissions.add("public_profile")
            LoginManager.getInstance().logInWithReadPermissions(
                this,
                permissions
            )
        }
        // Must exist before any login result arrives, since onActivityResult forwards every result
        // to it.
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // onFacebookLoginSuccess clears the phone field, sets provider to Facebook and
                    // submits, which attaches the current access token.
                    onFacebookLoginSuccess()
                }

                override fun onCancel() {
                }

                // The message joins the server-unavailable text and the SDK's message as "text,
                // (message)".
                override fun onError(error: FacebookException) {
                    val activity = activity
                    if (activity != null) {
                        activity.showErrorToast(
                            String.format(
                                "%s, (%s)",
                                getString(R.string.error_server_unavailable),
                                error.localizedMessage
                            ), false
                        )
                    }
                }
            })
        // The chosen language triggers RestartActivityCallback, which relaunches the activity so
        // its resources reload.
        tv_language.setOnSafeClickListener {
            LanguageDialog.show(
                requireContext(),
                LanguageUtils.getSelectedLanguage(requireContext(), "gojoluxury"),
                RestartActivityCallback(this)
            )
        }
        // Shows the name of the default locale's language.
        tv_language.text = LocaleUtils.getLanguageName(Locale.getDefault())

        FirebaseAuth.getInstance().firebaseAuthSettings.forceRecaptchaFlowForTesting(true)
    }

    private fun onRootLongClick(view: View): Boolean {
        if ("release".equals("release", ignoreCase = true)) {
            showPasscodeDialog()
        } else {
            startActivity(Intent(activity, ServerActivity::class.java))
        }
        return true
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        // Skip starts hidden; openPhoneInput shows it only when the profile does not require a
        // phone and the screen is not verify-only.
        inflater.inflate(R.menu.menu_sip, menu)
        skipMenuItem = menu.findItem(R.id.actionSkip)
        skipMenuItem?.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // handle item selection
        when (item.itemId) {
            R.id.actionSkip -> {
                // Without an account the press ends here. Otherwise users whose profile is not
                // edited go to profile editing and the rest go home.
                val account = viewModel!!.requestFactory ?: return true
                if (!account.editedProfile) openProfileEdit()
                else finishToHome()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Every permission result goes to the view model, whatever the request code.
        viewModel!!.onPermissionsResult(requireContext(), permissions, grantResults)
    }

    /**
     * Returns true when the back press was handled here. In verify-only mode, steps 2 and 3 return
     * to phone input and any other step leaves back to the activity.
     */
    override fun onBackPressed(): Boolean {
        skipMenuItem?.isVisible = false
        return if (fromVerifyPhone) {
            when (viewModel!!.getCurrentStep().value) {
                2, 3 -> {
                    openPhoneInput()
                    true
                }

                else -> false
            }
        } else {
            // Leaving the phone step drops any social provider, so the next continue goes through
            // the confirmation dialog again.
            if (viewModel!!.getCurrentStep().value == 1) {
                provider = null
            }
            // Puts the stored phone back in the field before the view model steps back.
            val suggestions = viewModel!!.storedStrings.value
            if (suggestions != null) {
                fillPhoneFromSuggestions(suggestions)
            }
            tv_language.visible()
            return viewModel!!.handleStep()
        }
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        return true
    }

    /**
     * Filtering runs in the view model, and the filtered list returns through getAllCountries into
     * onCountriesChanged.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        viewModel!!.filterCountries(newText)
        return false
    }


    private fun onCountryItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // mNum is used as the list position to scroll to. Clearing the search text resets the
        // filter through the search watcher.
        val selectedCountry = lvCountry.getItemAtPosition(position) as Country
        lvCountry.setSelection(selectedCountry.mNum)
        viewModel!!.selectCountry(selectedCountry)
        search_src_text.setText(null)
    }

    private fun onSelectedCountryChanged(selectedCountry: Country?) {
        // show flag
        selectedCountry?.let(::showFlagForCountry)
    }

    private fun onCountriesChanged(countries: List<Country>?) {
        // display countries on list
        countryAdapter!!.clear()
        // The list must not be null; the adapter is cleared and refilled on every emission.
        countryAdapter!!.addAll(countries!!)
        countryAdapter!!.notifyDataSetChanged()
    }


    /**
     * Step 1 is phone entry, 2 code verification, 3 country picker and 4 welcome; other values
     * leave the panels as they are.
     */
    private fun onStepChanged(step: Int?) {
        when (step) {
            1 -> showPhoneStep()
            3 -> showCountryPicker()
            4 -> showWelcomeStep()
            2 -> showVerifyStep()
        }
    }

    private fun onPhoneSuggestionsChanged(suggestions: Array<String?>?) {
        fillPhoneFromSuggestions(suggestions!!)
    }

    /**
     * Uses only the first suggestion, and only when it is not blank after trimming. The untrimmed
     * value is written and the cursor is placed at its end.
     */
    private fun fillPhoneFromSuggestions(suggestions: Array<String?>) {
        val phone = suggestions[0]?.trim()
        if (!phone.isNullOrEmpty()) {
            editPhone.setText(suggestions[0])
            editPhone.setSelection(suggestions[0]!!.length)
        }
    }

    /**
     * Continue is enabled only when terms are ticked and the trimmed phone text is not empty; both
     * the watcher and the checkbox recompute this.
     */
    private fun setupEnterPhoneViews() {
        phoneTextWatcher = PhoneTextWatcher {
            setContinueButtonEnabled(cbTerm.isChecked && editPhone.text!!.trim().isNotEmpty())
        }

        cbTerm.setOnCheckedChangeListener { _, isChecked ->
            setContinueButtonEnabled(isChecked && editPhone.text!!.trim().isNotEmpty())
        }

        val term = HtmlCompat.fromHtml(
            getString(R.string.register_terms_link_pax, "com.gojo.customer.terms:", "com.gojo.customer.privacy:"),
            HtmlCompat.FROM_HTML_MODE_COMPACT
        )
        tvTerm.text = term
        // LinkMovementMethod makes the links in the HTML terms text tappable.
        tvTerm.movementMethod = LinkMovementMethod.getInstance()

        editPhone.addTextChangedListener(phoneTextWatcher)
        // The keyboard shows a send action labelled with the Continue string.
        editPhone.imeOptions = EditorInfo.IME_ACTION_SEND
        editPhone.setImeActionLabel(getString(R.string.txt_continue), EditorInfo.IME_ACTION_SEND)

        tvFlag.setOnSafeClickListener { onCountrySelectorClicked() }
        tvCountry.setOnSafeClickListener { onCountrySelectorClicked() }

        btnContinue.setOnSafeClickListener { onContinueClicked() }

        // Starts disabled until the first text or checkbox change.
        setContinueButtonEnabled(false)
    }

    /**
     * Focusing the welcome phone field switches to the phone step; the third-party panel shows
     * only for social accounts.
     */
    private fun setupWelcomeTitle() {
        editPhoneWC.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) viewModel!!.setStepPhone()
        }
        tvTitleWelcome.text =
            getString(R.string.register_welcome_1, getString(R.string.app_name))

        val isSocialAccount = viewModel?.userProfile?.socialAccount == true
        if (isSocialAccount) {
            view3rd.visible()
        } else {
            view3rd.gone()
        }
    }

    private fun setupVerifyViews() {
        // setup edit text
        edtCode.setOnVerificationCodeChangedListener(this)

        // setup button
        btnContinueVerify.setOnSafeClickListener {
            // Each press counts an attempt, resends the number with no code, restarts the
            // 30-second timer and disables the button until the timer ends.
            attemptCount++
            submitPhoneNumber()
            startCountdown()
            setVerifyButtonEnabled(false)
        }
    }

    private fun onCountrySelectorClicked() {
        viewModel!!.setStepOtp()
    }

    /**
     * Plain phone sign-ins show the number in a yes/no dialog and submit only on yes. For example,
     * country text "+1" and "555 123 4567" show "(+1)5551234567" inside direction marks. Social
     * and verify-only flows submit at once.
     */
    private fun onContinueClicked() {
        if (!fromVerifyPhone && provider.isNullOrEmpty()) {
            val number = editPhone.text.toString().replace(" ", "")
            val phone = "(${tvCountry!!.text})$number".fixRTLPhone()
            val activity = activity
            if (activity != null) {
                val message = getString(R.string.register_confirm_phone_number, phone)
                activity.showConfirmDialog(message, R.string.no, R.string.yes) {
                    submitPhoneNumber()
                }
            }
            return
        }
        submitPhoneNumber()
    }

    private fun refreshTerms() {
        // Reads terms from preferences and changes nothing when they are absent. contentFrom
        // "customized" uses its own links; any other value uses the built-in ones.
        val policy = viewModel!!.prefs().getTermsModel()?.pax ?: return
        if (policy.contentFrom.equals("customized", ignoreCase = true)) {
            showCustomTerms(policy)
        } else {
            showDefaultTerms()
        }
    }

    private fun showDefaultTerms() {
        tvTerm.text = HtmlCompat.fromHtml(
            getString(
                R.string.register_terms_link_pax,
                "com.gojo.customer.terms:",
                "com.gojo.customer.privacy:"
            ),
            HtmlCompat.FROM_HTML_MODE_COMPACT
        )
        tvTerm.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun showCustomTerms(
        policy: TermsModel.TermsPolicy
    ) {
        // Both custom links are required; if either is empty, the built-in links are used.
        if (policy.termOfUse.isEmpty() || policy.policy.isEmpty()) {
            showDefaultTerms()
            return
        }
        tvTerm.text = HtmlCompat.fromHtml(
            getString(
                R.string.register_terms_link_pax,
                policy.termOfUse,
                policy.policy
            ),
            HtmlCompat.FROM_HTML_MODE_COMPACT
        )
        tvTerm.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun onTermsChanged(loaded: Boolean?) {
        refreshTerms()
    }

    private fun isFirebaseOtp(): Boolean = otpMode == "firebase"

    /**
     * Central send path. With no codes it sends the number alone, with verifyCode or backupCode it
     * sends a code, and with verificationId it reports a Firebase sign-in. Replies arrive later
     * through onResponseReceived, except in verify-only mode, where the LiveData result goes to
     * handleVerifyPhoneResult.
     */
    private fun submitPhoneNumber(
        verifyCode: String? = null,
        backupCode: String? = null,
        verificationId: String? = null
    ) {
        var token: String? = fcmToken
        val activity = activity ?: return

        // Push token fallback order: cached fcmToken, then the synchronous instance token when
        // Play services are available, then the device id.
        if (PermissionUtils.isGooglePlayAvailable(activity) && TextUtils.isEmpty(token)) {
            try {
                token = FirebaseInstanceId.getInstance().token
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        val pushToken = if (TextUtils.isEmpty(token)) PermissionUtils.getDeviceId(activity) else token
        var fbToken: String? = null
        // Only Facebook logins attach an access token, which is null when the SDK holds none.
        if (provider == UserInfo.SocialProvider.FaceBook.value)
            fbToken = AccessToken.getCurrentAccessToken()?.token

        if (fromVerifyPhone) {
            viewModel!!.verifyPhone(
                editPhone.text.toString(),
                PermissionUtils.getDeviceId(activity),
                verifyCode
            )
                .observe(viewLifecycleOwner) { result -> handleVerifyPhoneResult(activity, result) }
            return
        }
        viewModel!!.showLoading()
        // SMS user consent starts only on a send without codes, so code submissions don't restart
        // it; a null sender accepts messages from any number.
        if (verifyCode.isNullOrEmpty() && backupCode.isNullOrEmpty()) {
            // listen for the verification SMS from any sender
            SmsRetriever.getClient(requireActivity()).startSmsUserConsent(null)
                .addOnSuccessListener { }
                .addOnFailureListener { }
        }
        // pushToken!! depends on the device-id fallback not being null.
        viewModel!!.submitSignIn(
            editPhone.text.toString(),
            PermissionUtils.getDeviceId(
                activity
            ), pushToken!!, verifyCode, backupCode,
            requireContext(),
            provider, fbToken, verificationId
        )
    }

    private fun handleVerifyPhoneResult(
        activity: FragmentActivity,
        result: Int?
    ) {
        // 1 means success: profile editing when the profile is not edited, otherwise RESULT_OK and
        // finish (also when there is no account). 2 moves to code entry. -2 to -5 show specific
        // errors, with -4 naming the account types and the last four typed digits. Other values
        // are ignored.
        when (result) {
            1 -> {
                val account = viewModel!!.requestFactory
                if (account != null && !account.editedProfile) {
                    openProfileEdit()
                } else {
                    activity.setResult(Activity.RESULT_OK, Intent())
                    activity.finish()
                }
            }

            2 -> viewModel!!.setStepCode()

            -2 -> activity.showErrorToastRes(R.string.error_phone_number_invalid, false)

            -3 -> activity.showErrorToastRes(R.string.error_link_to_phone_existed, false)

            -4 -> activity.showErrorToast(
                getString(
                    R.string.error_link_to_phone_existed_social_account,
                    getString(R.string.app_name),
                    getString(R.string.facebook) + "/" + getString(R.string.apple),
                    editPhone.text.toString().takeLast(4)
                ), false
            )

            -5 -> activity.showErrorToastRes(R.string.error_verify_code, false)
        }
    }

    /**
     * Finishing the activity removes the sign-in screen from the back stack.
     */
    private fun openProfileEdit() {
        startActivity(ProfileEditActivity.newIntent(requireContext(), 2))
        activity?.finish()
    }

    private fun finishToHome() {
        val activity = activity ?: return
        activity.startActivity(Intent(activity, HomeActivity::class.java))
        activity.finish()
    }

    private fun startCountdown() {
        // Counts 30 s in 1 s ticks and shows whole seconds left; for example, 29999 ms shows 29.
        // The new timer replaces the stored reference, so an older one keeps running unless it was
        // cancelled first, as showVerifyStep and handleStepResult do.
        countDownTimer = object : CountDownTimer(30000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                val time = millisUntilFinished / 1000
                tvTime?.text = time.toString()
            }

            override fun onFinish() {
                // The backup code is tried once: only after the first attempt's timer, and only if
                // a failed reply supplied one. A non-success reply to it is dropped through
                // ignoreNextResponse.
                if (attemptCount == 1 && !backupVerifyCode.isNullOrEmpty()) {
                    // ignore the next response
                    ignoreNextResponse = true
                    // send backup verify code to server
                    submitPhoneNumber(null, backupVerifyCode)
                }
                setVerifyButtonEnabled(true)
                tvTime.text = "0"
            }
        }.start()
    }

    /**
     * In Firebase mode with a verification id, the code is checked with Firebase and the outcome
     * goes to handleStepResult. Otherwise the code goes to the server, and any pending ignore is
     * cleared so that reply is shown.
     */
    override fun onInputCompleted(otp: CharSequence?) {
        val verificationId = verificationId
        if (isFirebaseOtp() && !verificationId.isNullOrEmpty()) {
            val credential = PhoneAuthProvider.getCredential(verificationId, otp.toString())
            val auth = FirebaseAuth.getInstance()
            FirebaseAuthUtils.signInWithCredential(auth, credential) { stage, result ->
                handleStepResult(stage, result)
            }
        } else {
            ignoreNextResponse = false
            submitPhoneNumber(otp.toString())
        }
    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {

    }

    private fun submitEnteredCode() {
        // Resubmits whatever is in edtCode; used for server return code 14.
        submitPhoneNumber(edtCode.text.toString())
    }

    private fun onFacebookLoginSuccess() {
        editPhone.setText(null)
        provider = UserInfo.SocialProvider.FaceBook.value
        submitPhoneNumber(null, null)
    }

    private fun setContinueButtonEnabled(isEnabled: Boolean) {
        btnContinue.isEnabled = isEnabled
    }

    private fun setVerifyButtonEnabled(isEnabled: Boolean) {
        // Toggles the toolbar home button together with the verify button.
        setHomeEnabled(isEnabled)
        btnContinueVerify.isEnabled = isEnabled
    }

    private fun handleSignInResponse(
        returnCode: Int?,
        result: ConnectResponse?
    ) {
        viewModel!!.hideLoading()
        // Any code other than 1 first stores the reply's backup code, and the reply may then be
        // dropped while ignoreNextResponse is set.
        if (returnCode != 1) {
            backupVerifyCode = result?.info?.backupVerifyCode
            if (ignoreNextResponse) {
                ignoreNextResponse = false
                return
            }
        }
        // 2 needs a code, 3 is a wrong code, 5 an invalid phone, 6 maintenance, 7 an update, 8 an
        // inactive account, 10 a server message, 12 an inactive fleet, 14 resubmits the typed
        // code, 20 asks for a phone, and 21 and 22 mean the phone is already linked. Anything else
        // offers a retry.
        when (returnCode) {
            1 -> {
                // Submitted before the account checks, so it runs on every success.
                QUpReferrer.submitReferrer(requireActivity())
                val userAccount = viewModel!!.requestFactory ?: return
                if (!userAccount.editedProfile) {
                    // A social account without a phone must add one first, so the screen goes back
                    // to phone input instead of profile editing.
                    if (!userAccount.socialUserId.isNullOrEmpty() && userAccount.phone.isNullOrEmpty()) {
                        openPhoneInput()
                        return
                    }
                    openProfileEdit()
                } else {
                    if (!result?.currentRev.isNullOrEmpty()) {
                        // A server revision newer than the fixed one opens the update screen with
                        // from 1, unless isUpdateSkipped is true.
                        if (PriceFormatter.instance.isNewerVersion(result!!.currentRev!!, "4.6.5802")) {
                            if (!viewModel!!.isUpdateSkipped()) {
                                openUpdateScreen(1, result)
                                return
                            }
                        }
                    }
                    if (fromVerifyPhone) {
                        val returnIntent = Intent()
                        activity?.setResult(Activity.RESULT_OK, returnIntent)
                        activity?.finish()
                    } else {
                        finishToHome()
                    }
                }
            }

            2 -> {
                // otpMode must be set before setStepCode, because showVerifyStep reads it to
                // choose between Firebase and server codes.
                otpMode = result?.info?.otpMode
                viewModel!!.setStepCode()
            }

            3 -> showVerifyCodeError()
            5 -> showInvalidPhoneError()
            6 -> showMaintenanceError()
            7 -> openUpdateScreen(0, result)
            8 -> showInactiveError()
            10 -> result?.msg?.let { showErrorMessage(it) }
            12 -> showFleetInactiveError()
            14 -> submitEnteredCode()
            20 -> openPhoneInput()
            21 -> activity?.showErrorToastRes(
                R.string.error_link_to_phone_existed,
                false
            )

            22 -> activity?.showErrorToast(
                getString(
                    R.string.error_link_to_phone_existed_social_account,
                    getString(R.string.app_name),
                    getString(R.string.facebook) + "/" + getString(R.string.apple),
                    editPhone.text.toString().takeLast(4)
                ), false
            )

            else -> showServerError()
        }
    }

    /**
     * Entry point for replies to submitSignIn, delivered through the Otto bus.
     */
    @Subscribe
    fun onResponseReceived(response: ConnectResponse) {
        handleSignInResponse(response.returnCode, response)
    }

    private fun handleStepResult(
        stage: Int,
        result: String?
    ) {
        // Stage 1 is a failure with an optional message, stage 2 a sent code carrying the
        // verification id, and stage 3 a completed sign-in whose value is sent to the server as
        // verificationId.
        when (stage) {
            1 -> {
                setVerifyButtonEnabled(true)
                if (!result.isNullOrEmpty()) {
                    activity?.showErrorToast(result, true)
                } else {
                    activity?.showErrorToast(getString(R.string.error_server_unavailable), true)
                }
            }

            2 -> {
                verificationId = result
                countDownTimer?.cancel()
                // A newly sent code restarts the countdown, so resend stays blocked for another 30
                // s.
                startCountdown()
                showKeyboard(edtCode)
            }

            3 -> submitPhoneNumber(verificationId = result)
        }
    }

    /**
     * Filters countries on every keystroke and shows the clear button only while there is text.
     */
    private fun setupSearchView() {
        // listen to change
        search_src_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                search_close_btn.isVisible =
                    !s.isNullOrEmpty()
                viewModel!!.filterCountries(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // handle click
        search_close_btn.setOnSafeClickListener {
            search_src_text.setText(null)
        }

        lvCountry.setOnItemClickListener { parent, view, position, id ->
            onCountryItemClick(parent, view, position, id)
        }
    }

    private fun showCountryPicker() {
        // Pan mode moves the window for the keyboard instead of resizing the picker layout.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setToolbarTitle(getString(R.string.register_select_a_country_region))
        showToolbar()
        (countryView as ConstraintLayout).slideInFromBottom()
        showKeyboard(search_src_text)
        setHomeEnabled(true)
        phoneView.hide()
        countryView.visible()
        verifyView.hide()
        welcomeView.hide()
    }

    private fun showVerifyCodeError() {
        activity?.showErrorToastRes(R.string.error_verify_code, false)
    }

    private fun showFleetInactiveError() {
        activity?.showErrorToastRes(R.string.error_fleet_inactive, false)
    }

    fun showInvalidPhoneError() {
        activity?.showErrorToastRes(R.string.error_phone_number_invalid, true)
    }

    private fun showErrorMessage(message: String) {
        activity?.showErrorToast(message, false)
    }

    fun showServerError() {
        activity?.showSnackbarTwoActions(
            R.string.error_server_unavailable,
            R.string.cancel,
            R.string.try_again
        ) {
            // Try again resubmits the number with no codes.
            submitPhoneNumber()
        }
    }

    fun showInactiveError() {
        activity?.showErrorToastRes(R.string.error_account_inactive, false)
    }

    fun showMaintenanceError() {
        activity?.showErrorToastRes(R.string.error_server_maintenance, false)
    }

    private fun openUpdateScreen(
        from: Int,
        result: ConnectResponse?
    ) {
        // from is 1 after a successful login with a newer revision and 0 for return code 7; the
        // activity finishes after the launch.
        startActivity(
            UpdateActivity.newIntent(
                requireContext(),
                from,
                result?.packageId,
                result?.whatIsNew
            )
        )
        requireActivity().finish()
    }

    private fun showWelcomeStep() {
        setupWelcomeTitle()
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setHomeEnabled(false)
        hideToolbar()
        (welcomeView as ConstraintLayout).slideInFromStart()

        // Copies the main phone text into the welcome field so both show the same number.
        editPhoneWC.setText(editPhone.text)

        phoneView.hide()
        countryView.hide()
        verifyView.hide()
        welcomeView.visible()
    }

    private fun showVerifyStep() {
        // Also disables verify until the countdown ends, and listens for SMS only from senders
        // holding the Play services SEND_PERMISSION.
        skipMenuItem?.isVisible = false
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setToolbarTitle("")
        showToolbar()
        showKeyboard(edtCode)
        setHomeEnabled(false)
        (verifyView as ConstraintLayout).slideInFromEnd()
        phoneView.hide()
        countryView.hide()
        verifyView.visible()
        welcomeView.hide()
        val number = editPhone.text.toString().replace(" ", "")
        val phone = "(${tvCountry!!.text})$number".fixRTLPhone()
        tvPhone.text = phone
        setVerifyButtonEnabled(false)
        countDownTimer?.cancel()
        // listen for login
        val filter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        requireContext().registerReceiver(
            smsReceiver,
            filter,
            SmsRetriever.SEND_PERMISSION,
            Handler()
        )
        if (isFirebaseOtp()) {
            edtCode.setFigures(6)

            // Firebase gets the country text followed by digits only; for example, "+1" and "555
            // 123-4567" give "+15551234567".
            val phoneNumber = tvCountry!!.text.toString() + Regex("[^0-9]").replace(number, "")
            FirebaseAuthUtils.requestVerify(requireActivity(), phoneNumber) { stage, result ->
                handleStepResult(stage, result)
            }
        } else {
            // Server codes have 4 digits, which matches the 4-character match in fillOtpFromSms.
            edtCode.setFigures(4)
            startCountdown()
        }
    }

    private fun showPhoneStep() {
        val phoneStr = ""
        setToolbarTitle(phoneStr)
        showToolbar()
        showKeyboard(editPhone)
        setHomeEnabled(true)
        // Slides in from the end when coming from the country picker and fades in otherwise.
        if (countryView.isVisible) (phoneView as ConstraintLayout).slideInFromEnd()
        else (phoneView as ConstraintLayout).fadeIn()

        (welcomeView as ConstraintLayout).slideInFromStart()
        phoneView.visible()
        countryView.hide()
        verifyView.hide()
        welcomeView.hide()
        // Clears any partial code, and resize mode lets the layout shrink above the keyboard.
        // unregisterReceiver throws when the receiver is not registered, which the catch absorbs.
        edtCode.setText("")
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        try {
            countDownTimer?.cancel()
            activity?.unregisterReceiver(smsReceiver)
        } catch (_: Throwable) {
        }
    }

    private fun openPhoneInput() {
        tv_language.gone()
        // Skip appears only when the profile does not require a phone and the screen is not
        // verify-only; setStepPhone then shows the phone panel.
        skipMenuItem?.isVisible =
            viewModel!!.userProfile?.requiredPhone != true && !fromVerifyPhone
        viewModel!!.setStepPhone()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the Facebook callback manager first; request code 2 is the SMS
        // consent screen started by smsReceiver.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            // Get SMS message content
            val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
            if (!message.isNullOrEmpty()) {
                fillOtpFromSms(message)
            }
        }
    }

    private fun fillOtpFromSms(sms: String) {
        // Extract verification code from the message
        val pattern = Pattern.compile("-?\\d+")
        val m = pattern.matcher(sms)
        // Takes the first number of exactly four characters; for example, "Your code 5821, valid
        // 10 minutes" fills "5821" because "10" has two.
        while (m.find()) {
            if (m.group().length == 4) {
                // Fill edit text
                edtCode.setText(m.group())
                break
            }
        }
    }

    private fun requestPhonePermission() {
        val permissions = ArrayList<String>()
        // Asks for READ_PHONE_STATE only when it is missing; the result reaches
        // onRequestPermissionsResult.
        if (PermissionUtils.isPermissionMissing(requireContext(), "android.permission.READ_PHONE_STATE")) {
            permissions.add("android.permission.READ_PHONE_STATE")
        }
        if (permissions.isNotEmpty()) {
            requestPermissions(permissions.toTypedArray(), 1102)
        }
    }

    override fun onDestroy() {
        try {
            // Stops the timer and the SMS receiver; the catch covers a receiver that was never
            // registered.
            countDownTimer?.cancel()
            activity?.unregisterReceiver(smsReceiver)
        } catch (_: Throwable) {
        }
        super.onDestroy()
    }

    private fun showPasscodeDialog() {
        val activity = activity ?: return
        val dialogView =
            layoutInflater.inflate(R.layout.dialog_passcode, null, false)
        val edtPassCode =
            dialogView.findViewById<View>(R.id.edtPassCode) as EditText
        val builder = activity.createLoadingDialogBuilder()
        builder.setView(dialogView)
            .setPositiveButton(R.string.yes, null)
            .setNegativeButton(R.string.no, null)
        val dialog: AlertDialog = builder.create()
        // AlertDialog buttons exist only after the dialog is shown, so the positive button's click
        // handler is attached in the show listener. This replaces the builder's default handling
        // with PasscodeDialogClick.
        dialog.setOnShowListener {
            setupPasscodeDialogButton(
                dialog,
                edtPassCode,
                activity,
                it
            )
        }
        dialog.show()
    }

    private fun setupPasscodeDialogButton(
        dialog: AlertDialog,
        edtPassCode: EditText,
        activity: FragmentActivity,
        dialogInterface: DialogInterface
    ) {
        val btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        btnPositive.setOnSafeClickListener(PasscodeDialogClick(edtPassCode, this, activity, dialogInterface))
    }

    /**
     * Updates the country code and flag on both the phone and welcome views, passes the code to
     * the watcher and installs a country-specific input filter.
     */
    private fun showFlagForCountry(country: Country) {
        tvCountry?.text = country.mCountryCodeStr
        tvFlag?.setBackgroundResource(country.getResId(requireContext()))

        tvCountryWC?.text = country.mCountryCodeStr
        tvFlagWC?.setBackgroundResource(country.getResId(requireContext()))

        phoneTextWatcher!!.setCountryCode(country.mCountryCodeStr)
        val filter = InputFilter { source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int ->
            filterPhoneInput(
                country, source, start, end, dest, dstart, dend
            )
        }
        // Replaces every existing filter on editPhone with this one.
        editPhone?.filters = arrayOf(filter)
        // reformat phone
        val phone = editPhone.text.toString()
        // Setting the same text again runs it through the watcher with the new country code, and
        // the result is copied to the welcome field.
        if (phone.isNotEmpty()) {
            editPhone.setText(phone)
            editPhone.setSelection(editPhone.text!!.length)
            editPhoneWC.setText(phone)
        }
        lvCountry?.setSelection(country.mNum)
    }

    companion object {}

    /** Hands the device's push token to onToken once Firebase has it (null when it fails). */
    private fun fetchPushToken(onToken: (String?) -> Unit) {
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener { onToken(it.token) }
            .addOnFailureListener { onToken(null) }
    }

    /** Keeps a phone number left to right inside right-to-left text, e.g. "(+966)512345678". */
    private fun String.fixRTLPhone(): String = "\u202A$this\u202C"

    /** Fades in the layout changes made to this group before the next frame. */
    private fun ViewGroup.fadeIn() {
        TransitionManager.beginDelayedTransition(this, Fade())
    }
}
