/*
 * Lists flights, showing only each flight's departure time in a 12- or 24-hour clock, and tracks
 * one selected row. setSelectedPosition stores the index and redraws the list, getView highlights
 * the matching row, and getSelectedItem returns the item at that index.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.gojo.customer.R
import java.util.Date
import unnamed.FlightResult.Flight as FlightInfo

class FlightInfoAdapter(val mContext: Context, val is24Hour: Boolean): ArrayAdapter<FlightInfo>(mContext, 0) {

    inner class ViewHolder(view: View) {
        val flightInfoView: TextView = view.findViewById(R.id.tvFlightInfo)
    }

    /**
     * -1 means no row is selected, and getSelectedItem then returns null.
     */
    private var selectedPosition = -1

    fun getSelectedItem(): FlightInfo? {
        return if (selectedPosition != -1) getItem(selectedPosition) else null
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var v: View
        val holder: ViewHolder
        if (convertView == null) {
            // The context must be an Activity, or this cast throws ClassCastException.
            val listener = mContext as Activity
            v = listener.layoutInflater.inflate(R.layout.flight_item, parent, false)
            holder = ViewHolder(v)
            v.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            v = convertView
        }
        getItem(position)?.let {
            // Date expects milliseconds, so departuretime is read as seconds: 1500 becomes 1500000
            // ms.
            val flightInfo = DateFormatter.instance.formatTime(Date(it.departuretime * 1000), is24Hour)
            holder.flightInfoView.text = flightInfo
            // Set on every bind so that a recycled view drops the highlight of the row it showed
            // before.
            holder.flightInfoView.isSelected = (selectedPosition == position)
        }
        return v
    }
}
