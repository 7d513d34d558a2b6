package unnamed;

import android.content.Context;

import com.gojo.customer.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates between the server (ISO 8601 in UTC, e.g. "2024-05-01T08:30:00.000Z") and the screens
 * (the device's locale and time zone, or a booking's own zone; 24-hour or 12-hour clock).
 */
public final class DateFormatter {
    public static final DateFormatter instance = new DateFormatter();

    private static final String API = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String[] API_INPUTS = {API, "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
    private static final String DATE = "dd/MM/yyyy";
    private static final String DAY = "EEE, dd MMM yyyy";

    private DateFormatter() {
    }

    private static SimpleDateFormat formatter(String pattern, String timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (timeZone != null && !timeZone.isEmpty()) {
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return format;
    }

    private static String timePattern(boolean is24Hour) {
        return is24Hour ? "HH:mm" : "hh:mm a";
    }

    // ---- the server's strings

    /** Reads a server date; an unreadable one gives the current time. */
    public static Date parse(String date) {
        if (date != null) {
            for (String pattern : API_INPUTS) {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    return format.parse(date);
                } catch (ParseException ignored) {
                }
            }
        }
        return new Date();
    }

    public static Date parseDate(String date) {
        return parse(date);
    }

    public static Date parseDateTime(String date) {
        return parse(date);
    }

    public static Date parseIso(String date) {
        return parse(date);
    }

    public static Date parseCompletedDate(String date) {
        return parse(date);
    }

    public static Date fromDateString(String date) {
        return parse(date);
    }

    /** The server's form of a date. */
    public static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(API, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static String toIso(Date date) {
        return format(date);
    }

    public static String toDateString(Date date) {
        return format(date);
    }

    /** A scheduled pickup time as the server takes it. */
    public static String formatDate(Date date) {
        return format(date);
    }

    public static String formatDateTime(Date date) {
        return format(date);
    }

    // ---- shown to the user

    /** Date and time, e.g. "01/05/2024 08:30". */
    public static String format(Date date, boolean is24Hour) {
        return formatter(DATE + " " + timePattern(is24Hour), null).format(date);
    }

    /** A server date shown as a date in the zone (the device's when null). */
    public static String format(String date, String timeZone) {
        return formatter(DATE, timeZone).format(parse(date));
    }

    /** A server date shown as a date, e.g. an expiry date. */
    public static String formatDate(String date) {
        return formatter(DATE, null).format(parse(date));
    }

    public static String formatDisplay(String date) {
        return formatDate(date);
    }

    public static String formatDate(Date date, boolean is24Hour) {
        return format(date, is24Hour);
    }

    public static String formatDate(String date, String timeZone, boolean is24Hour) {
        return formatter(DATE + " " + timePattern(is24Hour), timeZone).format(parse(date));
    }

    public static String formatDateTime(Date date, boolean is24Hour, String timeZone) {
        return formatter(DATE + " " + timePattern(is24Hour), timeZone).format(date);
    }

    public static String formatPickupTime(String date, String timeZone, boolean is24Hour) {
        return formatDate(date, timeZone, is24Hour);
    }

    /** A server date shown as date and time in its destination's zone. */
    public static String formatDateWithZone(String date, String destinationTimeZone, boolean is24Hour) {
        return formatDate(date, destinationTimeZone, is24Hour);
    }

    /** The day heading of a server date, e.g. "Wed, 01 May 2024". */
    public static String formatDay(String date) {
        return formatter(DAY, null).format(parse(date));
    }

    public static String formatDayLabel(Date date, boolean is24Hour, String timeZone) {
        return formatter(DAY, timeZone).format(date);
    }

    public static String formatTime(Date date, boolean is24Hour) {
        return formatter(timePattern(is24Hour), null).format(date);
    }

    public static String formatTime(Date date, boolean is24Hour, String timeZone) {
        return formatter(timePattern(is24Hour), timeZone).format(date);
    }

    public static String formatTime(String date, boolean is24Hour) {
        return formatter(timePattern(is24Hour), null).format(parse(date));
    }

    public static String formatTime(String date, String timeZone, boolean is24Hour) {
        return formatter(timePattern(is24Hour), timeZone).format(parse(date));
    }

    public static String formatTimeWithZone(String date, String timeZone, boolean is24Hour) {
        return formatTime(date, timeZone, is24Hour);
    }

    /** A message time on one line. */
    public static String formatOneline(Date date, boolean is24Hour) {
        return formatTime(date, is24Hour);
    }

    /** A duration in seconds, counted in units of unitSeconds (as is when 0), as minutes or hours. */
    public static String formatDuration(long duration, long unitSeconds, Context context) {
        long minutes = unitSeconds > 0 ? (long) Math.ceil((double) duration / unitSeconds) : duration;
        if (minutes < 60) {
            return context.getString(R.string.duration_minutes, minutes);
        }
        return context.getString(R.string.duration_hours_minutes, minutes / 60, minutes % 60);
    }

    // ---- dates

    /** The date without seconds. */
    public static Date normalize(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Midnight of the date's day. */
    public static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date toLocal(Date date) {
        return new Date(date.getTime());
    }

    public static Date toDisplayDate(Date date) {
        return toLocal(date);
    }

    /** The device's wall-clock time read as UTC. */
    public static Date toUtc(Date date) {
        return new Date(date.getTime() - TimeZone.getDefault().getOffset(date.getTime()));
    }

    /** A UTC wall-clock time read as the device's. */
    public static Date toLocalDate(Date date) {
        return new Date(date.getTime() + TimeZone.getDefault().getOffset(date.getTime()));
    }

    /** The device's wall-clock time moved to the same wall-clock time in the zone. */
    public static Date toTimezone(Date date, String timeZone) {
        if (timeZone == null || timeZone.isEmpty()) {
            return date;
        }
        long time = date.getTime();
        return new Date(time + TimeZone.getDefault().getOffset(time) - TimeZone.getTimeZone(timeZone).getOffset(time));
    }
}
