// Stand-in for the month calendar view's page controller (the calendar-view library is not served): holds the selected days.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class CalendarController {
    public final List<SelectedDay> selectedDays = new ArrayList<>();

    public List<SelectedDay> getSelectedDays() {
        return selectedDays;
    }
}
