/*
 * Spinner adapter that shows each string item in the item_spinner layout, both in the closed
 * spinner and in its drop-down list. Each view method either reuses a recycled row through the
 * ViewHolder in its tag or inflates a new row and caches its label.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.gojo.customer.R

class SpinnerTextAdapter(context: Context) : ArrayAdapter<String>(context, 0) {

    /**
     * View holder class
     */
    inner class ViewHolder {
        /**
         * The row's label view, set once when the row is inflated.
         */
        lateinit var label: TextView
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {

        val viewHolder: ViewHolder
        val result: View

        if (convertView == null) {
            // Casting the context to Activity means the adapter needs an Activity context; any
            // other context throws ClassCastException.
            val inflater = (context as Activity).layoutInflater
            result = inflater.inflate(R.layout.item_spinner, parent, false)
            viewHolder = ViewHolder()
            viewHolder.label = result.findViewById(R.id.spinnerTextCab)
            result.tag = viewHolder

        } else {
            viewHolder = convertView.tag as ViewHolder
            result = convertView
        }

        // getItem may return null, and setting null text leaves the label empty.
        val item = getItem(position)
        viewHolder.label.text = item

        return result
    }

    /**
     * Same logic as getDropDownView, applied to the closed spinner's selected view.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: ViewHolder
        val result: View
        if (convertView == null) {
            val inflater = (context as Activity).layoutInflater
            result = inflater.inflate(R.layout.item_spinner, parent, false)
            viewHolder = ViewHolder()
            viewHolder.label = result.findViewById(R.id.spinnerTextCab)
            result.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
            result = convertView
        }
        val item = getItem(position)
        viewHolder.label.text = item

        return result
    }
}
