package unnamed

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/**
 * One tab per vehicle type of the service (a type with children stands for its first child); the
 * tab of the chosen type is selected, and choosing another one tells the listener.
 */
class VehicleTypeTabs @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var listener: ((VehicleType) -> Unit)? = null
    private val tabs = ArrayList<Pair<VehicleType, TextView>>()

    fun setListener(listener: (VehicleType) -> Unit) {
        this.listener = listener
    }

    fun bind(types: List<VehicleType>, viewModel: DeliveryViewModel) {
        removeAllViews()
        tabs.clear()
        for (type in types) {
            val tabType = type.child?.firstOrNull() ?: type
            val tab = TextView(context)
            tab.text = type.appDisplayName ?: type.displayName ?: type.vehicleType
            val padding = (12 * resources.displayMetrics.density).toInt()
            tab.setPadding(padding, padding, padding, padding)
            tab.setOnClickListener {
                if (!tab.isSelected) {
                    select(tabType)
                    listener?.invoke(tabType)
                }
            }
            tabs.add(Pair(tabType, tab))
            addView(tab)
        }
        tabs.firstOrNull()?.let { select(it.first) }
    }

    /** Marks the tab of that type. */
    fun setCarType(type: VehicleType) {
        select(type)
    }

    private fun select(type: VehicleType) {
        for ((tabType, tab) in tabs) {
            tab.isSelected = tabType == type
        }
    }
}
