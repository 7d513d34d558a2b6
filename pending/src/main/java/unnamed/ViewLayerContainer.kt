package unnamed

import android.content.Context
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup

internal open class ViewLayerContainer(context: Context) : ViewGroup(context) {

    init {
        // Child layers may draw outside this zero-size container.
        clipChildren = false
        // Mark the view so that it is ignored by layout inspector.
        setTag(ComposeUiIds.hide_in_inspector_tag, true)
    }

    fun drawChildLayer(canvas: DrawCanvas, child: View, drawingTime: Long) {
        super.drawChild(CanvasInterop.toNativeCanvas(canvas), child, drawingTime)
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The container takes no space; child layers are drawn through drawChildLayer.
        setMeasuredDimension(0, 0)
    }

    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Do nothing
    }

    public override fun dispatchDraw(canvas: Canvas) {
        // Draw only when at least one child layer is invalidated.
        if ((0 until childCount).any { (getChildAt(it) as ViewLayer).isInvalidated }) {
            super.dispatchDraw(canvas)
        }
    }
}
