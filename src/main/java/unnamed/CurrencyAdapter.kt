/*
 * Lists the currencies in platform one-line rows, labels each by its ISO code and symbol, and
 * passes the tapped currency back through onPick.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The fleet's currencies to show the wallet in; a tap hands the currency to onPick. */
class CurrencyAdapter(
    private val currencies: List<Currency2>?,
    private val onPick: (Currency2) -> Unit
) : RecyclerView.Adapter<CurrencyAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCurrency: TextView = view.findViewById(android.R.id.text1)
    }

    /**
     * A null list counts as no rows, so binding, which asserts the list is set, is not reached in
     * that case.
     */
    override fun getItemCount(): Int = currencies?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currency = currencies!![position]
        // E.g. iso "USD" with symbol "$" shows "USD ($)"; a null or empty symbol shows only "USD".
        holder.tvCurrency.text = if (currency.symbol.isNullOrEmpty()) currency.iso else "${currency.iso} (${currency.symbol})"
        holder.itemView.setOnClickListener { onPick(currency) }
    }
}
