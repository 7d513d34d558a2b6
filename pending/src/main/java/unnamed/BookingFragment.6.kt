package unnamed

import android.graphics.Point
import android.location.Location
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.gojo.customer.R
import com.ralvalix.pegasus.ui.payment_pending.PaymentPendingActivity
import com.mivitra.mapprovider.map.QUpMap

class BookingFragment : BaseFragment<HomeViewModel>(), View.OnLayoutChangeListener {

    var pickUpMarker: MapMarker<Any>? = null
    var destinationMarker: MapMarker<Any>? = null
    var carMarker: MapMarker<Any>? = null
    var etaMarker: MapMarker<Any>? = null
    var routeMarker: MapMarker<Any>? = null
    var destinationCallback: MapMarker<Any>? = null
    var pendingItems: ArrayList<Any>? = null
    var promoListAdapter: PromoListAdapter? = null
    var bookingDate: String? = null
    var isAutoRefresh = true

    fun showOutstandingPayment(bookingList: BookingListResponse?) {
        if (bookingList != null) {
            // A null response or an empty booking list shows nothing.
            if (!bookingList.response?.listBooking.isNullOrEmpty()) {
                val appName = getString(R.string.app_name)
                val item = viewModel!!.getCustomMessage("warning_outstading_payment")
                // A configured custom message takes precedence. Otherwise a default confirm dialog
                // naming the app is shown. Both paths open the pending-payment screen with the
                // same booking list.
                if (item != null) {
                    val label = item.message
                    val html = viewModel!!.userName
                    val message = ClickBinder.formatTemplate(
                        label,
                        fleetName = viewModel!!.fleetName,
                        userName = html
                    )
                    DialogPresenter(
                        requireActivity(),
                        item,
                        message,
                        { link: String -> startActivity(openUrlIntent(link, requireActivity())) },
                        { startActivity(PaymentPendingActivity.createIntent(requireActivity(), bookingList)) }
                    ).show()
                } else {
                    val message = getString(R.string.warning_outstading_payment, appName)
                    requireActivity().showConfirmDialog(
                        message,
                        R.string.cancel,
                        R.string.pay_now
                    ) {
                        startActivity(PaymentPendingActivity.createIntent(requireActivity(), bookingList))
                    }
                }
            }
        }
    }

    fun showNotSupportedRegion() {
        if (viewModel!!.bookingInfo.serviceType == FleetInfo2.ServiceType.SUPER_HELP) {
            // super help is not supported here, reset the service type
            viewModel!!.bookingInfo.serviceType = null
            viewModel!!.uiEvent.value = 20
        }
        viewModel!!.onRegionNotSupported()
        // In restricted mode the not-supported panel stays hidden, but the support views and tabs
        // are still hidden below.
        if (!viewModel!!.isRestrictedMode()) {
            showView(findCachedViewById(ViewIds.cst_main))
            showView(findCachedViewById(ViewIds.cst_not_support))
        }
        hideView(findCachedViewById(ViewIds.cst_support))
        hideView(findCachedViewById(ViewIds.tab_menu))
        hideView(findCachedViewById(ViewIds.tab_bg))
        // The change-pickup button is hidden only when pickup is locked, and otherwise keeps its
        // current visibility.
        if (viewModel!!.isPickupLocked()) {
            hideView(findCachedViewById(ViewIds.btnChangePickUp))
        }
        (findCachedViewById(ViewIds.tv_not_support) as com.mivitra.lib.ui.TextView).text = getString(
            R.string.app_not_available_this_region,
            getString(R.string.app_name)
        )
        // bottomSheetFragment is lateinit, so this throws if it was never assigned.
        if (bottomSheetFragment.isVisible) bottomSheetFragment.dismiss()
    }

    fun updateAdjustFareLevel(bookEta: BookEta) {
        val fAjust = bookEta.priceAdjustable
        if (fAjust == null) {
            // hide adjust fare
            hideView(findCachedViewById(ViewIds.btn_adjust_fare))
            return
        }
        // A non-null priceAdjustable is taken to mean etaFare is present; a null etaFare here
        // throws.
        val eta = bookEta.etaFare!!
        // With no edited fare yet, the value falls back to 0.0, which the first branch maps to the
        // neutral level_3.
        val editFare = bookEta.newETAFare ?: 0.0
        val emoji = fAjust.emoji
        val max = fAjust.maximumPercent
        val min = fAjust.minimumPercent
        // Worked example: eta 100, maximumPercent 20, minimumPercent 10 gives maxFare 120, minFare
        // 90 and level2Fare 110. The percents are applied to the ETA fare itself, not to each
        // other.
        val maxFare = eta + max.toFloat() / 100 * eta
        val minFare = eta - min.toFloat() / 100 * eta
        // level2Fare is the midpoint between the ETA fare and maxFare, splitting the range above
        // the ETA into levels 4 and 5.
        val level2Fare = (eta + maxFare) / 2
        // Branch order matters. With the example numbers, 0 gives level_3, 85 gives level_1, 95
        // gives level_2, 100 gives level_3, 105 gives level_4, 120 or more gives level_6, and 115
        // gives level_5.
        val assetName = when {
            editFare == 0.0 -> "level_3.json"
            editFare <= minFare -> "level_1.json"
            editFare < eta -> "level_2.json"
            editFare == eta -> "level_3.json"
            editFare <= level2Fare -> "level_4.json"
            editFare >= maxFare -> "level_6.json"
            else -> "level_5.json"
        }
        playFareAnimation(assetName, emoji)
        refreshAdjustFareButton()
    }

    fun setTabTextColors(tabIndex: Int?, tvIntercity: TextView, tvCity: TextView) {
        // Index 0 dims the city label, 1 dims the intercity label, 2 shows both in text_time, and
        // null or any other index leaves the colors unchanged.
        if (tabIndex == null || tabIndex != 0) {
            if (tabIndex == null || tabIndex != 1) {
                if (tabIndex == null || tabIndex != 2) {
                    // do nothing
                } else {
                    tvIntercity.setTextColor(
                        getThemeColor(
                            requireActivity(),
                            R.color.text_time
                        )
                    )
                    tvCity.setTextColor(
                        getThemeColor(
                            requireActivity(),
                            R.color.text_time
                        )
                    )
                }
            } else {
                tvIntercity.setTextColor(
                    getThemeColor(
                        requireActivity(),
                        R.color.text_disable
                    )
                )
                tvCity.setTextColor(getThemeColor(requireActivity(), R.color.text_time))
            }
        } else {
            tvIntercity.setTextColor(
                getThemeColor(
                    requireActivity(),
                    R.color.text_time
                )
            )
            tvCity.setTextColor(getThemeColor(requireActivity(), R.color.text_disable))
        }
    }

    fun applyMenuTypes(fleetInfo: FleetInfo2) {
        hideView(findCachedViewById(ViewIds.view_all))
        hideView(findCachedViewById(ViewIds.suggest))
        hideView(findCachedViewById(ViewIds.cst_not_support))
        var tabTextMargin = 0
        val types = fleetInfo.menuTypes
        if (types.contains(FleetInfo2.MenuType.TRANSPORT)) {
            showView(findCachedViewById(ViewIds.cst_main))
            showView(findCachedViewById(ViewIds.cst_support))
            // The indicator height stays 0, hiding the indicator, unless TRANSPORT is offered.
            tabTextMargin = resources.getDimension(R.dimen.pad_2).toInt()
        } else {
            hideView(findCachedViewById(ViewIds.cst_main))
            hideView(findCachedViewById(ViewIds.cst_support))
        }
        updateRideSlider()
        if (!viewModel!!.bookingInfo.hasActiveBooking() &&
            findCachedViewById(ViewIds.cst_home).visibility == View.INVISIBLE
        ) {
            showView(findCachedViewById(ViewIds.cst_home))
        }
        val menuTypeIndex = types.indexOf(fleetInfo.menuType)
        // When the current menu type is in the list and the tab count already matches, the
        // existing tabs are kept and only the selection is reapplied, without a refresh.
        if (menuTypeIndex != -1 && (findCachedViewById(ViewIds.tab_menu) as TabLayout).tabCount == types.size) {
            onMenuTypeChanged(types[menuTypeIndex], autoRefresh = false)
        } else {
            // only one service: open its screen directly
            if (types.size == 1) {
                when (types[0]) {
                    FleetInfo2.MenuType.INTERCITY -> {
                        openIntercityScreen(null, null, null)
                    }
                    FleetInfo2.MenuType.DELIVERY -> {
                        openDeliveryScreen(null, null)
                    }
                    else -> {
                    }
                }
            }
            (findCachedViewById(ViewIds.tab_menu) as TabLayout).clearOnTabSelectedListeners()
            (findCachedViewById(ViewIds.tab_menu) as TabLayout)
                .setSelectedTabIndicatorHeight(tabTextMargin)
            (findCachedViewById(ViewIds.tab_menu) as TabLayout).removeAllTabs()

            val booking_intercity = viewModel!!.getMenuLabel("intercity")
                ?: getString(R.string.book_intercity)
            val booking_city = viewModel!!.getMenuLabel("transport")
                ?: getString(R.string.book_city)
            for (menuType in types) {
                val tabName: CharSequence = when (menuType) {
                    FleetInfo2.MenuType.INTERCITY -> booking_intercity
                    FleetInfo2.MenuType.DELIVERY -> getText(R.string.book_delivery)
                    FleetInfo2.MenuType.TRANSPORT -> booking_city
                    else -> ""
                }
                addVehicleTypeTab(menuType, tabName)
            }
            val defaultIndex = if (menuTypeIndex != -1) menuTypeIndex else 0
            // A refresh is requested only when the current menu type is missing from the list and
            // the first type is chosen instead.
            var isCreateNew = menuTypeIndex == -1
            onMenuTypeChanged(types[defaultIndex], autoRefresh = isCreateNew)
        }

        // A single TRANSPORT tab needs no tab bar, so it is hidden in that case too.
        if (viewModel!!.isTabMenuHidden() || (types.size == 1 && types[0] == FleetInfo2.MenuType.TRANSPORT)) {
            hideView(findCachedViewById(ViewIds.tab_bg))
            hideView(findCachedViewById(ViewIds.tab_menu))
        } else if (!viewModel!!.bookingInfo.hasActiveBooking()) {
            showView(findCachedViewById(ViewIds.tab_menu))
            showView(findCachedViewById(ViewIds.tab_bg))
        }
        // isAutoRefresh is one-shot. The intent event is applied only on the first call, and later
        // calls mark the load as not first.
        if (isAutoRefresh) {
            isAutoRefresh = false
            viewModel!!.setFirstLoad(true)

            // apply the event passed in the activity intent
            val bund: BookingFilter? = activity?.intent?.getSerializableExtra("event") as? BookingFilter
            if (bund != null) {
                // -1 marks modeTransport and actionMode as not set in the event.
                if (bund.bookingType != -1) {
                    setBookingModel(BookingModelMapper.toBookingModel(bund))
                }
                if (bund.actionMode != -1) {
                    onActionModeEvent(bund)
                }
            }
        } else {
            viewModel!!.setFirstLoad(false)
        }
        getCardsLiveData()
    }

    fun updateLuggageAndPassengerCounts(vehicleType: VehicleType) {
        // Super helper vehicles hide both counters, whatever the allow flags say.
        if (vehicleType.allowLuggageNumber && !vehicleType.superHelper) {
            setLuggageVisible(true)
            // The second argument selects the counter: 1 for luggage here, 0 for passengers below.
            // The count read is written straight back to the view model.
            val luggageCount = viewModel!!.getSelectedCount(-1, 1, true).first.toString()
            (findCachedViewById(ViewIds.tv_luggage) as com.mivitra.lib.ui.TextView).text = TextFormatter.fromHtml(
                getString(R.string.format_x_luggage, luggageCount),
                63
            )
            viewModel!!.setSelectedCount(luggageCount, 1)
        } else {
            setLuggageVisible(false)
        }
        if (vehicleType.allowPaxNumber && !vehicleType.superHelper) {
            setPassengerVisible(true)
            val paxCount = viewModel!!.getSelectedCount(-1, 0, true).first.toString()
            (findCachedViewById(ViewIds.tv_passenger) as com.mivitra.lib.ui.TextView).text = TextFormatter.fromHtml(
                getString(R.string.format_x_luggage, paxCount),
                63
            )
            viewModel!!.setSelectedCount(paxCount, 0)
        } else {
            setPassengerVisible(false)
        }
    }

    fun clearMapOverlays() {
        if (pendingItems != null) {
            for (pendingItem in pendingItems!!) {
                // Overlays from several map providers are held in one list. Only polylines are
                // removed, and items of any other type are left on the map.
                if (pendingItem is Polyline) pendingItem.remove()
                else if (pendingItem is com.tencent.tencentmap.mapsdk.maps.model.Polyline) pendingItem.remove()
                else if (pendingItem is com.huawei.hms.maps.model.Polyline) pendingItem.remove()
                else if (pendingItem is com.mapbox.mapboxsdk.annotations.Polyline) pendingItem.remove()
            }
        }
        pickUpMarker?.remove()
        destinationMarker?.remove()
        carMarker?.remove()
        etaMarker?.remove()
        routeMarker?.remove()
        destinationCallback?.remove()
        // Fields are nulled after removal, so a second call is a no-op for the markers.
        pickUpMarker = null
        destinationMarker = null
        carMarker = null
        etaMarker = null
        routeMarker = null
        destinationCallback = null
    }

    fun zoomOutMap() {
        val zoomLevel: Float? = (findCachedViewById(ViewIds.map) as QUpMap).zoomLevel
        if (zoomLevel != null) {
            // Zooms out by half a level. Any failure from zoomTo is ignored and leaves the zoom as
            // it was.
            try {
                (findCachedViewById(ViewIds.map) as QUpMap).zoomTo(zoomLevel - 0.5f)
            } catch (e: Throwable) {
            }
        }
    }

    fun centerMapOnCurrentLocation() {
        withLocation { location: Location? ->
            if (location != null) {
                // Pickup and dropoff both start at the current location.
                setPickupLatLng(LatLng(location.latitude, location.longitude))
                setDropoffLatLng(LatLng(location.latitude, location.longitude))
            }
            // The location callback can run after the fragment is detached. childFragmentManager
            // and requireActivity would throw then, so setup is skipped, although the pickup and
            // dropoff have already been set.
            if (!this@BookingFragment.isAdded) return@withLocation
            (findCachedViewById(ViewIds.map) as QUpMap).setup(
                childFragmentManager,
                viewModel!!.isMyLocationEnabled(), getPickupLatLng(), MapCallback(this),
                mapSettings = viewModel!!.mapSettings
            )
        }
    }

    fun positionMarkers(anchorMarker: MapMarker<Any>?, movedMarker: MapMarker<Any>?, sideMarker: MapMarker<Any>?) {
        // place the moved marker above the anchor, shifted to one side if needed
        if (anchorMarker != null && movedMarker != null) {
            val anchorCoords = anchorMarker.getPosition()
            if (anchorCoords != null) {
                val projection = (findCachedViewById(ViewIds.map) as QUpMap)
                    .toScreenLocation(LatLng(anchorCoords[0], anchorCoords[1]))
                if (projection != null) {
                    val markerWidth = movedMarker.getWidth()
                    val secondWidth = if (sideMarker == null) 0 else sideMarker.getWidth()
                    // compareToMidpoint is called with the same arguments on each branch. A result
                    // of -1 shifts the marker half its width left, 1 shifts it half its width
                    // right, and anything else keeps it centred on the anchor.
                    val newX = if (compareToMidpoint(projection.x, markerWidth, secondWidth) == -1) {
                        projection.x - markerWidth / 2
                    } else if (compareToMidpoint(projection.x, markerWidth, secondWidth) == 1) {
                        projection.x + markerWidth / 2
                    } else {
                        projection.x
                    }
                    // Screen y grows downward, so subtracting the anchor height lifts the moved
                    // marker above the anchor.
                    val fixedPosition = Point(newX, projection.y - anchorMarker.getHeight())
                    val latLng = (findCachedViewById(ViewIds.map) as QUpMap).fromScreenLocation(fixedPosition)
                    if (latLng != null) movedMarker.setPosition(latLng.latitude, latLng.longitude)
                }
            }
        }
        // place the side marker to the right of the moved marker
        if (movedMarker != null && sideMarker != null) {
            val movedCoords = movedMarker.getPosition()
            if (movedCoords != null) {
                val projection = (findCachedViewById(ViewIds.map) as QUpMap)
                    .toScreenLocation(LatLng(movedCoords[0], movedCoords[1]))
                if (projection != null) {
                    val spacing = resources.getDimension(R.dimen.pad_16).toInt()
                    // Worked example: with projection.x 500, a moved marker 80 wide and a pad_16
                    // of 16 px, the side marker goes to x 556.
                    val sidePosition = Point(projection.x + movedMarker.getWidth() / 2 + spacing, projection.y)
                    val latLng = (findCachedViewById(ViewIds.map) as QUpMap).fromScreenLocation(sidePosition)
                    if (latLng != null) sideMarker.setPosition(latLng.latitude, latLng.longitude)
                }
            }
        }
    }

    fun updateRideSlider() {
        val serviceTypes = viewModel!!
            .bookingInfo.fleetInfo.value?.serviceTypes
        // The one-tap ride button shows only when NOW is offered, there is no active booking,
        // one-tap is enabled and the app is not in restricted mode. Every other path hides it.
        if (!serviceTypes.isNullOrEmpty()
            && serviceTypes.contains(FleetInfo2.ServiceType.NOW)
        ) {
            if (!viewModel!!.bookingInfo.hasActiveBooking() && viewModel!!.isOneTapRideEnabled()) {
                if (!viewModel!!.isRestrictedMode()) {
                    showView(findCachedViewById(ViewIds.btn_one_tab_ride))
                    return
                }
            }
        }
        hideView(findCachedViewById(ViewIds.btn_one_tab_ride))
    }

    lateinit var bottomSheetFragment: BottomSheetFragment
    var hasLocationPermission = false
    var bottomSheetDialog: BottomSheetDialog? = null

    companion object
}
