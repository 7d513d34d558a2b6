package unnamed

import java.util.Date

/** Tells a SingleRowCalendar which dates may be selected. */
interface CalendarSelectionManager {
    fun isDateSelectable(position: Int, date: Date): Boolean
}
