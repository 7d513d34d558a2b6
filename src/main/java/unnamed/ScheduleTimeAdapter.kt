/*
 * Shows the day's departure times, and a request entry whose label and selection come from the
 * view model's chosen time range. For each time, it builds the departure on the chosen date in the
 * route's time zone and shows its fare. Callers should call reset, then setItems, and may call
 * setSelectedIndex before the list is drawn. A tap on a time moves the single selection and
 * redraws only the two rows involved. Every tap is passed to the callback.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gojo.customer.R
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import unnamed.PriceFormatter.Companion.instance as FormatUtils

/**
 * The departure times of the chosen day, each with the fare per seat (plus the extra fee of a
 * preferred time); the request entry shows the chosen time range or asks for one. One entry is
 * selected.
 */
class ScheduleTimeAdapter(
    private val viewModel: IntercityViewModel,
    private val extraFee: CurrencyValue?,
    private val minFare: CurrencyValue?,
    private val is24Hour: Boolean,
    private val timezone: String?,
    private val date: Date?,
    private val onItemClick: (ScheduleInfo) -> Unit
) : RecyclerView.Adapter<ScheduleTimeAdapter.TimeViewHolder>() {

    private val items = ArrayList<ScheduleInfo>()
    /**
     * -1 means no time entry is selected.
     */
    private var selectedIndex = -1

    /**
     * Does not notify the list, so it shows only on the next bind, for example the one setItems
     * triggers.
     */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    /**
     * Does not notify the list. Because setItems appends, reset must come first, or entries appear
     * twice.
     */
    fun reset() {
        items.clear()
    }

    fun setItems(list: List<ScheduleInfo>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeViewHolder =
        TimeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.schedule_time_item, parent, false))

    override fun onBindViewHolder(holder: TimeViewHolder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context
        if (item.isRequest) {
            // Selection here follows whether the view model has a time range, not selectedIndex.
            // Before a range is chosen, the entry shows the request_time text and is not selected.
            holder.tvTime.text = viewModel.getBookNumberValue() ?: context.getString(R.string.request_time)
            holder.tvPrice.text = ""
            holder.itemView.isSelected = !viewModel.getBookNumberValue().isNullOrEmpty()
        } else {
            // A null or empty time zone falls back to the device's zone, and a null date falls
            // back to now. Only hour and minute are replaced. For example, hour 7 and minute 30
            // give 07:30 on the chosen day in that zone.
            val time = Calendar.getInstance(timezone?.takeIf { it.isNotEmpty() }?.let { TimeZone.getTimeZone(it) } ?: TimeZone.getDefault()).apply {
                time = date ?: Date()
                set(Calendar.HOUR_OF_DAY, item.hour ?: 0)
                set(Calendar.MINUTE, item.minute ?: 0)
            }.time
            holder.tvTime.text = DateFormatter.formatTime(time, is24Hour, timezone)
            // The fare is the minimum fare, plus the extra fee for a preferred time. For example,
            // 10.0 plus 2.5 shows 12.5 in the minimum fare's currency. With no minimum fare, the
            // price is blank even if there is an extra fee.
            var fare = minFare?.value ?: 0.0
            if (item.preferredModel != null) {
                fare += extraFee?.value ?: 0.0
            }
            holder.tvPrice.text = if (minFare != null) FormatUtils.formatCurrency(minFare.currencyISO, fare) else ""
            holder.itemView.isSelected = position == selectedIndex
        }
        holder.itemView.setOnClickListener {
            // Request entries never change selectedIndex.
            if (!item.isRequest) {
                val previous = selectedIndex
                // bindingAdapterPosition is read at tap time, because the position captured at
                // bind can be out of date after the list changes.
                selectedIndex = holder.bindingAdapterPosition
                if (previous >= 0) notifyItemChanged(previous)
                notifyItemChanged(selectedIndex)
            }
            onItemClick(item)
        }
    }

    class TimeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTime: TextView = view.findViewById(R.id.tvTime)
        val tvPrice: TextView = view.findViewById(R.id.tvPrice)
    }
}
