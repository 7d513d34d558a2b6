// Stand-in for the month calendar view's event day (the calendar-view library is not served): a day with an image and a label colour.
package unnamed;

import java.util.Calendar;

public class EventDay {
    private final Calendar calendar;
    private final Object image;
    private final int labelColor;

    public EventDay(Calendar calendar, Object image, int labelColor) {
        this.calendar = calendar;
        this.image = image;
        this.labelColor = labelColor;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public Object getImage() {
        return image;
    }

    public int getLabelColor() {
        return labelColor;
    }
}
