/*
 * Shows the booking's payment picker as a pager of one or two WalletFragment tabs, personal at
 * index 0 and business at index 1, plus a wallet section that is filled from the view model.
 * onViewCreated decides whether the business tab exists or is locked by the chosen vehicle, then
 * builds the adapter and wires the tab, apply, cancel and add-card handlers. Apply copies the trip
 * code and description into the current tab's selected card and writes it, with the corporate
 * flag, into the booking form. Add-card launches AddCardActivity, and its result is handed back to
 * the visible tab. Callers set the card data and the QUp-key flag before the add-card link is
 * tapped.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.gojo.customer.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.ralvalix.pegasus.ui.card.AddCardActivity
import com.ralvalix.pegasus.ui.wallet.topup.TopupActivity

import kotlinx.android.synthetic.main.payment_frag.*

import javax.inject.Inject
import kotlin.math.abs
import unnamed.PriceFormatter.Companion.instance as CurrencyUtils

/**
 * A [Fragment] subclass to show payment method tab section
 */
class PaymentMethodFragment @Inject constructor() : BaseFragment<HomeViewModel>() {
    /**
     * Supplied through setCardData; while it is null, tapping add-card does nothing.
     */
    private var cardData: AddCardInfo? = null
    /**
     * When true, startAddCard uses the QUp public key and the add-card link is always shown.
     */
    private var useQUpKey = false
    /**
     * Request code used for the add-card activity, and checked again in onActivityResult.
     */
    private val requestCode = 1
    /**
     * Tab index whose WalletFragment is created with default selection; it starts at the business
     * index and is replaced by a forced index.
     */
    private var defaultTab = 1
    /**
     * Controls the page count (2 or 1); it is cleared again when the vehicle forces a tab.
     */
    private var hasBusinessTab = false
    /**
     * -1 means not forced; otherwise it decides isCorporate on apply instead of the pager
     * position.
     */
    private var forcedTab = -1

    /**
     * Looks up the adapter's fragment at the pager's current index, so it needs adapter to be
     * assigned first; callers treat null as no selected card.
     */
    private val currentFragment: WalletFragment?
        get() {
            val index = pager.currentItem
            return adapter.getFragment(index) as WalletFragment?
        }

    private lateinit var adapter: TabAdapter

    override fun getLayoutId(): Int =
        R.layout.payment_frag

    /**
     * Pager adapter providing the personal and, if available, the business tab.
     */
    inner class TabAdapter(mFragmentManager: FragmentManager) :
        FragmentPagerAdapterBase<Fragment>(mFragmentManager) {

        /**
         * Each page is a fresh WalletFragment, and only the page at defaultTab is marked as
         * default selected.
         */
        override fun createFragment(position: Int): Fragment {
            val fragment = WalletFragment()
            fragment.setDefaultSelected(position == defaultTab)
            return fragment
        }

        /**
         * With the business tab disabled, only position 0 (personal) exists.
         */
        override fun getCount(): Int {
            return if (hasBusinessTab) 2 else 1
        }

        /**
         * Index 1 is titled business, and every other index is titled personal.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return if (position == 1) getString(R.string.business) else getString(R.string.personal)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The business tab exists only when the server feature is enabled, and the tab strip is
        // hidden otherwise.
        hasBusinessTab = viewModel!!.isServerFeatureEnabled()

        if (!hasBusinessTab) {
            tabLayout.hide()
        }

        viewModel!!.getCards().observe(viewLifecycleOwner) {
            // update UI when payment list changes
            refreshWalletSection()
        }

        // update tab selection and hide tab structure when card specific is detected further selection
        // should not allow to change tab anymore
        val routeModel = viewModel!!.getBookingForm()
        val vehicleTypeName = routeModel.vehicleTypeName
        val fleetInfo = routeModel.fleetInfo.value
        // The nearby vehicle is looked up only when both the vehicle type name and the fleet info
        // are present; otherwise no forced selection happens.
        val selectedPK = if (vehicleTypeName == null || fleetInfo == null) {
            null
        } else {
            fleetInfo.getVehicleNearByType(vehicleTypeName)
        }

        if (selectedPK != null) {
            // A result other than -1 locks the screen to that tab: the page count drops to 1, the
            // tab strip hides and forcedTab remembers the index.
            val defaultIndex = viewModel!!.updatePkSelection(selectedPK, false)
            if (defaultIndex != -1) {
                // disable tab switching as we force selection to personal or business from now on
                hasBusinessTab = false
                defaultTab = defaultIndex
                forcedTab = defaultIndex
                tabLayout.hide()
            }
        }

        // build pager adapter
        tabLayout.clearOnTabSelectedListeners()
        // Listeners are cleared first, setupWithViewPager then links the tabs to the pager, and
        // the custom listener is added after it.
        adapter = TabAdapter(childFragmentManager)
        pager.adapter = adapter
        // With at most two pages, a limit of 2 keeps both tabs alive while switching.
        pager.offscreenPageLimit = 2
        tabLayout.setupWithViewPager(pager)

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Each tab switch refreshes the apply button from that tab's own selection, and
                // the trip fields are shown only on the business page.
                pager.currentItem = tab!!.position
                val fragment = currentFragment ?: return
                val selection = fragment.getSelectedCard()
                btn_apply.isEnabled = selection != null
                fragment.updatePaymentState()

                if (pager.currentItem == 1) {
                    edt_trip_code.show()
                    edt_trip_description.show()
                } else {
                    edt_trip_code.hide()
                    edt_trip_description.hide()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        // Scales page width by distance from centre: position 0 gives 1.0, ±0.5 gives 0.75 and ±1
        // gives 0.5, so neighbouring pages look narrower.
        pager.setPageTransformer(false) { page, position ->
            page.scaleX = abs(abs(position) - 1) / 2 + 0.5f
        }

        // The fields are cleared first, so no old text remains when no card is selected yet.
        val currentRecord = viewModel!!.getBookingForm().selectedCard.value
        edt_trip_code.text?.clear()
        edt_trip_description.text?.clear()

        if (currentRecord != null) {
            edt_trip_code.setText(currentRecord.chargeCode)
            edt_trip_description.setText(currentRecord.clientId)
        }

        // handle clicks
        btn_apply.setOnSafeClickListener {
            // With no selected card, transId is null, the field values are dropped and the
            // booking's selected card becomes null.
            val fragmentCurrent = currentFragment
            val transId = fragmentCurrent?.getSelectedCard()

            transId?.chargeCode = edt_trip_code.text.toString()
            transId?.clientId = edt_trip_description.text.toString()

            viewModel!!.setBusy(cb_wallet_on.isChecked)
            val isCurrentCorporate = viewModel!!.getBookingForm().isCorporate
            // Example: when forcedTab is 1, the booking becomes corporate even though the pager
            // shows page 0.
            val isNextCorporate = if (forcedTab != -1) forcedTab == 1 else pager.currentItem == 1
            viewModel!!.getBookingForm().isCorporate = isNextCorporate
            viewModel!!.getBookingForm().selectedCard.value = transId
            viewModel!!.getBookingForm().isCardPicked = true
            // The payment filter is reset only when the personal/business choice actually changed.
            if (isCurrentCorporate != viewModel!!.getBookingForm().isCorporate) {
                // reset payment filter when switching between personal and business
                viewModel!!.getBookingForm().setPaymentFilter(null)
            }

            bus.post(PromoErrorEvent(-1))
        }
        btn_cancel.setOnSafeClickListener {
            viewModel!!.getBookingForm().cancelHandler.onCancel()
        }
        tvAddCard.setOnSafeClickListener {
            startAddCard()
        }

        viewModel!!.getPromoResult().observe(viewLifecycleOwner) {
            updateApplyButton()
        }

        // initial UI
        runWhenReady {
            // Opens on the tab that matches the booking's current corporate flag and shows the
            // trip fields to match it.
            val tabIndex = if (viewModel!!.getBookingForm().isCorporate) 1 else 0
            pager.currentItem = tabIndex

            if (tabIndex == 1) {
                edt_trip_code.show()
                edt_trip_description.show()
            } else {
                edt_trip_code.hide()
                edt_trip_description.hide()
            }
        }

        // Without the QUp key, the add-card link appears only when location is shared.
        if (!useQUpKey) {
            if (!viewModel!!.isLocationShared()) {
                // only allow if location is shared
                tvAddCard.hide()
            } else {
                tvAddCard.show()
            }
        } else {
            // only for QUp Key users
            tvAddCard.show()
        }

        // Fills the wallet section now as well, not only when the card list observer fires.
        refreshWalletSection()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Apply stays disabled until the visible tab has a selected card.
     */
    private fun updateApplyButton() {
        val walletFragment = currentFragment
        val cardInfo = walletFragment?.getSelectedCard()
        btn_apply.isEnabled = cardInfo != null
    }

    /**
     * Recomputed on every read from the wallet response, mapped by corporate id; it is null when
     * there is no response.
     */
    private val walletBalance: CurrencyValue?
        get() {
            val walletResponse = viewModel!!.getBookingForm().walletResponse
            return walletResponse?.map(viewModel!!.getCorporateId())
        }

    //region payment card section

    private fun refreshWalletSection() {
        val routeModel = viewModel!!.getBookingForm()
        val promoDetails = viewModel!!.getPromoDetails()
        val cardList = viewModel!!.getRateList()
        val balance = walletBalance
        // This local shadows the property; a missing balance counts as 0.0.
        val walletBalance = balance?.value ?: 0.0

        // hasBalance is true only for a strictly positive balance, so 0.0 or no response gives
        // false.
        routeModel.hasBalance = walletBalance > 0

        if (promoDetails?.enable == true) {
            ll_wallet_partial.show()
            tv_wallet_description.show()

            // Uses the first rate entry whose type is 6; if there is none, card is null and the
            // icon and name are resolved from null.
            val card = cardList.firstOrNull { it.type == 6 }
            val type = card?.cardType

            @DrawableRes val typeResource = getCardBrandIcon(type, viewModel!!.isCustomizeWalletEnabled())
            imv_wallet.setImageResource(typeResource)

            // Reads the property again, not the shadowing local, to get the currency and value for
            // formatting.
            val balanceInfo = this.walletBalance
            val userConfig = viewModel!!.getUserConfig()

            // A customized wallet shows its configured name, or an empty string when that name is
            // null; otherwise the card's display name is used.
            tv_wallet_name.text =
                if (userConfig != null && userConfig.customizeWallet == true) userConfig.walletName
                    ?: ""
                else PaymentCard2.getDisplayName(card, requireContext())

            tv_wallet_balance.text =
                if (balanceInfo == null) null else CurrencyUtils.formatCurrency(
                    balanceInfo.currencyISO,
                    balanceInfo.value
                )

            // The box starts checked only when notify is enabled and the wallet has balance.
            cb_wallet_on.isChecked = viewModel!!.isNotifyEnabled() && routeModel.hasBalance

            // Setting the box back to false at 268 calls this listener again with false, which
            // does nothing, so the warning shows once.
            cb_wallet_on.setOnCheckedChangeListener { _, isChecked ->
                // wallet can only be turned on when it has balance, otherwise show a warning
                if (isChecked && !routeModel.hasBalance) {
                    cb_wallet_on.isChecked = false
                    showWalletWarning()
                }
            }
        } else {
            ll_wallet_partial.hide()
            tv_wallet_description.hide()
        }

        // Tints both wallet views with the theme's primary colour at 5% alpha.
        val background = requireContext().getThemeColor(R.color.colorPrimary).withAlpha(0.05F)
        ll_wallet_partial.backgroundTintList = ColorStateList.valueOf(background)
        tv_wallet_description.backgroundTintList = ColorStateList.valueOf(background)
    }

    /**
     * Launch add card screen and wait for the new card will be returned
     */
    private fun startAddCard() {
        val cardData = this.cardData ?: return
        val cardDetails = viewModel!!.getCardDetails("credit")
        // Without credit card details the gateway defaults to "Stripe"; other gateways skip the
        // public-key check.
        val selectedGateway = if (cardDetails != null) cardDetails.gateway else "Stripe"

        if ("Stripe" == selectedGateway) {
            // make sure stripe key is available
            val publicKey = if (useQUpKey) cardData.publicKeyQUp else cardData.publicKey

            if (publicKey.isNullOrEmpty()) {
                requireActivity().showErrorToastRes(R.string.error_415, false)
                return
            }
        }

        // The request carries the card data and the QUp flag, so AddCardActivity uses the same key
        // choice as the check above.
        val request = AddCardRequest(cardData, useQUpKey)
        startActivityForResult(AddCardActivity.createIntent(requireContext(), request), requestCode)
    }

    //endregion

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result for this fragment's request code is handled, and the added card is
        // passed to the visible tab.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            val selectedCard = data?.getSerializableExtra("cardAdded") as PaymentCard2
            val walletFragment = currentFragment
            walletFragment?.setSelectedCard(selectedCard)
        }
    }

    /**
     * Whether the QUp public key is used when adding a card.
     */
    fun setUseQUpKey(enabled: Boolean) {
        useQUpKey = enabled
    }

    fun setCardData(cardData: AddCardInfo?) {
        this.cardData = cardData
    }

    /**
     * Show wallet required warning dialog
     */
    @SuppressLint("InflateParams")
    private fun showWalletWarning() {
        val context = requireContext()
        // The top-up button gets text and a click handler only when the booking uses wallet or
        // credit; the change-method button is always hidden.
        val dialog: BottomSheetDialog = context.createBottomSheetDialog()
        val view = layoutInflater.inflate(R.layout.wallet_warning_dialog, null)
        val top = view.findViewById<View>(R.id.btnTopupNow)
        val btnChangePayment = view.findViewById<View>(R.id.btnChangeMethod)
        val cancel = view.findViewById<View>(R.id.btnCancel)
        val tvMsg = view.findViewById<TextView>(R.id.tvMsg)

        if (viewModel!!.usesWalletOrCredit()) {
            tvMsg.setText(R.string.error_cannot_on_split_payment)
            top.show()
            top.setOnSafeClickListener {
                dialog.cancel()
                // Reapplies the current corporate id before opening top-up.
                viewModel!!.setCorporateId(viewModel!!.getCorporateId())
                startActivity(TopupActivity.newIntent(requireActivity(), null, 1))
            }
        }

        btnChangePayment.hide()
        // Cancel closes the whole payment screen as well as the dialog.
        cancel.setOnSafeClickListener {
            closeScreen()
            dialog.cancel()
        }
        dialog.setContentView(view)
        dialog.show()

        // open the bottom sheet fully expanded
        val parent = view.parent as View?
        val layoutParams =
            (parent?.layoutParams as CoordinatorLayout.LayoutParams?)
        // The sheet's parent exists only after show(), and when it carries a BottomSheetBehavior
        // the sheet is forced to expanded.
        val behavior: CoordinatorLayout.Behavior<*>? =
            layoutParams?.behavior
        if (behavior != null && behavior is BottomSheetBehavior<*>) {
            behavior.setState(STATE_EXPANDED)
        }
    }

    /** Closes the booking's payment sheet this screen is shown in, else the activity that holds it. */
    private fun closeScreen() {
        // If the parent is not a DialogFragment, the hosting activity is finished; with no
        // activity attached, nothing happens.
        val sheet = parentFragment as? DialogFragment
        if (sheet != null) sheet.dismiss() else activity?.finish()
    }
}
