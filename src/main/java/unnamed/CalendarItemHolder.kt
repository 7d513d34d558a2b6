package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The view of one date in a SingleRowCalendar. */
class CalendarItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
