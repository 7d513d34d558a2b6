package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The texts of the single-row calendar: day number and name of a cell, month and year above it. */
object CalendarFormatter {
    fun formatDayNumber(date: Date): String = SimpleDateFormat("d", Locale.getDefault()).format(date)

    fun formatDayName(date: Date): String = SimpleDateFormat("EEE", Locale.getDefault()).format(date)

    fun formatMonth(date: Date): String = SimpleDateFormat("MMMM", Locale.getDefault()).format(date)

    fun formatYear(date: Date): String = SimpleDateFormat("yyyy", Locale.getDefault()).format(date)
}
