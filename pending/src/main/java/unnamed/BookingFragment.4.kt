package unnamed

import android.annotation.SuppressLint
import android.graphics.Point
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.airbnb.lottie.LottieAnimationView
import com.gojo.customer.R
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralvalix.pegasus.ui.delivery.DeliveryActivity
import com.ralvalix.pegasus.ui.feed_detail.FeedDetailActivity
import com.ralvalix.pegasus.ui.intercity.IntercityActivity
import com.ralvalix.pegasus.ui.location.LocationActivity
import com.ralvalix.pegasus.ui.location2.Location2Activity
import com.squareup.otto.Subscribe
import java.util.Locale

class BookingFragment : BaseFragment<BookingViewModel>(), View.OnLayoutChangeListener {

    companion object {
        /**
         * Held in the companion, so one dismissal hides the banner for every later instance of
         * this fragment until the process ends. It is not saved in instance state.
         */
        private var bannerDismissed: Boolean = false
    }

    private var destinationAddress: String? = null
    private var mapHelper: MapHelper? = null
    private var destinationMarker: MapMarker<Any>? = null
    private var etaMarker: MapMarker<Any>? = null
    private var destinationCallback: MapMarker<Any>? = null
    private var hasLocationPermission: Boolean = false
    private var lastLatLng: LatLng? = null
    private var focusPoint: Point? = null
    private var promoListAdapter: PromoListAdapter? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var promoDialog: AlertDialog? = null
    private var informDialog: AlertDialog? = null

    fun setupBanner() {
        val banner = viewModel!!.getBanner()
        val isOverseas = viewModel!!.isOverseasMode()
        // A null banner or a null enable flag counts as disabled.
        if (!bannerDismissed && !isOverseas && banner?.enable == true) {
            // The banner stays hidden while a booking is active.
            if (!viewModel!!.getBookingState().isActive()) {
                setClickLogger(requireView().findViewById<ImageButton>(R.id.btn_close_banner)) {
                    requireView().findViewById<CardView>(R.id.cv_banner).hideView()
                    bannerDismissed = true
                }
                setClickLogger(requireView().findViewById<CardView>(R.id.cv_banner)) {
                    handleBannerClick()
                }
                requireView().findViewById<CardView>(R.id.cv_banner).showView()
            }
        }
        // Overseas mode swaps the main layout for the overseas scene and hides the banner whether
        // or not it was dismissed. Its start button reuses the banner click handler.
        if (viewModel!!.isOverseasMode()) {
            requireView().findViewById<CardView>(R.id.cv_banner).hideView()
            requireView().findViewById<View>(R.id.cst_main).hideView()
            requireView().findViewById<View>(R.id.scene_overseas).showView()
            setClickLogger(
                requireView().findViewById<View>(R.id.scene_overseas).findViewById<Button>(R.id.btn_start_oversea)
            ) {
                handleBannerClick()
            }
        }
    }

    @Subscribe
    fun onRideUpdate(model: ProfileUpdatedEvent) {
        // Any ProfileUpdatedEvent navigates back, whatever the event carries.
        onBackPressed()
    }

    fun openIntercityScreen(distance: String, duration: String, companyId: String) {
        // Origin is tried first, then pickup. An empty string is passed when neither is set.
        startActivity(
            IntercityActivity.newIntent(
                requireActivity(),
                viewModel!!.getBookingState().getOrigin()?.lngLatString
                    ?: viewModel!!.getBookingState().getPickup()?.latLngString
                    ?: "",
                distance,
                duration,
                companyId,
            )
        )
    }

    fun openDeliveryScreen(distance: String, duration: String) {
        startActivity(
            DeliveryActivity.createIntent(
                requireActivity(),
                deliveryType = 0,
                distance = distance,
                duration = duration,
            )
        )
    }

    fun openFeedDetailDeepLink() {
        val intent = FeedDetailActivity.newIntent(requireContext(), isDeepLink = true)
        startActivityForResult(intent, 1)
    }

    fun showBookOneDemandConfirm() {
        // A configured message gets the link-aware dialog, otherwise the plain confirm string is
        // used. Both paths submit the booking on confirm.
        val msgObj = viewModel!!.getMessageConfig("confirm_book_one_demand")
        if (msgObj != null) {
            val msgContent = formatMessage(
                msgObj.message,
                userName = viewModel!!.getUserName(),
                phone = viewModel!!.getUserPhone(),
            )
            DialogPresenter(
                requireActivity(),
                msgObj,
                msgContent,
                { link -> startActivity(createLinkIntent(link, requireActivity())) },
                { viewModel?.submitBooking() },
            ).show()
        } else {
            activity?.showConfirmDialog(getString(R.string.confirm_book_one_demand)) {
                viewModel?.submitBooking()
            }
        }
    }

    fun hasCardLoaded() {
        // Keeps a second inform dialog from stacking on one that is already showing.
        if (informDialog != null && informDialog!!.isShowing) return
        val builder: AlertDialog.Builder
        val itemView =
            layoutInflater.inflate(R.layout.dialog_inform, null)
        builder = ClickBinder.createDialogBuilder(requireActivity())
        // Not cancelable, so the OK button is the only way out.
        builder.setView(itemView).setCancelable(false)
        val tvMsg = itemView.findViewById<TextView>(R.id.tv_content_mess)
        val btnOK = itemView.findViewById<Button>(R.id.btnOK)
        val bookingState = viewModel!!.getBookingState()
        btnOK.text = getString(R.string.back_to_home)
        tvMsg.text = getString(R.string.cross_fleet_welcome, bookingState.getFleetName(), bookingState.getPartnerName())
        informDialog = builder.show()
        setClickLogger(btnOK) {
            informDialog?.cancel()
            // A restricted booking closes the host activity. Otherwise trip and pickup state are
            // reset so the user stays on this screen.
            if (viewModel!!.isBookingRestricted()) {
                activity?.finish()
            } else {
                viewModel!!.resetTripState()
                resetPickupState()
            }
        }
    }

    fun isExtraDestinationAllowed() {
        val bookingState = viewModel!!.getBookingState()
        val intent = Location2Activity.newIntent(
            requireContext(),
            bookingState.getOrigin(),
            bookingState.getPickup(),
            bookingState.getDropoff(),
            bookingState.getRideNotes(),
        )
        // Shares request code 1175 with showCarTypeRequiredWarning, so both results arrive under
        // the same code.
        startActivityForResult(intent, 1175)
    }

    fun setRequestControlsEnabled(enabled: Boolean) {
        // Called from async callbacks, so it returns when the fragment is no longer added.
        if (!isAdded) return
        requireView().findViewById<TextView>(R.id.tvSkip).isEnabled = enabled
        requireView().findViewById<Button>(R.id.btnRequest).isEnabled = enabled
        if (enabled) {
            requireView().findViewById<TextView>(R.id.tvTripPreview).showView()
        } else {
            requireView().findViewById<TextView>(R.id.tvTripPreview).setViewInvisible()
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvDynamicDescription).hideView()
            requireView().findViewById<LottieAnimationView>(R.id.btn_adjust_fare).hideView()
        }
    }

    fun showGoogleLocationError(error: String) {
        requireView().findViewById<View>(R.id.progressETA).hideView()
        val desc: String =
            if (error.contains("2001")) {
                getString(R.string.error_google_no_result)
            } else {
                getString(R.string.error_google_location) + "($error)"
            }
        activity?.showErrorToast(desc, true)
    }

    fun applyPromotion(model: Promo?, shouldValidate: Boolean) {
        if (model != null) {
            viewModel!!.checkPromoCode(model, shouldValidate)
        } else {
            // A null promo clears the stored promo, raises PromoErrorEvent(-1) and resets the
            // label to the default text and drawables.
            viewModel!!.getBookingState().setPromo(model)
            onTripEvent(PromoErrorEvent(-1))
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvPromo).setText(R.string.promo)
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvPromo)
                .setDrawables()
        }
    }

    fun applyPromotionCode(promotions: List<Promo>?, code: String) {
        val applicable = promotions?.filter {
            // Matching is exact against the upper-cased input, so "abc" only matches a stored
            // "ABC". Every listed promo needs a non-null promotionCode or the !! throws.
            it.promotionCode!! == code.uppercase(Locale.getDefault())
        }?.toArrayList()
        // The first match is validated. With no match, or a null list, the upper-cased code is
        // added as a new promo code.
        if (applicable != null && applicable.isNotEmpty()) {
            applyPromotion(applicable[0], true)
        } else {
            viewModel!!.addPromoCode(code.uppercase(Locale.getDefault()), true)
        }
    }

    fun isInsuranceActive() {
        // Same flow as showBookOneDemandConfirm, but confirming calls validateBooking(true).
        val msgObj = viewModel!!.getMessageConfig("confirm_ride_sharing")
        if (msgObj != null) {
            val msgContent = formatMessage(
                msgObj.message,
                userName = viewModel!!.getUserName(),
                phone = viewModel!!.getUserPhone(),
            )
            DialogPresenter(
                requireActivity(),
                msgObj,
                msgContent,
                { link -> startActivity(createLinkIntent(link, requireActivity())) },
                { viewModel?.validateBooking(true) },
            ).show()
        } else {
            activity?.showConfirmDialog(getString(R.string.confirm_ride_sharing)) {
                viewModel?.validateBooking(true)
            }
        }
    }

    @SuppressLint("InflateParams")
    fun showWalletWarningDialog() {
        val dialog = createBottomSheetDialog(requireContext())
        val view = layoutInflater.inflate(R.layout.wallet_warning_dialog, null)
        val btnTopup = view.findViewById<View>(R.id.btnTopupNow)
        val btnChange = view.findViewById<View>(R.id.btnChangeMethod)
        val btnCancel = view.findViewById<View>(R.id.btnCancel)
        // When top-up is not allowed, the button keeps whatever visibility the layout gives it.
        if (viewModel!!.canTopUpWallet()) {
            btnTopup.showView()
            setClickLogger(btnTopup) {
                dialog.cancel()
                openWalletTopUp()
            }
        }
        setClickLogger(btnChange) {
            dialog.cancel()
            openPaymentMethods()
        }
        setClickLogger(btnCancel) {
            // Only the cancel path hides the loading indicator.
            hideLoading()
            dialog.cancel()
        }
        dialog.setContentView(view)
        dialog.show()
        // Expand the sheet fully once it is attached to its coordinator parent
        val parent = view?.parent as View?
        val params = parent?.layoutParams as CoordinatorLayout.LayoutParams?
        val behavior = params?.behavior
        if (behavior != null && behavior is BottomSheetBehavior<*>) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    fun showCarTypeRequiredWarning(vehicleName: String) {
        activity?.showErrorToast(getString(R.string.warning_cartype_required_destination, vehicleName), true)
        // The toast shows whenever an activity exists, and the search screen only opens when one
        // exists.
        val hostActivity = activity ?: return
        startActivityForResult(
            buildIntent(
                hostActivity,
                LocationActivity.SearchType.TO,
                isDestination = true,
                allowExtraDestination = viewModel!!.isExtraDestinationAllowed(),
            ),
            1175,
        )
    }

    fun isBookingRestricted() {
        val bookingState = viewModel!!.getBookingState()
        // Swaps pickup and dropoff. Nothing changes if either one is missing.
        val destination = bookingState.getPickup() ?: return
        val extraDestination = bookingState.getDropoff() ?: return
        bookingState.setPickup(extraDestination)
        bookingState.setDropoff(destination)
        if (etaMarker != null) {
            // The route redraw and extra destination update run only after this animation ends,
            // and never when etaMarker is null.
            MarkerAnimator(etaMarker!!).animateTo(extraDestination.latLng) {
                applyRideDetails(extraDestination, true)
                drawRoute(pickupRouteMarker, destinationRouteMarker, extraDestinationRouteMarker)
                updateExtraDestination(destination)
            }
        }
        if (destinationCallback != null) {
            MarkerAnimator(destinationCallback!!).animateTo(destination.latLng)
        }
        // The fare reload starts right away without waiting for the marker animations.
        viewModel!!.reloadFareEstimate()
    }

    fun updateEtaDisplay(result: Pair<Boolean, Long>?) {
        val pickupTmp = viewModel!!.getBookingState().getOrigin()
        // When first is false, second is shown as the arrival time. A null result or a true first
        // shows the marker without a time. Either way the marker is shown only while the booking
        // is active.
        if (result != null && !result.first) {
            val eta = result.second
            val arrivalTime = DateFormatter.formatDuration(eta, 60L, requireContext())
            if (viewModel!!.getBookingState().isActive()) {
                showPickUpMarker(pickupTmp, arrivalTime)
            }
            return
        }
        if (viewModel!!.getBookingState().isActive()) {
            showPickUpMarker(pickupTmp)
        }
    }

    fun showEtaProgress(resId: Int) {
        activity?.showErrorToastRes(resId, true)
        requireView().findViewById<View>(R.id.progressETA).hideView()
    }

    fun applyServiceType(state: BookingState) {
        // The else branch restores the default pin, hints and drawable, because these views stay
        // in place when the service type changes.
        if (state.getServiceType() == FleetInfo2.ServiceType.SUPER_HELP) {
            requireView().findViewById<ImageView>(R.id.pinView)
                .setImageResource(R.drawable.ic_des_map)
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvPickUp)
                .setHint(R.string.pickup_order_from)
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvPickUp)
                .setDrawables(R.drawable.ic_super_helper)
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvDestination)
                .setHint(R.string.enter_address)
        } else {
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvPickUp)
                .setDrawables(R.drawable.ic_pick)
            requireView().findViewById<ImageView>(R.id.pinView)
                .setImageResource(R.drawable.ic_pick_up)
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvPickUp)
                .setHint(R.string.enter_pick_up)
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvDestination)
                .setHint(R.string.enter_destination)
        }
    }

    // Returns -1 when the position lies past the upper bound, 1 when it lies before the lower bound, else 0
    fun getScrollDirection(position: Int, size: Int, margin: Int): Int {
        val half = size / 2
        // With size 10 and margin 2, half is 5, so positions above 13 give -1, below 5 give 1, and
        // 5 to 13 give 0. Integer division rounds down: size 7 gives half 3, so the lower bound is
        // 4.
        return if (position > half - margin + size) -1 else if (position < size - half) 1 else 0
    }

}
