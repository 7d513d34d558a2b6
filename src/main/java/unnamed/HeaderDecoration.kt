package unnamed

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a header above the first row of each group of a HeaderAdapter; the header of the top group
 * stays at the top of the list until the next group's header pushes it away.
 */
class HeaderDecoration(adapter: HeaderAdapter<*>) : RecyclerView.ItemDecoration() {
    @Suppress("UNCHECKED_CAST")
    private val adapter = adapter as HeaderAdapter<RecyclerView.ViewHolder>
    private val headers = HashMap<Long, RecyclerView.ViewHolder>()

    /** Drops the built headers, so they are built again for the adapter's new data. */
    fun invalidateHeaders() {
        headers.clear()
    }

    private fun startsGroup(position: Int): Boolean =
        position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1)

    private fun header(parent: RecyclerView, position: Int): View {
        val id = adapter.getHeaderId(position)
        val holder = headers.getOrPut(id) {
            adapter.createHeaderViewHolder(parent).also { adapter.bindItem(it, position) }
        }
        val view = holder.itemView
        if (view.layoutParams == null) {
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        view.measure(
            ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, view.layoutParams.width),
            ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, view.layoutParams.height)
        )
        view.layout(parent.paddingLeft, 0, parent.paddingLeft + view.measuredWidth, view.measuredHeight)
        return view
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && position < adapter.getItemCount2() && startsGroup(position)) {
            outRect.top = header(parent, position).height
        }
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        var drawnTop = -1L
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount2()) continue
            val id = adapter.getHeaderId(position)
            if (i != 0 && !startsGroup(position) || id == drawnTop) continue
            val header = header(parent, position)
            var top = maxOf(0, child.top - header.height)
            if (i == 0) {
                // The top group's header sticks, and the next group's header pushes it up.
                for (j in 1 until parent.childCount) {
                    val next = parent.getChildAt(j)
                    val nextPosition = parent.getChildAdapterPosition(next)
                    if (nextPosition != RecyclerView.NO_POSITION && nextPosition < adapter.getItemCount2()
                        && adapter.getHeaderId(nextPosition) != id) {
                        top = minOf(top, next.top - header.height * 2)
                        break
                    }
                }
            }
            canvas.save()
            canvas.translate(parent.paddingLeft.toFloat(), top.toFloat())
            header.draw(canvas)
            canvas.restore()
            drawnTop = id
        }
    }
}
