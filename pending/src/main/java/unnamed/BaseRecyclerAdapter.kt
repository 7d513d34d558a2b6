package unnamed

import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView adapter over a list of items, which the subclass binds with its view holders. */
abstract class BaseRecyclerAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    private val items = ArrayList<T>()

    fun getItem(position: Int): T = items[position]

    fun addItems(list: List<T>?) {
        if (list != null) items.addAll(list)
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size
}
