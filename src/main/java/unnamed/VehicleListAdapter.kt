/*
 * Shows a route's vehicle types as rows with a name, a seat text and an icon. The row whose id
 * equals the view model's vehicleTypeState is drawn as selected, and a row tap writes that row's
 * id back into vehicleTypeState. setItems replaces the whole list and redraws every row.
 */
package unnamed

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.gojo.customer.R

/** The vehicle types of a route; picking one makes it the trip's vehicle. */
class VehicleListAdapter(
    private val activity: Activity,
    private val baseUrl: String?,
    private val viewModel: IntercityViewModel
) : RecyclerView.Adapter<VehicleListAdapter.VehicleViewHolder>() {

    /**
     * Only setItems fills this list, which copies the caller's entries in rather than keeping the
     * caller's list.
     */
    private val items = ArrayList<VehicleType>()

    fun setItems(list: List<VehicleType>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleViewHolder =
        VehicleViewHolder(LayoutInflater.from(activity).inflate(R.layout.intercity_vehicle_item, parent, false))

    override fun onBindViewHolder(holder: VehicleViewHolder, position: Int) {
        val item = items[position]
        holder.tvVehicle.text = item.appDisplayName
        holder.tvSeat.text = item.maxPassengersStr
        // The icon URL is baseUrl with iconSlider appended directly, so iconSlider has to be a
        // path relative to baseUrl; the placeholder shows until the image arrives.
        Glide.with(activity).load(baseUrl + item.iconSlider).placeholder(R.drawable.vehicle_placeholder_new).into(holder.imvVehicle)
        // The selected state is worked out again on every bind because holders are reused for
        // other rows. A tap only sets vehicleTypeState: this adapter makes no notify call, so
        // other rows pick up the change only when they are bound again.
        holder.itemView.isSelected = item.vehicleType == viewModel.vehicleTypeState.value
        holder.itemView.setOnClickListener {
            viewModel.vehicleTypeState.value = item.vehicleType
        }
    }

    class VehicleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imvVehicle: ImageView = view.findViewById(R.id.imvVehicle)
        val tvVehicle: TextView = view.findViewById(R.id.tv_vehicle)
        val tvSeat: TextView = view.findViewById(R.id.tv_seat)
    }
}
