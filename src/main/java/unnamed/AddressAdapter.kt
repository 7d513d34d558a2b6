/*
 * Shows the list it is given, one address_item row per place, and reports a tap only by position,
 * leaving the lookup of the place to the caller.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gojo.customer.R

/** The saved places other than home and work: name and address; a tap gives the row's position. */
class AddressAdapter(
    private val items: List<Location2>,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<AddressAdapter.AddressHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressHolder =
        AddressHolder(LayoutInflater.from(parent.context).inflate(R.layout.address_item, parent, false))

    override fun onBindViewHolder(holder: AddressHolder, position: Int) {
        val place = items[position]
        holder.tvName.text = place.name
        holder.tvAddress.text = place.address
        // The position is read at tap time, not at bind time, so it stays right after rows move;
        // it can be RecyclerView.NO_POSITION (-1) while a row is being removed.
        holder.itemView.setOnClickListener { onClick(holder.bindingAdapterPosition) }
    }

    /**
     * Finds the two text views once per created row, so each bind only sets their text.
     */
    class AddressHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvAddress: TextView = view.findViewById(R.id.tvAddress)
    }
}
