/*
 * Matches a date against the event days in calendar settings, counting only events with a nonzero
 * label color. getEvents returns the first match; hasEvents also requires a non-null event list
 * and events to be enabled.
 */
package unnamed;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import java.util.Calendar;

public class CalendarEventUtils {
    public static Optional<EventDay> getEvents(Calendar calendar, CalendarSettings calendarSettings) {
        return Stream.of(calendarSettings.getEventDays()).filter(eventDay -> eventDay.getCalendar().equals(calendar) && eventDay.getLabelColor() != 0).findFirst();
    }

    public static boolean hasEvents(Calendar calendar, CalendarSettings calendarSettings) {
        return (calendarSettings.getEventDays() != null && calendarSettings.isEventsEnabled()) && Stream.of(calendarSettings.getEventDays()).anyMatch(eventDay -> eventDay.getCalendar().equals(calendar) && eventDay.getLabelColor() != 0);
    }
}
