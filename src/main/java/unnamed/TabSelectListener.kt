package unnamed

import android.view.View
import com.google.android.material.tabs.TabLayout
import com.ralvalix.pegasus.ui.food.FoodActivity

internal class TabSelectListener(
    private val menu: FleetInfo2.MenuType?,
    private val fragment: BookingFragment,
    private val tab: TabLayout.Tab
) : (View) -> Unit {
    override fun invoke(clicked: View) {
        // Intercity, delivery, food and mart open their screens and leave the tab unselected. Every other menu,
        // null included, selects the tab and reports the change.
        when (menu) {
            FleetInfo2.MenuType.INTERCITY -> fragment.openIntercityScreen(null, null, null)
            FleetInfo2.MenuType.DELIVERY -> fragment.openDeliveryScreen(null, null)
            FleetInfo2.MenuType.FOOD -> fragment.startActivity(FoodActivity.createIntent(fragment.requireContext(), "food", null))
            FleetInfo2.MenuType.MART -> fragment.startActivity(FoodActivity.createIntent(fragment.requireContext(), "mart", null))
            else -> {
                tab.select()
                fragment.onMenuTypeChanged(menu, true, true)
            }
        }
    }
}
