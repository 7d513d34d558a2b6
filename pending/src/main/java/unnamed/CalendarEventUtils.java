package unnamed;

import java.util.Calendar;

public class CalendarEventUtils {
    public static OptionalItem<EventDay> getEvents(Calendar calendar, CalendarSettings calendarSettings) {
        // Only events with a nonzero label color count, and the first match wins.
        return ItemStream.of(calendarSettings.getEventDays()).filter(eventDay -> eventDay.getCalendar().equals(calendar) && eventDay.getLabelColor() != 0).findFirst();
    }

    public static boolean hasEvents(Calendar calendar, CalendarSettings calendarSettings) {
        // Days whose only events have label color 0 are never highlighted.
        return (calendarSettings.getEventDays() != null || calendarSettings.isEventsEnabled()) && ItemStream.of(calendarSettings.getEventDays()).anyMatch(eventDay -> eventDay.getCalendar().equals(calendar) && eventDay.getLabelColor() != 0);
    }
}
