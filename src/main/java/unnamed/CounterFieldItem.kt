/*
 * Renders a labelled counter row with minus and plus buttons limited by the rules' selection
 * bounds, and reports the chosen count for validation and submission. getView seeds count from the
 * inherited value. It then wires both buttons to change count, refresh the button states, the
 * number and the optional price line, and finally invoke callback. isValid and toMap read the same
 * count, so they reflect the last click, or 0 if getView has not run.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat.fromHtml as formatHtml
import com.gojo.customer.R.id as CounterViewIds
import com.gojo.customer.R.layout as CounterLayoutIds
import com.gojo.customer.R.string as FormatStringIds
import unnamed.PriceFormatter.Companion.instance as FormatUtils

class CounterFieldItem(
    private val context: Context,
    val rules: FieldRules,
    item: FieldItem
) : BaseFieldItem(item) {

    /**
     * Shared by the click handlers, isValid and toMap; it stays 0 until getView reads a stored
     * value.
     */
    private var count = 0
    val price: PriceInfo? = item.price

    /**
     * Missing bounds default to 0 and Int.MAX_VALUE; with selectionMin 1 and selectionMax 3, a
     * count of 0 or 4 fails and 1 to 3 passes.
     */
    override fun isValid(): Boolean {
        val min = rules.selectionMin ?: 0
        val max = rules.selectionMax ?: Int.MAX_VALUE
        return (count >= min) && (count <= max)
    }

    override fun toMap(): HashMap<String, Any?> {
        val params = super.toMap()
        // Any fieldType other than Int or String leaves fieldValue as the base map set it.
        if ("Int" == rules.fieldType) {
            params["fieldValue"] = count
        } else if ("String" == rules.fieldType) {
            params["fieldValue"] = count.toString()
        }
        return params
    }

    @SuppressLint("InflateParams")
    override fun getView(): View {
        // Inflated without a parent, hence the lint suppression, so the root's XML layout params
        // are not applied here.
        val itemGroup = LayoutInflater.from(context)
            .inflate(CounterLayoutIds.counter_row, null, false)
        val tvLabel = itemGroup.findViewById<TextView>(CounterViewIds.tv_label)
        // Required items get the title wrapped in the format_required string and parsed as HTML;
        // other items show the plain title.
        val tvLabelString = if (item.isRequired == true)
            formatHtml(context.getString(FormatStringIds.format_required, rules.titleLabel), 0)
        else
            rules.titleLabel
        tvLabel.setText(tvLabelString)
        tvLabel.setMaxLines(1)
        val valObj = value
        if (valObj is Number) {
            count = valObj.toInt()
        } else if (valObj is String) {
            // A String value must hold a plain integer, because parseInt throws on anything else.
            count = Integer.parseInt(valObj)
        }
        tvLabel.setEllipsize(TextUtils.TruncateAt.END)
        val min = rules.selectionMin ?: 0
        val max = rules.selectionMax ?: Int.Companion.MAX_VALUE

        val tvNumber = itemGroup.findViewById<TextView>(CounterViewIds.tv_value)
        tvNumber.setText(count.toString())

        val btnMinus = itemGroup.findViewById<TextView>(CounterViewIds.tv_decrease)
        val btnPlus = itemGroup.findViewById<TextView>(CounterViewIds.tv_increase)

        ClickBinder.bind(btnMinus) {
            // count changes first so the button states, number, price and callback all see the new
            // value.
            count-=1
            updateButtonStates(btnMinus, btnPlus, count, min, max)
            price?.let {
                (itemGroup.findViewById<TextView>(CounterViewIds.tv_amount)).setText(
                    formatPrice(count, rules.threshold, it)
                )
            }
            tvNumber.setText(count.toString())
            callback?.invoke(Pair(CounterAction.CLICK, count))
        }

        ClickBinder.bind(btnPlus) {
            count+=1
            updateButtonStates(btnMinus, btnPlus, count, min, max)
            price?.let {
                (itemGroup.findViewById<TextView>(CounterViewIds.tv_amount)).setText(
                    formatPrice(count, rules.threshold, it)
                )
            }
            tvNumber.setText(count.toString())
            callback?.invoke(Pair(CounterAction.CLICK, count))
        }

        // Sets the enabled state and price for the seeded count before any click happens.
        updateButtonStates(btnMinus, btnPlus, count, min, max)
        price?.let {
            itemGroup.findViewById<TextView>(CounterViewIds.tv_amount).setText(
                formatPrice(count, rules.threshold, it)
            )
        }

        if (rules.showDivider == true) {
            itemGroup.findViewById<View>(CounterViewIds.view_divider).setVisibility(View.VISIBLE)
        } else {
            itemGroup.findViewById<View>(CounterViewIds.view_divider).setVisibility(View.GONE)
        }
        return itemGroup
    }

    private fun updateButtonStates(
        decreaseBtn: TextView,
        increaseBtn: TextView,
        currentValue: Int,
        minValue: Int,
        maxValue: Int
    ) {
        // A button is disabled and dimmed once count reaches its bound; with max 3, reaching 3
        // disables plus while minus stays enabled.
        if (currentValue <= minValue) {
            decreaseBtn.setEnabled(false)
            decreaseBtn.setAlpha(0.5f) // give visual feedback
        } else {
            decreaseBtn.setEnabled(true)
            decreaseBtn.setAlpha(1.0f)
        }
        if (currentValue >= maxValue) {
            increaseBtn.setEnabled(false)
            increaseBtn.setAlpha(0.5f)
        } else {
            increaseBtn.setEnabled(true)
            increaseBtn.setAlpha(1.0f)
        }
    }

    private fun formatPrice(count: Int, threshold: Int?, priceInfo: PriceInfo): String {
        // Flat fees show the full price whatever the count is.
        if (item.isFlatFee == true) {
            return FormatUtils.formatCurrency(priceInfo.iso, priceInfo.value)
        }
        // Only units above the threshold are charged
        val chargeable = count - (threshold ?: 0)
        // With threshold 2 and a value of 10.0, a count of 5 charges 3 units for 30.0, while a
        // count of 1 gives -1 and shows 0.0.
        val result: String
        if (chargeable <= 0) {
            result = FormatUtils.formatCurrency(priceInfo.iso, 0.0)
        } else {
            val amount = chargeable * priceInfo.value
            result = FormatUtils.formatCurrency(priceInfo.iso, amount)
        }
        return result
    }
}
