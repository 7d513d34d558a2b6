package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup

/** Makes the form row for a field (or order item) by its component type. */
object OrderItemViewFactory {

    /**
     * readOnly rows only show their value (receipts, order details); compact rows go without
     * their divider.
     */
    @JvmStatic
    @JvmOverloads
    fun create(
        fieldItem: FieldItem,
        context: Context,
        readOnly: Boolean = false,
        compact: Boolean = false
    ): BaseFieldItem {
        val rules = fieldItem.rules ?: FieldRules()
        if (compact) rules.showDivider = false
        val row = when (fieldItem.componentType) {
            "counter-row" -> CounterFieldItem(context, rules, fieldItem)
            "upload-images-row" -> ImageItem(context, rules, fieldItem)
            "checkbox-row" -> CheckBoxFieldItem(context, rules, fieldItem)
            else -> TextAreaField(context, rules, fieldItem)
        }
        return if (readOnly) ReadOnlyRow(row) else row
    }

    /** The row of an order's item (food order details call it so). */
    @JvmStatic
    fun createItemView(item: FieldItem, context: Context, readOnly: Boolean, compact: Boolean): BaseFieldItem =
        create(item, context, readOnly, compact)

    /** Shows the row it wraps with every input disabled. */
    private class ReadOnlyRow(private val row: BaseFieldItem) : BaseFieldItem(row.item) {
        override fun getView(): View = row.view.also { disable(it) }

        private fun disable(view: View) {
            view.isEnabled = false
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) disable(view.getChildAt(i))
            }
        }
    }
}
