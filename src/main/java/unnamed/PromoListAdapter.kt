package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckedTextView

/**
 * The promos offered for a booking, one selectable row each (code and discount in the
 * booking's currency); the selected row is the promo to apply.
 */
class PromoListAdapter(context: Context, private val currency: String?) :
    ArrayAdapter<Promo>(context, android.R.layout.simple_list_item_single_choice) {

    private var selectedPosition = -1

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    fun selectItem(position: Int) {
        setSelectedPosition(position)
        notifyDataSetChanged()
    }

    fun selectPosition(position: Int) = setSelectedPosition(position)

    fun setSelectedIndex(position: Int) = setSelectedPosition(position)

    /** The selected promo; null when none is selected. */
    fun getSelectedPromo(): Promo? = if (selectedPosition in 0 until count) getItem(selectedPosition) else null

    fun selectedPromo(): Promo? = getSelectedPromo()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as CheckedTextView
        val promo = getItem(position)
        view.text = String.format("%s  -%s", promo?.promotionCode ?: "", promo?.getValue(currency) ?: "")
        view.isChecked = position == selectedPosition
        return view
    }
}
