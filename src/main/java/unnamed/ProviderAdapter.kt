/*
 * Shows the FleetInfo list given at construction, a name and a tick icon per row. This adapter
 * sets no click listeners, and the list is never changed after construction.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gojo.customer.R

/**
 * The providers (fleets) the user can switch to, the current one ticked. Taps are read by the
 * list's RecyclerItemTouchListener.
 */
class ProviderAdapter(
    private val items: List<FleetInfo>
) : RecyclerView.Adapter<ProviderAdapter.ProviderHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProviderHolder =
        ProviderHolder(LayoutInflater.from(parent.context).inflate(R.layout.provider_item, parent, false))

    override fun onBindViewHolder(holder: ProviderHolder, position: Int) {
        val fleet = items[position]
        holder.tvName.text = fleet.name
        // INVISIBLE keeps the icon's space, so ticked and unticked rows have the same layout.
        holder.imvCheck.visibility =
            if (fleet.currentFleet) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The row's views are looked up once, when the holder is created, rather than on each bind.
     */
    class ProviderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvName)
        val imvCheck: ImageView = view.findViewById(R.id.imvCheck)
    }
}
