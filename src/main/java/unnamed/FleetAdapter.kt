/*
 * Shows each fleet of a fixed list as a fleet_item row with its name; a tap on a row calls
 * onSelect with that row's fleet.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gojo.customer.R

/** The fleets to choose from on the fleet-code screen; a tap hands the fleet to onSelect. */
class FleetAdapter(
    private val items: List<FleetInfo>,
    private val onSelect: (FleetInfo) -> Unit
) : RecyclerView.Adapter<FleetAdapter.FleetHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FleetHolder =
        FleetHolder(LayoutInflater.from(parent.context).inflate(R.layout.fleet_item, parent, false))

    override fun onBindViewHolder(holder: FleetHolder, position: Int) {
        val fleet = items[position]
        holder.tvName.text = fleet.name
        // The listener is set again on every bind, so a recycled holder reports the fleet it shows
        // now, not the one it was first bound to.
        holder.itemView.setOnClickListener { onSelect(fleet) }
    }

    class FleetHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up once per holder, so binding skips the view search.
         */
        val tvName: TextView = view.findViewById(R.id.tvName)
    }
}
