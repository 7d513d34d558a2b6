/*
 * Builds each picker row from a Country: a row the list hands back is reused, otherwise
 * country_item is inflated, and the flag, name and calling code are set on every call, so a reused
 * row never keeps the previous country. A country without a flag drawable gives resource 0, which
 * leaves the image empty.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.gojo.customer.R

/** The countries of the phone-number picker: flag, name and calling code. */
class CountryListAdapter(private val activity: Activity) :
    ArrayAdapter<Country>(activity, R.layout.country_item, R.id.tvName) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: activity.layoutInflater.inflate(R.layout.country_item, parent, false)
        val country = getItem(position) ?: return view
        view.findViewById<ImageView>(R.id.imvFlag).setImageResource(country.getResId(activity))
        view.findViewById<TextView>(R.id.tvName).text = country.mName
        view.findViewById<TextView>(R.id.tvCode).text = country.mCountryCodeStr
        return view
    }
}
