// Stand-in for the month calendar view's day colouring (the calendar-view library is not served).
package unnamed;

import android.graphics.Typeface;
import android.widget.TextView;

import com.gojo.customer.R;

import java.util.Calendar;

public final class DayColorsUtils {
    public static void setDayColors(TextView textView, int textColor, int typefaceStyle, int backgroundResource) {
        textView.setTextColor(textColor);
        textView.setTypeface(null, typefaceStyle);
        textView.setBackgroundResource(backgroundResource);
    }

    public static void setSelectedDayColors(TextView textView, CalendarSettings settings) {
        setDayColors(textView, settings.getSelectionLabelColor(), Typeface.NORMAL, R.color.background_transparent);
        textView.setBackgroundColor(settings.getSelectionColor());
    }

    /** Today's label is bold in its own colour; other days of the month take the plain label colour. */
    public static void setCurrentMonthDayColors(Calendar day, Calendar today, TextView textView, CalendarSettings settings) {
        if (day.equals(today)) {
            setDayColors(textView, settings.getTodayLabelColor(), Typeface.BOLD, R.color.background_transparent);
        } else {
            setDayColors(textView, settings.getDaysLabelsColor(), Typeface.NORMAL, R.color.background_transparent);
        }
    }
}
