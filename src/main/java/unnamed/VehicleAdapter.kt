package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.gojo.customer.R

/**
 * The vehicles offered at the pickup, each with its ETA and fare when known; a row tap selects
 * the vehicle in the booking form (its selected vehicle type). Rows run across (horizontal) or down the list.
 */
class VehicleAdapter(
    private val context: Context,
    private val imageUrl: String,
    private val bookingForm: BookingState,
    private val horizontal: Boolean
) : RecyclerView.Adapter<VehicleViewHolder>() {

    val vehicleNears = ArrayList<VehicleType>()

    fun indexOfVehicle(vehicle: VehicleType?): Int = vehicleNears.indexOf(vehicle)

    fun vehicleAt(index: Int): VehicleType = vehicleNears[index]

    override fun getItemCount(): Int = vehicleNears.size

    override fun getItemId(position: Int): Long = vehicleNears[position].hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleViewHolder {
        val layout = if (horizontal) R.layout.vehicle_list_horizontal_item else R.layout.vehicle_list_item
        val view = LayoutInflater.from(context).inflate(layout, parent, false)
        return VehicleViewHolder(view, imageUrl, bookingForm)
    }

    override fun onBindViewHolder(holder: VehicleViewHolder, position: Int) {
        val vehicle = vehicleNears[position]
        holder.bind(vehicle)
        holder.itemView.setOnClickListener {
            bookingForm.selectedVehicleTypeLiveData.value = vehicle.vehicleType
        }
    }
}

/**
 * The cars a vehicle type offers in the list: each of a group's child types (marked with the
 * group as parent, for the section headers), or the type itself when it has none.
 */
fun VehicleType.toCar(onReady: (VehicleType) -> Unit) {
    val cars = child
    if (cars.isNullOrEmpty()) {
        onReady(this)
    } else {
        cars.forEach {
            it.parentVehicleType = vehicleType
            onReady(it)
        }
    }
}
