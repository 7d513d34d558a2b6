package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CalendarView
import com.gojo.customer.R
import java.util.Calendar
import java.util.Date
import javax.inject.Inject

/**
 * A month calendar opened on the trip date ("selectDate"); the day the user taps, from today to the
 * last day of the schedule's day row (getSessionTimeout() more days), goes back as "selectedDate".
 */
class CalendarFragment @Inject constructor() : BaseFragment<IntercityViewModel>(R.layout.calendar_frag) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val calendarView = view.findViewById<CalendarView>(R.id.calendarView)
        calendarView.minDate = System.currentTimeMillis() - 1000
        calendarView.maxDate = Calendar.getInstance().apply { add(Calendar.DATE, viewModel.getSessionTimeout()) }.timeInMillis
        (requireActivity().intent.getSerializableExtra("selectDate") as? Date)?.let {
            calendarView.date = it.time
        }
        calendarView.setOnDateChangeListener { _, year, month, dayOfMonth ->
            val calendar = Calendar.getInstance()
            calendar.set(year, month, dayOfMonth)
            val activity = activity ?: return@setOnDateChangeListener
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("selectedDate", calendar.time))
            activity.finish()
        }
    }
}
