/*
 * Shows the intercity routes a search found, one row per route with its departure and arrival zone
 * names. A tap passes that route to the callback given at construction. The adapter reads the list
 * it was given directly, so the caller must notify it after changing that list.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gojo.customer.R

/** The routes a search found (departure and arrival zone); tapping one opens its schedule. */
class ScheduleAdapter(
    private val items: ArrayList<IntercityRoute2>,
    private val onItemClick: (IntercityRoute2) -> Unit
) : RecyclerView.Adapter<ScheduleAdapter.RouteViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouteViewHolder =
        RouteViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.intercity_route_item, parent, false))

    override fun onBindViewHolder(holder: RouteViewHolder, position: Int) {
        val item = items[position]
        holder.tvZoneName1.text = item.departZone
        holder.tvZoneName2.text = item.arriveZone
        // The listener captures the route bound to this row, not its position. Each rebind
        // replaces the listener, so a recycled row always reports its current route.
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    /**
     * The two text views are looked up once for each holder and then reused on every bind.
     */
    class RouteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvZoneName1: TextView = view.findViewById(R.id.tvZoneName1)
        val tvZoneName2: TextView = view.findViewById(R.id.tvZoneName2)
    }
}
