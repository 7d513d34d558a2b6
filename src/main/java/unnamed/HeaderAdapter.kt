package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** An adapter whose rows fall into groups, each shown under a header (see HeaderDecoration). */
interface HeaderAdapter<VH : RecyclerView.ViewHolder> {
    /** The rows' count. */
    fun getItemCount2(): Int

    /** The group of the row; rows with the same id share one header. */
    fun getHeaderId(position: Int): Long

    fun createHeaderViewHolder(parent: ViewGroup): VH

    /** Binds the header of the row's group. */
    fun bindItem(holder: VH, position: Int)
}
