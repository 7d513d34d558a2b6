/*
 * Rows and day headers both read one list by position. A header's id is the hash of its booking's
 * formatted pickup day, so neighbouring bookings on the same day share one header. addItems and
 * updateItem change the list without notifying the adapter, so the caller must refresh it, while
 * clearItems notifies by itself.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gojo.customer.R

/**
 * The passenger's intercity bookings, grouped under a header per pickup day; tapping one opens it.
 * Updates of a booking replace it in place (updateStatus -1 drops it).
 */
class IntercityAdapter(
    private val viewModel: HomeViewModel,
    private val onItemClick: (Booking) -> Unit
) : RecyclerView.Adapter<IntercityAdapter.ItemViewHolder>(), HeaderAdapter<IntercityAdapter.ItemViewHolder> {

    private val items = ArrayList<Booking>()

    fun addItems(list: List<Booking>) {
        items.addAll(list)
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun hasItems(): Boolean = items.isNotEmpty()

    /**
     * For example, a booking whose bookId is already listed replaces that entry in place, and with
     * updateStatus -1 it is removed instead. An unknown bookId is inserted at the top, unless its
     * status is -1, in which case nothing changes.
     */
    fun updateItem(booking: Booking) {
        val index = items.indexOfFirst { it.bookId == booking.bookId }
        if (booking.updateStatus == -1) {
            if (index >= 0) items.removeAt(index)
        } else if (index >= 0) {
            items[index] = booking
        } else {
            items.add(0, booking)
        }
    }

    /**
     * The row id comes from the bookId's hash, so two bookings whose ids hash alike would share an
     * id.
     */
    override fun getItemId(position: Int): Long = items[position].bookId.hashCode().toLong()

    override fun getItemCount(): Int = items.size

    /**
     * Headers are counted over the same list as the rows.
     */
    override fun getItemCount2(): Int = items.size

    override fun getHeaderId(position: Int): Long {
        // Position -1 gets the id -1 rather than reading the list.
        if (position == -1) return -1L
        return DateFormatter.formatDay(items[position].pickUpTime).hashCode().toLong()
    }

    override fun createHeaderViewHolder(parent: ViewGroup): ItemViewHolder =
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_header, parent, false))

    override fun bindItem(holder: ItemViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.title_text).text = DateFormatter.formatDay(items[position].pickUpTime)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.intercity_booking_item, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val booking = items[position]
        holder.itemView.findViewById<TextView>(R.id.tvPickup).text = booking.pickup?.shortAddress()
        holder.itemView.findViewById<TextView>(R.id.tvDestination).text = booking.destination?.shortAddress()
        holder.itemView.findViewById<TextView>(R.id.tvTime).text = DateFormatter.formatDay(booking.pickUpTime)
        holder.itemView.setOnClickListener { onItemClick(booking) }
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
