/*
 * Supplies each single-row calendar day's layout and text: selected days get a separate layout,
 * and every day shows its number and day name from CalendarFormatter.
 */
package unnamed

import android.widget.TextView
import com.gojo.customer.R
import java.util.Date

class CalendarItemRenderer : CalendarViewManager {
    override fun getItemLayoutId(position: Int, date: Date, isSelected: Boolean): Int {
        return if (isSelected) R.layout.selected_calendar_item else R.layout.calendar_item
    }

    override fun bindView(holder: CalendarItemHolder, date: Date, position: Int, isSelected: Boolean) {

        holder.itemView.findViewById<TextView>(R.id.tv_date_calendar_item).text = CalendarFormatter.formatDayNumber(date)
        holder.itemView.findViewById<TextView>(R.id.tv_day_calendar_item).text = CalendarFormatter.formatDayName(date)
    }
}
