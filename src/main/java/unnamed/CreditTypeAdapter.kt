/*
 * Shows each entry of the items array as one platform list row, so the row count is the array's
 * size and the rows keep its order.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The UnionPay credit types to pick from; a tap hands the type to onPick. */
class CreditTypeAdapter(
    private val items: Array<String>,
    private val onPick: (String) -> Unit
) : RecyclerView.Adapter<CreditTypeAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvType: TextView = view.findViewById(android.R.id.text1)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val type = items[position]
        holder.tvType.text = type
        // The listener is set again on every bind with this position's type, so a reused holder
        // reports the type it now shows.
        holder.itemView.setOnClickListener { onPick(type) }
    }
}
