/*
 * Renders one grid cell per Date for a month view, styling each day from the calendar settings and
 * the controller's selected days. getView reuses or inflates the cell, turns the Date into a
 * GregorianCalendar, sets the optional event icon, picks label colors, then writes the day number.
 * The month field decides which cells count as in-month.
 */
package unnamed;

import com.annimon.stream.Stream;
import com.gojo.customer.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DayAdapter extends ArrayAdapter<Date> {
    public CalendarController controller;
    public int month;
    public CalendarSettings settings;
    public LayoutInflater inflater;
    public Calendar today = DateUtils.getCalendar();

    public DayAdapter(CalendarController calendarController, Context context, CalendarSettings calendarSettings, ArrayList<Date> arrayList, int month) {
        super(context, calendarSettings.getItemLayoutResource(), arrayList);
        this.controller = calendarController;
        this.settings = calendarSettings;
        // a negative month falls back to December
        this.month = month < 0 ? 11 : month;
        this.inflater = LayoutInflater.from(context);
    }

    public final boolean isEnabled(Calendar calendar) {
        // List membership uses Calendar.equals, so a disabled entry matches only when its time and
        // calendar settings equal the cell's.
        return !this.settings.getDisabledDays().contains(calendar);
    }

    public final boolean isInMonth(Calendar calendar) {
        // Field 2 is Calendar.MONTH, zero-based. A day counts only if its month matches and it
        // lies within the optional minimum and maximum dates, both inclusive.
        return calendar.get(2) == this.month && (this.settings.getMinimumDate() == null || !calendar.before(this.settings.getMinimumDate())) && (this.settings.getMaximumDate() == null || !calendar.after(this.settings.getMaximumDate()));
    }

    public final boolean isHighlighted(Calendar calendar) {
        return CalendarEventUtils.hasEvents(calendar, this.settings);
    }

    public final boolean isSelected(Calendar calendar) {
        // Selection type 0 turns selection off; the month check keeps adjacent-month days
        // unselected even when they are in the selected list.
        return this.settings.getSelectionType() != 0 && calendar.get(2) == this.month && this.controller.getSelectedDays().contains(new SelectedDay(calendar));
    }

    public final void setupIcon(ImageView imageView, Calendar calendar) {
        // Without an event list or with events off the icon is hidden; otherwise it is reset first
        // so a reused cell drops the previous day's image and dimming.
        if (this.settings.getEventDays() == null || !this.settings.isEventsEnabled()) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageDrawable(null);
            imageView.setAlpha(1f);
            Stream.of(this.settings.getEventDays()).filter(eventDay -> eventDay.getCalendar().equals(calendar)).findFirst().ifPresent(eventDay -> {
                ImageUtils.loadImage(imageView, eventDay.getImage());
                // Events on out-of-month or disabled days still show, dimmed to 12% opacity.
                if (!isInMonth(calendar) || !isEnabled(calendar)) {
                    imageView.setAlpha(0.12f);
                }
            });
        }
    }

    /**
     * Checks run in priority order: out-of-month, selected, disabled, then the rest, so a selected
     * disabled day is drawn as selected. The highlighted and plain branches apply the same colors.
     */
    public final void styleDay(TextView textView, Calendar calendar) {
        if (!isInMonth(calendar)) {
            DayColorsUtils.setDayColors(textView, this.settings.getOutOfMonthLabelColor(), 0, R.color.background_transparent);
        } else if (isSelected(calendar)) {
            // Attaches this label to the matching SelectedDay so the selection keeps the visible
            // view.
            Stream.of(this.controller.getSelectedDays()).filter(selectedDay -> selectedDay.getCalendar().equals(calendar)).findFirst().executeIfPresent(selectedDay -> selectedDay.setView(textView));
            DayColorsUtils.setSelectedDayColors(textView, this.settings);
        } else if (!isEnabled(calendar)) {
            DayColorsUtils.setDayColors(textView, this.settings.getDisabledLabelColor(), 0, R.color.background_transparent);
        } else if (isHighlighted(calendar)) {
            DayColorsUtils.setCurrentMonthDayColors(calendar, this.today, textView, this.settings);
        } else {
            DayColorsUtils.setCurrentMonthDayColors(calendar, this.today, textView, this.settings);
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // A supplied view is reused; only a null one triggers inflation.
            view = this.inflater.inflate(this.settings.getItemLayoutResource(), viewGroup, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.dayLabel);
        ImageView imageView = (ImageView) view.findViewById(R.id.dayIcon);
        Calendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTime((Date) getItem(i));
        if (imageView != null) {
            setupIcon(imageView, gregorianCalendar);
        }
        styleDay(textView, gregorianCalendar);
        // Field 5 is Calendar.DAY_OF_MONTH, so the cell for 7 March shows 7.
        textView.setText(String.valueOf(gregorianCalendar.get(5)));
        return view;
    }
}
