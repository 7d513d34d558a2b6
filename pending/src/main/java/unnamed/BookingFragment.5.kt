package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import com.gojo.customer.R
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.ralvalix.pegasus.ui.location.LocationActivity
import com.ralvalix.pegasus.ui.profile.edit.ProfileEditActivity
import com.squareup.otto.Subscribe
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import kotlinx.android.synthetic.main.book_frag.*

class BookingFragment : BaseFragment<HomeViewModel>(), View.OnLayoutChangeListener {

    private var stripe: Stripe? = null
    private var isErrorShown = false
    private var isPickupLocked = false
    private var pickupAddress: String? = null
    private var lastQuery: String? = null
    private var isLoaded = false
    private var isRideSummaryRequested = false
    private lateinit var bottomSheetFragment: BookingBottomSheet
    private var itemAdapter: ItemAdapter<Any>? = null
    private var lastLatLng: LatLng? = null
    private var serviceTypeAdapter: PromoListAdapter? = null
    private var bottomSheetDialog: BottomSheetDialog? = null

    @Subscribe
    fun onPromoSelected(promo: Promo) {
        applyPromo(promo)
    }

    private fun onPromoListLoaded(response: PromoListResponse) {
        val promos = response.getList()
        if (isPickupLocked)
            showPromoDialog(promos)
        else {
            val hasDrivers = viewModel!!.isDriverAvailable()
            if (hasDrivers && promos != null) {
                val verifiedPromos = promos.filter { it.getApplyVerifiedCustomers() == true }
                if (verifiedPromos.isNotEmpty()) {
                    val account = viewModel!!.getAccount()
                    val profile = account?.getProfile()
                    if (profile != null) {
                        val profileStatus = profile.getProfileStatus()
                        // A profile status of 0 stops here with a verify prompt, and no promo is
                        // applied. A null profile or status falls through and the promo is still
                        // applied.
                        if (profileStatus != null && profileStatus == 0) {
                            val promo = verifiedPromos[0]
                            val promoName = promo.allValue(requireContext())
                            val act = activity ?: return
                            val msg = getString(R.string.warning_profile_not_verify, promoName)
                            showOptionMessageDialog(act, msg, R.string.later, R.string.verify, negativeAction = {
                                startActivity(Intent(activity, ProfileEditActivity::class.java))
                            })
                            return
                        }
                    }
                    // Set before the forced apply, so only the first verified promo is used and
                    // the flag is already true when applyPromotion runs.
                    isErrorShown = true
                    applyPromotion(verifiedPromos[0], force = true)
                }
            } else {
                if (viewModel!!.canRequestRide())
                    handleReferralPromo(promos)
                else {
                    if (!pickupAddress.isNullOrEmpty())
                        applyPromotionCode(promos, pickupAddress!!)
                    else
                        onTripEvent(HourlyRequest(-1))
                }
            }
        }
    }

    @Subscribe
    fun onUpdateEvent(event: TransactionResult) {
        if (event.isUpdate())
            viewModel!!.refreshData()
    }

    @Subscribe
    fun onPaymentResult(event: PaymentResultEvent) {
        when {
            // A failed payment triggers a new outstanding-balance check. Any other result counts
            // as success.
            event.isFailed() -> viewModel!!.checkOutstanding(true)
            else -> activity?.showToastRes(R.string.pay_outstanding_success, true)
        }
    }

    @Suppress("DEPRECATION")
    private fun initStripe(result: HomeViewModel.TextTriple) {
        val req = viewModel!!.getBookingForm().getGatewayKeys() ?: return
        // Cross-zone bookings use a different publishable key. An empty or missing key shows
        // error_415 and stops before Stripe is configured.
        val publicKey = if (viewModel!!.isCrossZone()) req.getPublicKeyQUp() else req.getPublicKey()
        if (publicKey == null || publicKey.isEmpty()) {
            showMessageRes(R.string.error_415)
            return
        }
        // PaymentConfiguration must be initialised before getInstance(), which throws if init has
        // not run.
        PaymentConfiguration.init(requireActivity(), publicKey)
        stripe = Stripe(requireActivity(), PaymentConfiguration.getInstance(requireActivity()).publishableKey)
        authenticatePayment(stripe!!, result.getClientSecret()!!)
    }

    private fun getPagedBookings() {
        if (!showErrorDialog("error_pickup_same_destination")) {
            activity?.showErrorToastRes(R.string.error_pickup_same_destination, true)
        }
    }

    private fun showDefaultDateTimePicker() {
        showDateTimePicker(true)
    }

    private fun getPaymentInfo() =
        viewModel!!.getBookingForm().getPaymentMethod()?.toPaymentInfo(viewModel!!.getCurrency())

    private fun updateTripInfo(eta: BookEta?) {
        // With no ETA, the package row, preview, description text and adjust-fare button are all
        // cleared, so values from an earlier ETA do not stay on screen.
        if (eta == null) {
            setPackageVisible(false)
            makeInvisible(tvTripPreview)
            hideView(tvDynamicDescription)
            tvDynamicDescription.text = ""
            hideView(btn_adjust_fare)
            return
        }
        val selectedPackage = viewModel!!.getBookingForm().getSelectedPackage()
        if (selectedPackage != null) {
            setPackageVisible(true)
            tv_package.text = selectedPackage.getName()
        }
        showView(tvTripPreview)
        when {
            // Uniform auto-size is used from API 26. Older devices get auto-size turned off and a
            // fixed 12sp size instead.
            Build.VERSION.SDK_INT >= 26 -> TextViewCompat.setAutoSizeTextTypeWithDefaults(
                tvDynamicDescription, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
            else -> {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(
                    tvDynamicDescription, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
                tvDynamicDescription.textSize = 12f
            }
        }
        val priceAdjustable = eta.getPriceAdjustable()
        if (priceAdjustable?.getEnable() == true) {
            if (isRideSummaryRequested) {
                showRideSummary(eta)
            }
            showView(btn_adjust_fare)
            btn_adjust_fare.setClickLogger {
                when {
                    // Fare adjustment is not offered while a promo is applied. The user is shown a
                    // dialog instead of the trip update.
                    viewModel!!.getBookingForm().getPromo() != null -> {
                        val caption = requireActivity()
                        showOptionDialog(caption, R.string.error_adjust_fare_have_promo,
                            R.string.cancel, R.string.use_later, negativeAction = {
                                requestCurrentLocation()
                            })
                    }
                    else -> updateTrip(eta)
                }
            }
            updateAdjustFareLevel(eta)
        }
    }

    private fun showLocationButton() {
        showView(imvLocation)
    }

    @SuppressLint("InflateParams")
    private fun showPromoDialog(promos: List<Promo>?) {
        // The lock is cleared first, so the next promo list load takes the driver and referral
        // path instead of reopening this dialog.
        isPickupLocked = false
        if (promos.isNullOrEmpty()) {
            getRetryCount()
            return
        }
        val codeList = ListUtils.sortPromos(promos)
        val selectedPromo = viewModel!!.getBookingForm().getPromo()
        // -1 means no promo is selected, or the selected one is not in the sorted list. In that
        // case the cancel button is hidden.
        val selectedPromoPos = if (selectedPromo != null) codeList.indexOf(selectedPromo) else -1
        serviceTypeAdapter = PromoListAdapter(requireContext(), viewModel!!.getCurrency())
        serviceTypeAdapter?.setSelectedPosition(selectedPromoPos)
        serviceTypeAdapter?.addAll(codeList)
        bottomSheetDialog = requireContext().createBottomSheetDialog()
        val layoutInflater = layoutInflater
        val view = layoutInflater.inflate(R.layout.promo_dialog, null)
        val lvPromo = view.findViewById<ListView>(R.id.lvPromo)
        val addPromo = view.findViewById<View>(R.id.add_promo)
        val btnApply = view.findViewById<View>(R.id.btnApply)
        val btnCancel = view.findViewById<View>(R.id.btnCancel)
        lvPromo.onItemClickListener = AdapterView.OnItemClickListener { parent, v, position, id ->
            onServiceItemClick(parent, v, position, id)
        }
        lvPromo.adapter = serviceTypeAdapter
        addPromo.setClickLogger {
            reloadMap()
        }
        btnApply.setClickLogger {
            val selected = serviceTypeAdapter?.getSelectedPromo()
            applyPromotion(selected)
        }
        btnCancel.setClickLogger {
            showLoading()
            forwardDriver(null)
            bottomSheetDialog?.cancel()
        }
        if (selectedPromoPos == -1)
            hideView(btnCancel)
        else
            showView(btnCancel)
        bottomSheetDialog?.setContentView(view)
        bottomSheetDialog?.show()
        // open the sheet fully expanded
        val bottomBehavior = ((view?.parent as View?)
            ?.layoutParams as CoordinatorLayout.LayoutParams?)?.behavior
        if (bottomBehavior is BottomSheetBehavior<*>)
            (bottomBehavior as BottomSheetBehavior<*>).state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun showBottomSheet() {
        // The guard stops the sheet from being shown a second time, which would attach another
        // content fragment while it is already visible.
        if (!bottomSheetFragment.isVisible) {
            val fragment = BookingOptionsFragment()
            bottomSheetFragment.setContent(fragment)
            bottomSheetFragment.show(childFragmentManager, fragment.tag)
        }
    }

    private fun reloadPromos() {
        requestCurrentLocation()
    }

    private fun createLocationIntent(activity: FragmentActivity, searchType: LocationActivity.SearchType,
                                     selectPickup: Boolean, selectDestination: Boolean,
                                     addStop: Boolean): Intent {
        val bookingForm = viewModel!!.getBookingForm()
        val pickup = bookingForm.getPickup()
        val destination = bookingForm.getDestination()
        val stopPoints = bookingForm.getStopPoints()
        val vehicleType = bookingForm.getSelectedVehicleType()
        return LocationActivity.createIntent(activity, searchType, pickup, destination, stopPoints, vehicleType,
            selectPickup, selectDestination, addStop)
    }

    private fun setPassengerVisible(isVisible: Boolean) {
        when {
            isVisible -> {
                showView(v13)
                showView(tv_passenger)
                showView(lb_passenger)
            }
            else -> {
                hideView(v13)
                hideView(tv_passenger)
                hideView(lb_passenger)
            }
        }
    }

    private fun setLuggageVisible(isVisible: Boolean) {
        when {
            isVisible -> {
                showView(v14)
                showView(tv_luggage)
                showView(lb_luggage)
            }
            else -> {
                hideView(v14)
                hideView(tv_luggage)
                hideView(lb_luggage)
            }
        }
    }

    private fun setPackageVisible(isVisible: Boolean) {
        when {
            isVisible -> {
                showView(tv_package)
                showView(tv_change_package)
                showView(v15)
            }
            else -> {
                hideView(tv_package)
                hideView(tv_change_package)
                hideView(v15)
            }
        }
    }

    private fun sumVehicleCapacity(fleetInfo: FleetInfo2): Int {
        val services = fleetInfo.getVehicleType()
        return when {
            services.size > 1 -> {
                var sumPassenger = 0
                for (service in services)
                    sumPassenger += VehicleCapacity.total(service)
                sumPassenger
            }
            else -> VehicleCapacity.total(services[0])
        }
    }

    private fun updateCapacityIndicators(tvPassengerAmount: TextView,
                                         tvPassengerTotal: TextView,
                                         tvLuggageAmount: TextView,
                                         tvLuggageTotal: TextView) {
        // If any piece of booking, fleet or vehicle data is missing, the colours are left
        // unchanged.
        val bookingFormInfo = viewModel?.getBookingForm() ?: return
        // A missing count falls back to the minimum, so it shows colour code 0 unless the limit is
        // also that low.
        val passengers = bookingFormInfo.getPassengers() ?: 1
        val luggages = bookingFormInfo.getLuggages() ?: 0
        val zoneData = bookingFormInfo.getFleetInfo().value ?: return
        val selectedService = bookingFormInfo.getSelectedVehicleType() ?: return
        val selectedVehicleType = zoneData.getVehicleNearByType(selectedService) ?: return
        // calculate total passengers and luggages, a limit of 0 means no limit
        val maxPassenger = selectedVehicleType.getMaxPassengers()
        // A null or zero limit counts as no limit, so it becomes Int.MAX_VALUE and the count can
        // never reach it. For example, a limit of 0 with 3 passengers gives colour code 2.
        var totalPassengers = when {
            (maxPassenger != null) -> (if (maxPassenger.toInt() != 0) maxPassenger.toInt() else Int.MAX_VALUE)
            else -> Int.MAX_VALUE
        }
        // A negative limit is raised to 1, so a single passenger always counts as at the limit.
        totalPassengers = totalPassengers.coerceAtLeast(1)
        val maxLuggage = selectedVehicleType.getMaxLuggages()
        var totalLuggages = when {
            (maxLuggage != null) -> (if (maxLuggage.toInt() != 0) maxLuggage.toInt() else Int.MAX_VALUE)
            else -> Int.MAX_VALUE
        }
        totalLuggages = totalLuggages.coerceAtLeast(0)
        // set text color
        val passengersColor = when {
            (passengers >= totalPassengers) -> 1
            (passengers <= 1) -> 0
            else -> 2
        }
        setTabTextColors(passengersColor, tvPassengerAmount, tvPassengerTotal)
        val luggagesColor = when {
            (luggages >= totalLuggages) -> 1
            (luggages <= 0) -> 0
            else -> 2
        }
        setTabTextColors(luggagesColor, tvLuggageAmount, tvLuggageTotal)
    }

    @Subscribe
    fun onModelChanged(model: ModelChangedEvent) {
        // Any model change clears the applied promo.
        applyPromo(null)
    }

    @Subscribe
    fun forwardPresenterEvent(event: Instructions) {
        viewModel!!.getBookingForm().applyInstructions(event)
    }

    private fun handleBookCreated(book: Book, isReservation: Boolean, openDetail: Boolean) {
        bus.post(ReloadEvent(true))
        // The status is set before BookUpdateEvent is posted, so subscribers receive the book with
        // -6. Both events are posted even when the fragment is no longer attached.
        book.updateStatus = -6
        bus.post(BookUpdateEvent(book))
        val host = activity ?: return
        val backToHome = (viewModel!!.isBookFromHome() && !isReservation) || viewModel!!.isBackToHome()
        // A reservation without openDetail only navigates when it should return home. Otherwise it
        // stays put. Every other case opens the detail screen.
        if (!openDetail && isReservation) {
            if (backToHome) {
                startActivity(HomeActivity.createIntent(host, "Activity"))
                host.finish()
            }
        } else {
            // CLEAR_TASK together with the flags set here empties the back stack, so back from the
            // detail screen does not return to booking.
            val intent = Intent(host, MyBookDetailActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("bookId", book.getBookId())
            host.startActivity(intent)
        }
    }

    companion object {
        private var isActive = false
    }
}
