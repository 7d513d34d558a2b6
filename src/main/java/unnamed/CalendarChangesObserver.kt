package unnamed

import java.util.Date

/** What a SingleRowCalendar tells: selection changes, and the month shown as it scrolls. */
interface CalendarChangesObserver {
    fun onDateChanged(selected: Boolean, position: Int, newDate: Date) {}

    fun onMonthChanged(weekNumber: String, monthNumber: String, monthName: String, year: String, date: Date) {}

    fun onCalendarChanged() {}

    fun onPageChanged(month: Int, year: Int) {}
}
