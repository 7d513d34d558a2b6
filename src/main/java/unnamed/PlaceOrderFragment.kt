/*
 * Drives the delivery order screen: it observes the DeliveryViewModel's LiveData, lists the stops
 * (pickup, super-helper and recipients) as rows in ll_container_info, and lets the user choose
 * vehicle type, promo, payment method and pickup time before placing the order. Tapping a row
 * calls emitLocationChange; the location-change LiveData then reaches observeLocation and
 * handleStopSelected, which rewrite the view model's stop arrays, rebuild every row through
 * addStopView and request an ETA or a promo list. The recipient, package and super-helper arrays
 * are shared, index-aligned state, where recipient slot i is location type i + 2. Order outcomes
 * come back through alertLiveData into onMessageEvent, which branches to handleErrorCode,
 * handlePaymentResult or confirmStripePayment. confirmStripePayment must run before
 * onActivityResult can hand a Stripe result to PendingFlags.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.text.HtmlCompat
import com.gojo.customer.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.ralvalix.pegasus.ui.card.AddCardActivity
import com.ralvalix.pegasus.ui.promo.PromoActivity
import com.mivitra.lib.ui.TextView as QupTextView
import com.squareup.otto.Subscribe
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import java.util.Calendar
import java.util.Date
import java.util.Locale
import unnamed.DateFormatter as DateTimeUtils
import unnamed.DeliveryViewModel.ChangeLocation
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import unnamed.PriceFormatter.Companion.instance as FormatUtils

/**
 * Every view-model access uses !!, so each method here assumes BaseFragment has supplied viewModel
 * before it runs.
 */
class PlaceOrderFragment @Inject constructor() : BaseFragment<DeliveryViewModel>() {

    /**
     * Backs the list in the promo bottom sheet; onPromoAdded appends newly added codes to it while
     * the sheet is open.
     */
    private var promoAdapter: PromoListAdapter? = null
    /**
     * The manual promo-code entry dialog; onPromoAdded and its own Cancel button close it.
     */
    private var promoDialog: AlertDialog? = null
    /**
     * The promo list sheet; onPromoAdded checks isShowing to decide whether a new code joins the
     * list or is validated at once.
     */
    private var promoBottomSheet: BottomSheetDialog? = null

    /**
     * Kept so showPaymentMethods can cancel an earlier sheet before opening a new one, for example
     * when it reopens after adding a card.
     */
    private var methodsDialog: Dialog? = null
    /**
     * Set only by confirmStripePayment; onActivityResult passes results to
     * PendingFlags.handleResult only while this is non-null.
     */
    private var stripe: Stripe? = null

    /**
     * Set by handleStopSelected when a referral promo or an intent promo code exists; showPromos
     * then applies a promo automatically instead of showing the sheet, and clears the flag.
     */
    private var promoFromFcm = false
    /**
     * The last list given to showPromos; applyPromoCode filters it with !!, so it must run after a
     * list has loaded.
     */
    var promos: List<Promo>? = null
    override fun getLayoutId(): Int {
        return R.layout.place_order_frag
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // observeLocation acts only while the step state is 0.
        viewModel!!.getLocationChangeEvent().observe(viewLifecycleOwner, ::observeLocation)

        viewModel!!.etaLiveData.observe(viewLifecycleOwner, ::onEtaResponse)
        viewModel!!.errorMessageLiveData.observe(viewLifecycleOwner, ::onErrorMessage)
        viewModel!!.alertLiveData.observe(viewLifecycleOwner, ::onMessageEvent)
        viewModel!!.orderCreatedLiveData.observe(viewLifecycleOwner, ::onOrderCreated)
        viewModel!!.promoListLiveData.observe(viewLifecycleOwner, ::onPromoListLoaded)
        viewModel!!.promoSelectedLiveData.observe(viewLifecycleOwner, ::onPromoApplied)

        initCustomerInfo()

        // Vehicle tabs are built from the fleet info current at view creation; a null value leaves
        // the tabs unbuilt.
        updateVehicleTypes(viewModel!!.getBookingState().fleetInfoLive.value)

        requireView().findViewById<QupTextView>(ViewIds.add_recipient)
                .setClickLogger {
                    // type of the first free recipient slot, recipients start at type 2
                    var position = -1
                    val recipientLocations = viewModel!!.recipientLocations
                    for (i in recipientLocations.indices) {
                        if (recipientLocations[i] == null) {
                            position = i
                            break
                        }
                    }
                    // Example: slots [A, null, null] give position 1 and type 3, which
                    // handleStopSelected maps back to index 1. With no null slot, position stays
                    // -1 and type 1 is sent. The second argument is 1 here and for row taps in
                    // addStopView, and 2 for package-info taps.
                    viewModel!!.emitLocationChange(ChangeLocation(null, position + 2, null), 1)
                }

        // btn_cancel is reused as the place-order button. Its text is replaced and its click calls
        // placeOrder, whose results arrive through orderCreatedLiveData and alertLiveData.
        requireView().findViewById<Button>(ViewIds.btn_cancel).setText(R.string.place_order)
        requireView().findViewById<Button>(ViewIds.btn_cancel)
                .setClickLogger { viewModel!!.placeOrder(requireContext()) }

        requireView().findViewById<QupTextView>(ViewIds.tv_payment_method)
                .setClickLogger { showPaymentMethods() }

        requireView().findViewById<QupTextView>(ViewIds.tv_promo_code)
                .setClickLogger {
                    // The promo screen receives the current ETA request as a string, together with
                    // the applied promo and the selected card, so it can judge promos against this
                    // exact booking.
                    val params = viewModel!!.buildEtaRequest().toString()
                    val promoObj = PromoRequest("new_book", params, viewModel!!.getPromo(), viewModel!!.selectedCard)
                    val promoIntent = PromoActivity.createIntent(requireActivity(), promoObj)
                    startActivityForResult(promoIntent, 33)
                }
        requireView().findViewById<QupTextView>(ViewIds.tv_pickup_time)
                .setClickLogger { showDateTimePicker() }
    }


    /**
     * Fills the booking-state location in place with the user's first name and full phone, makes
     * it the pickup, and seeds recipient slot 0 with the booking state's pickupLocation. If
     * location is null, pickup is set to null.
     */
    fun initCustomerInfo() {
        val customerLocation = viewModel!!.getBookingState().location
        if (customerLocation != null) {
            val userInfo = viewModel!!.getUserInfo()
            if (userInfo != null) {
                customerLocation.customerName = userInfo.firstName
                val phoneFormat = userInfo.phoneFormat
                customerLocation.customerPhone = phoneFormat?.full
            }
        }
        viewModel!!.pickupLocation = customerLocation
        val recipientLocations = viewModel!!.recipientLocations
        recipientLocations[0] = viewModel!!.getBookingState().pickupLocation
    }

    @SuppressLint("InflateParams")
    fun updateVehicleTypes(ha: FleetInfo2?) {
        // Without fleet info nothing is drawn; with no delivery vehicle types the hosting activity
        // is closed, because nothing can be ordered.
        if (ha == null) return
        val vehicleTypes = ha.getVehicleType(FleetInfo2.ServiceType.DELIVERY)
        if (vehicleTypes == null || vehicleTypes.isEmpty()) {
            val activity = activity
            activity?.finish()
            return
        }
        showView(requireView().findViewById<HorizontalScrollView>(ViewIds.tab_delivery))

        // show list car
        requireView().findViewById<HorizontalScrollView>(ViewIds.tab_delivery).removeAllViews()
        val vehicleTypeTabs = VehicleTypeTabs(requireActivity())
        // A tab tap clears the stop rows and reapplies the vehicle with a reset, so
        // applyVehicleSelection redraws the rows from cleared arrays.
        vehicleTypeTabs.setListener {
            requireView().findViewById<LinearLayout>(ViewIds.ll_container_info).removeAllViews()
            applyVehicleSelection(it, true)
        }
        vehicleTypeTabs.setOrientation(LinearLayout.HORIZONTAL)
        vehicleTypeTabs.bind(vehicleTypes, viewModel!!)
        requireView().findViewById<HorizontalScrollView>(ViewIds.tab_delivery).addView(vehicleTypeTabs)
        // Prefers the nearby vehicle for the current service type. Otherwise it falls back to the
        // first delivery type, or to that type's first child when isMulti, which assumes child is
        // non-null.
        var vehicleType = viewModel!!.serviceType?.let {
            ha.getVehicleNearByType(it)
        }

        // isDefault becomes resetLocations, so a fallback vehicle clears the stop arrays while a
        // matched one keeps them.
        val isDefault: Boolean
        if (vehicleType != null) {
            isDefault = false
        } else {
            isDefault = true
            vehicleType = vehicleTypes[0]
            if (vehicleType.isMulti) {
                vehicleType = vehicleType.child!![0]
            }
        }
        // A ServiceTypeFCM intent extra overrides the choice. A top-level type with the same
        // typeAffiliateId is applied with a reset and highlighted in the tabs; if none matches,
        // the computed vehicle is applied without a reset.
        val carType = requireActivity().intent.getStringExtra("ServiceTypeFCM")
        if (!carType.isNullOrEmpty()) {
            val vehicleTypeCarType = vehicleTypes.firstOrNull {
                it.typeAffiliateId == carType
            }
            if (vehicleTypeCarType != null) {
                applyVehicleSelection(vehicleTypeCarType, true)
                vehicleTypeTabs.setCarType(vehicleTypeCarType)
            } else {
                applyVehicleSelection(vehicleType, false)
            }
        } else {
            applyVehicleSelection(vehicleType, isDefault)
        }
    }


    /*show eta value*/
    fun showEtaFare(dc: EtaResponse?) {
        // The ETA container is shown even without a result; a null response only writes
        // not_available and leaves the expand listener unset.
        val container = requireView().findViewById<View>(ViewIds.container_eta)
        showView(container)
        val result = dc?.response
        if (result == null) {
            val tvFare = requireView().findViewById<QupTextView>(ViewIds.tv_fare)
            tvFare.setText(R.string.not_available)
            return
        }
        val tvFare = requireView().findViewById<QupTextView>(ViewIds.tv_fare)
        // A missing etaFare is formatted as 0.0 in the response's currencyISO, so a fare is always
        // shown once a response exists.
        val formatCurrency = FormatUtils
                .formatCurrency(
                        result.currencyISO,
                        result.etaFare ?: 0.0
                )
        tvFare.text = formatCurrency
        val imvExpand = requireView().findViewById<AppCompatImageView>(ViewIds.imv_expand)
        // The expand listener is replaced on each ETA and calls requestSocketEta.
        imvExpand.setClickLogger { viewModel!!.requestSocketEta() }
    }

    /**
     * Dispatches on runtime type. A String becomes an error toast and an Int goes to
     * handleErrorCode. A TextTriple prefers its client secret, used for Stripe confirmation, over
     * its URL, which is opened. A PaymentIntentResponse goes to handlePaymentResult; any other
     * value is ignored.
     */
    private fun onMessageEvent(o1: Any?) {
        if (o1 is String) {
            showError(o1)
        } else if (o1 is Int) {
            handleErrorCode(o1)
        } else if (o1 is HomeViewModel.TextTriple) {
            val clientSecret = o1.getClientSecret()
            if (!clientSecret.isNullOrEmpty()) {
                confirmStripePayment(clientSecret)
            } else {
                val url = o1.getUrl()
                if (!url.isNullOrEmpty()) {
                    requireActivity().openLink(url)
                }
            }
        } else if (o1 is PaymentIntentResponse) {
            handlePaymentResult(o1)
        }
    }

    private fun onErrorMessage(s1: String) {
        activity?.showErrorToast(s1, false)
    }

    private fun onOrderCreated(p1: OrderCreateResult?) {
        navigateToBookDetail(p1)
    }

    private fun onEtaResponse(dc: EtaResponse?) {
        showEtaFare(dc)
    }

    private fun onPromoListLoaded(ad: PromoListResponse) {
        showPromos(ad.list)
    }

    /**
     * The pair holds the request name first and the promo second; onPromoAdded takes them in
     * reverse order.
     */
    private fun onPromoApplied(pj: Pair<String, Promo?>?) {
        if (pj != null) {
            onPromoAdded(pj.second, pj.first)
        }
    }


    @SuppressLint("InflateParams")
    fun showPromos(promos: List<Promo>?) {
        this.promos = promos
        // Automatic path: the first available promo whose type is "referral" (case-insensitive,
        // with a null type never matching) is validated with applyAll true. If there is none, the
        // intent promo code is tried; failing both, only the ETA is refreshed. promos!! assumes a
        // list was delivered.
        if (promoFromFcm) {
            val codePromo = requireActivity().intent.getStringExtra("PromoFromFCMDelivery")
            val promoList = PromoUtils.filterAvailable(promos!!.filter {
                val promoCustomerType = it.promoCustomerType
                promoCustomerType?.lowercase(Locale.US).equals("referral")
            })
            if (promoList.isNotEmpty()) {
                applyPromoSelection(promoList[0], true)
                viewModel!!.setPromoType(promoList[0].promoCustomerType)
            } else if (!codePromo.isNullOrEmpty()) {
                applyPromoCode(codePromo)
            } else {
                viewModel!!.callEta(requireContext())
            }
            // Cleared so later opens from the promo field show the sheet instead of auto-applying.
            promoFromFcm = false

        } else {
            // With no promos at all, the user goes straight to manual code entry.
            if (promos.isNullOrEmpty()) {
                showPromoAddDialog()
            } else {
                val list = PromoUtils.filterAvailable(promos)
                val selectedPromo = viewModel!!.getPromo()
                var selectedIndex = -1
                // The index is -1 when no promo is applied or the applied one is not among the
                // available promos; it also decides below whether Cancel is shown.
                if (selectedPromo != null) selectedIndex = list.indexOf(selectedPromo)
                promoAdapter = PromoListAdapter(requireContext(), viewModel!!.getCurrencyCode())
                promoAdapter?.selectPosition(selectedIndex)
                promoAdapter?.addAll(list)
                promoBottomSheet = requireContext().createBottomSheetDialog()

                // inflate promo code dialog
                val promoCode = layoutInflater.inflate(R.layout.promo_dialog, null)
                val lvPromos = promoCode.findViewById<ListView>(R.id.lvPromo)
                val add_promo = promoCode.findViewById<View>(R.id.add_promo)
                val btnApply = promoCode.findViewById<View>(R.id.btnApply)
                val btnCancel = promoCode.findViewById<View>(R.id.btnCancel)
                lvPromos.setOnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long -> onPromoItemClick(parent, view, position, id) }
                lvPromos.setAdapter(promoAdapter)
                add_promo.setClickLogger {
                    showPromoAddDialog()
                }
                // Apply validates the highlighted promo; with nothing highlighted,
                // applyPromoSelection(null) clears the promo and refreshes the ETA.
                btnApply.setClickLogger {
                    val selectedPromoCode = promoAdapter?.selectedPromo()
                    applyPromoSelection(selectedPromoCode)
                }
                // Cancel removes any applied promo: applyPromo(null) resets the label and icon and
                // reruns the ETA.
                btnCancel.setClickLogger {
                    dismissLoading()
                    applyPromo(null)
                    promoBottomSheet?.cancel()
                }
                // Cancel is offered only when an existing promo was preselected, since otherwise
                // there is nothing to remove.
                if (selectedIndex == -1) hideView(btnCancel) else showView(btnCancel)
                promoBottomSheet?.setContentView(promoCode)
                promoBottomSheet?.show()
                // The content view's parent is the sheet container; its behavior is forced to
                // expanded so the whole list is visible, and this happens only when the layout
                // params carry a BottomSheetBehavior.
                val parent = promoCode?.parent as View?
                val params1 = parent?.layoutParams as CoordinatorLayout.LayoutParams?
                val behavior1 = params1?.behavior
                if (behavior1 != null && behavior1 is BottomSheetBehavior<*>) {
                    behavior1.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }
    }


    @SuppressLint("InflateParams")
    fun showPromoAddDialog() {
        // Does nothing when detached from an activity.
        val activity = activity ?: return
        val dialogBuilder = activity.createLoadingDialogBuilder()
        val promoCode = layoutInflater.inflate(R.layout.promo_add_dialog, null)
        // init view
        val edtCode = promoCode.findViewById<EditText>(R.id.edtPromoCode)
        val btnClear = promoCode.findViewById<ImageButton>(R.id.imv_clear)
        val btnApply = promoCode.findViewById<Button>(R.id.btnApply)
        val btnCancel = promoCode.findViewById<Button>(R.id.btnCancel)
        dialogBuilder.setView(promoCode)
        promoDialog = dialogBuilder.create()
        addAfterTextChangedListener(edtCode, PromoInputWatcher(btnApply, btnClear))
        btnApply.setClickLogger {
            val promoCode = edtCode.text.toString()
            // The code is sent as typed; applyPromoCode upper-cases its input before sending.
            viewModel!!.addPromoCode(promoCode, requireContext())
        }
        btnCancel.setClickLogger {
            dismissLoading()
            promoDialog?.cancel()
        }
        btnClear.setClickLogger(ClearPromoCodeClick(edtCode))
        showKeyboard(edtCode)
        promoDialog?.show()
    }

    /**
     * A tap only moves the highlight; nothing is applied until Apply is pressed.
     */
    private fun onPromoItemClick(parent: AdapterView<*>?, view: View?, i1: Int, l1: Long) {
        promoAdapter?.selectPosition(i1)
        promoAdapter?.notifyDataSetChanged()
    }


    /**
     * Three outcomes. A "checkPromotionCode" reply closes both dialogs and applies the promo. With
     * the list sheet open, the new promo is added to and selected in the list. Otherwise, after a
     * success toast, the promo goes through validation.
     */
    fun onPromoAdded(promo: Promo?, requestName: String?) {
        dismissLoading()
        if ("checkPromotionCode" == requestName) {
            promoDialog?.cancel()
            promoBottomSheet?.cancel()
            applyPromo(promo)
        } else if (promoBottomSheet?.isShowing == true) {
            // the promo list is open: add the new code to it and select it
            promoDialog?.cancel()
            // promoAdapter is non-null here because the sheet only exists after showPromos created
            // the adapter; getPosition returns -1 when the promo is not found, and the selection
            // is then left unchanged.
            promoAdapter!!.add(promo)
            val position = promoAdapter!!.getPosition(promo)
            if (position != -1) {
                promoAdapter!!.selectPosition(position)
            }
            activity?.showToastRes(R.string.add_promo_success, false)
        } else {
            activity?.showToastRes(R.string.add_promo_success, false)
            applyPromoSelection(promo)
        }
    }

    fun applyPromoCode(promoCode: String) {
        // Matches promotionCode against the input upper-cased in the default locale, so "abc10"
        // finds "ABC10"; every promo must have a non-null promotionCode. A code not available
        // locally is sent to addPromoCode, upper-cased.
        val selectPromo = promos!!.filter { m ->
            (m.promotionCode!! == promoCode.uppercase(Locale.getDefault()))
        }
        val promoList = PromoUtils.filterAvailable(selectPromo)
        if (promoList.isNotEmpty()) {
            applyPromoSelection(promoList[0], true)
        } else {
            viewModel!!.addPromoCode(promoCode.uppercase(Locale.getDefault()), requireContext())
        }
    }

    /**
     * A non-null promo is validated by the view model with applyAll. A null promo is cleared, the
     * ETA reruns and the label resets, but unlike applyPromo(null) the icon is left as it is.
     */
    fun applyPromoSelection(promo: Promo?, applyAll: Boolean? = false) {
        if (promo != null) {
            viewModel!!.validatePromo(promo, requireContext(), applyAll)
        } else {
            viewModel!!.setPromo(promo)
            viewModel!!.callEta(requireContext())
            requireView().findViewById<QupTextView>(ViewIds.tv_promo_code).setText(R.string.promo)
        }
    }

    @SuppressLint("InflateParams")
    fun showPaymentMethods() {
        methodsDialog?.cancel()
        val bottomSheetDialog = requireContext().createBottomSheetDialog()

        val methodsView = layoutInflater.inflate(R.layout.list_methods_delivery_dialog, null)
        val tvFeeByRecipient = methodsView.findViewById<TextView>(R.id.tvFeeByRecipient)
        val tvFeeBySender = methodsView.findViewById<TextView>(R.id.tvFeeBySender)
        tvFeeBySender.text = HtmlCompat.fromHtml(getString(R.string.fee_by_sender), HtmlCompat.FROM_HTML_MODE_COMPACT)
        // Counts the filled recipient slots; this count only decides whether the recipient-pays
        // option may appear.
        var numberOfRecipient = 0
        for (i in viewModel!!.recipientLocations) {
            if (i != null) numberOfRecipient++
        }
        tvFeeByRecipient.text = HtmlCompat.fromHtml(getString(R.string.fee_by_recipient), HtmlCompat.FROM_HTML_MODE_COMPACT)
        val tvFeeByYou = methodsView.findViewById<TextView>(R.id.tvFeeByYou)
        val view1 = methodsView.findViewById<View>(R.id.view1)
        val view2 = methodsView.findViewById<View>(R.id.view2)
        val view3 = methodsView.findViewById<View>(R.id.view3)
        val btnApply = methodsView.findViewById<View>(R.id.btnApply)
        val btnAddCard = methodsView.findViewById<View>(R.id.tvAddCard)
        val cashCard = viewModel!!.getCashCard("cash")
        // Card types kept in the list. Type 2 is added only when cash-on-pickup is on and a cash
        // card exists; the fee-by-you check below treats a lone type-2 entry specially.
        val allowedTypes = arrayListOf(0, 6, 20, 21, 7)
        if (viewModel!!.isCashOnPickUp() && cashCard != null) {
            allowedTypes.add(2)
        }
        val paymentMethods = viewModel!!.getPaymentMethods()
        // Filters a separate copy so the view model's payment list keeps its entries.
        val filteredMethods: ArrayList<PaymentCard2> = ArrayList(paymentMethods)
        PaymentCard2.removeCardsNotOfTypes(false, filteredMethods, allowedTypes)
        val adapter = CardSelectionAdapter(requireActivity(), viewModel!!.isWalletCustomized(), viewModel!!.isAutoAssignEnabled())
        adapter.clear()
        adapter.addAll(filteredMethods)
        adapter.setSelectedBalance(paymentSource)
        // An IntRef lets this method, the three fee listeners, the list tap and the Apply handler
        // share one mutable choice; -1 means nothing is chosen yet.
        val feeSelected = Ref.IntRef()
        feeSelected.element = -1
        val selectedCard = viewModel!!.selectedCard
        // A current card found in the list is highlighted and feeSelected stays -1. Otherwise the
        // choice becomes 1 when the card type is "cashBySender" and 0 in every other case,
        // including no card, and the tick is drawn.
        if (selectedCard != null && filteredMethods.indexOf(selectedCard) != -1) {
            adapter.setSelectedPosition(filteredMethods.indexOf(selectedCard))
        } else {
            feeSelected.element = if ("cashBySender" == selectedCard?.getCardType()) 1 else 0
            updateFeeSelection(tvFeeByRecipient, tvFeeBySender, adapter, btnApply, feeSelected.element)
        }
        // Fee options appear only with a cash card and when cash-on-pickup is off. Recipient-pays
        // needs at most one recipient. Fee-by-you is hidden when the list is empty or holds only a
        // single type-2 method.
        if (cashCard != null) {
            if (!viewModel!!.isCashOnPickUp()) {
                showView(tvFeeBySender)
                if (numberOfRecipient <= 1) {
                    showView(tvFeeByRecipient)
                    showView(view1)
                }
                showView(view2)
                showView(view3)
                if (!filteredMethods.isEmpty() && !(filteredMethods.size == 1 && filteredMethods[0].getType() == 2)) {
                    showView(tvFeeByYou)
                } else {
                    hideView(tvFeeByYou)
                }
            }
        }
        tvFeeByRecipient.setClickLogger(SelectFeeOptionZeroListener(feeSelected, this, tvFeeByRecipient, tvFeeBySender, adapter, btnApply, tvFeeByYou))
        tvFeeBySender.setClickLogger(SelectFeeOptionOneListener(feeSelected, this, tvFeeByRecipient, tvFeeBySender, adapter, btnApply, tvFeeByYou))
        tvFeeByYou.setClickLogger(SelectFeeOptionTwoListener(feeSelected, this, tvFeeByRecipient, tvFeeBySender, adapter, btnApply, tvFeeByYou))
        if (viewModel!!.isPaymentMethodAvailable()) {
            showView(btnAddCard)
        }
        val methodView = methodsView
        val btnCancel = methodView.findViewById<View>(R.id.btnCancel)
        // Apply starts disabled only when neither a card nor a fee option is chosen.
        btnApply.isEnabled = !(adapter.selectedCard == null && feeSelected.element == -1)
        // The handler reads feeSelected when clicked, so it sees the choice made after the sheet
        // opened.
        btnApply.setClickLogger(ConfirmPaymentMethodClick(feeSelected, this, adapter, bottomSheetDialog))
        btnCancel.setClickLogger(DismissDialogClick(bottomSheetDialog))
        btnAddCard.setClickLogger {
            openAddCard()
        }
        val lv2 = methodView.findViewById<ListView>(R.id.lvPaymentMethods)
        lv2.setOnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long -> onPaymentMethodSelected(adapter, btnApply, feeSelected, tvFeeByRecipient, tvFeeBySender, tvFeeByYou, parent, view, position, id) }
        lv2.adapter = adapter
        bottomSheetDialog.setContentView(methodView)
        // The sheet cannot be dismissed by touch or back; only Apply or Cancel closes it.
        bottomSheetDialog.setCanceledOnTouchOutside(false)
        bottomSheetDialog.setCancelable(false)
        // Expansion waits for show, because the content gets its sheet parent only then.
        bottomSheetDialog.setOnShowListener { dialog: DialogInterface? -> expandBottomSheet(methodView, dialog) }
        bottomSheetDialog.show()
        methodsDialog = bottomSheetDialog
    }

    /**
     * Rebuilt on every read from the booking state's card response in the view model's currency;
     * null when there is no card response.
     */
    val paymentSource: CurrencyValue?
        get() {
            val xc = viewModel!!.getBookingState().getCardResponse()
            return if (xc == null) null else CardBalanceMapper.map(xc, viewModel!!.getCurrencyCode())
        }

    /**
     * Picking a card switches the choice to 2 (a payment method): both fee ticks are cleared and
     * fee-by-you is disabled. Apply is enabled only if the adapter now reports a selected card.
     */
    private fun onPaymentMethodSelected(adapter: CardSelectionAdapter, view: View, feeSelected: Ref.IntRef, tvFeeByRecipient: TextView, tvFeeBySender: TextView, tvFeeByYou: TextView, parent: AdapterView<*>?, v: View?, i1: Int, l1: Long) {
        adapter.setSelectedPosition(i1)
        view.isEnabled = adapter.selectedCard != null
        feeSelected.element = 2
        tvFeeBySender.setDrawables()
        tvFeeByRecipient.setDrawables()
        tvFeeByYou.isEnabled = false
    }

    private fun expandBottomSheet(sheet: View?, di: DialogInterface?) {
        // Returns early when the content is not attached to a sheet container.
        val parent = sheet?.parent ?: return
        val behavior = BottomSheetBehavior.from(parent as View)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    // 0: fee paid by recipient, 1: fee paid by sender, 2: paid with a payment method
    fun updateFeeSelection(tvFeeByRecipient: TextView, tvFeeBySender: TextView, adapter: CardSelectionAdapter, view: View, feeSelected: Int) {
        // Any other value, such as -1, changes nothing. In case 2, the first card is selected only
        // when the list is not empty.
        when (feeSelected) {
            0 -> {
                tvFeeByRecipient.setDrawables(end = R.drawable.ic_tick)
                tvFeeBySender.setDrawables()
                adapter.setSelectedPosition(-1)
            }

            1 -> {
                tvFeeBySender.setDrawables(end = R.drawable.ic_tick)
                tvFeeByRecipient.setDrawables()
                adapter.setSelectedPosition(-1)
            }

            2 -> {
                if (!adapter.isEmpty) {
                    adapter.setSelectedPosition(0)
                }
                tvFeeBySender.setDrawables()
                tvFeeByRecipient.setDrawables()
            }
        }
    }

    /**
     * Shows or hides the info container together with the add-recipient control.
     */
    fun setRecipientViewsVisible(visible: Boolean) {
        if (visible) {
            showView(requireView().findViewById<View>(ViewIds.v_container_info))
            showView(requireView().findViewById<QupTextView>(ViewIds.add_recipient))
            return
        }
        hideView(requireView().findViewById<View>(ViewIds.v_container_info))
        hideView(requireView().findViewById<QupTextView>(ViewIds.add_recipient))
    }

    fun applyVehicleSelection(ja: VehicleType, resetLocations: Boolean) {
        // Read before any reset, because the reset clears recipientLocations and this value is
        // needed for the swap below.
        val firstRecipient = viewModel!!.recipientLocations[0]
        // A reset clears extra destinations, recipients and packages and stores the new vehicle
        // type; without a reset, the vehicle type is not stored here.
        if (resetLocations) {
            viewModel!!.setInitialized(false)
            clearArray(viewModel!!.getExtraDestinations())
            viewModel!!.setVehicleType(ja.vehicleType)
            clearArray(viewModel!!.recipientLocations)
            clearArray(viewModel!!.getPackageInfos())
        }
        // isCashOnPickUp is read before and after setSuperHelper, the pickup-time update and the
        // payment-card update, to detect a change of delivery mode.
        val wasCashOnPickUp = viewModel!!.isCashOnPickUp()
        viewModel!!.setSuperHelper(ja.superHelper)
        updatePickupTimeText()
        val promo = viewModel!!.getPromo()
        if (promo != null) {
            requireView().findViewById<QupTextView>(ViewIds.tv_promo_code).text = promo.promotionCode
        } else {
            requireView().findViewById<QupTextView>(ViewIds.tv_promo_code).setText(R.string.promo)
        }
        updatePaymentMethodView(viewModel!!.getCurrentPaymentCard(), requireView().findViewById<QupTextView>(ViewIds.tv_payment_method))
        // Example: pickup P and first recipient R become pickup R and recipient slot 0 P. In
        // cash-on-pickup mode the pickup is then cleared; otherwise the recipient array is
        // cleared.
        if (wasCashOnPickUp != viewModel!!.isCashOnPickUp()) {
            // the mode changed: swap pickup and first recipient
            val pickupLocation = viewModel!!.pickupLocation
            viewModel!!.pickupLocation = firstRecipient
            viewModel!!.recipientLocations[0] = pickupLocation
            if (viewModel!!.isCashOnPickUp()) {
                viewModel!!.pickupLocation = null
            } else {
                clearArray(viewModel!!.recipientLocations)
            }
        }
        // Super-helper vehicles draw the pickup as a type-1 row. Other vehicles clear the
        // super-helper and recipient arrays and draw a type-0 pickup row. Both add a type-2
        // recipient row.
        if (ja.superHelper) {
            addStopView(viewModel!!.pickupLocation, 1)
            addStopView(viewModel!!.recipientLocations[0], 2)
        } else {
            clearArray(viewModel!!.getSuperHelperLocations())
            clearArray(viewModel!!.recipientLocations)
            addStopView(viewModel!!.pickupLocation, 0)
            addStopView(viewModel!!.recipientLocations[0], 2)
        }
        // Recipient controls start hidden; updateRecipientsVisibility shows them once a recipient
        // stop is chosen.
        setRecipientViewsVisible(false)
    }

    fun updatePaymentMethodView(w1: PaymentCard2?, view: QupTextView?) {
        // The card is stored even when there is no view to bind.
        viewModel!!.selectedCard = w1
        if (view == null) return
        val walletCustomized = viewModel!!.isWalletCustomized()
        PaymentCard2.bindMethodView(w1, view, walletCustomized, viewModel!!.getDisplayConfig())
    }

    fun updatePickupTimeText() {
        val date = viewModel!!.getScheduledDate()
        // The same isCashbackEnabled flag sets the 24-hour mode of the time picker in
        // showDateTimePicker; a null date reads as today_asap.
        val pickupTime = if (date != null) {
            DateTimeUtils.formatDateTime(date, viewModel!!.isCashbackEnabled())
        } else {
            getString(R.string.today_asap)
        }
        requireView().findViewById<QupTextView>(ViewIds.tv_pickup_time).text = pickupTime
    }

    /**
     * Sets the promo without validation and reruns the ETA so the fare reflects it; a null promo
     * resets the label and removes the check icon.
     */
    fun applyPromo(y1: Promo?) {
        viewModel!!.setPromo(y1)
        viewModel!!.callEta(requireContext())
        val tvPromoCode = requireView().findViewById<QupTextView>(ViewIds.tv_promo_code)
        if (y1 != null) {
            tvPromoCode.text = y1.promotionCode
            tvPromoCode.setDrawable(R.drawable.ic_check_round)
        } else {
            tvPromoCode.setText(R.string.promo)
            tvPromoCode.setDrawables()
        }
    }

    fun showNoRateError() {
        // A configured alert takes precedence; the built-in message appears only when none exists.
        if (!showWarningIfAny("error_book_with_no_rate")) {
            activity?.showAlert(R.string.error_book_with_no_rate)
        }
    }

    fun showError(s1: String) {
        activity?.showErrorToast(s1, false)
    }

    @SuppressLint("InflateParams")
    fun navigateToBookDetail(p1: OrderCreateResult?) {
        // A null result is ignored. Otherwise a progress event and a BookUpdateEvent, with
        // updateStatus set to -6, are posted on the bus before the detail screen opens with the
        // new bookId and this activity finishes.
        if (p1 == null) return
        val w1 = p1.booking
        bus.post(ProgressEvent(true))
        w1.updateStatus = -6
        val updateEvent = BookUpdateEvent(w1)
        bus.post(updateEvent)
        if (!showWarningIfAny("your_order_create_success")) {
            activity?.showToastRes(p1.messageRes, false)
        }
        val intent = Intent(activity, MyBookDetailActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            putExtra("bookId", w1.bookId)
        }
        activity?.startActivity(intent)

        // close current page
        activity?.finish()
    }

    /**
     * Looks up a configured alert by key and, if one exists, fills in the currency and outstanding
     * receipts and shows it with deep links opening an intent; in-app actions do nothing. Returns
     * true so callers skip their fallback message.
     */
    fun showWarningIfAny(s1: String): Boolean {
        val ft = viewModel!!.getAlert(s1)
        if (ft != null) {
            val message = ft.message
            val receiptSpecial = viewModel!!.getOutstandingReceipts()
            val m = viewModel!!.getCurrencyCode()
            val formatted = message.formatMessage(
                    currency = m,
                    outstandingReceipts = receiptSpecial
            )
            DialogPresenter(
                    mContext = requireActivity(),
                    mModel = ft,
                    message = formatted,
                    listenerDeepLink = { link: String? -> startActivity(createLinkIntent(link, requireActivity())) },
                    listenerInApp = NoOpAction
            ).show()
            return true
        }
        return false
    }

    // server return codes of the booking request
    fun handleErrorCode(i1: Int) {
        // Maps booking return codes to feedback. Code 7 also opens the payment sheet or the
        // add-card flow. Code 11 reuses handlePaymentResult's error branch through a response with
        // returnCode 519. Code 12 waits for outstanding bookings.
        when (i1) {
            6 -> showNoRateError()

            7 -> {
                if (!showWarningIfAny("error_required_credit_card")) {
                    showError(getString(R.string.error_required_credit_card))
                }
                checkPaymentMethod(viewModel!!.getBookingState())
            }

            21 -> {
                activity?.showErrorToast(getString(R.string.error_address_delivery_no_service), false)
            }

            31 -> {
                activity?.showErrorToast(getString(R.string.error_merchant_wallet_low), false)
            }

            11 -> {
                val error = PaymentIntentResponse().apply {
                    returnCode = 519
                }
                handlePaymentResult(error)
            }

            12 -> {
                viewModel!!.getOutstandingBookingsLiveData().observe(viewLifecycleOwner) { onOutstandingBookings(it) }
            }

            13 -> {
                activity?.showErrorToastRes(R.string.route_not_supported, false)
            }

            14 -> {
                activity?.showErrorToastRes(R.string.destination_must_diffirent_country, false)
            }

            15 -> {
                activity?.showErrorToastRes(R.string.destination_out_of_service, false)
            }

            16 -> {
                activity?.showErrorToastRes(R.string.extra_different_pickup, false)
            }

            17 -> {
                activity?.showErrorToastRes(R.string.extra_destination_are_same, false)
            }

            18 -> {
                activity?.showErrorToastRes(R.string.extra_destination_out_of_service, false)
            }

            19 -> {
                activity?.showErrorToastRes(R.string.extra_not_suitable_for_route, false)
            }

            else -> try {
                // Any other number is treated as a string resource id; getString throws for an
                // unknown id, and the catch then drops the message, so nothing is shown.
                showError(getString(i1))
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * Acts only when at least one outstanding booking exists. A configured alert is preferred,
     * with the in-app action launching pending payment; otherwise a confirm dialog naming the app
     * offers pay now.
     */
    private fun onOutstandingBookings(result: BookingListResponse?) {
        val outstandingBookings = result?.response?.listBooking
        if (!outstandingBookings.isNullOrEmpty()) {
            val appName = getString(R.string.app_name)
            val alert = viewModel!!.getAlert("warning_outstading_payment")
            if (alert != null) {
                val message = alert.message
                val outstandingReceipts = viewModel!!.getOutstandingReceipts()
                val m = viewModel!!.getCurrencyCode()
                val formatted = message.formatMessage(currency = m, outstandingReceipts = outstandingReceipts)
                DialogPresenter(
                        mContext = requireActivity(),
                        mModel = alert,
                        message = formatted,
                        listenerDeepLink = OpenLinkHandler(this),
                        listenerInApp = LaunchPaymentPendingAction(this, result)
                ).show()
            } else {
                val msg = getString(R.string.warning_outstading_payment, appName)
                requireActivity().showConfirmDialog(
                        msg = msg,
                        negativeRes = R.string.cancel,
                        positiveRes = R.string.pay_now,
                        listener = LaunchPaymentPendingDuplicateAction(this, result)
                )
            }
        }
    }

    fun openAddCard() {
        // Add-card needs card info. The gateway comes from the "credit" card and defaults to
        // "Stripe"; for Stripe, the key chosen by isShopForYou must be non-empty or error_415 is
        // shown. Request code 105 reopens the payment sheet when the result is RESULT_OK.
        val cardsInfo = viewModel!!.getBookingState().getCardInfo() ?: return
        val gatewayCard = viewModel!!.getCashCard("credit")
        val paymentGateway = if (gatewayCard != null) gatewayCard.gateway else "Stripe"
        if ("Stripe" == paymentGateway) {
            val publicKey = if (viewModel!!.isShopForYou()) cardsInfo.publicKeyQUp else cardsInfo.publicKey
            if (publicKey.isNullOrEmpty()) {
                activity?.showErrorToastRes(R.string.error_415, false)
                return
            }
        }
        val request = AddCardRequest(
                cardsInfo,
                viewModel!!.isShopForYou()
        )
        startActivityForResult(AddCardActivity.createIntent(requireContext(), request), 105)
    }

    fun checkPaymentMethod(bookingState: BookingState) {
        // With methods on file the sheet opens. Otherwise the same gateway and key checks as
        // openAddCard apply, and add-card is also skipped when not shop-for-you and no payment
        // method is available.
        if (viewModel!!.hasPaymentMethods()) {
            showPaymentMethods()
        } else {
            val cardsInfo = bookingState.getCardInfo() ?: return
            val gatewayCard = viewModel!!.getCashCard("credit")
            val paymentGateway = if (gatewayCard != null) gatewayCard.gateway else "Stripe"
            if ("Stripe" == paymentGateway) {
                val publicKey = if (viewModel!!.isShopForYou()) cardsInfo.publicKeyQUp else cardsInfo.publicKey
                if (publicKey.isNullOrEmpty()) {
                    requireActivity().showErrorToastRes(R.string.error_415, false)
                    return
                }
            }
            if (!viewModel!!.isShopForYou() && !viewModel!!.isPaymentMethodAvailable()) {
                return
            }
            val request = AddCardRequest(
                    cardsInfo,
                    viewModel!!.isShopForYou()
            )
            startActivityForResult(AddCardActivity.createIntent(requireContext(), request), 105)
        }
    }

    @Subscribe
    fun onDeliveryEvent(event: DeliveryEvent) {
        // Bus events are handed straight to the view model with the current context.
        viewModel!!.handleEvent(requireContext(), event)
    }

    @SuppressLint("InflateParams")
    fun handlePaymentResult(re: PaymentIntentResponse) {
        // Polling stops first. Code 113 confirms a non-empty client secret through Stripe. Code
        // 200 restarts polling with false and opens a non-empty URL. Any other code maps to an
        // error string, with the server message appended in brackets, for example "Payment failed
        // [declined]".
        viewModel!!.stopPolling()
        val activity = activity ?: return
        when (val returnCode = re.returnCode) {
            113 -> {
                val clientSecret = re.response?.clientSecret
                if (!clientSecret.isNullOrEmpty()) {
                    confirmStripePayment(clientSecret)
                }
            }

            200 -> {
                val paymentUrl = re.response?.url
                if (!paymentUrl.isNullOrEmpty()) {
                    viewModel!!.restartPolling(false)
                    activity.openUrl(paymentUrl)
                }
            }

            else -> {
                val message = re.message
                var msgError = getString(ErrorCode.getErrorString(returnCode, typeApp = 1))
                if (!message.isNullOrEmpty()) {
                    msgError = String.format("%s [%s]", msgError, message)
                }
                activity.showErrorToast(msgError, false)
            }
        }
    }

    fun confirmStripePayment(secretKey: String) {
        // The publishable key follows isShopForYou as in openAddCard. The Stripe instance is kept
        // in the field so onActivityResult can route the confirmation result back through
        // PendingFlags.
        val cardsInfo = viewModel!!.getBookingState().getCardInfo() ?: return
        val publicKey = if (viewModel!!.isShopForYou()) cardsInfo.publicKeyQUp else cardsInfo.publicKey
        if (publicKey.isNullOrEmpty()) {
            showError(getString(R.string.error_415))
            return
        }
        PaymentConfiguration.init(requireActivity(), publicKey)
        stripe = Stripe(
                requireActivity(),
                PaymentConfiguration.getInstance(requireActivity()).publishableKey
        )
        PendingFlags.confirmPayment(this, stripe!!, secretKey)
    }

    private fun observeLocation(a1: ChangeLocation) {
        // Stop changes are applied only while the step state is exactly 0; a null step or any
        // other step ignores them.
        val step = viewModel!!.getStepState().value
        if (step != null && step == 0) {
            handleStopSelected(a1)
        }
    }

    @SuppressLint("InflateParams")
    fun showDateTimePicker() {
        // No fleet info means no picker. The pickers start at the current time, or at the
        // booking's pickup date when one is set.
        val ml = viewModel!!.getBookingState()
        val info = ml.fleetInfoLive.value ?: return
        val bottomSheetDialog = requireContext().createBottomSheetDialog()
        val bookTimeView = layoutInflater.inflate(R.layout.dialog_date_time_picker, null)
        val datePicker = bookTimeView.findViewById<DatePicker>(R.id.datePicker)
        val timePicker = bookTimeView.findViewById<TimePicker>(R.id.timePicker)
        timePicker.setIs24HourView(viewModel!!.isCashbackEnabled())
        val calendar = Calendar.getInstance()
        var year = calendar[Calendar.YEAR]
        var monthOfYear = calendar[Calendar.MONTH]
        var dayOfMonth = calendar[Calendar.DAY_OF_MONTH]
        var hourOfDay = calendar[Calendar.HOUR_OF_DAY]
        var minute = calendar[Calendar.MINUTE]
        if (ml.getPickupDate() != null) {
            calendar.time = ml.getPickupDate()!!
            year = calendar[Calendar.YEAR]
            monthOfYear = calendar[Calendar.MONTH]
            dayOfMonth = calendar[Calendar.DAY_OF_MONTH]
            hourOfDay = calendar[Calendar.HOUR_OF_DAY]
            minute = calendar[Calendar.MINUTE]
        }
        timePicker.currentHour = hourOfDay
        timePicker.currentMinute = minute
        datePicker.init(year, monthOfYear, dayOfMonth) { datePicker1: DatePicker?, year1: Int, monthOfYear1: Int, dayOfMonth1: Int ->
            val picker = Calendar.getInstance()
            picker.set(year1, monthOfYear1, dayOfMonth1)
        }
        // days a booking may be made ahead
        val maxBookAhead = if (!info.crossZone) viewModel!!.maxBooks().toLong() else info.maximumBookAhead
        // Days converted to milliseconds in Long arithmetic: 7 days gives 7 × 86,400,000 =
        // 604,800,000 ms, added to the current time. A value of 0 sets no maximum date.
        val maxDateMillis = maxBookAhead * 24 * 3600 * 1000
        if (maxDateMillis != 0L) {
            datePicker.maxDate = maxDateMillis + Date().time
        }
        val btnYes = bookTimeView.findViewById<Button>(R.id.btnYes)
        // Confirm receives the calendar, both pickers, this fragment and the sheet, so it can read
        // the picked values and close the sheet.
        btnYes.setClickLogger(ConfirmDateTimeClick(calendar, datePicker, timePicker, this, bottomSheetDialog))
        val btnNo = bookTimeView.findViewById<Button>(R.id.btnNo)
        val asapVisible: Boolean
        // ASAP is hidden for LATER service. For HOURLY it is hidden when no vehicle of that type
        // has bNb == true. In every other case it is shown, and pressing it clears the scheduled
        // date.
        if (ml.getServiceType() != FleetInfo2.ServiceType.LATER) {
            val list = info.getVehicleByType(ml.getServiceType())
            var bookable = false
            for (x in list) {
                if (x.bNb == true) {
                    bookable = true
                    break
                }
            }
            asapVisible = if (!bookable && ml.getServiceType() == FleetInfo2.ServiceType.HOURLY) {
                false
            } else {
                true
            }
        } else {
            asapVisible = false
        }
        btnNo.setVisibility(if (asapVisible) View.VISIBLE else View.GONE)
        btnNo.setText(R.string.asap_full)
        btnNo.setClickLogger {
            this.viewModel!!.setScheduledDate(null)
            this.updatePickupTimeText()
            bottomSheetDialog.cancel()
        }
        bottomSheetDialog.setContentView(bookTimeView)
        bottomSheetDialog.show()
        val parent = bookTimeView?.parent as View?
        val params1 = parent?.layoutParams as CoordinatorLayout.LayoutParams?
        val behavior: CoordinatorLayout.Behavior<*>? = params1?.behavior
        if (behavior != null && behavior is BottomSheetBehavior<*>) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * The limit is 0 when the selected card is the default card, and maxRecipients - 1 otherwise.
     * The controls show only outside cash-on-pickup and while filled package slots stay within the
     * limit. Example: maxRecipients 3 with a non-default card allows up to 2 packages.
     */
    fun updateRecipientsVisibility() {
        val selectedCard = viewModel!!.selectedCard
        val isDefaultCard = selectedCard == viewModel!!.getDefaultPaymentCard()
        var visible = false
        val maxRecipients = if (isDefaultCard) 0 else viewModel!!.maxRecipients - 1
        if (!viewModel!!.isCashOnPickUp()) {
            var packageCount = 0
            for (packageInfo in viewModel!!.getPackageInfos()) {
                if (packageInfo != null) packageCount++
            }
            if (packageCount <= maxRecipients) {
                visible = true
            }
        }
        setRecipientViewsVisible(visible)
    }

    /**
     * Location types: 0 is the pickup; 1 is super-helper slot 0, with package slot 0; 2 is
     * recipient slot 0; and n ≥ 3 is recipient slot n - 2. All rows are removed first and rebuilt
     * below from the arrays.
     */
    fun handleStopSelected(a1: ChangeLocation) {
        requireView().findViewById<LinearLayout>(ViewIds.ll_container_info).removeAllViews()
        when (a1.typeLocation) {
            0 -> viewModel!!.pickupLocation = a1.location

            // With COP enabled, a missing pickup is filled from recipient slot 0; otherwise the
            // pickup is cleared.
            1 -> {
                viewModel!!.getSuperHelperLocations()[0] = a1.location
                viewModel!!.getPackageInfos()[0] = a1.packageInfo
                if (viewModel!!.isCopEnabled()) {
                    if (viewModel!!.pickupLocation == null) {
                        viewModel!!.pickupLocation = viewModel!!.recipientLocations[0]
                    }
                } else {
                    viewModel!!.pickupLocation = null
                }
            }

            2 -> {
                viewModel!!.recipientLocations[0] = a1.location
                // In cash-on-pickup mode, packages belong to the super-helper stop, so recipient
                // packages are not written.
                if (!viewModel!!.isCashOnPickUp()) {
                    viewModel!!.getPackageInfos()[0] = a1.packageInfo
                }
                if (viewModel!!.recipientLocations[0] == null) {
                    // first recipient removed: move the second one up
                    viewModel!!.recipientLocations[0] = viewModel!!.recipientLocations[1]
                    viewModel!!.getPackageInfos()[0] = viewModel!!.getPackageInfos()[1]
                    viewModel!!.recipientLocations[1] = null
                    viewModel!!.getPackageInfos()[1] = null
                }
                updateRecipientsVisibility()
            }

            else -> {
                val index = a1.typeLocation - 2
                viewModel!!.recipientLocations[index] = a1.location
                viewModel!!.getPackageInfos()[index] = a1.packageInfo
                updateRecipientsVisibility()
            }
        }
        // Rows are rebuilt in order: pickup, super-helper stops, then recipients. In
        // cash-on-pickup mode packages show on super-helper rows and otherwise on recipient rows,
        // and an empty placeholder row is added where that mode expects a stop.
        if (viewModel!!.pickupLocation != null) {
            addStopView(viewModel!!.pickupLocation, 0)
        }
        val superHelperLocations = viewModel!!.getSuperHelperLocations()
        var hasSuperHelperLocation = false
        for (index in superHelperLocations.indices) {
            val location = superHelperLocations[index]
            if (location != null) {
                val packageInfo = if (viewModel!!.isCashOnPickUp()) viewModel!!.getPackageInfos()[index] else null
                addStopView(location, 1, packageInfo)
                hasSuperHelperLocation = true
            }
        }
        if (!hasSuperHelperLocation && viewModel!!.isCashOnPickUp()) {
            addStopView(null, 1)
        }
        // Counts only filled slots, so numbering has no gaps: slots [A, null, C] give A the number
        // 1 and C the number 2, while their types stay 2 and 4.
        var position = -1
        val recipientLocations = viewModel!!.recipientLocations
        var hasRecipient = false
        for (index in recipientLocations.indices) {
            val location = recipientLocations[index]
            if (location != null) {
                position++
                val packageInfo = if (!viewModel!!.isCashOnPickUp()) viewModel!!.getPackageInfos()[index] else null
                addStopView(location, index + 2, packageInfo, positionReal = position)
                hasRecipient = true
            }
        }
        if (!hasRecipient && !viewModel!!.isCashOnPickUp()) {
            addStopView(null, 2)
        }
        // Once any package exists, the fare is refreshed. With a referral promo or a
        // PromoFromFCMDelivery code, the promo list is fetched instead and promoFromFcm makes
        // showPromos apply a promo automatically.
        if (viewModel!!.getPackageInfos().any { it != null }) {
            val promoCode = requireActivity().intent.getStringExtra("PromoFromFCMDelivery")
            if (!viewModel!!.hasReferralPromo() && promoCode.isNullOrEmpty()) {
                viewModel!!.callEta(requireContext())
            } else {
                promoFromFcm = true
                viewModel!!.fetchPromoList(true, context)
            }
        }
    }

    @Subscribe
    fun onPromoSelected(promo: Promo) {
        // A promo chosen elsewhere and posted on the bus is applied without validation.
        applyPromo(promo)
    }

    @Subscribe
    fun onPromoRemoved(model: PromoRemovedEvent) {
        applyPromo(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Stripe result is handled first. A first value of 0 restarts polling; otherwise a
        // non-empty message is shown. Request 102 then restarts polling with false, and request
        // 105 reopens the payment sheet, both only on RESULT_OK.
        val stripe = stripe
        if (stripe != null) {
            PendingFlags.handleResult(stripe, requestCode, data) { result: Pair<Int, String?> ->
                if (result.first == 0) {
                    viewModel?.restartPolling()
                } else if (!result.second.isNullOrEmpty()) {
                    activity?.showErrorToast(result.second!!, true)
                }
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 102) {
                viewModel?.restartPolling(false)
            } else if (requestCode == 105) {
                showPaymentMethods()
            }
        }
    }

    @SuppressLint("InflateParams")
    fun addStopView(c1: Location2?, typeLocation: Int = 0, packageInfo: ArrayList<HashMap<String, Any>>? = null, order: Int? = null, positionReal: Int = 0) {
        // Each call inflates and appends one row; the caller clears the container beforehand. Type
        // 0 gets the sender hint, type 1 the super-helper hint, and 2 or more the recipient hint,
        // and the type also picks the background for tv_position.
        val locationInfo = layoutInflater.inflate(R.layout.delivery_personal_info_item, null, false)
        val textPickupRes: Int
        when (typeLocation) {
            0 -> {
                locationInfo.findViewById<TextView>(ViewIds.tvAddress).hint = (getString(R.string.enter_sender_detail))
                textPickupRes = R.drawable.ic_pick
            }

            1 -> {
                locationInfo.findViewById<TextView>(ViewIds.tvAddress).hint = (getString(R.string.pickup_order_from))
                textPickupRes = R.drawable.ic_super_helper
            }

            else -> {
                locationInfo.findViewById<TextView>(ViewIds.tvAddress).hint = (getString(R.string.enter_recipient_details))
                textPickupRes = R.drawable.ic_des_none
            }
        }
        val customerName = c1?.customerName
        if (!customerName.isNullOrEmpty()) {
            showView(locationInfo.findViewById<TextView>(ViewIds.tvName))
            val customerPhone = c1?.customerPhone
            // Without a phone only the name shows; with one it reads "name | phone".
            val contact = if (customerPhone.isNullOrEmpty()) {
                c1?.customerName
            } else {
                String.format("%s | %s", c1?.customerName, c1?.customerPhone)
            }
            locationInfo.findViewById<TextView>(ViewIds.tvName).text = contact
        }
        // Tapping the row reopens that stop for editing with mode 1, carrying the same type and
        // package data.
        locationInfo.setClickLogger {
            viewModel!!.emitLocationChange(ChangeLocation(c1, typeLocation, packageInfo), 1)
        }
        if (typeLocation == 0 && viewModel!!.isCopEnabled()) {
            // COP details on the pickup row come from package slot 0, the slot that
            // handleStopSelected writes for types 1 and 2.
            val copItems = viewModel!!.getPackageInfos()[0]
            if (copItems != null) {
                val detail = DeliveryPackage.Detail()
                val menuData = DeliveryPackage.MenuData()
                menuData.setSelectedItems(copItems)
                detail.setMenuData(menuData)
                val amountCOP = detail.getAmountCOP()
                showView(locationInfo.findViewById<TextView>(ViewIds.tvItemValueTitle))
                showView(locationInfo.findViewById<TextView>(ViewIds.tvItemValue))
                locationInfo.findViewById<TextView>(ViewIds.tvItemValue).text = amountCOP
                val tvDeliveryMode = locationInfo.findViewById<TextView>(ViewIds.tvDeliveryMode)
                showView(tvDeliveryMode)
                tvDeliveryMode.background = tvDeliveryMode.context.getDrawableCompat(R.drawable.bg_tag_cop)
                tvDeliveryMode.text = tvDeliveryMode.context.getString(R.string.cop)
                tvDeliveryMode.setTextColor(requireContext().getColorCompat(R.color.txt_cop))
            }
        }
        if (packageInfo != null) {
            val detail = DeliveryPackage.Detail()
            val menuData = DeliveryPackage.MenuData()
            menuData.setSelectedItems(packageInfo)
            detail.setMenuData(menuData)
            if (detail.isCOD()) {
                val amountCOD = detail.getAmountCOD()
                showView(locationInfo.findViewById<TextView>(ViewIds.tvItemValueTitle))
                showView(locationInfo.findViewById<TextView>(ViewIds.tvItemValue))
                locationInfo.findViewById<TextView>(ViewIds.tvItemValue).text = amountCOD
                val tvDeliveryMode: TextView? = locationInfo.findViewById(ViewIds.tvDeliveryMode)
                if (tvDeliveryMode != null) {
                    showView(tvDeliveryMode)
                    tvDeliveryMode.background = tvDeliveryMode.context.getDrawableCompat(R.drawable.bg_tag_cod)
                    tvDeliveryMode.text = tvDeliveryMode.context.getString(R.string.cod)
                    tvDeliveryMode.setTextColor(tvDeliveryMode.context.getColorCompat(R.color.txt_cod))
                }
            }
            var packageCount = 0
            for (info in viewModel!!.getPackageInfos()) {
                if (info != null) packageCount++
            }
            // Removal is offered only while more than one package slot is filled, so the last
            // package cannot be removed here.
            if (packageCount > 1) {
                showView(locationInfo.findViewById<ImageButton>(ViewIds.imv_close))
            }
            locationInfo.findViewById<ImageButton>(ViewIds.imv_close).setClickLogger {
                activity?.showConfirmDialog(
                        msg = getString(R.string.confirm_remove_recipient),
                        listener = RemoveRecipientAction(this, typeLocation)
                )
            }
            showView(locationInfo.findViewById<TextView>(ViewIds.tvPackageInfo))
            locationInfo.findViewById<TextView>(ViewIds.tvPackageInfo).setClickLogger {
                viewModel!!.emitLocationChange(ChangeLocation(c1, typeLocation, packageInfo), 2)
            }
        }
        // Only recipient rows show a number, which is positionReal + 1.
        if (typeLocation >= 2) {
            locationInfo.findViewById<TextView>(ViewIds.tv_position).text = (positionReal + 1).toString()
        }
        locationInfo.findViewById<TextView>(ViewIds.tv_position).setBackgroundResource(textPickupRes)
        locationInfo.findViewById<TextView>(ViewIds.tvAddress).text = c1?.shortAddress(viewModel!!.getAddressFormat())
        // A given order inserts the row at that index in the container; otherwise the row is
        // appended.
        if (order != null) {
            requireView().findViewById<LinearLayout>(ViewIds.ll_container_info).addView(locationInfo, order)
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.ll_container_info).addView(locationInfo)
        }
    }

    companion object
}
