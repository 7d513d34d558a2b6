package unnamed

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.gojo.customer.R
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.ralvalix.pegasus.ui.location.LocationActivity
import com.mivitra.lib.ui.QUpBottomSheetBehavior
import com.mivitra.mapprovider.map.QUpMap
import java.util.ArrayList
import kotlin.math.min

class BookingFragment : BaseFragment<HomeViewModel>(), View.OnLayoutChangeListener {

    // Bottom sheet
    var bottomSheetDialog: BottomSheetDialog? = null

    var isMapReady = false

    val pendingItems = ArrayList<Any>()

    var focusPoint: Point? = null

    var listener: HomeEvents? = null

    var carMarker: MapMarker<Any>? = null
    var etaMarker: MapMarker<Any>? = null
    var routeMarker: MapMarker<Any>? = null
    var destinationCallback: MapMarker<Any>? = null

    companion object

    // Rebuilds the service-type tabs and selects the current service type
    fun updateServiceTabs(fleet: FleetInfo2?) {
        if (fleet == null)
            return
        requireView().findViewById<TabLayout>(ViewIds.tabServiceType).showView()
        // Tabs and listeners are cleared before rebuilding. Repeated calls then neither duplicate
        // tabs nor leave old listeners firing.
        requireView().findViewById<TabLayout>(ViewIds.tabServiceType).removeAllTabs()
        requireView().findViewById<TabLayout>(ViewIds.tabServiceType).clearOnTabSelectedListeners()
        val serviceTypes = fleet.transportServiceTypes
        // With one service type or fewer, the strip is hidden, but a tab is still built and
        // selected so the service type gets applied.
        if (serviceTypes.size <= 1)
            requireView().findViewById<TabLayout>(ViewIds.tabServiceType).hideView()
        val serviceType = fleet.serviceType
        val selectedIndex = serviceTypes.indexOf(fleet.serviceType)
        for (type in serviceTypes) {
            when (type) {
                FleetInfo2.ServiceType.NOW -> {
                    val tab = requireView().findViewById<TabLayout>(ViewIds.tabServiceType).newTab().setText(getText(R.string.book_type_now))
                    requireView().findViewById<TabLayout>(ViewIds.tabServiceType).addTab(tab)
                }
                FleetInfo2.ServiceType.LATER -> {
                    val tab = requireView().findViewById<TabLayout>(ViewIds.tabServiceType).newTab().setText(getText(R.string.book_later))
                    requireView().findViewById<TabLayout>(ViewIds.tabServiceType).addTab(tab)
                }
                FleetInfo2.ServiceType.HOURLY -> {
                    val tab = requireView().findViewById<TabLayout>(ViewIds.tabServiceType).newTab().setText(getText(R.string.book_hourly))
                    requireView().findViewById<TabLayout>(ViewIds.tabServiceType).addTab(tab)
                }
                else -> {}
            }
        }
        if (selectedIndex != -1) {
            val tabAt = requireView().findViewById<TabLayout>(ViewIds.tabServiceType).getTabAt(selectedIndex)
            tabAt?.select()
            updateServiceType(serviceType
                    , serviceTypes[selectedIndex]
                    , false)
        } else {
            // If the fleet's current type is not in the list, the first tab and first type are
            // used instead.
            val tabAt = requireView().findViewById<TabLayout>(ViewIds.tabServiceType).getTabAt(0)
            tabAt?.select()
            updateServiceType(serviceType, serviceTypes[0], false)
        }
        // The listener is attached only after the initial tab is selected. The programmatic select
        // above therefore does not trigger updateServiceSelection.
        requireView().findViewById<TabLayout>(ViewIds.tabServiceType).addOnTabSelectedListener
        (object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                val  currentType = (viewModel!!).bookingForm.serviceType
                // Reselecting a tab re-applies the selection only while the form is INTERCITY.
                // Other types ignore a reselect.
                if (currentType == FleetInfo2.ServiceType.INTERCITY) {
                    updateServiceSelection(currentType, serviceTypes[tab.position], true, true)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabSelected(tab: TabLayout.Tab) {
                val  currentType = (viewModel!!).bookingForm.serviceType
                updateServiceSelection(currentType, serviceTypes[tab.position], true, true)
            }
        })
    }

    // Sets the marker click handler on the map
    fun getMapClickHandler() {
        view?.findViewById<QUpMap>(ViewIds.map)?.setOnMarkerClick { marker ->
            val act = activity ?: return@setOnMarkerClick
            val destination = (viewModel!!).bookingForm.destination
            // Once a destination is set, the trip marker cancels. Any other marker except the map
            // subscription's marker opens the promo.
            if (destination != null) {
                if (marker == tripSubscription?.getMarker()) {
                    onCancelAction()
                } else {
                    if (marker != mapSubscription?.getMarker()) {
                        showPromo()
                    }
                }
            } else if (marker == rideSubscription?.getMarker()) {
                val searchType = LocationActivity.SearchType.FROM
                val hasCard = (viewModel!!).hasCardLoaded()
                val intent = createLocationIntent(
                            act, searchType,
                            false,
                            hasCard,
                             (viewModel!!).isExtraDestinationAllowed()
                )
                // All location searches share request code 1175, so the result handler sees the
                // same code for FROM, TO and EXTRA.
                startActivityForResult(intent, 1175)
            } else if (marker == serviceSubscription?.getMarker()) {
                val searchType = LocationActivity.SearchType.TO
                val hasCard = (viewModel!!).hasCardLoaded()
                val intent = createLocationIntent(
                            act, searchType,
                            false,
                            hasCard,
                            (viewModel!!).isExtraDestinationAllowed()
                )
                startActivityForResult(intent, 1175)
            } else if (marker == tripSubscription?.getMarker()) {
                // The extra-destination search passes hasCard as true and extra destinations as
                // false, regardless of the view model.
                val intent = createLocationIntent(act,
                    LocationActivity.SearchType.EXTRA,
                    false,
                    true,
                    false
                )
                startActivityForResult(intent, 1175)
            }
        }
    }

    fun showVehicleInfo(vehicleType: VehicleType?) {
        if (vehicleType == null)
            return
        val form = (viewModel!!).bookingForm
        requireView().findViewById<Button>(ViewIds.btnRequest).setText(getString(R.string.request))
        requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_vehicle).text = vehicleType.displayName
        requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_seat).text = vehicleType.maxPassengersStr
        val baseUrl = (viewModel!!).imageBaseUrl
        Glide.with(activity!!)
            .asBitmap()
            .load(baseUrl + vehicleType.iconVehicle)
            .into(object : com.bumptech.glide.request.target.SimpleTarget<Bitmap?>() {
                override fun onResourceReady(bitmap: Bitmap, glideAnimation: com.bumptech.glide.request.transition.Transition<in Bitmap?>?) {
                    setVehicleImage(resources, bitmap!!, requireView().findViewById<ImageView>(ViewIds.imvVehicle).getMinimumWidth(), requireView().findViewById<ImageView>(ViewIds.imvVehicle))
                }
            })
        if (form.isVehicleListEnabled) {
            if (form.serviceType == FleetInfo2.ServiceType.SUPER_HELP) {
                requireView().findViewById<ConstraintLayout>(ViewIds.viewInstruction).showView()
            } else {
                requireView().findViewById<ConstraintLayout>(ViewIds.viewInstruction).hideView()
            }
            // car type supports neither book now nor book later
            if (!vehicleType.bLb && !vehicleType.bNb) {
                // A car type with neither booking mode loses any scheduled time and hides the
                // confirm panel.
                form.scheduledTime = null
                requireView().findViewById<TextView>(ViewIds.tv_time_pickup).setText(getString(R.string.now))
                requireView().findViewById<TextView>(ViewIds.tv_time_pickup).hideView()
                requireView().findViewById<ConstraintLayout>(ViewIds.cst_confirm).hideView()
            } else if (vehicleType.bNb && !vehicleType.bLb) {
                // The warning appears only when an existing scheduled time is being discarded.
                if (form.scheduledTime != null) {
                    activity?.let {
                        showErrorToast(it, getString(
                                R.string.warning_cartype_support_only_on_demand,
                                vehicleType.displayName), false)
                    }
                }
                form.scheduledTime = null
                requireView().findViewById<TextView>(ViewIds.tv_time_pickup).setText(getString(R.string.now))
                requireView().findViewById<TextView>(ViewIds.tv_time_pickup).hideView()
            } else if (!vehicleType.bNb && vehicleType.bLb) {
                // For a later-only car type with no time chosen, the user is prompted to set one.
                // An existing time is kept.
                if (form.scheduledTime == null) {
                    requireView().findViewById<TextView>(ViewIds.tv_time_pickup).setText(R.string.set_time)
                    requireView().findViewById<TextView>(ViewIds.tv_time_pickup).showView()
                    activity?.let {
                        showErrorToast(it, getString(R.string.warning_cartype_support_only_reservation
                                , vehicleType.displayName), false)
                    }
                }
            }
            // Car types that do not show a destination drop the car marker and fall back to the
            // current location.
            if (!vehicleType.isShowDestination) {
                if (carMarker != null) {
                    carMarker?.remove()
                    carMarker = null
                }
                requestCurrentLocation()
            }
            // This runs after the book-now/book-later checks and decides the final visibility of
            // the pickup time, overriding what those branches set.
            if (canScheduleRide()) {
                requireView().findViewById<TextView>(ViewIds.tv_time_pickup).showView()
            } else {
                requireView().findViewById<TextView>(ViewIds.tv_time_pickup).hideView()
            }
            // Without extra destinations, or for HOURLY, the drop-off is cleared and markers are
            // redrawn around the pickup only.
            if (!vehicleType.exDes || (viewModel!!).bookingForm.serviceType == FleetInfo2.ServiceType.HOURLY) {
                form.dropoffLocation = null
                etaMarker?.remove()
                carMarker?.remove()
                form.pickup?.let {
                    showMarkers(it)
                    positionMarkers(etaMarker, carMarker, routeMarker)
                }
                routeMarker?.remove()
                destinationCallback?.remove()
                routeMarker = null
                destinationCallback = null
            }else if (form.destination == null) {
                refreshExtraDestination()
                positionMarkers(etaMarker, carMarker, routeMarker)
            }
            updateLuggageAndPassengerCounts(vehicleType)
        }
    }

    // Applies the selected menu type; only TRANSPORT updates the service type and tabs
    fun onMenuTypeChanged(menuType: FleetInfo2.MenuType?, resetServiceType: Boolean, applyChange: Boolean) {
        val form = (viewModel!!).bookingForm
        // The type is captured before any reset so that updateServiceType receives the old and new
        // values.
        val previousType = form.serviceType
        // The menu type is written to both the live fleet value and the form so they stay in step.
        form.fleetLiveData.value?.let {
            it.menuType = menuType
        }
        form.menuType = menuType
        when (menuType) {
            FleetInfo2.MenuType.TRANSPORT -> {
                // Only TRANSPORT may reset the service type to NOW and rebuild the tabs.
                if (resetServiceType) form.serviceType = FleetInfo2.ServiceType.NOW
                updateServiceType(previousType, form.serviceType, resetServiceType, applyChange)
                updateServiceTabs(form.fleetLiveData.value)
            }
            else -> {}
        }
    }

    // Sets up the bottom-sheet vehicle-selection panel and its peek height
    @SuppressLint("InflateParams")
    fun setupVehicleSheet() {
        if (!(viewModel!!).bookingForm.isVehicleListEnabled)
            return
        val vehicleListFragment = VehicleListFragment()
        PendingFlags.show(childFragmentManager,
                         vehicleListFragment,
                         R.id.vehicle_frame
        )
        val behavior = BottomSheetBehavior.from(requireView().findViewById<FrameLayout>(ViewIds.vehicle_frame)) as QUpBottomSheetBehavior<View?>
        vehicleListFragment.setBehavior(behavior)
        val horizontal = (viewModel!!).hasPendingFeature()
        val layoutRes: Int
        if (horizontal) {
            // The horizontal list is a single fixed row, so dragging the sheet is turned off.
            behavior.setDragEnabled(false)
            layoutRes =  R.layout.vehicle_list_horizontal_item
        } else {
            layoutRes = R.layout.vehicle_list_item
        }

        val view = LayoutInflater.from(context).inflate(layoutRes, null, false)
        // -2 is WRAP_CONTENT, so the measured height follows the item's content.
        view.layoutParams = ViewGroup.LayoutParams(view.width, -2)
        var fleet: FleetInfo2? = null
        if (viewModel is HomeViewModel?)
            fleet = (viewModel as HomeViewModel?)?.bookingForm?.fleetLiveData?.value
        // A missing fleet counts as one vehicle, so the sheet still peeks one row.
        val vehicleCount = if (fleet == null) 1 else sumVehicleCapacity(fleet)
        // With more than two vehicles the frame fills its parent so the sheet can expand beyond
        // the peek rows.
        if (vehicleCount > 2) requireView().findViewById<FrameLayout>(ViewIds.vehicle_frame).layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        val rows = if (horizontal) 1 else min(vehicleCount, 2)
        val extraRows = if (horizontal) {
            if (fleet != null && fleet.hasGroup()) {
                0.7
            } else 0.0
        } else {
            if(fleet != null && fleet.hasGroup())
                0.7
            else
                0.4
        }
        // An inflated view that is not attached has a width of 0, and a measure spec of 0 is
        // UNSPECIFIED. The item therefore reports its natural height for the peek calculation.
        view.measure(view.width, 0)
        // Peek height is the measured item height times (extra fraction + rows), with rows capped
        // at 2. For example, a 100 px item in the vertical list with 3 vehicles and no group gives
        // 100 * (0.4 + 2) = 240 px. The horizontal list without groups gives 100 * (0.0 + 1) = 100
        // px.
        behavior.setPeekHeight((view.measuredHeight * (extraRows + min(rows, 2))).toInt())
    }

    fun playFareAnimation(animation: String, enabled: Boolean) {
        // An empty animation name or a disabled flag leaves the button as it was.
        if (animation.isNotEmpty() && enabled) {
            view?.findViewById<LottieAnimationView>(ViewIds.btn_adjust_fare)?.setAnimation(animation)
            // -1 is Lottie's infinite repeat count, so the animation loops until changed.
            view?.findViewById<LottieAnimationView>(ViewIds.btn_adjust_fare)?.setRepeatCount(-1)
            view?.findViewById<LottieAnimationView>(ViewIds.btn_adjust_fare)?.playAnimation()
        }
    }

    fun applyPromo(promo: Promo?) {
        (viewModel!!).bookingForm.setPromo(promo)
        // Re-dispatches an event after the promo changes
        onTripEvent(HourlyRequest(-1))
        if (promo != null) {
            // The promo value is prefixed with "-" before display.
            val text = String.format("-%s", promo.getValue((viewModel!!).currencyKey))
            requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvPromo).text = text
            requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvPromo).setDrawable(R.drawable.ic_check_round)
        } else {
            requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvPromo).setText(R.string.promo)
            requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvPromo).setDrawable()
        }
    }

    fun moveMapTo(latLng: LatLng) {
        requireView().findViewById<QUpMap>(ViewIds.map).moveCamera(latLng, false)
        // The map is centred on the pin before the pickup address is refreshed for the new
        // position.
        focusMapOnPin()
        updatePickUpAddress(latLng)
    }

    fun updatePaymentUi(card: PaymentCard2?) {
        PaymentCard2
            .bindMethodView(
                card,
                requireView().findViewById(ViewIds.tvPayment),
                 (viewModel!!).isCustomizeWalletEnabled,
                (viewModel!!).imageBaseUrl
            )
        val details = (viewModel!!).promoDetails
        // The wallet amount is shown only when notify is enabled, promo details are enabled and
        // the form requires payment.
        val showWallet = if ((viewModel!!).isNotifyEnabled) {
            if (details != null && details.enable == true) {
                (viewModel!!).bookingForm.isPaymentRequired
            } else {
                false
            }
        } else {
            false
        }
        // The wallet value is hidden first so a stale amount never stays visible when the
        // conditions below fail.
        requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvWalletValue).hideView()
        if (showWallet) {
            val fareInfo = buildFareInfo()
            // A zero or missing fare leaves the wallet value hidden.
            if (fareInfo != null && fareInfo.value > 0) {
                requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvWalletValue).showView()
                requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvWalletValue).text = getString(R.string.wallet_x,
                            PriceFormatter.instance.formatCurrency(fareInfo.currencyISO, fareInfo.value))

            }
        }
    }

    fun showMarkers(location: Location2, alternateIcon: Boolean = false) {
        // Existing markers are removed before new ones are created, so repeated calls never stack
        // duplicates.
        etaMarker?.remove()
        carMarker?.remove()
        val host = requireActivity()
        val iconRes = if (alternateIcon) R.drawable.ic_des_map_2 else R.drawable.ic_des_map
        val markers = createMarkers(host,
                    iconRes,
                location,
                3,
                5,
                requireView().findViewById(ViewIds.map),
                null, (viewModel!!).retryCount
        )
        // The first marker of the pair becomes etaMarker and the second becomes carMarker.
        etaMarker = markers.first
        carMarker = markers.second
    }

    fun openLocationSearch() {
        val form = (viewModel!!).bookingForm
        val isSuperHelp = form.serviceType == FleetInfo2.ServiceType.SUPER_HELP
        // The search opens only when there is a pickup time or a pickup location.
        if (form.pickupTime == null && form.pickup == null) return
        val act = activity ?: return
        // SUPER_HELP searches the FROM location; every other type searches TO.
        val searchType = if (isSuperHelp) LocationActivity.SearchType.FROM else LocationActivity.SearchType.TO
        val hasCard = (viewModel!!).hasCardLoaded()
        startActivityForResult(
                    createLocationIntent(act, searchType, false, hasCard, (viewModel!!).isExtraDestinationAllowed()),
            1175
        )
    }

}
