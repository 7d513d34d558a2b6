/*
 * Binds each RateItem's name and its price, formatted in the currency given at construction. The
 * selected row is marked through view.isSelected.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.gojo.customer.R

/** The package rates to pick from; the selected one is checked, its info icon opens its details. */
class RateAdapter(
    context: Context,
    private val currency: String?,
    private val onDetailClick: (Any) -> Unit
) : ArrayAdapter<RateItem>(context, 0) {

    /**
     * A value of -1 means none is selected. Setting this does not refresh the list, so the caller
     * must notify.
     */
    var selectedPosition: Int = -1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.rate_item, parent, false)
        // A missing item leaves the row unbound.
        val rate = getItem(position) ?: return view
        view.findViewById<TextView>(R.id.tvName).text = rate.name
        view.findViewById<TextView>(R.id.tvPrice).text =
            PriceFormatter.instance.formatCurrency(currency, rate.value)
        view.isSelected = position == selectedPosition
        // The RateItem itself is handed on, typed as Any.
        view.findViewById<View>(R.id.imvInfo).setOnClickListener { onDetailClick(rate) }
        return view
    }
}
