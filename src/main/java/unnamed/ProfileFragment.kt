/*
 * Drives a profile screen: it binds the current account into the views, routes taps to account,
 * corporate, places, tip, logout, delete-account and Facebook link actions, and uses one bottom
 * sheet that shows either the social-accounts panel or a provider (fleet) list. Every view-model
 * result arrives through LiveData observers registered in observeViewModelFlow, and each one hands
 * off to a matching on… handler. Switching provider runs in this order: getGroups feeds
 * showProviders, a row tap in onItemClick records selectedFleet and enables Save, and Save calls
 * switchProvider, which ends in onProviderSwitched or onSwitchError. Facebook login results reach
 * the LoginManager callback only because onActivityResult forwards them to the callbackManager
 * created in onViewCreated.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isVisible
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.gojo.customer.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.pegasus.AppActivity2
import com.ralvalix.pegasus.data.source.QUpVoipImpl
import com.ralvalix.pegasus.ui.corporate.CorporateActivity
import com.ralvalix.pegasus.ui.corporate.info.CorporateInfoActivity
import com.ralvalix.pegasus.ui.feed_detail.FeedDetailActivity
import com.ralvalix.pegasus.ui.places.PlacesActivity
import com.ralvalix.pegasus.ui.profile.personal_info.PersonalInfoActivity
import com.ralvalix.pegasus.ui.sign.SignInActivity
import com.mivitra.lib.ui.CustomLayoutManager
import com.mivitra.lib.ui.QUpBottomSheetBehavior
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.profile_frag.*
import java.util.Locale
import javax.inject.Inject

/**
 * Injected fragment that also receives row taps from the provider RecyclerView through
 * RecyclerItemTouchListener.
 */
class ProfileFragment @Inject constructor() :
    BaseFragment<ProfileViewModel>(), RecyclerItemTouchListener.OnItemClickListener {

    /**
     * Set only when llProviderParent's layout behavior is a QUpBottomSheetBehavior; otherwise it
     * stays null and every sheet state change below is a no-op.
     */
    private var bottomSheet: QUpBottomSheetBehavior<*>? = null
    /**
     * Holds the most recently built tip dialog; each showTipDialog call replaces it, and
     * onTipUpdated cancels it.
     */
    private var tipDialog: AlertDialog? = null
    /**
     * Visible only while the provider list is showing, and enabled only once a fleet other than
     * the current one is tapped.
     */
    private var saveMenuItem: MenuItem? = null
    private var providerAdapter: ProviderAdapter? = null
    /**
     * Written by onItemClick; Save and retrySwitchFleet dereference it with !!, so they rely on
     * Save staying disabled until a row has been tapped.
     */
    private var selectedFleet: FleetInfo? = null

    /**
     * Backing list shared with ProviderAdapter, mutated in place so the adapter sees selection
     * changes; emptied when the sheet collapses.
     */
    private val fleets: MutableList<FleetInfo> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.profile_frag
    }

    /**
     * Created in onViewCreated before the LoginManager callback is registered; onActivityResult
     * feeds it so the login outcome reaches that callback.
     */
    private var callbackManager: CallbackManager? = null

    /**
     * Save is inflated hidden and disabled; only showProviders makes it visible.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.action_save, menu)
        saveMenuItem = menu.findItem(R.id.actionSave)
        saveMenuItem?.isVisible = false
        saveMenuItem?.isEnabled = false
    }

    /**
     * Save asks the view model to switch to the tapped fleet; the outcome comes back through the
     * getEnabled and getSwitchErrorCode observers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionSave) {
            viewModel!!.switchProvider(requireContext(), selectedFleet?.fleetId!!)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns true, consuming back, only when the sheet was expanded. The toolbar title and Save
     * are reset in every case. The collapse listener also calls this after the sheet has already
     * collapsed, so there it only resets the toolbar.
     */
    override fun onBackPressed(): Boolean {
        val expanded = bottomSheet?.state == BottomSheetBehavior.STATE_EXPANDED
        if (expanded) {
            bottomSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        setToolbarTitle(getString(R.string.profile))
        saveMenuItem?.isVisible = false
        return expanded
    }

    /**
     * Forwarding is required for the FacebookCallback registered in onViewCreated to ever fire.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Otto subscriber: the event's contents are ignored and the profile is re-read from the view
     * model.
     */
    @Suppress("UNUSED_PARAMETER")
    @Subscribe
    fun onFleetSelected(event: ProfileUpdatedEvent) {
        bindProfile(viewModel!!.getCurrentAccount())
    }

    /**
     * The order matters: listeners and the Facebook callback come first, then bindProfile (which
     * finishes the activity if there is no account), then the bottom sheet, then the observers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        tvCorporateInfo.setOnClickListener { checkCorporateAccess() }
        // The social section is shown only when security settings exist and socialAccount is true;
        // a null setting hides it.
        if (viewModel!!.getSecuritySettings()?.socialAccount == true) {
            tvSocial.isVisible = true
            tvSocial.setOnClickListener { showSocialAccounts() }
        } else {
            llSocial.isVisible = false
        }
        ctlPersonalInfo.setOnClickListener { openPersonalInfo() }
        tvYourPlace.setOnClickListener { startActivity(Intent(activity, PlacesActivity::class.java)) }

        // The delete entry appears only when the feature flags enable it for Android passengers.
        // The token and userId are read at tap time, and a null or empty link makes the tap do
        // nothing. The link gets f, t, userId and language query parameters appended.
        viewModel!!.getFeatureFlags()?.run {
            if (showDeleteButton?.androidPassenger == true) {
                tvDeleteAccount.isVisible = true
                val weblink = deletionWeblinkPassenger
                tvDeleteAccount.setOnClickListener {
                    val token = viewModel?.token
                    val userId = viewModel?.userId()
                    if (!weblink.isNullOrEmpty()) {
                        val language: String = LanguageUtils.currentLanguage()
                        val intent = FeedDetailActivity.newIntent(
                            requireContext(),
                            "$weblink?f=$token&t=passenger&userId=$userId&language=$language"
                        )
                        startActivityForResult(intent, REQUEST_DELETE_ACCOUNT)
                    }
                }
            }
        }

        tvLogout.setOnClickListener { performLogout() }
        tvDefaultTip.setOnClickListener { showTipDialog() }
        btnFacebook.setOnClickListener { toggleFacebookLink() }

        // On success the access token is linked to the account; a cancel is ignored; an error
        // shows a toast.
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                linkFacebook(loginResult.accessToken)
            }

            override fun onCancel() {
            }

            override fun onError(exception: FacebookException) {
                // Formats to "<server-unavailable text>, (<exception message>)".
                val msg = "%s, (%s)"
                activity?.showErrorToast(
                    String.format(
                        msg,
                        getString(R.string.error_server_unavailable),
                        exception.localizedMessage
                    ),
                    false
                )
            }
        })
        // A null account makes bindProfile finish the host activity.
        bindProfile(viewModel?.getCurrentAccount())
        setupBottomSheet()
        observeViewModelFlow(viewModel!!)
    }

    /**
     * Users who signed in with a social id but have no phone get a snackbar leading to sign-in,
     * and stop there. Otherwise a non-empty corporateId fetches traveller info, whose result
     * arrives via getTravellerInfoResult or getNotFoundCode; an empty one opens the corporate
     * screen directly.
     */
    private fun checkCorporateAccess() {
        val userInfo = viewModel!!.getCurrentAccount()
        // hasSocialUserId is false for a null account, so the userInfo!! below runs only for a
        // non-null account.
        val hasSocialUserId = if (userInfo == null) false else !userInfo.socialUserId.isNullOrEmpty()
        if (hasSocialUserId) {
            if (userInfo!!.phone.isNullOrEmpty()) {
                activity.run {
                    this?.let { activity ->
                        activity.showSnackbar(
                            R.string.not_verify_phone_business_account,
                            listener = {
                                openSignIn()
                            })
                    }
                }
                return
            }
        }
        if (viewModel!!.corporateId.isNotEmpty()) {
            viewModel!!.getTravellerInfo()
        } else {
            startActivity(Intent(activity, CorporateActivity::class.java))
        }
    }

    /**
     * Request code 105 is not handled here; onActivityResult only passes it on to callbackManager.
     */
    private fun openSignIn() {
        val intent: Intent = SignInActivity.createIntent(requireContext(), null, true)
        startActivityForResult(intent, 105)
    }

    private fun openPersonalInfo() {
        startActivity(Intent(activity, PersonalInfoActivity::class.java))
    }

    /**
     * Runs after the view model's logout event or for an accountless user. It stops the location
     * service (when the host is AppActivity2) and the VoIP service, then opens sign-in;
     * finishAffinity clears this task so back cannot return to the profile.
     */
    private fun logout() {
        dismissLoading()
        val activity = activity ?: return
        if (activity is AppActivity2<*>) {
            activity.stopLocationService()
        }
        QUpVoipImpl.stopService(activity)
        startActivity(SignInActivity.createIntent(activity))
        activity.finishAffinity()
    }

    /**
     * Save in the dialog is enabled only for an integer of at most 100 that differs from the
     * current tip. With a current tip of 10, typing "15" enables it, while "10", "150" or "abc"
     * disable it. That rule is why toInt on Save cannot meet non-numeric text.
     */
    @SuppressLint("InflateParams")
    private fun showTipDialog() {
        val activity = activity ?: return
        val builder = activity.createLoadingDialogBuilder()
        val dialogView = layoutInflater.inflate(R.layout.set_tip_dialog, null)
        val edtTipAmount = dialogView.findViewById<EditText>(R.id.edtTipValue)
        val btnSave = dialogView.findViewById<Button>(R.id.btnSave)
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
        builder.setView(dialogView)
        tipDialog = builder.create()
        val value = viewModel!!.defaultTip
        // A tip of zero or less shows an empty field rather than "0".
        edtTipAmount.setText(if (value > 0) value.toString() else "")
        // Places the cursor after the prefilled digits.
        edtTipAmount.setSelection(edtTipAmount.text.length)
        edtTipAmount.addAfterTextChangedListener {
            btnSave.isEnabled = it.toIntOrNull()?.let { tip -> tip <= 100 && tip != value } ?: false
        }
        btnSave.setOnClickListener {
            viewModel!!.updateTipToServer(edtTipAmount.text.toString().toInt())
        }
        btnCancel.setOnClickListener {
            hideKeyboard()
            tipDialog?.cancel()
        }
        showKeyboard(edtTipAmount)
        tipDialog?.show()
    }

    /**
     * A null account goes straight to the local logout. A social id counts only while a Facebook
     * access token exists; for a Facebook provider, the permissions are revoked before the view
     * model logs out. Non-social accounts log out through the view model, which then emits the
     * logout event observed below.
     */
    private fun performLogout() {
        val userInfo = viewModel?.getCurrentAccount()
        if (userInfo == null) {
            logout()
        } else {
            val hasSocialUserId = if (AccessToken.getCurrentAccessToken() == null) false else !userInfo.socialUserId.isNullOrEmpty()
            if (hasSocialUserId) {
                if (userInfo.provider == UserInfo.SocialProvider.FaceBook.value) {
                    viewModel!!.prepareFacebookUnlink()
                    revokeFacebookPermissions { viewModel!!.logout(requireContext()) }
                }
            } else {
                viewModel!!.logout(requireContext())
            }
        }
    }

    /**
     * Sends an asynchronous DELETE to the Graph API /me/permissions/ with the current token.
     */
    private fun revokeFacebookPermissions(listener: () -> Unit) {
        val request = GraphRequest(
            AccessToken.getCurrentAccessToken(), "/me/permissions/", null,
            HttpMethod.DELETE,
            GraphRequest.Callback { response -> onPermissionsDeleted(listener, response) }
        )
        request.executeAsync()
    }

    /**
     * The response is not inspected: the listener runs and the SDK session is logged out whether
     * or not the revoke succeeded.
     */
    private fun onPermissionsDeleted(listener: () -> Unit, response: GraphResponse) {
        listener()
        LoginManager.getInstance().logOut()
    }

    /**
     * The cast assumes llProviderParent sits in a CoordinatorLayout. On collapse it resets the
     * toolbar, empties fleets and drops the adapter so the next showProviders builds afresh; any
     * throwable there is swallowed.
     */
    private fun setupBottomSheet() {
        val params = llProviderParent.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior
        if (behavior != null && behavior is QUpBottomSheetBehavior<*>) {
            bottomSheet = behavior
            bottomSheet!!.onStateChanged { newState ->
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        try {
                            onBackPressed()
                            fleets.clear()
                            providerAdapter = null
                        } catch (e: Throwable) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Swaps the sheet content to the social panel and hides Save, since Save only applies to
     * provider switching.
     */
    private fun showSocialAccounts() {
        viewProvider.isVisible = false
        cdlSocial.isVisible = true
        saveMenuItem?.isVisible = false
        setToolbarTitle(getString(R.string.social_accounts))
        bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Lists the remaining sign-in methods for the error text. With a phone plus an Apple entry it
     * reads "Apple,Phone number"; with a phone alone, the phone label; otherwise the Apple label.
     */
    private fun showUnlinkSelfError(userInfo: UserInfo) {
        val accounts: String
        val social = userInfo.social
        val hasApple = !userInfo.phone.isNullOrEmpty() && social != null && UserInfo.SavedUser.hasApple(social)
        accounts = if (hasApple) {
            String.format(
                "%s,%s",
                getString(R.string.apple),
                getString(R.string.phone_number)
            )
        } else {
            if (!userInfo.phone.isNullOrEmpty()) {
                getString(R.string.phone_number)
            } else {
                getString(R.string.apple)
            }
        }
        activity?.let { activity ->
            val error = getString(
                R.string.error_unlink_self_socical,
                accounts,
                getString(R.string.facebook)
            )
            activity.showErrorToast(error, true)
        }
    }

    /**
     * Passes the first Facebook entry from social, or null when there is none; the result code
     * goes to onFacebookUnlinkResult.
     */
    private fun unlinkFacebook(userInfo: UserInfo) {
        val social = userInfo.social
        var facebookSocial: UserInfo.SavedUser? = null
        social?.run {
            facebookSocial = firstOrNull { item -> item.provider == UserInfo.SocialProvider.FaceBook.value }
        }
        viewModel!!.unLinkedFaceBook(facebookSocial).observe(viewLifecycleOwner, {
            onFacebookUnlinkResult(it)
        })
    }

    /**
     * Three cases. An account signed in by social id with no phone and no Apple entry gets an
     * error; any other social-id account gets a confirm dialog followed by the unlink-self error.
     * A Facebook entry in social gets confirm-then-unlink. Otherwise a Facebook login starts, but
     * only if a full formatted phone exists.
     */
    private fun toggleFacebookLink() {
        val userInfo = viewModel?.getCurrentAccount() ?: return
        if (!userInfo.socialUserId.isNullOrEmpty()) {
            if (userInfo.phone.isNullOrEmpty()) {
                val social = userInfo.social
                if (!(social != null && UserInfo.SavedUser.hasApple(social))) {
                    activity?.showErrorToastRes(R.string.error_not_support_unlink, true)
                    return
                }
            }
            activity?.showConfirmDialog(getString(R.string.confirm_unlink_social), listener = {
                showUnlinkSelfError(userInfo)
            })
            return
        }
        val social = userInfo.social
        if (social != null && UserInfo.SavedUser.hasFacebook(social)) {
            activity?.showConfirmDialog(getString(R.string.confirm_unlink_social), listener = {
                unlinkFacebook(userInfo)
            })
        } else {
            val phoneFormat = userInfo.phoneFormat
            if (!phoneFormat?.full.isNullOrEmpty()) {
                LoginManager.getInstance().logInWithReadPermissions(this, arrayListOf("email", "public_profile"))
            }
        }
    }

    /**
     * Sends the token string, Facebook user id and provider value; the result code goes to
     * onFacebookLinkResult.
     */
    private fun linkFacebook(token: AccessToken) {
        viewModel!!.linkToSocial(token.token, token.userId, UserInfo.SocialProvider.FaceBook.value).observe(viewLifecycleOwner, {
            onFacebookLinkResult(it)
        })
    }

    /**
     * A null account finishes the activity; otherwise provider, Facebook, corporate and tip rows
     * are each fully set in both branches, so repeated calls leave no stale state.
     */
    @SuppressLint("SetTextI18n")
    private fun bindProfile(userInfo: UserInfo?) {
        if (userInfo == null) {
            activity?.finish()
            return
        }
        // check config provider
        val config = viewModel!!.getAutoSwitchConfig()
        // The provider row appears only when auto-switch config exists, is enabled, and
        // autoSwitchFleet is off, meaning the user picks the fleet manually.
        if (config != null && config.enable && !config.autoSwitchFleet) {
            tvProviderInfo.isVisible = true
            tvProviderName.isVisible = true
            view3.isVisible = true

            val providerName = viewModel!!.fleetName()
            if (!providerName.isNullOrEmpty()) {
                tvProviderName.text = providerName
            }
            tvProviderInfo.setOnClickListener { viewModel!!.getGroupByAppId() }
        } else {
            tvProviderInfo.isVisible = false
            tvProviderName.isVisible = false
            view3.isVisible = false
        }
        // Counts as linked when there is a social sign-in id, or else when social holds a Facebook
        // entry; for example, a phone user whose social list contains Facebook is linked.
        val linked: Boolean = if (userInfo.socialUserId.isNullOrEmpty()) {
            val social = userInfo.social
            social != null && UserInfo.SavedUser.hasFacebook(social)
        } else {
            true
        }
        if (!linked) {
            btnFacebook.setText(R.string.link_facebook)
            btnFacebook.setTextColor(Color.parseColor("#3b5998"))
            ClickBinder.setDrawable(btnFacebook, R.drawable.ic_facebook, 0, 0, 0)
            btnFacebook.background = activity?.getThemeDrawable(R.drawable.border_text_color)
        } else {
            btnFacebook.setText(R.string.unlink_facebook)
            ClickBinder.setDrawable(btnFacebook, R.drawable.ic_facebook_unlink, 0, R.drawable.ic_check_round, 0)
            btnFacebook.background = activity?.getThemeDrawable(R.drawable.border_green_color)
        }
        if (viewModel!!.isCorporateEnabled) {
            tvCorporateInfo.isVisible = true
        } else {
            tvCorporateInfo.isVisible = false
        }
        // Shows the tip as a percentage, e.g. 15 becomes "15%".
        if (viewModel!!.isTipEnabled) {
            tvDefaultTip.isVisible = true
            tvTipValue.isVisible = true
            tvTipValue.text = "${viewModel!!.defaultTip}%"
        } else {
            tvDefaultTip.isVisible = false
            tvTipValue.isVisible = false
        }
    }

    /**
     * Position -1 is ignored. Only the tapped row is marked currentFleet. Save enables only if its
     * fleetId differs, case-insensitively, from the current one, so tapping "abc" while "ABC" is
     * current leaves Save disabled.
     */
    override fun onItemClick(view: View, position: Int) {
        if (position == -1) return
        val fleet = fleets[position]
        selectedFleet = fleet
        saveMenuItem?.isEnabled = !fleet.fleetId.equals(viewModel!!.currentFleetId, ignoreCase = true)
        for (idx in 0 until fleets.size) {
            fleets[idx].currentFleet = idx == position
        }
        providerAdapter?.notifyDataSetChanged()
    }

    override fun onItemLongClick(view: View?, position: Int) {}

    /**
     * Expands the sheet with the provider list and Save, then builds a fresh adapter over the
     * shared fleets list.
     */
    private fun showProviders(list: List<FleetInfo>) {
        viewProvider.isVisible = true
        cdlSocial.isVisible = false
        saveMenuItem?.isVisible = true
        // A fleet tapped in an earlier showing is no longer marked, so Save waits for a new tap.
        saveMenuItem?.isEnabled = false
        bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
        setToolbarTitle(getString(R.string.switch_provider))

        // Sorted by lowercase name under Locale.US; every fleet name must be non-null or the !!
        // throws.
        val sortedList: List<FleetInfo> = list.sortedWith { lhs, rhs ->
            val l = lhs.name!!.lowercase(Locale.US)
            val r = rhs.name!!.lowercase(Locale.US)
            l.compareTo(r)
        }
        // Cleared before the refill so rows from an earlier showing do not remain.
        fleets.clear()
        sortedList.forEach {
            // The current fleet is matched by exact id here, unlike the case-insensitive
            // comparison in onItemClick.
            if (it.fleetId == viewModel!!.currentFleetId) {
                it.currentFleet = true
            }
        }
        fleets.addAll(sortedList)
        rvProvider.run {
            layoutManager = CustomLayoutManager(context)
            providerAdapter = ProviderAdapter(fleets)
            adapter = providerAdapter

            addOnItemTouchListener(
                RecyclerItemTouchListener(context, this@ProfileFragment, this)
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Request code for the delete-account web page; its result is only forwarded to
         * callbackManager.
         */
        private const val REQUEST_DELETE_ACCOUNT = 1
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and are
     * re-added on each onViewCreated.
     */
    private fun observeViewModelFlow(viewModel: ProfileViewModel) {
        viewModel.getLogoutEvent().observe(viewLifecycleOwner, {
            logout()
        })
        viewModel.getTipChanged().observe(viewLifecycleOwner, {
            onTipUpdated(it)
        })
        viewModel.getTravellerInfoResult().observe(viewLifecycleOwner, {
            onCorporateInfoLoaded(it)
        })
        viewModel.getNotFoundCode().observe(viewLifecycleOwner, {
            onCorporateAvailable(it)
        })
        viewModel.getGroups().observe(viewLifecycleOwner, {
            onFleetsLoaded(it)
        })
        viewModel.getEnabled().observe(viewLifecycleOwner, {
            onProviderSwitched(it)
        })
        viewModel.getMessage().observe(viewLifecycleOwner, {
            onErrorMessage(it)
        })
        viewModel.getSwitchErrorCode().observe(viewLifecycleOwner, {
            onSwitchError(it)
        })
    }

    /**
     * A null tip is ignored; a value updates the label, closes the tip dialog and confirms with a
     * toast.
     */
    private fun onTipUpdated(tip: Int?) {
        tip?.let {
            tvTipValue.text = "${it}%"
            tipDialog?.cancel()
            activity?.showToastRes(R.string.update_tip_ok, false)
        }
    }

    /**
     * Opens the corporate info screen when the result carries corporateInfo, otherwise the
     * corporate screen.
     */
    private fun onCorporateInfoLoaded(result: CorporateInfoResult?) {
        result?.let {
            if (it.corporateInfo != null) {
                val intent = CorporateInfoActivity.createIntent(requireContext(), it, null)
                startActivity(intent)
            } else {
                startActivity(Intent(activity, CorporateActivity::class.java))
            }
        }
    }

    /**
     * Any non-null code opens the corporate screen; its value is not used.
     */
    private fun onCorporateAvailable(integer: Int?) {
        integer?.let {
            startActivity(Intent(activity, CorporateActivity::class.java))
        }
    }

    /**
     * A null or empty list shows "feature not available" instead of opening the sheet.
     */
    private fun onFleetsLoaded(list: List<FleetInfo>?) {
        if (list.isNullOrEmpty()) {
            activity?.showErrorToastRes(R.string.feature_not_available, false)
        } else {
            showProviders(list)
        }
    }

    /**
     * Only true acts: it posts ProviderSwitchedEvent on the bus, toasts success and finishes the
     * activity.
     */
    private fun onProviderSwitched(success: Boolean?) {
        if (success == true) {
            bus.post(ProviderSwitchedEvent())
            activity?.showToastRes(R.string.switch_provider_success, true)
            activity?.finish()
        }
    }

    /**
     * Empty messages are skipped so no blank toast appears.
     */
    private fun onErrorMessage(message: String?) {
        message?.let {
            if (it.isNotEmpty()) {
                activity?.showErrorToast(it, true)
            }
        }
    }

    /**
     * Null gives a generic server error. -1 offers a snackbar whose try-again action resends the
     * switch; 14 resends at once. 0, 6 and 12 map to their own messages, and any other code falls
     * back to server unavailable.
     */
    private fun onSwitchError(code: Int?) {
        if (code == null) {
            activity?.showErrorToastRes(R.string.error_server_unavailable, false)
            return
        }
        when (code) {
            -1 -> {
                activity?.showSnackbarTwoActions(
                    R.string.error_server_unavailable,
                    R.string.cancel,
                    R.string.try_again,
                    listenerTop = {
                        retrySwitchFleet()
                    }
                )
            }
            14 -> {
                retrySwitchFleet()
            }
            else -> {
                val errorId = when (code) {
                    0 -> R.string.switch_provider_error
                    6 -> R.string.error_server_maintenance
                    12 -> R.string.error_fleet_inactive
                    else -> R.string.error_server_unavailable
                }
                activity?.showErrorToastRes(errorId, false)
            }
        }
    }

    /**
     * Resends the switch for the last tapped fleet; requires selectedFleet to be set.
     */
    private fun retrySwitchFleet() {
        viewModel!!.switchProvider(requireContext(), selectedFleet?.fleetId!!)
    }

    /**
     * Code 1 re-binds the profile so the button shows the linked state; -1 reports that the
     * Facebook account is already linked, naming the current fleet; other codes are ignored.
     */
    private fun onFacebookLinkResult(code: Int?) {
        code?.let {
            when (it) {
                1 -> {
                    bindProfile(viewModel!!.getCurrentAccount())
                }
                -1 -> {
                    activity?.let { activity ->
                        val error = getString(
                            R.string.error_link_to_social_existed,
                            getString(R.string.facebook),
                            viewModel!!.fleetName()
                        )
                        activity.showErrorToast(error, false)
                    }
                }
            }
        }
    }

    /**
     * Code 1 restyles the button exactly like bindProfile's unlinked branch and revokes the SDK
     * permissions with a no-op listener; -1 and -2 show their own errors.
     */
    private fun onFacebookUnlinkResult(code: Int?) {
        code?.let {
            when (it) {
                1 -> {
                    btnFacebook.setText(R.string.link_facebook)
                    btnFacebook.setTextColor(Color.parseColor("#3b5998"))
                    ClickBinder.setDrawable(btnFacebook, R.drawable.ic_facebook, 0, 0, 0)
                    btnFacebook.background = activity?.getThemeDrawable(R.drawable.border_text_color)
                    revokeFacebookPermissions { }
                }
                -1 -> {
                    activity?.showErrorToastRes(R.string.error_not_support_unlink, false)
                }
                -2 -> {
                    activity?.showErrorToastRes(R.string.error_unlink_invalid_account, false)
                }
            }
        }
    }
}
