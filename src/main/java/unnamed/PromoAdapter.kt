/*
 * Binds each Promo into a promo_item row, reusing recycled rows. The value text comes from
 * Promo.allValue, so a row lists all of the promo's currencies. The validity date is formatted in
 * the view model's time zone. The button's label, visibility and both click listeners are set
 * again on every bind, so a reused row never keeps the state of the promo it showed before.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import com.gojo.customer.R

/**
 * The promo list: code, value and validity of each promo. A row tap hands the promo to onSelected;
 * its button ("use" or "add", as the promo's action says) to onAction.
 */
class PromoAdapter(
    private val activity: Activity,
    private val viewModel: PromoViewModel,
    private val onSelected: (Promo) -> Unit,
    private val onAction: (Promo) -> Unit
) : ArrayAdapter<Promo>(activity, 0) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Inflation happens only when no recycled row is handed in; attachToRoot is false because
        // the list attaches the row itself.
        val view = convertView ?: activity.layoutInflater.inflate(R.layout.promo_item, parent, false)
        val promo = getItem(position)!!
        view.findViewById<TextView>(R.id.tvPromoCode).text = promo.promotionCode.orEmpty()
        view.findViewById<TextView>(R.id.tvPromoValue).text = promo.allValue(activity)
        // An empty or missing validTo leaves the date blank instead of being parsed.
        view.findViewById<TextView>(R.id.tvValidTo).text =
            if (promo.validTo.isNullOrEmpty()) "" else DateFormatter.format(promo.validTo, viewModel.getTimeZone())
        val btnAction = view.findViewById<Button>(R.id.btnAction)
        // For any other action the label is left as it was, and the next line hides the button.
        when (promo.action) {
            "use" -> btnAction.setText(R.string.use)
            "add" -> btnAction.setText(R.string.add)
        }
        btnAction.visibility = if (promo.action == "use" || promo.action == "add") View.VISIBLE else View.GONE
        // The listeners are reassigned on each bind so that a recycled row calls back with the
        // promo it now shows.
        btnAction.setOnClickListener { onAction(promo) }
        view.setOnClickListener { onSelected(promo) }
        return view
    }
}
