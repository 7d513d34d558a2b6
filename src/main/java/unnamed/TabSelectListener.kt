package unnamed

import android.view.View
import com.google.android.material.tabs.TabLayout

internal class TabSelectListener(
    private val menu: FleetInfo2.MenuType?,
    private val fragment: BookingFragment,
    private val tab: TabLayout.Tab
) : (View) -> Unit {
    override fun invoke(clicked: View) {
        // Intercity and delivery only show info and leave the tab unselected. Every other menu,
        // null included, selects the tab and reports the change.
        when (menu) {
            FleetInfo2.MenuType.INTERCITY -> fragment.openIntercityScreen(null, null, null)
            FleetInfo2.MenuType.DELIVERY -> fragment.openDeliveryScreen(null, null)
            else -> {
                tab.select()
                fragment.onMenuTypeChanged(menu, true, true)
            }
        }
    }
}
