package unnamed

import android.content.Context
import com.gojo.customer.R
import java.util.Locale
import java.util.concurrent.TimeUnit

/** Durations as text: a player's position ("mm:ss") and a trip's length ("1 hour 5 min"). */
object TimeFormatter {

    /** millis in the pattern's minutes ("mm"), seconds ("ss") and hours ("HH"), e.g. 65000 in "mm:ss" is "01:05". */
    @JvmStatic
    fun format(millis: Long, pattern: String): String {
        val hours = TimeUnit.MILLISECONDS.toHours(millis)
        val minutes = if (pattern.contains("HH")) TimeUnit.MILLISECONDS.toMinutes(millis) % 60 else TimeUnit.MILLISECONDS.toMinutes(millis)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60
        return pattern
            .replace("HH", String.format(Locale.US, "%02d", hours))
            .replace("mm", String.format(Locale.US, "%02d", minutes))
            .replace("ss", String.format(Locale.US, "%02d", seconds))
    }

    /** millis (plus extraMinutes) as hours and minutes; under an hour only the minutes. */
    @JvmStatic
    fun formatDuration(millis: Long, extraMinutes: Int, context: Context): String {
        val total = TimeUnit.MILLISECONDS.toMinutes(millis) + extraMinutes
        val hours = total / 60
        val minutes = total % 60
        return if (hours > 0) {
            "$hours ${context.getString(R.string.hour)} $minutes ${context.getString(R.string.min)}"
        } else {
            "$minutes ${context.getString(R.string.min)}"
        }
    }
}
