/*
 * Builds a check box row that keeps item.isSelected and value in step with its checked state, and
 * reports each toggle to the callback as a click.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import com.gojo.customer.R

/** Form row with a check box (e.g. cash on pickup / on delivery); the item's isSelected follows it. */
class CheckBoxFieldItem(
    private val context: Context,
    val rules: FieldRules?,
    item: FieldItem
) : BaseFieldItem(item) {

    @SuppressLint("InflateParams")
    override fun getView(): View {
        val checkBox = LayoutInflater.from(context).inflate(R.layout.checkbox_row, null, false) as CheckBox
        checkBox.text = rules?.titleLabel
        // A Boolean value wins over the item's flag, so a row rebuilt after a toggle shows the
        // last choice; any other value leaves the flag as it is.
        if (value is Boolean) item.isSelected = value as Boolean
        checkBox.isChecked = item.isSelected
        checkBox.setOnCheckedChangeListener { _, checked ->
            item.isSelected = checked
            value = checked
            callback?.invoke(Pair(CounterAction.CLICK, checked))
        }
        return checkBox
    }
}
