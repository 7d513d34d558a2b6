// Stand-in for the month calendar view's date helper (the calendar-view library is not served).
package unnamed;

import java.util.Calendar;

public final class DateUtils {
    /** Today at midnight, so it equals the day cells' calendars. */
    public static Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
