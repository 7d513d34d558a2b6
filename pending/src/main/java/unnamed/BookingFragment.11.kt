package unnamed

import android.annotation.SuppressLint
import android.graphics.Point
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.gojo.customer.R
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonElement
import com.ralvalix.pegasus.ui.note.NoteActivity
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.book_frag.*
import unnamed.FleetInfo2.ServiceType
import java.util.Calendar
import java.util.Date

class BookingFragment : BaseFragment<HomeViewModel>(),
    View.OnLayoutChangeListener  {

    private var isErrorShown = false
    private var dropoffAddress: String? = null
    private var bookingDate: String? = null
    private var isBookingRequested = false
    private var isFirstLoad = true

    private var isCardShown = false
    private lateinit var bottomSheetFragment: SheetDialogFragment
    private var destinationMarker: MapMarker<Any>? = null
    private var carMarker: MapMarker<Any>? = null
    private var etaMarker: MapMarker<Any>? = null
    private var routeMarker: MapMarker<Any>? = null // marker to show switch icon
    private var destinationCallback: MapMarker<Any>? = null
    private var hasLocationPermission = false
    private var lastLatLng: LatLng? = null
    private var focusPoint: Point? = null
    private var boundsBuilder: LatLngBounds.Builder? = null

    private var mapHelper2: PromoListAdapter? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var promoDialog: PromoCodeDialog? = null
    private var serviceSheet: BottomSheetDialog? = null

    // cache view
    private val viewCache = mutableMapOf<Int, View>()

    override fun getLayoutId() = R.layout.book_frag

    @Subscribe
    fun onBookingEvent(event: BookingEvent) {
        viewModel!!.handleBookingEvent(event)
    }

    /**
     * Returns true for LATER, or for HOURLY when no vehicle of that type has bNb == true. Returns
     * false when the vehicle list has not loaded. A true result hides the cancel button of the
     * date and time picker.
     */
    private fun getPromoLiveData(): Boolean {
        val form = viewModel!!.getBookingForm()
        val vehicles = form.getVehiclesLiveData().value  ?: return false
        var isDisallow = false
        if (form.getServiceType() != ServiceType.LATER) {
            isDisallow = vehicles.getVehicleByType(form.getServiceType()).any { it.bNb == true }
            if(isDisallow || form.getServiceType() != ServiceType.HOURLY) return false
        }
        return true
    }

    internal fun onPromotionResult(it: Promo, source: String) {
        hideKeyboard()
        // A result from checkPromotionCode is applied at once. Otherwise, if the promo list sheet
        // is open, the promo is added and selected there, with -1 meaning it was not found in the
        // list.
        if("checkPromotionCode" == source){
            promoDialog?.cancel()
            bottomSheetDialog?.cancel()
            applyPromo(it)
            if (isErrorShown) {
                activity?.showToastMessage(getString(R.string.thanks_using_promo_malay, getString(R.string.app_name), it.allValue(this.requireContext())))
            }
        } else if(bottomSheetDialog != null && bottomSheetDialog!!.isShowing) {
            promoDialog?.cancel()
            mapHelper2!!.add(it)
            val position: Int = mapHelper2!!.getPosition(it)
            if (position != -1) {
                mapHelper2!!.selectItem(position)
            }
            activity?.showToastRes(R.string.add_promo_success, false)
        } else {
            activity?.showToastRes(R.string.add_promo_success, false)
            applyPromoResult(it)
        }
    }

    @SuppressLint("InflateParams")
    private fun showDateTimePicker(serverDate: Boolean = false, addMinutes: String = "", strTime: String = "", isSchedule: Boolean) {
        val form = viewModel!!.getBookingForm()
        val vehicles = form.getVehiclesLiveData().value  ?: return
        val timePickup = form.getPickupTime()
        val startVehicle = timePickup?.let {
            vehicles.getVehicleNearByType(it)
        }
        // The picker opens only for service types other than NOW, and only when there is no nearby
        // vehicle for the pickup time or that vehicle has bLb set.
        if ((startVehicle == null || startVehicle.bLb) && form.getServiceType() != ServiceType.NOW){
            serviceSheet?.cancel()
            val mDialog = requireContext().createBottomSheetDialog()
            val promoView = layoutInflater.inflate(R.layout.dialog_date_time_picker,null)

            //date time picker
            val datePicker = promoView.findViewById<DatePicker>(R.id.datePicker)
            val timePicker = promoView.findViewById<TimePicker>(R.id.timePicker)
            timePicker.setIs24HourView(this.viewModel!!.is24HourFormat())

            val cal = Calendar.getInstance()
            if(strTime.isNotEmpty()){
                val date = DateTimeHelper.parseDate(strTime)
                // A parsed time that is not in the future is ignored, so the picker starts at the
                // current time.
                if(date.after(Date()))
                    cal.time = date
            }else if(addMinutes.isNotEmpty()){
                val mins = addMinutes.toIntOrNull()
                if(mins!=null) {
                    // Calendar is lenient by default, so minutes past 59 roll over. For example,
                    // 10:50 plus 30 gives 11:20, and the rollover carries into the next day if
                    // needed.
                    cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + mins)
                }
            }

            var year = cal[Calendar.YEAR]
            var monthOfYear = cal[Calendar.MONTH]
            var dayOfMonth = cal[Calendar.DAY_OF_MONTH]
            var hourOfDay = cal[Calendar.HOUR_OF_DAY]
            var minutes = cal[Calendar.MINUTE]

            // A scheduled time already on the form overrides both strTime and addMinutes for the
            // initial picker values.
            val scheduleTime = form.getScheduledTime()
            if(scheduleTime != null){
                cal.time = scheduleTime
                year = cal[Calendar.YEAR]
                monthOfYear = cal[Calendar.MONTH]
                dayOfMonth = cal[Calendar.DAY_OF_MONTH]
                hourOfDay = cal[Calendar.HOUR_OF_DAY]
                minutes = cal[Calendar.MINUTE]
            }
            timePicker.currentHour = hourOfDay
            timePicker.currentMinute = minutes
            datePicker.init(year, monthOfYear, dayOfMonth) { _, _, _, _ -> }
            // Both limits are in days and are turned into milliseconds, for example 7 * 24 * 3600
            // * 1000 = 604,800,000. A null crossZone takes the maximumBookAhead branch. A result
            // of 0 leaves the picker with no maximum date.
            val maxBooking: Long = if(vehicles.crossZone == false){
                this.viewModel!!.getRemainingTime() * 24 * 3600 * 1000
            }else{
                vehicles.maximumBookAhead * 24 * 3600 * 1000
            }
            if(maxBooking!=0L)
                datePicker.maxDate = Date().time + maxBooking
            val btnDone2 = promoView.findViewById<Button>(R.id.btnYes)
            btnDone2.setClickLogger {
                form.setIsAdvancedBooking(true)
                // set() replaces only the date, hour and minute fields, so seconds and
                // milliseconds stay from the earlier value of cal (now, the parsed time or the
                // scheduled time).
                cal.set(datePicker.year, datePicker.month, datePicker.dayOfMonth, timePicker.currentHour, timePicker.currentMinute)
                form.setScheduledTime(cal.time, serverDate)
                mDialog.dismiss()
                this.viewModel!!.requestRide(form, isSchedule)
            }
            val btnCancel = promoView.findViewById<Button>(R.id.btnNo)
            btnCancel.visibility = if(getPromoLiveData()) View.GONE else View.VISIBLE
            btnCancel.setClickLogger {
                // Cancelling still requests the ride, but with advanced booking and ride sharing
                // turned off.
                form.setIsAdvancedBooking(false)
                form.setRideSharing(false)
                mDialog.dismiss()
                this.viewModel!!.requestRide(form, isSchedule)
            }
            mDialog.setContentView(promoView)
            mDialog.show()
            // The parent of the content view holds the bottom sheet behavior. Forcing
            // STATE_EXPANDED keeps the pickers from opening half-collapsed.
            val parent = promoView?.parent as View?
            val params = parent?.layoutParams as CoordinatorLayout.LayoutParams?
            val behavior = params?.behavior
            (behavior as? BottomSheetBehavior<*>)?.state = BottomSheetBehavior.STATE_EXPANDED
            // Kept so the next call can cancel this sheet before it opens a new one.
            serviceSheet = mDialog
        }
    }

    private fun showBottomSheetInfo(element: JsonElement, fleetInfo: FleetInfo2){
        // Showing a DialogFragment that is already added throws, so the detail sheet is opened
        // only while it is hidden.
        if(!bottomSheetFragment.isVisible) {
            val fragment = VehicleDetailFragment()
            fragment.setVehicles(fleetInfo.getVehicleType(this.viewModel!!.getBookingForm().getServiceType()))
            fragment.setJsonElement(element)
            bottomSheetFragment.setContent(fragment)
            bottomSheetFragment.show(childFragmentManager, fragment.tag)
        }
    }

    private fun setAddressText(location2: Location2) {
        val address = location2.shortAddress(this.viewModel!!.getLastLocation())

        // For SUPER_HELP the resolved address fills the destination field instead of the pickup
        // field.
        if (this.viewModel!!.getBookingForm().getServiceType() == ServiceType.SUPER_HELP) {
            this.tvDestination.text = address
        } else {
            this.tvPickUp.text = address
        }
        progressETA.hideView()

        updateEtaDisplay(this.viewModel!!.getBookingForm().getPairLiveData().value)

        // Nearby vehicles are refreshed only until a booking has been requested.
        if (!isBookingRequested){
            refreshNearbyVehicles()
        }
    }

    fun isCarpoolAvailable(){
        activity?.showSnackbarTwoActions(R.string.error_disable_hourly_rate,R.string.cancel,R.string.update, true,{
            this.viewModel!!.resetTripState()
        },{
            showDateTimePicker(isSchedule = true)
        })
    }

    fun getSessionToken(){
        try {
            if(!this.viewModel!!.isTripActiveInCity()) {
                val loc = IntArray(2)
                pinView.getLocationOnScreen(loc)
                // Focus point is the tip of the pin: its horizontal centre and bottom edge, in
                // screen pixels. A 40x60 pin at (100, 200) gives (120, 260).
                val point = Point(loc[0] + pinView.width / 2, loc[1] + pinView.height)
                map.setFocus(point)
            }
        } catch (ce: Throwable) {
        }
    }

    fun isDriverAvailable() {
        val vm = this.viewModel!!
        val form = vm.getBookingForm()
        // Returns without changing any view when the pickup time or a matching nearby vehicle is
        // missing.
        val timePickup = form.getPickupTime() ?: return
        val startVehicle = form.getVehiclesLiveData().value?.getVehicleNearByType(timePickup)
        if (startVehicle == null) {
            return
        }

        vm.prepareConfirm()
        vm.refreshEstimate()
        val pick = form.getPickup()
        val dest = form.getDestination()
        val stop = form.getStop()
        val isCarpool =  this.viewModel!!.getBookingForm().getServiceType() == ServiceType.HOURLY
        this.viewModel!!.setCanBook(true)

        // Throws if isRideSharing is null. Likewise, bNb below is read only when there is no
        // scheduled time.
        form.setRideSharing(startVehicle.isRideSharing!!)

        if (form.getScheduledTime() == null && startVehicle.bNb!!) {
            tv_time_pickup.hideView()
            tv_time_pickup.text = getString(R.string.now)
        }
        cst_pin.hideView()
        cst_home.hideView()
        tvSkip.hideView()
        tab_menu.hideView()
        tab_bg.hideView()

        imvBack.setViewInvisible()
        cst_confirm.showView()
        cst_confirm.setViewInvisible()
        btn_one_tab_ride.hideView()
        cv_banner.hideView()
        scene_overseas.hideView()
        if (canScheduleRide()) {
            tv_time_pickup.setViewInvisible()
        } else {
            tv_time_pickup.hideView()
        }

        if (form.getPromo() == null) {
            tvPromo.setText(R.string.promo)
            tvPromo.setCompoundDrawableRes()
        }

        // A new builder on each call keeps the bounds to the current pickup, destination and stop.
        // build() throws if no point was included.
        boundsBuilder = LatLngBounds.Builder()
        if (pick != null) {
            boundsBuilder!!.include(pick.getLatLng())
            updateEtaDisplay(this.viewModel!!.getBookingForm().getPairLiveData().value)
        }

        carMarker?.remove()
        etaMarker?.remove()
        routeMarker?.remove()
        destinationCallback?.remove()

        if (dest != null) {
            boundsBuilder!!.include(dest.getLatLng())
            showMarkers(dest, stop != null)

            if (startVehicle.exDes && !isCarpool) {
                isCarouselEnabled()
            }
        }
        if (stop != null) {
            boundsBuilder!!.include(stop.getLatLng())
            showDestinationMarker(stop)
            routeMarker?.remove()
            val position = routeMarker?.getPosition()
            if (position != null) {
                val pos = LatLng(position[0], position[1])
                routeMarker = requireActivity().createExtraMapMarker(pos, 6, map, R.drawable.ic_switch)
            }
        }
        runWhenMapLoaded {
            if (destinationMarker != null) {
                map.fitBounds(boundsBuilder!!.build())
                updateRideState()
            }
        }

        if (this.viewModel!!.isCarpoolAvailable()) {
            tvTripPreview.hideView()
            tvDynamicDescription.hideView()
        }

        applyServiceType(startVehicle)

        if (startVehicle.superHelper) {
            viewInstruction.setViewInvisible()
            startActivity(NoteActivity.newIntent(requireContext(), this.viewModel!!.getBookingForm().getNote(), "edit"))
        }
        if (hasLocationPermission) {
            map.setMyLocationEnabled(true)
        }
        vehicle_frame.setViewInvisible()

        refreshBookingView()
    }

    /**
     * Cached views belong to the current view hierarchy. Dropping them keeps a recreated view from
     * being served old instances.
     */
    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Misses are not cached: a null root view or an unknown id returns null, so later calls search
     * again.
     */
    fun findCachedView(viewId: Int): View? {
        // 1. Kiểm tra trong cache
        var view = viewCache[viewId]

        // 2. Nếu chưa có, thực hiện "truy vấn" lần đầu và lưu vào cache
        if (view == null) {
            val rootView = this.view // Lấy view gốc của Fragment

            // "Truy vấn" hiệu quả: findViewById vẫn được gọi ở đây,
            // nhưng chỉ một lần duy nhất cho mỗi viewId.
            view = rootView?.findViewById(viewId) ?: return null

            // 3. Lưu vào cache để lần sau không cần tìm lại
            viewCache[viewId] = view
        }

        // 4. Trả về view từ cache (nếu có) hoặc từ lần truy vấn mới nhất
        return view
    }

    companion object {
        /**
         * Shared by every instance of the fragment, so the value outlives fragment recreation
         * within the process.
         */
        var bannerDismissed = false
    }
}
