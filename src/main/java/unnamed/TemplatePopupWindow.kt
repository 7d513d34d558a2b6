/*
 * A popup list of quick-reply texts, full width at the bottom of the anchor's window. setup must
 * run before showTemplates, since it builds the ListView and sets the popup's size. A row tap
 * passes the text to onSelect, reports the position to the listener, then hides the popup.
 * isTemplateShown follows both hideTemplates and a direct dismiss.
 */
package unnamed

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow

/**
 * The chat's quick replies: a list of ready texts shown over the bottom of the message list
 * (anchor). Tapping one hands its text to onSelect and tells the listener its position.
 */
class TemplatePopupWindow(
    private val anchor: View,
    private val templates: List<String>,
    private val onSelect: (String) -> Unit
) : PopupWindow(anchor.context) {
    private var listener: TemplatePopupListener? = null
    var isTemplateShown: Boolean = false
        private set

    interface TemplatePopupListener {
        fun onTemplateSelected(position: Int)
        fun onTemplateDismissed()
    }

    fun setListener(listener: TemplatePopupListener) {
        this.listener = listener
    }

    fun setup() {
        val list = ListView(anchor.context)
        list.adapter = ArrayAdapter(anchor.context, android.R.layout.simple_list_item_1, templates)
        list.setOnItemClickListener { _, _, position, _ ->
            onSelect(templates[position])
            listener?.onTemplateSelected(position)
            hideTemplates()
        }
        contentView = list
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
    }

    fun showTemplates() {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
        isTemplateShown = true
    }

    fun hideTemplates() {
        // The listener is told of the dismissal even when the popup was not showing.
        isTemplateShown = false
        if (isShowing) dismiss()
        listener?.onTemplateDismissed()
    }

    /**
     * An outside tap (isOutsideTouchable) comes here without passing through hideTemplates, so
     * only the flag is cleared and the listener is not told.
     */
    override fun dismiss() {
        isTemplateShown = false
        super.dismiss()
    }
}
