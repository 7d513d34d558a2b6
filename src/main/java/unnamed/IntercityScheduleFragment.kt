/*
 * Lets the user plan an intercity trip by choosing a vehicle type, a day from a single-row
 * calendar and a departure time, then writes those choices into the view model before proceeding.
 * onViewCreated registers observers and loads the route; each vehicle-type change rebinds the
 * route, filling the vehicle summary and setting up the calendar. Choosing a day recomputes
 * dayOfWeek and dayOfYear and rebuilds the departure list, whose request entry opens a time range
 * picker that fills dateRanges for the Next button. Calendar positions count days from today, and
 * selectedPosition is shared by the calendar, the picker result, the expiry check and the range
 * builder.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition as GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.gojo.customer.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralvalix.pegasus.ui.intercity.calendar.CalendarActivity
import com.mivitra.lib.ui.CustomLayoutManager
import com.mivitra.lib.ui.single_row_calendar.calendar.SingleRowCalendar
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import org.joda.time.Days
import org.joda.time.LocalDate
import unnamed.PriceFormatter.Companion.instance as FormatUtils

class IntercityScheduleFragment @Inject constructor() : BaseFragment<IntercityViewModel>() {
    override fun getLayoutResId() = R.layout.intercity_schedule_frag
    private lateinit var dialog: BottomSheetDialog
    /**
     * Calendar.DAY_OF_WEEK of the selected day, from 1 for Sunday to 7; populateTimes subtracts
     * one to match schedule entries.
     */
    private var dayOfWeek = 0
    /**
     * Calendar.DAY_OF_YEAR of the selected day, matched against each preferred time's dayOfYear.
     */
    private var dayOfYear = 0
    private var selectedDate: Date? = null
    /**
     * Index into dateRanges and the picker options alike; reset to 0 whenever a day is selected or
     * cleared.
     */
    private var selectedRangeIndex = 0
    /**
     * Calendar position of the selected day, equal to its day count from today; 0 means today,
     * which turns on the cutoff checks in isTimeExpired and buildTimeRangeOptions.
     */
    private var selectedPosition = 0
    /**
     * Time zone of the route's first location, used to convert departure times and passed to the
     * adapter; refreshed on bind and on swap.
     */
    private var timezone: String ?= null
    private lateinit var mAdapter: ScheduleTimeAdapter
    /**
     * Set to now on first load, then moved forward one day per date added by addDatesToList, so
     * afterwards it holds the last date of the list rather than today.
     */
    private val calendar: Calendar = Calendar.getInstance()
    /**
     * Makes setupCalendar configure the calendar view only once per fragment instance; later calls
     * only reselect the scheduled date.
     */
    private var firstLoad = true
    /**
     * Start and end of each time range, in the same order as the picker's option strings so one
     * index addresses both.
     */
    private val dateRanges = mutableListOf<Pair<Date, Date>>()


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the one used when the month view opens CalendarActivity.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (data == null) return
            val selectedDate = data.getSerializableExtra("selectedDate") as Date?
            // The list starts today with one date per day, so the number of days from today is the
            // list position, across a year end too. For example, on 30/12 a picked 02/01 gives 3.
            val dayOfYear = Days.daysBetween(LocalDate.fromDateFields(Date()), LocalDate.fromDateFields(selectedDate!!)).days
            val singleRowCalendar = requireView().findViewById<SingleRowCalendar>(R.id.calendar_date)
            // The old position is deselected before the new one is selected so only one day stays
            // marked, and selectedPosition is kept in step.
            singleRowCalendar.deselect(selectedPosition)
            singleRowCalendar.select(dayOfYear, true)
            singleRowCalendar.scrollToPosition(dayOfYear)
            selectedPosition = dayOfYear
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let { dismissDialog(it) }
        // With no selected route this returns before any observer or click handler is set, leaving
        // the view unbound.
        val routeId = viewModel.getSelectedRoute() ?: return
        setToolbarTitle(getString(R.string.schedule_trip))
        setupToolbar()
        viewModel.apply {
            // Both observers follow the view's lifecycle; the vehicle-type observer drives all
            // route binding.
            getVehicleTypeState().observe(viewLifecycleOwner, Observer(::onVehicleTypeChanged))
            getConfirmState().observe(viewLifecycleOwner, Observer(::onResetRequested))
        }
        viewModel.loadRouteDetail(routeId)

        requireView().findViewById<LinearLayout>(R.id.viewMonth).setClickLogger {
            // Opens the month calendar at the current day; the chosen date comes back through
            // onActivityResult under request code 1.
            startActivityForResult(CalendarActivity.newIntent(requireActivity(), selectedDate!!), 1)
        }

        requireView().findViewById<Button>(R.id.btnNext).setClickLogger {
            // dateRanges is only filled once the time range picker has built its options, so a
            // range is sent only then, picked by the index last set in that picker.
            if (dateRanges.isNotEmpty()) {
                viewModel.setTripRange(dateRanges[selectedRangeIndex])
            }
            // The working selections are copied into their final fields before
            // checkAndProceed(false) runs, so it reads this screen's latest choices.
            viewModel.setPreferredSchedule(viewModel.getSelectedSchedule())
            viewModel.setPickUpDate(viewModel.getScheduledDate())
            viewModel.setPickupZoneCode(viewModel.getVehicleTypeState().value)
            viewModel.checkAndProceed(false)
        }

        requireView().findViewById<AppCompatTextView>(R.id.tvChangeVehicle).setClickLogger {
            showVehicleListDialog()
        }
    }

    private fun onLayoutReady() {
        dismissLoading()
    }

    private fun onVehicleTypeChanged(vehicleCode: String?) {
        // A chosen vehicle closes the vehicle list sheet if it is open, then the route is rebound
        // for the new type.
        if (::dialog.isInitialized && dialog.isShowing) {
            dialog.cancel()
        }
        // Expects the route detail to be loaded by the time the vehicle type state changes.
        val route = viewModel.getRouteDetail()!!
        bindRouteInfo(route)
        updateNextButton()
    }

    private fun onResetRequested(confirm: Boolean?) {
        // Only a true confirmation clears the chosen time, luggage and seat count; the button is
        // refreshed either way.
        if (confirm == true) {
            viewModel.setSelectedSchedule(null)
            viewModel.setLuggageNumber(null)
            viewModel.setSeatCount(null)
        }
        updateNextButton()
    }

    private fun updateNextButton() {
        val nextButton = requireView().findViewById<Button>(R.id.btnNext)
        val hasVehicle = viewModel.getVehicleTypeState().value != null
        val hasDate = viewModel.getScheduledDate() != null
        val hasTime = viewModel.getSelectedSchedule() != null

        // Next is enabled when vehicle, date and time are all chosen; otherwise a range picked
        // through the request entry, stored as the book number, is enough. For example choosing
        // "07:00 - 07:30" with no fixed time still enables Next, while a null or empty book number
        // disables it.
        when {
            hasVehicle && hasDate && hasTime -> {
                nextButton.isEnabled = true
                return
            }

            else -> {
                nextButton.isEnabled = !viewModel.getBookNumberValue().isNullOrEmpty()
            }
        }
    }

    /**
     * Adds the date held in calendar plus one date for each of getSessionTimeout() following days,
     * so a value of 3 gives 4 dates and zero or less gives only the first. The shared calendar is
     * advanced in place, so each date is one day after the previous and a list position equals its
     * day count from the start.
     */
    private fun addDatesToList(dates: MutableList<Date>): MutableList<Date> {
        val initialDate = calendar.time
        dates.add(initialDate)

        val sessionTimeout = viewModel.getSessionTimeout()
        for (x in 0 until sessionTimeout) {
            calendar.add(Calendar.DATE, 1)
            val nextDate = calendar.time
            dates.add(nextDate)
        }
        return dates
    }

    /**
     * setupCalendar sets the shared calendar to now just before this runs, so position 0 of the
     * result is today.
     */
    private fun buildDateList(): List<Date> {
        val lastMonth = calendar.get(Calendar.MONTH)
        val lastMonthDay = calendar.get(Calendar.DAY_OF_MONTH)

        val dates = mutableListOf<Date>()

        addDatesToList(dates)

        return dates
    }

    /**
     * Binds the summary for the type matching the view model's current vehicle type; null or empty
     * types change nothing.
     */
    private fun showVehicleSummary(types: ArrayList<VehicleType>?) {
        if (types.isNullOrEmpty()) return

        var selected: VehicleType? = null
        val iterator = types.iterator()
        while (iterator.hasNext()) {
            val type = iterator.next()
            if (type.vehicleType == viewModel.getVehicleTypeState().value) {
                selected = type
                break
            }
        }

        // With no match the first type becomes current, and setting the state notifies the
        // observer from onViewCreated, which rebinds with that type.
        if (selected == null) {
            viewModel.getVehicleTypeState().value = types[0].vehicleType
            return
        }

        // The icon URL is the base URL plus the type's iconSlider; the placeholder shows while
        // loading and on error.
        val glideRequest = Glide.with(context!!)
            .asBitmap()
            .load(viewModel.getBaseUrl() + selected.iconSlider)
        glideRequest.placeholder(R.drawable.vehicle_placeholder_new)
        glideRequest.error(R.drawable.vehicle_placeholder_new)
        glideRequest.into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(bitmap: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
                // The bitmap may arrive after the view is gone, so the image view is looked up
                // again and a missing one skips the update.
                val imageView = view?.findViewById<ImageView>(R.id.imvVehicle)
                if (imageView == null) return
                setVehicleImage(requireContext().resources, bitmap!!, imageView.minimumWidth, imageView)
            }
        })

        val timeAndFare = selected.routeSettings?.timeAndFare

        hideView(requireView().findViewById(R.id.v2))
        hideView(requireView().findViewById(R.id.v1))

        requireView().findViewById<TextView>(R.id.tv_vehicle).text = selected.appDisplayName
        requireView().findViewById<TextView>(R.id.tv_seat).text = selected.maxPassengersStr

        val changeVehicleView = requireView().findViewById<AppCompatTextView>(R.id.tvChangeVehicle)
        // Changing vehicle needs more than one type, so the link is hidden otherwise.
        if (types.size > 1) {
            showView(changeVehicleView)
        } else {
            hideView(changeVehicleView)
        }

        showTripDistanceAndDuration(timeAndFare)
    }

    /**
     * Writes "distance - duration" to tvDistance and leaves it untouched when there are no time
     * and fare settings. The distance uses R.string.mi only when getWalletName() is exactly "mi",
     * else R.string.km; the duration uses R.string.hour only for durationUnit "hour", else
     * R.string.min. For example duration 45 with unit "min" ends in 45 followed by the min string.
     */
    private fun showTripDistanceAndDuration(timeAndFare: RouteSettings.TimeAndFare?) {
        if (timeAndFare != null) {
            val distanceStr: String
            if ("mi" == viewModel.getWalletName()) {
                distanceStr = String.format("%s %s",
                    FormatUtils.formatDecimal(timeAndFare.distance),
                    getString(R.string.mi))
            } else {
                distanceStr = String.format("%s %s",
                    FormatUtils.formatDecimal(timeAndFare.distance),
                    getString(R.string.km))
            }

            val durationStr: String
            if ("hour" == timeAndFare.durationUnit) {
                durationStr = String.format(
                    "%s %s", timeAndFare.duration, getString(R.string.hour)
                )
            } else {
                durationStr = String.format(
                    "%s %s", timeAndFare.duration, getString(R.string.min)
                )
            }

            val tvDistance = requireView().findViewById<TextView>(R.id.tvDistance)
            tvDistance.text = String.format("%s - %s", distanceStr, durationStr)
        }
    }

    @SuppressLint("InflateParams")
    private fun showVehicleListDialog() {
        // A sheet still showing is cancelled first so only one vehicle list is open.
        if (::dialog.isInitialized && dialog.isShowing) {
            dialog.cancel()
        }

        // Lists the first-to-second types, which a swap exchanges with the reverse list.
        val types = viewModel.getRouteDetail()?.carTypeFirstToSecond ?: return

        val dialog = createBottomSheetDialog(requireContext())
        val contentView = layoutInflater.inflate(R.layout.intercity_vehicle_list, null)

        val adapter = VehicleListAdapter(
            requireActivity(), viewModel.getBaseUrl(), viewModel
        )
        adapter.setItems(types)

        val recyclerView = contentView.findViewById<RecyclerView>(R.id.lv_vehicles)
        recyclerView.adapter = adapter
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(DividerDecoration(activity, LinearLayoutManager.VERTICAL))
        recyclerView.setHasFixedSize(true)

        dialog.setContentView(contentView)
        // The sheet's container exists only once the dialog is shown, so expansion waits for the
        // show event.
        dialog.setOnShowListener {
            expandBottomSheet(contentView, it)
        }
        // Kept in the field so onVehicleTypeChanged and the next call can cancel it.
        this.dialog = dialog
        dialog.show()
    }

    private fun expandBottomSheet(contentView: View?, dialog: DialogInterface?) {
        // The content view's parent is the sheet container holding the BottomSheetBehavior;
        // without a parent nothing happens, and STATE_EXPANDED opens the list at full height
        // rather than at its peek height.
        val parent = contentView?.parent ?: return
        val sheetBehavior = BottomSheetBehavior.from(parent as View)
        sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    @SuppressLint("InflateParams")
    private fun showTimeRangeDialog() {
        // Null options (missing estimated fare or endpoints) or an empty list show no dialog, so
        // tapping the request entry then does nothing.
        val rangeOptions = buildTimeRangeOptions()?.toTypedArray() ?: return
        if (rangeOptions.isEmpty()) return
        val view = layoutInflater.inflate(R.layout.picker_time_range_dialog, null)
        val dialog = createBottomSheetDialog(requireContext())
        // Back and outside taps do not close it; the close icon and the two buttons are the only
        // ways out.
        dialog.setCancelable(false)

        val btnSet = view.findViewById<Button>(R.id.btnSetTime)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        val timePicker = view.findViewById<NumberPicker>(R.id.pkTimeRange)
        val imageClose = view.findViewById<View>(R.id.imv_close)

        imageClose.setClickLogger { dialog.cancel() }

        // Picker values 0 to size - 1 are the indexes shared by rangeOptions and dateRanges;
        // wrapping is off so the list stops at both ends.
        timePicker.maxValue = rangeOptions.size - 1
        timePicker.minValue = 0
        timePicker.displayedValues = rangeOptions
        timePicker.wrapSelectorWheel = false
        timePicker.value = selectedRangeIndex

        btnSet.setClickLogger {
            // The chosen label becomes the book number and its index is kept for the Next button's
            // lookup in dateRanges; the adapter is redrawn and Next re-evaluated.
            viewModel.setBookNumber(rangeOptions[timePicker.value])
            selectedRangeIndex = timePicker.value
            dialog.cancel()
            mAdapter.notifyDataSetChanged()
            updateNextButton()
        }

        btnCancel.setClickLogger { dialog.cancel() }
        dialog.setContentView(view)
        dialog.show()
    }

    @SuppressLint("SetTextI18n")
    private fun bindRouteInfo(route: IntercityRoute) {
        // The first location's zone drives time conversion in populateTimes.
        timezone = route.firstLocation?.timezone
        val fromView = requireView().findViewById<AppCompatTextView>(R.id.tvZoneName1)
        fromView.text = route.firstLocation?.name

        val toView = requireView().findViewById<AppCompatTextView>(R.id.tvZoneName2)
        toView.text = route.secondLocation?.name

        // Swapping is disabled, with an empty click handler and a one-way icon, when either
        // direction has no vehicle types or location sharing is on.
        if (route.carTypeFirstToSecond.isNullOrEmpty() || route.carTypeSecondToFirst.isNullOrEmpty() ||
            viewModel.isShareLocation()) {
            requireView().findViewById<AppCompatImageView>(R.id.imvSwap).setImageResource(R.drawable.ic_1_route)
            requireView().findViewById<AppCompatImageView>(R.id.imvSwap).setClickLogger {

            }
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.imvSwap).setImageResource(R.drawable.ic_swap_horizontal)
            requireView().findViewById<AppCompatImageView>(R.id.imvSwap).setClickLogger {
                // The route's two ends and their vehicle types change places, so all that reads its
                // first direction follows. The draft is cleared, so the summary is rebuilt and the
                // calendar returns to the first date.
                viewModel.resetDraft()
                // In a = b.also { b = a }, the old b is read first, then b receives a, then a
                // receives the old b, so each pair is exchanged without a temporary.
                route.firstLocation = route.secondLocation.also { route.secondLocation = route.firstLocation }
                route.carTypeFirstToSecond = route.carTypeSecondToFirst.also { route.carTypeSecondToFirst = route.carTypeFirstToSecond }
                showVehicleSummary(route.carTypeFirstToSecond)
                fromView.text = route.firstLocation?.name
                toView.text = route.secondLocation?.name
                timezone = route.firstLocation?.timezone
                val calendarView = requireView().findViewById<SingleRowCalendar>(R.id.calendar_date)
                calendarView.deselect(selectedPosition)
                calendarView.select(0, true)
                calendarView.scrollToPosition(0)
                updateNextButton()
            }
        }
        // Runs on every bind, on first load and on each later vehicle change.
        showVehicleSummary(route.carTypeFirstToSecond)
        setupCalendar(route)
    }

    private fun setupCalendar(route: IntercityRoute) {
        // The calendar view is configured once; later binds skip straight to reselecting the
        // scheduled date below.
        if (firstLoad) {
            firstLoad = false
            calendar.time = Date()
            dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
            dayOfYear = calendar.get(Calendar.DAY_OF_YEAR)
            calendar.get(Calendar.MONTH)
            calendar.get(Calendar.DAY_OF_MONTH)
            val calendarViewManager: CalendarViewManager = CalendarItemRenderer()
            val calendarChangesObserver = object : CalendarChangesObserver {
                override fun onDateChanged(selected: Boolean, position: Int, newDate: Date) {
                    // Deselection clears the date and any picked range so Next reflects that
                    // nothing is chosen.
                    if (selected == false) {
                        viewModel.setScheduledDate(null)
                        viewModel.setBookNumber(null)
                        selectedRangeIndex = 0
                        mAdapter.notifyDataSetChanged()
                        updateNextButton()
                    } else {
                        selectedDate = newDate
                        viewModel.setScheduledDate(newDate)
                        // Ranges belong to a day, so a new day clears the book number and the
                        // range index.
                        viewModel.setBookNumber(null)
                        selectedRangeIndex = 0
                        selectedPosition = position
                        requireView().findViewById<TextView>(R.id.tvMonth).text = CalendarFormatter.formatMonth(newDate)
                        requireView().findViewById<TextView>(R.id.tvYear).text = CalendarFormatter.formatYear(newDate)

                        // A local Calendar is used so the shared calendar field, which holds the
                        // end of the date list, is not moved.
                        val calendar = Calendar.getInstance()
                        calendar.time = newDate
                        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
                        dayOfYear = calendar.get(Calendar.DAY_OF_YEAR)
                        // Rebuilds the departure times for the new day with the current vehicle
                        // type.
                        applyVehicleSettings(route)
                    }
                }

                // Keeps the month and year header in step with scrolling.
                override fun onMonthChanged(weekNumber: String, monthNumber: String, monthName: String, year: String, date: Date) {
                    super.onMonthChanged(weekNumber, monthNumber, monthName, year, date)
                    requireView().findViewById<TextView>(R.id.tvMonth).text = CalendarFormatter.formatMonth(date)
                    requireView().findViewById<TextView>(R.id.tvYear).text = CalendarFormatter.formatYear(date)
                }

                override fun onCalendarChanged() {
                    super.onCalendarChanged()
                }

                override fun onPageChanged(month: Int, year: Int) {
                    super.onPageChanged(month, year)
                }
            }
            val calendarSelectionFilter: CalendarSelectionManager = CalendarSelectionFilter()

            val calendarView = requireView().findViewById<SingleRowCalendar>(R.id.calendar_date)
            calendarView.setViewSize(calendarView.width)
            calendarView.setCalendarViewManager(calendarViewManager)
            calendarView.setCalendarChangesObserver(calendarChangesObserver)
            calendarView.setCalendarSelectionManager(calendarSelectionFilter)
            // The dates start from calendar, set to now above, so position n is n days from today.
            calendarView.setDates(buildDateList())
            calendarView.initialize()
            // With no pickup date yet, today is preselected.
            if (viewModel.getPickUpDateValue() == null) {
                calendarView.select(0, true)
                selectedPosition = 0
            }
        }
        val scheduledDate = viewModel.getScheduledDate()
        val calendarView = requireView().findViewById<SingleRowCalendar>(R.id.calendar_date)
        if (scheduledDate != null) {
            // The position is the whole-day count from today to the scheduled date, so a date two
            // days ahead selects position 2.
            val dayOfYear = Days.daysBetween(LocalDate.fromDateFields(Date()), LocalDate.fromDateFields(scheduledDate)).days
            calendarView.deselect(selectedPosition)
            calendarView.select(dayOfYear, true)
            calendarView.scrollToPosition(dayOfYear)
            selectedPosition = dayOfYear
        } else {
            // With no scheduled date, today is selected.
            calendarView.select(0, true)
        }
    }
    /**
     * Applies only when today is selected: true once the current time passes the route's end
     * endpoint (the second value), with a missing end read as "00:00". Both sides go through the
     * same DateFormatter conversions. For example an end of "20:00" checked at 21:00 gives true,
     * so populateTimes adds no request entry.
     */
    private fun isTimeExpired(): Boolean {
        var expired = false
        if (selectedPosition == 0) {
            val today = DateFormatter.startOfDay(DateFormatter.toLocal(Date()))
            val departureTimeStr = viewModel.getRouteEndpointsValue().second

            val departureTime = parseTime(departureTimeStr ?: "00:00")
            if (today > departureTime) {
                expired = true
            }
        }
        return expired
    }

    /**
     * A missing vehicle or missing settings give null, which populateTimes turns into an empty
     * list and the no-trip text.
     */
    private fun applyVehicleSettings(route: IntercityRoute) {
        var timeAndFare: RouteSettings.TimeAndFare? = null
        val vehicle = route.getVehicleType(viewModel.getVehicleTypeState().value)
        if (vehicle != null) {
            val settings = vehicle.routeSettings
            if (settings != null) {
                timeAndFare = settings.timeAndFare
            }
        }
        populateTimes(timeAndFare)
    }

    private fun populateTimes(timeAndFare: RouteSettings.TimeAndFare?) {
        // Schedules number days from 0, one below Calendar.DAY_OF_WEEK, so Monday, 2 in Calendar,
        // matches schedule day 1. The times are copied into a new list so added entries leave the
        // route's own list unchanged.
        val todaySchedule = timeAndFare?.schedules?.find { it.dayOfWeek == dayOfWeek - 1 }
        val regularTimes = ArrayList(todaySchedule?.times ?: arrayListOf())
        // Only preferred times for the selected day of year are considered.
        val preferredMatchingList = timeAndFare?.preferredTimes?.filter { it.dayOfYear == dayOfYear }?.let { ArrayList(it) }
        val preferredTimes = ArrayList<ScheduleInfo>()

        preferredMatchingList?.forEach { preferredTime ->
            val today = Calendar.getInstance()
            today.time = selectedDate
            today.set(Calendar.HOUR_OF_DAY, preferredTime.startTime?.hour ?: 0)
            today.set(Calendar.MINUTE, preferredTime.startTime?.minute ?: 0)
            // The cutoff uses the preferred start time on the selected day while the entry shows
            // its pickup time; only starts after now are offered.
            val startDate = DateFormatter.startOfDay(DateFormatter.toLocal(today.time))
            val nowDate = DateFormatter.startOfDay(DateFormatter.toLocal(Date()))

            if (startDate > nowDate) {
                preferredTimes.add(
                    ScheduleInfo(
                        preferredTime.pickUpTime?.hour ?: 0,
                        preferredTime.pickUpTime?.minute ?: 0,
                        false,
                        preferredModel = preferredTime
                    )
                )
            }
        }

        // Preferred entries are merged only when the day's schedule holds none already.
        if (preferredTimes.isNotEmpty() && !regularTimes.any { it.preferredModel != null }) {
            regularTimes.addAll(preferredTimes)
        }

        // Each entry gets a sort key: the selected day at its hour and minute, converted to the
        // route's zone, then moved back by getPendingCount() minutes. Calendar rolls a negative
        // minute into the previous hour, so 08:05 with a count of 10 sets minute -5 and gives
        // 07:55. The entries are shared with the route's schedule, so the key is written onto
        // those objects.
        regularTimes.forEach { schedule ->
            val calendar = Calendar.getInstance()
            calendar.time = selectedDate
            calendar.set(Calendar.HOUR_OF_DAY, schedule.hour ?: 0)
            calendar.set(Calendar.MINUTE, schedule.minute ?: 0)
            calendar.time = DateFormatter.toTimezone(DateFormatter.toLocal(calendar.time), timezone)
            val minute = calendar.get(Calendar.MINUTE)
            calendar.set(Calendar.MINUTE, minute - viewModel.getPendingCount())
            schedule.timeToCompare = calendar.time
        }

        // Sorted by that key, with ties placing regular entries before preferred ones.
        val comparator = PreferredModelComparator(TimeToCompareComparator())
        regularTimes.sortWith(comparator)

        val allowRequestToday = regularTimes.any { it.isRequest }
        val requestEnabled = timeAndFare?.requestTimeEnable ?: false

        // The request entry is appended after sorting so it stays last, and only when request time
        // is enabled, none is present yet, today has not passed its end time and the wallet is
        // enabled.
        if (requestEnabled && !allowRequestToday && !isTimeExpired() && viewModel.isWalletEnabled()) {
            // Out-of-range time marks the entry that opens the time range picker
            val requestSchedule = ScheduleInfo(25, 61, true)
            regularTimes.add(regularTimes.size, requestSchedule)
        }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rvDepartureTime)
        // The first price per seat and the first extra fee, if any, go to the adapter.
        val minFare = timeAndFare?.pricePerSeat?.get(0)
        val extraFee = timeAndFare?.extraFee?.takeIf { it.isNotEmpty() }?.get(0)

        // A new adapter is built on each call; its click handler routes the request entry to the
        // range picker and any other entry to the selected schedule.
        mAdapter = ScheduleTimeAdapter(
            viewModel, extraFee, minFare, viewModel.isExpressEnabled(), timezone, viewModel.getScheduledDate(),
            onItemClick = { schedule ->
                if (schedule.isRequest) {
                    showTimeRangeDialog()
                } else {
                    viewModel.setSelectedSchedule(schedule)
                }
                updateNextButton()
            }
        )

        // indexOf relies on ScheduleInfo equality; when the previous choice is not in this day's
        // list the selection is cleared and -1 is passed on.
        var selectedIndex = regularTimes.indexOf(viewModel.getSelectedSchedule())
        if (selectedIndex == -1) {
            viewModel.setSelectedSchedule(null)
        }

        // Stable ids have to be set before the adapter is attached to the RecyclerView, so this
        // precedes the assignment below.
        mAdapter.setHasStableIds(true)
        mAdapter.setSelectedIndex(selectedIndex)
        mAdapter.reset()
        mAdapter.setItems(regularTimes)
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = CustomLayoutManager(recyclerView.context)

        updateNextButton()

        val noTripTextView = requireView().findViewById<TextView>(R.id.tvNoTrip)
        if (regularTimes.isEmpty()) {
            showView(noTripTextView)
        } else {
            hideView(noTripTextView)
        }
        // The listener removes itself at the first layout pass so onLayoutReady, which dismisses
        // loading, runs once per rebuild.
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                onLayoutReady()
            }
        })
    }
    /**
     * Splits the route's endpoint window into back-to-back slots getEstimatedFare() minutes long,
     * returning their labels and filling dateRanges in the same order, or null if that value or
     * either endpoint is missing. The first slot is always considered; later ones are added while
     * their end does not pass the route end. For example start 07:00, end 09:00 and 30 give four
     * slots from 07:00 - 07:30 to 08:30 - 09:00, and 09:30 stops the loop. For today only slots
     * ending after now are kept, so at 07:45 the first is dropped.
     */
    private fun buildTimeRangeOptions(): ArrayList<String>? {
        val isExpressYes = viewModel.isExpressEnabled()
        val options = ArrayList<String>()
        val durationMinutes = viewModel.getEstimatedFare() ?: return null
        val start = parseTime(viewModel.getRouteEndpointsValue().first ?: return null)
        val end = parseTime(viewModel.getRouteEndpointsValue().second ?: return null)
        // Ranges are indexed like the options shown in the picker
        dateRanges.clear()

        var startTimePair = start
        var endTimePair = addMinutes(start, durationMinutes.toInt())
        val now = DateFormatter.startOfDay(DateFormatter.toLocal(Date()))
        while (true) {
            val startStr = DateFormatter.formatTime(startTimePair, isExpressYes, null)
            val endStr = DateFormatter.formatTime(endTimePair, isExpressYes, null)
            val displayRange = String.format("%s - %s", startStr, endStr)
            if (selectedPosition == 0) {
                if (endTimePair > now) {
                    options.add(displayRange)
                    dateRanges.add(Pair(startTimePair, endTimePair))
                }
            } else {
                options.add(displayRange)
                dateRanges.add(Pair(startTimePair, endTimePair))
            }
            val nextEnd = addMinutes(endTimePair, durationMinutes.toInt())
            if (nextEnd > end) break
            startTimePair = endTimePair
            endTimePair = nextEnd
        }
        return options
    }
    /**
     * Sets the hour and minute on the current date, then applies the same DateFormatter
     * conversions as the "now" values it is compared with. Input without a colon or with
     * non-numeric parts throws.
     */
    private fun parseTime(timeStr: String): Date {
        // This expects format like "07:00"
        val parts = timeStr.split(":")
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, parts[0].toInt())
        calendar.set(Calendar.MINUTE, parts[1].toInt())
        return DateFormatter.startOfDay(DateFormatter.toLocal(calendar.time))
    }
    /**
     * Calendar.add carries into the hour and day, so 23:50 plus 30 gives 00:20 on the next day.
     */
    private fun addMinutes(date: Date, minutes: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.MINUTE, minutes)
        return calendar.time
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
