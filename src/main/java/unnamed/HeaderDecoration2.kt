/*
 * Reserves a band of decorationSpace pixels above each header row and draws that row's title
 * inside it. getItemOffsets pushes header rows down during layout. onDraw then walks the attached
 * children, asking the same callback which positions are headers and what text they carry.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Section titles in a list: each row the callback calls a header gets decorationSpace above it,
 * with its title drawn there.
 */
class HeaderDecoration2(
    private val decorationSpace: Int,
    private val isLinear: Boolean,
    private val callback: HeaderCallback
) : RecyclerView.ItemDecoration() {

    interface HeaderCallback {
        fun isHeader(position: Int): Boolean

        fun getTitle(position: Int): CharSequence
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view being removed has NO_POSITION, and the callback is never asked about it.
        if (position != RecyclerView.NO_POSITION && callback.isHeader(position)) {
            outRect.top = decorationSpace
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Text is half the band and its baseline a third of the band above the row. For example,
        // 60 gives 30px text whose baseline sits 20px above child.top.
        paint.textSize = decorationSpace / 2f
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || !callback.isHeader(position)) continue
            val title = callback.getTitle(position).toString()
            // In a linear layout the title lines up with the row, otherwise with the list's left
            // padding.
            val left = if (isLinear) child.left.toFloat() else parent.paddingLeft.toFloat()
            canvas.drawText(title, left, child.top - decorationSpace / 3f, paint)
        }
    }
}
