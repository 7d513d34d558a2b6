/*
 * A RecyclerView adapter over a growing list of transaction rows. Pages are appended with
 * updateItems and dropped with clear. Neither call notifies the RecyclerView, so the caller must
 * signal the change afterwards. Each bind fills in type, date, amount and id, formats the amount
 * in the row's own currency, and prefixes "+" to top-ups when topUpEnabled.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gojo.customer.R

/**
 * The wallet's transactions: type, time, amount and id; a tap on the id hands it to onCopyId.
 * A top-up shows its amount with "+" when top-up is enabled.
 */
class TransactionAdapter(
    private val viewModel: TransactionViewModel,
    private val topUpEnabled: Boolean,
    private val onCopyId: (String) -> Unit
) : RecyclerView.Adapter<TransactionAdapter.ViewHolder>() {

    private val items = ArrayList<TransactionPage.Item>()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvType: TextView = view.findViewById(R.id.tvType)
        val tvDate: TextView = view.findViewById(R.id.tvDate)
        val tvAmount: TextView = view.findViewById(R.id.tvAmount)
        val tvId: TextView = view.findViewById(R.id.tvId)
    }

    fun clear() {
        items.clear()
    }

    fun isEmpty(): Boolean = items.isEmpty()

    /** Adds a page after the rows already shown. */
    fun updateItems(list: List<TransactionPage.Item>) {
        items.addAll(list)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.transaction_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.tvType.text = item.type.orEmpty()
        holder.tvDate.text = item.createdDate.orEmpty()
        // A row with no amount shows 0 in its currency.
        val amount = PriceFormatter.instance.formatCurrency(item.currencyISO, item.amount ?: 0.0)
        // The type is compared ignoring case, so "TopUp" or "TOPUP" gets "+" before the formatted
        // amount; every other type shows the amount as is.
        holder.tvAmount.text = if (topUpEnabled && "topUp".equals(item.type, true)) "+$amount" else amount
        holder.tvId.text = item.id.orEmpty()
        // The listener is set again on every bind because holders are reused for other rows; a row
        // without an id ignores taps.
        holder.tvId.setOnClickListener { item.id?.let(onCopyId) }
    }
}
