package unnamed

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gojo.customer.R

/**
 * The past bookings of a history list, grouped under sticky day headers (by completed time). A tap
 * hands the receipt to onClick.
 */
class ReceiptAdapter(
    private val activity: Activity,
    private val presenter: HistoryViewModel,
    private val onClick: (BookingReceipt) -> Unit
) : RecyclerView.Adapter<ReceiptAdapter.Holder>(), HeaderAdapter<ReceiptAdapter.Holder> {

    private val items = ArrayList<BookingReceipt>()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun addItems(receipts: List<BookingReceipt>) {
        items.addAll(receipts)
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemCount2(): Int = itemCount

    override fun getItemId(position: Int): Long = items[position].bookId?.hashCode()?.toLong() ?: position.toLong()

    /** Receipts completed the same day share a header. */
    override fun getHeaderId(position: Int): Long =
        DateFormatter.formatDay(items[position].completedTime).hashCode().toLong()

    override fun createHeaderViewHolder(parent: ViewGroup): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.receipt_header_item, parent, false))

    /** Binds the header of the group the item at position starts. */
    override fun bindItem(holder: Holder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvHeader).text =
            DateFormatter.formatDay(items[position].completedTime)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(activity).inflate(R.layout.receipt_history_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val receipt = items[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tvBookId).text = String.format("#%s", receipt.bookId)
        view.findViewById<TextView>(R.id.tvTime).text =
            DateFormatter.formatTime(receipt.completedTime, presenter.prefs().isFormat24Hour())
        view.findViewById<TextView>(R.id.tvPickup).text = receipt.pickup
        view.findViewById<TextView>(R.id.tvDestination).text = receipt.destination
        view.findViewById<TextView>(R.id.tvTotal).text =
            PriceFormatter.instance.formatCurrency(receipt.currencyISO, receipt.total)
        // a fare the receipt hides, as the intercity history list hides it
        view.findViewById<TextView>(R.id.tvTotal).visibility = if (receipt.hideFare) View.INVISIBLE else View.VISIBLE
        view.setOnClickListener { onClick(receipt) }
    }
}
