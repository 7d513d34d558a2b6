/*
 * Shows the transport receipts under a tab strip. A second delivery tab is added only when the
 * view model reports deliveries on, and otherwise the strip is hidden. Selecting a tab swaps the
 * matching injected child fragment into historyFrame. After recreation the child fragment manager
 * already holds the last child, so the matching tab is restored and no default is forced.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.google.android.material.tabs.TabLayout
import dagger.Lazy
import javax.inject.Inject

/**
 * The user's past trips: the transport receipts, and the delivery orders as a second tab when
 * deliveries are on.
 */
class HistoryFragment @Inject constructor() : BaseFragment<HistoryViewModel>(R.layout.history_frag) {

    @JvmField @Inject var receiptsProvider: Lazy<ReceiptHistoryFragment>? = null
    @JvmField @Inject var deliveriesProvider: Lazy<DeliveryHistoryFragment>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitle(getString(R.string.history))
        val tabs = view.findViewById<TabLayout>(R.id.tabLayout)
        tabs.addTab(tabs.newTab().setText(R.string.tab_transport))
        if (viewModel!!.isDeliveryEnabled()) {
            tabs.addTab(tabs.newTab().setText(R.string.tab_delivery))
        } else {
            tabs.visibility = View.GONE
        }
        // This runs before the listener is attached, so restoring the delivery tab does not
        // replace the restored fragment. Without a second tab getTabAt(1) is null and nothing is
        // selected.
        if (childFragmentManager.findFragmentById(R.id.historyFrame) is DeliveryHistoryFragment) tabs.getTabAt(1)?.select()
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Only a first start shows receipts by default.
        if (childFragmentManager.findFragmentById(R.id.historyFrame) == null) showTab(0)
    }

    private fun showTab(position: Int) {
        // Position 1 means deliveries, and any other position means receipts.
        val fragment = (if (position == 1) deliveriesProvider?.get() else receiptsProvider?.get()) as Fragment
        childFragmentManager.beginTransaction().replace(R.id.historyFrame, fragment).commit()
    }
}
