/*
 * Shows each additional service of a booking as a fee_item row, with its name and its fee in the
 * adapter's currency.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.gojo.customer.R

/** The additional services of a booking, each with its fee in the booking's currency. */
class FeeAdapter(context: Context, private val currencyISO: String) : ArrayAdapter<AddService>(context, 0) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.fee_item, parent, false)
        // A null item leaves the row unchanged.
        val service = getItem(position) ?: return view
        view.findViewById<TextView>(R.id.tvName).text = service.serviceName
        // The fee is the service's value picked for currencyISO, then formatted in that same
        // currency.
        view.findViewById<TextView>(R.id.tvValue).text = PriceFormatter.instance.formatCurrency(currencyISO, service.filterModelByCurrencyISO(currencyISO).value)
        return view
    }
}
