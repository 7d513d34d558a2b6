package unnamed

import androidx.recyclerview.widget.RecyclerView

/** A list adapter over its items, which [setItems] replaces. */
abstract class BaseRecyclerAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    private val items = ArrayList<T>()

    fun getItem(position: Int): T = items[position]

    override fun getItemCount(): Int = items.size

    fun setItems(list: List<T>?) {
        items.clear()
        if (list != null) items.addAll(list)
        notifyDataSetChanged()
    }
}
