// Stand-in for the month calendar view's selected day (the calendar-view library is not served): a day and the cell that shows it.
package unnamed;

import android.view.View;

import java.util.Calendar;

public class SelectedDay {
    private final Calendar calendar;
    private View view;

    public SelectedDay(Calendar calendar) {
        this.calendar = calendar;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setView(View view) {
        this.view = view;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SelectedDay && calendar.equals(((SelectedDay) o).calendar);
    }

    @Override
    public int hashCode() {
        return calendar.hashCode();
    }
}
