package unnamed

import java.util.Date

/** Gives a SingleRowCalendar the layout of each date and fills it in. */
interface CalendarViewManager {
    fun getItemLayoutId(position: Int, date: Date, isSelected: Boolean): Int

    fun bindView(holder: CalendarItemHolder, date: Date, position: Int, isSelected: Boolean)
}
