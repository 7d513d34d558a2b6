package unnamed

import android.content.Context
import com.gojo.customer.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.ceil

/**
 * Dates between the server (ISO 8601 in UTC, e.g. "2024-05-01T08:30:00.000Z") and the screens
 * (the device's locale and time zone, or a booking's own zone; 24-hour or 12-hour clock).
 */
object DateFormatter {
    @JvmField
    val instance: DateFormatter = this

    private const val API = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    private val API_INPUTS = arrayOf(API, "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")
    private const val DATE = "dd/MM/yyyy"
    private const val DAY = "EEE, dd MMM yyyy"

    private fun formatter(pattern: String, timeZone: String?): SimpleDateFormat =
        SimpleDateFormat(pattern, Locale.getDefault()).apply {
            if (!timeZone.isNullOrEmpty()) this.timeZone = TimeZone.getTimeZone(timeZone)
        }

    private fun timePattern(is24Hour: Boolean) = if (is24Hour) "HH:mm" else "hh:mm a"

    // ---- the server's strings

    /** Reads a server date; an unreadable one gives the current time. */
    @JvmStatic
    fun parse(date: String?): Date {
        if (date != null) {
            for (pattern in API_INPUTS) {
                val format = SimpleDateFormat(pattern, Locale.US)
                format.timeZone = TimeZone.getTimeZone("UTC")
                try {
                    return format.parse(date)!!
                } catch (ignored: ParseException) {
                }
            }
        }
        return Date()
    }

    @JvmStatic
    fun parseDate(date: String?): Date = parse(date)

    @JvmStatic
    fun parseDateTime(date: String?): Date = parse(date)

    @JvmStatic
    fun parseIso(date: String?): Date = parse(date)

    @JvmStatic
    fun parseCompletedDate(date: String?): Date = parse(date)

    @JvmStatic
    fun fromDateString(date: String?): Date = parse(date)

    /** The server's form of a date. */
    @JvmStatic
    fun format(date: Date): String {
        val format = SimpleDateFormat(API, Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(date)
    }

    @JvmStatic
    fun toIso(date: Date): String = format(date)

    @JvmStatic
    fun toDateString(date: Date): String = format(date)

    /** A scheduled pickup time as the server takes it. */
    @JvmStatic
    fun formatDate(date: Date): String = format(date)

    @JvmStatic
    fun formatDateTime(date: Date): String = format(date)

    // ---- shown to the user

    /** Date and time, e.g. "01/05/2024 08:30". */
    @JvmStatic
    fun format(date: Date, is24Hour: Boolean): String = formatter("$DATE ${timePattern(is24Hour)}", null).format(date)

    @JvmStatic
    fun formatDateTime(date: Date, is24Hour: Boolean): String = format(date, is24Hour)

    /** A server date shown as date and time, e.g. "01/05/2024 08:30". */
    @JvmStatic
    fun formatDateTime(date: String?): String = format(parse(date), true)

    /** A server date shown as a date in the zone (the device's when null). */
    @JvmStatic
    fun format(date: String?, timeZone: String?): String = formatter(DATE, timeZone).format(parse(date))

    /** A server date shown as a date, e.g. an expiry date. */
    @JvmStatic
    fun formatDate(date: String?): String = formatter(DATE, null).format(parse(date))

    @JvmStatic
    fun formatDisplay(date: String?): String = formatDate(date)

    @JvmStatic
    fun formatDate(date: Date, is24Hour: Boolean): String = format(date, is24Hour)

    @JvmStatic
    fun formatDate(date: String?, timeZone: String?, is24Hour: Boolean): String =
        formatter("$DATE ${timePattern(is24Hour)}", timeZone).format(parse(date))

    @JvmStatic
    fun formatDateTime(date: Date, is24Hour: Boolean, timeZone: String?): String =
        formatter("$DATE ${timePattern(is24Hour)}", timeZone).format(date)

    @JvmStatic
    fun formatPickupTime(date: String?, timeZone: String?, is24Hour: Boolean): String = formatDate(date, timeZone, is24Hour)

    /** A server date shown as date and time in its destination's zone. */
    @JvmStatic
    fun formatDateWithZone(date: String?, destinationTimeZone: String?, is24Hour: Boolean): String =
        formatDate(date, destinationTimeZone, is24Hour)

    /** The day heading of a server date, e.g. "Wed, 01 May 2024". */
    @JvmStatic
    fun formatDay(date: String?): String = formatter(DAY, null).format(parse(date))

    @JvmStatic
    fun formatDayLabel(date: Date, is24Hour: Boolean, timeZone: String?): String = formatter(DAY, timeZone).format(date)

    @JvmStatic
    fun formatTime(date: Date, is24Hour: Boolean): String = formatter(timePattern(is24Hour), null).format(date)

    @JvmStatic
    fun formatTime(date: Date, is24Hour: Boolean, timeZone: String?): String =
        formatter(timePattern(is24Hour), timeZone).format(date)

    @JvmStatic
    fun formatTime(date: String?, is24Hour: Boolean): String = formatter(timePattern(is24Hour), null).format(parse(date))

    @JvmStatic
    fun formatTime(date: String?, timeZone: String?, is24Hour: Boolean): String =
        formatter(timePattern(is24Hour), timeZone).format(parse(date))

    @JvmStatic
    fun formatTimeWithZone(date: String?, timeZone: String?, is24Hour: Boolean): String = formatTime(date, timeZone, is24Hour)

    /** A message time on one line. */
    @JvmStatic
    fun formatOneline(date: Date, is24Hour: Boolean): String = formatTime(date, is24Hour)

    /** A duration in seconds, counted in units of unitSeconds (as is when 0), as minutes or hours. */
    @JvmStatic
    fun formatDuration(duration: Long, unitSeconds: Long, context: Context): String {
        val minutes = if (unitSeconds > 0) ceil(duration.toDouble() / unitSeconds).toLong() else duration
        return if (minutes < 60) context.getString(R.string.duration_minutes, minutes)
        else context.getString(R.string.duration_hours_minutes, minutes / 60, minutes % 60)
    }

    // ---- dates

    /** The date without seconds. */
    @JvmStatic
    fun normalize(date: Date): Date = Calendar.getInstance().apply {
        time = date
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time

    /** Midnight of the date's day. */
    @JvmStatic
    fun startOfDay(date: Date): Date = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time

    @JvmStatic
    fun toLocal(date: Date): Date = Date(date.time)

    @JvmStatic
    fun toDisplayDate(date: Date): Date = toLocal(date)

    /** The device's wall-clock time read as UTC. */
    @JvmStatic
    fun toUtc(date: Date): Date = Date(date.time + TimeZone.getDefault().getOffset(date.time))

    /** A UTC wall-clock time read as the device's. */
    @JvmStatic
    fun toLocalDate(date: Date): Date = Date(date.time - TimeZone.getDefault().getOffset(date.time))

    /** The device's wall-clock time moved to the same wall-clock time in the zone. */
    @JvmStatic
    fun toTimezone(date: Date, timeZone: String?): Date {
        if (timeZone.isNullOrEmpty()) return date
        val time = date.time
        return Date(time + TimeZone.getDefault().getOffset(time) - TimeZone.getTimeZone(timeZone).getOffset(time))
    }
}
