/*
 * Shows the vehicle types in a tabbed pager, one VehicleDetailFragment2 page each. vehicles and
 * jsonElement must be set before the view is created: onCreateView sorts the list, and once the
 * view is laid out, setupViewPager builds the pages and preselects the booking's current vehicle
 * type. Pressing the select button stores the visible page's vehicle type, paired with true, as
 * the view model's vehicle type selection.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import androidx.core.view.doOnLayout
import com.gojo.customer.R
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonElement
import javax.inject.Inject

class VehicleDetailFragment @Inject constructor() : BaseFragment<HomeViewModel>() {

    var vehicles : ArrayList<VehicleType>? = null
    var jsonElement: JsonElement? =null
    private var pagerAdapter: VehiclePagerAdapter? =null

    /**
     * Does nothing when vehicles is null. The adapter holds the same list object that onCreateView
     * sorted.
     */
    fun setupViewPager(view : View) {
        vehicles?.let { vehicleList ->
            pagerAdapter= VehiclePagerAdapter(childFragmentManager).apply { this.vehicles = vehicleList }

            val pager = view.findViewById<ViewPager>(R.id.pager).apply {
                adapter = pagerAdapter
                // Pages shrink with distance from the centre. Position 0 gives normalizedPosition
                // 1 and scale 1.0, position 0.5 gives 0.5 and scale 0.75, and position ±1 gives 0
                // and scale 0.5.
                setPageTransformer(false) { view1, position ->
                    val normalizedPosition = Math.abs(Math.abs(position) - 1.0f)
                    view1.scaleX = normalizedPosition / 2 + 0.5f
                    view1.scaleY = normalizedPosition / 2 + 0.5f

                }
            }

            view.findViewById<TabLayout>(R.id.tabLayout).apply {

                this.setupWithViewPager(pager)

                (0 until tabCount).forEach {
                    // Every tab created by setupWithViewPager gets the indicator_view layout as
                    // its custom view, and that view's parent has its padding set to zero.
                    getTabAt(it)?.let {
                        it.setCustomView(R.layout.indicator_view)
                        it.customView?.parent?.let { it as View }?.setPadding(0, 0, 0, 0)

                    }
                }
            }

            (viewModel!!.bookingForm.fleetInfo.value)?.let {
                viewModel!!.bookingForm.vehicleType?.apply {
                    val vehicleDetail = it.getVehicleNearByType(this)
                    val vehicleIndex = vehicleList.indexOf(vehicleDetail)

                    // indexOf gives -1 when the nearby vehicle is not in the list, which leaves
                    // the pager on its first page.
                    if(vehicleIndex != -1) pager.setCurrentItem(vehicleIndex)
                }
            }
        }

    }

    override fun getLayoutId(): Int =
        R.layout.vehicle_detail_fragment


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState).also {
            vehicles?.sortWith(FleetInfo2.VehicleNoComparator())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Deferred until the view is laid out, so setupViewPager runs after onCreateView has
        // sorted vehicles.
        view.doOnLayout { setupViewPager(view) }

        (view.findViewById<Button>(ViewIds.btn_select))?.setClickLogger {


            pagerAdapter?.getFragment(view.findViewById<androidx.viewpager.widget.ViewPager>(ViewIds.pager).currentItem)?.let { newFragment->
                (newFragment as VehicleDetailFragment2)?.vehicle?.let {
                    it.vehicleType?.apply {

                        viewModel!!.bookingForm.vehicleTypeSelection.value = Pair(this, true)
                    }
                }
            }
        }
    }

    override fun onDestroyView() = super.onDestroyView()

    inner class VehiclePagerAdapter(mFragmentManager: FragmentManager) :
            FragmentPagerAdapterBase<Fragment>(mFragmentManager) {
        var vehicles : List<VehicleType> = ArrayList()
        // Being an inner class, the adapter reads jsonElement at the moment each page is created.
        override fun createFragment(position: Int): Fragment = VehicleDetailFragment2().apply {
            vehicle = vehicles[position]; fareJson = jsonElement }

        override fun getCount() = vehicles.size

        override fun getPageTitle(position: Int): CharSequence? = null
    }



}
