/*
 * Keeps the reward list and one selected index, where -1 means none. The list is filled by
 * clearItems and then addItems, and neither call refreshes the view, so the caller has to notify
 * afterwards. Selection changes only through setSelectedPosition. Binding checks the selected row
 * and disables rewards whose isAvailable is false, as PromoList.listItems marks them.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gojo.customer.R

/** The rewards points can be redeemed for; one available reward at a time is selected. */
class PromoItemAdapter : RecyclerView.Adapter<PromoItemAdapter.ViewHolder>() {
    private val items = ArrayList<PromoList.PromoItem>()
    private var selectedPosition = -1

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rbSelect: RadioButton = view.findViewById(R.id.rbSelect)
        val tvName: TextView = view.findViewById(R.id.tv_name)
        val tvPoint: TextView = view.findViewById(R.id.tv_point)
    }

    /** Selects the reward at position if the balance covers it. */
    fun setSelectedPosition(position: Int) {
        // getOrNull covers any out-of-range index. For example, position 5 with three items, or
        // -1, leaves the selection as it was, and so does a reward that is not available.
        if (items.getOrNull(position)?.isAvailable != true) return
        selectedPosition = position
        // A full refresh is needed so the row that was checked before is unchecked too.
        notifyDataSetChanged()
    }

    /**
     * Returns null while nothing is selected.
     */
    fun getSelectedItem(): PromoList.PromoItem? = items.getOrNull(selectedPosition)

    fun clearItems() {
        items.clear()
        // The index is reset because after a reload it would point at a different reward.
        selectedPosition = -1
    }

    fun addItems(list: List<PromoList.PromoItem>?) {
        // A null list adds nothing.
        if (list != null) items.addAll(list)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.promo_redeem_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.tvName.text = item.name.orEmpty()
        holder.tvPoint.text = item.pointsCost.toString()
        // The check state is set on every bind because holders are reused across rows.
        holder.rbSelect.isChecked = position == selectedPosition
        holder.itemView.isEnabled = item.isAvailable
        holder.rbSelect.isEnabled = item.isAvailable
    }
}
