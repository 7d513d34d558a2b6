/*
 * Backs a RecyclerView with two lists: allItems, which setItems, addItems and insertItems change,
 * and shownItems, which is what gets counted and bound. shownItems is the allItems object itself
 * until a filter publishes a narrowed list. None of the mutators calls a notify method.
 */
package unnamed

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gojo.customer.R
import java.util.Locale

/**
 * The inbox list. Unread messages are shown in bold; in selection mode each row shows its tick box.
 * The filter narrows the shown rows to the subjects holding the typed text.
 */
class NotificationAdapter(private val hasPendingPayment: Boolean) :
    RecyclerView.Adapter<NotificationAdapter.InboxHolder>(), Filterable {

    private val allItems = ArrayList<InboxItem>()
    /**
     * While it is the same object as allItems, additions show through directly. After filtering it
     * is a separate list, and addItems or insertItems do not reach it until the next filter or
     * setItems.
     */
    private var shownItems: List<InboxItem> = allItems
    var isSelectionMode: Boolean = false

    fun getItem(position: Int): InboxItem = shownItems[position]

    /**
     * Reads allItems, so checked items hidden by the filter are included.
     */
    fun getSelectedItems(): List<InboxItem> = allItems.filter { it.isChecked }

    /**
     * Changes only the item, so the row stays bold until it is rebound.
     */
    fun markRead(item: InboxItem) {
        item.isRead = true
    }

    fun setItems(items: List<InboxItem>) {
        allItems.clear()
        allItems.addAll(items)
        // Drops any active filter.
        shownItems = allItems
    }

    fun addItems(items: List<InboxItem>) {
        allItems.addAll(items)
    }

    fun insertItems(index: Int, items: List<InboxItem>) {
        allItems.addAll(index, items)
    }

    override fun getItemCount(): Int = shownItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InboxHolder =
        InboxHolder(LayoutInflater.from(parent.context).inflate(R.layout.notification_item, parent, false))

    override fun onBindViewHolder(holder: InboxHolder, position: Int) {
        val item = shownItems[position]
        holder.tvSubject.text = item.subject
        holder.tvSubject.setTypeface(null, if (item.isRead) Typeface.NORMAL else Typeface.BOLD)
        // Visibility is set on every bind because recycled rows keep their old state.
        holder.cbSelect.visibility = if (isSelectionMode) View.VISIBLE else View.GONE
        holder.cbSelect.isChecked = item.isChecked
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // Matching is case-insensitive because both sides are lower-cased in Locale.US. Null
            // or empty text returns allItems, and "pay" matches the subject "Payment due".
            val text = constraint?.toString()?.lowercase(Locale.US) ?: ""
            val found = if (text.isEmpty()) allItems
            else allItems.filter { it.subject?.lowercase(Locale.US)?.contains(text) == true }
            return FilterResults().apply {
                values = found
                count = found.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // After an empty text this is allItems itself again, so shownItems once more follows
            // later additions.
            shownItems = results.values as List<InboxItem>
            notifyDataSetChanged()
        }
    }

    class InboxHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvSubject: TextView = view.findViewById(R.id.tvSubject)
        val cbSelect: CheckBox = view.findViewById(R.id.cbSelect)
    }
}
