/*
 * Keeps its own list of contacts and binds each row's name and full phone text, wiring the row's
 * tap to onClick with that row's contact. None of the item methods notify the adapter, so the rows
 * refresh only when the caller notifies it afterwards.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gojo.customer.R

/**
 * The emergency contacts, name and phone; a tap hands the contact to onClick. In the SOS dialogs
 * (isSos) the rows are the ones to call.
 */
class EmergencyContactAdapter(
    private val isSos: Boolean = false,
    private val onClick: (EmergencyContact) -> Unit
) : RecyclerView.Adapter<EmergencyContactAdapter.ContactHolder>() {

    private val items = ArrayList<EmergencyContact>()

    /**
     * Replaces the contents; a null list leaves the adapter empty.
     */
    fun setItems(list: List<EmergencyContact>?) {
        items.clear()
        list?.let { items.addAll(it) }
    }

    /**
     * Appends after the existing rows and keeps any duplicates.
     */
    fun addItems(list: List<EmergencyContact>) {
        items.addAll(list)
    }

    fun clearItems() {
        items.clear()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactHolder =
        ContactHolder(LayoutInflater.from(parent.context).inflate(R.layout.emergency_contact_item, parent, false))

    override fun onBindViewHolder(holder: ContactHolder, position: Int) {
        val contact = items[position]
        holder.tvName.text = contact.name
        // A contact with no phone shows an empty phone field.
        holder.tvPhone.text = contact.phone?.full
        // The listener captures the contact bound at this moment, so a recycled holder gets its
        // new contact each time it is bound.
        holder.itemView.setOnClickListener { onClick(contact) }
    }

    class ContactHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvPhone: TextView = view.findViewById(R.id.tvPhone)
    }
}
