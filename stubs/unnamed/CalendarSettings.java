// Stand-in for the month calendar view's settings (the calendar-view library is not served): what the day cells are drawn from.
package unnamed;

import android.graphics.Color;

import com.gojo.customer.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Public fields with fixed defaults, read back through plain getters with no checks; minimum and
 * maximum dates start null and the disabled and event day lists start empty.
 */
public class CalendarSettings {
    public int itemLayoutResource = R.layout.calendar_view_day;
    public int selectionType;
    public Calendar minimumDate;
    public Calendar maximumDate;
    public List<Calendar> disabledDays = new ArrayList<>();
    public List<EventDay> eventDays = new ArrayList<>();
    public boolean eventsEnabled = true;
    public int daysLabelsColor = Color.BLACK;
    public int todayLabelColor = Color.BLUE;
    public int selectionColor = Color.BLUE;
    public int selectionLabelColor = Color.WHITE;
    public int outOfMonthLabelColor = Color.LTGRAY;
    public int disabledLabelColor = Color.GRAY;

    public int getItemLayoutResource() {
        return itemLayoutResource;
    }

    public int getSelectionType() {
        return selectionType;
    }

    public Calendar getMinimumDate() {
        return minimumDate;
    }

    public Calendar getMaximumDate() {
        return maximumDate;
    }

    public List<Calendar> getDisabledDays() {
        return disabledDays;
    }

    public List<EventDay> getEventDays() {
        return eventDays;
    }

    public boolean isEventsEnabled() {
        return eventsEnabled;
    }

    public int getDaysLabelsColor() {
        return daysLabelsColor;
    }

    public int getTodayLabelColor() {
        return todayLabelColor;
    }

    public int getSelectionColor() {
        return selectionColor;
    }

    public int getSelectionLabelColor() {
        return selectionLabelColor;
    }

    public int getOutOfMonthLabelColor() {
        return outOfMonthLabelColor;
    }

    public int getDisabledLabelColor() {
        return disabledLabelColor;
    }
}
