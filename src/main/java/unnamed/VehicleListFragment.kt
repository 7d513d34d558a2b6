/*
 * Shows the fleet's vehicle types in a list inside a bottom sheet and keeps fares (BookEta) and
 * durations attached to each row entry in adapter.vehicleNears. Observers set up in onViewCreated
 * pass fleet info, the selected vehicle, single estimates and refresh signals to handlers that
 * rebuild or patch those entries and then call notifyDataSetChanged. The last full estimate
 * response and distance matrix are cached in fields so that a rebuilt list gets them back, and
 * onDestroyView clears both. The sheet's slide callback is attached only if setBottomSheetBehavior
 * ran before onViewCreated.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.squareup.otto.Subscribe
import javax.inject.Inject

@SuppressLint("NotifyDataSetChanged")
class VehicleListFragment @Inject constructor() : BaseFragment<HomeViewModel>() {

    /**
     * Created in onViewCreated; most handlers dereference it with !!, while
     * handleVehicleListChange returns early when it is still null.
     */
    private var adapter: VehicleAdapter? = null

    /**
     * Last estimate response with a non-empty list; it is reapplied after the list is rebuilt, and
     * while it is null requestBookEtaIfMissing posts a request.
     */
    private var bookEtaResponse: BookEtaResponse? = null
    /**
     * Vehicle type key to duration, stored by applyDistanceMatrix and reapplied when the list is
     * rebuilt.
     */
    private var cacheDistanceMatrix: HashMap<String, Long?>? = null

    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    /**
     * Outlives the view, so a recreated view can rebuild its entries before fleet info emits
     * again; it also gives the title index in postSelectedVehicle.
     */
    private var vehicles: ArrayList<VehicleType>? = null
    private var sheetCallback: BottomSheetBehavior.BottomSheetCallback? = null

    override fun getLayoutId(): Int = com.gojo.customer.R.layout.vehicle_list_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // LiveData only delivers to started owners, so these observers fire after the adapter
        // below exists.
        viewModel!!.run {
            bookingForm.fleetInfo().observe(viewLifecycleOwner) {
                this@VehicleListFragment.handleVehicleListChange(it)
            }

            selectedVehicle.observe(viewLifecycleOwner) {
                this@VehicleListFragment.scrollToVehicle(it)
            }

            estimateState().observe(viewLifecycleOwner) {
                this@VehicleListFragment.handleBookingResponse(it)
            }

            bookingForm.pairState().observe(viewLifecycleOwner) {
                this@VehicleListFragment.handleRefreshSignal(it)
            }
        }

        // With hasChat the list is horizontal with no headers; otherwise it is vertical with
        // section headers.
        val hasChat = viewModel!!.hasPendingFeature()

        adapter = VehicleAdapter(requireActivity(), viewModel!!.serviceType, viewModel!!.bookingForm, hasChat).apply {
            setHasStableIds(true)
        }

        requireView().findViewById<RecyclerView>(com.gojo.customer.R.id.rcv_vehicle).apply {
            // Scrolling is done by the enclosing ns_vehicle NestedScrollView, which
            // scrollToVehicle and updateListHeight drive.
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(requireActivity(), if (hasChat) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL, false)

            if (!hasChat) {
                addItemDecoration(HeaderDecoration2(
                    decorationSpace = this@VehicleListFragment.resources.getDimensionPixelSize(com.gojo.customer.R.dimen.pad_35),
                    isLinear = false,
                    callback = object : HeaderDecoration2.HeaderCallback {
                        // Example: parents A, A, B give headers at positions 0 and 2.
                        override fun isHeader(position: Int): Boolean =
                            position == 0 || isSectionHeader(position)

                        override fun getTitle(position: Int): CharSequence =
                            getVehicleTitle(position)
                    }
                ))
            }
            setHasFixedSize(true)
            clearOnScrollListeners()

            // One-shot listener that removes itself, so the first row exists when updateListHeight
            // measures child 0.
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                    requireView().findViewById<RecyclerView>(com.gojo.customer.R.id.rcv_vehicle).removeOnLayoutChangeListener(this)

                    if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED) {
                        updateListHeight(true)
                        refreshNearby()
                    }
                }
            })

            this.adapter = this@VehicleListFragment.adapter
        }

        // Each entry is added when toCar calls onReady.
        vehicles?.run {
            this.forEach {
                it.toCar(onReady = { vc ->
                    adapter!!.vehicleNears.add(vc)
                })
            }
        }

        sheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) = Unit

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Example: an offset of 0.1 counts as collapsed and sets the list to two rows; 0.5
                // sets it to MATCH_PARENT.
                val isCollapsed = slideOffset <= 0.2
                updateListHeight(isCollapsed)

                if (isCollapsed) {
                    refreshNearby()
                }
            }
        }
        bottomSheetBehavior?.addBottomSheetCallback(sheetCallback!!)

        adapter!!.notifyDataSetChanged()
        // a list made anew (as the fleet info comes) has no fares yet: it asks for the estimate
        requestBookEtaIfMissing()
    }

    override fun onDestroyView() {
        this.bookEtaResponse = null
        this.cacheDistanceMatrix = null
        // The behaviour outlives the view, so the callback is detached to stop it from calling
        // into a destroyed view.
        sheetCallback?.let { bottomSheetBehavior?.removeBottomSheetCallback(it) }
        sheetCallback = null
        super.onDestroyView()
    }

    private fun handleRefreshSignal(signal: Pair<*, *>?) {
        adapter?.notifyDataSetChanged()

        // The second element is cast to Boolean; only true scrolls to the form's vehicle.
        if (signal != null && signal.second as Boolean) {
            refreshNearby()
        }
    }

    /**
     * Does nothing when there is no booking form or no type key.
     */
    private fun refreshNearby() {
        val bookingForm = viewModel?.bookingForm
            ?: return
        val req = bookingForm.typeKey()
            ?: return

        this@VehicleListFragment.scrollToVehicle(bookingForm.fleetInfo().value?.getVehicleNearByType(req))
    }

    /**
     * runCatching swallows failures such as requireView after the view is gone. If a row view
     * exists at the index, the outer scroll view moves to its visible rect; the list is then
     * scrolled and the title updated.
     */
    private fun scrollToVehicle(vehicle: VehicleType?) = runCatching {
        adapter?.indexOfVehicle(vehicle)?.let { index ->
            requireView().findViewById<RecyclerView>(com.gojo.customer.R.id.rcv_vehicle).apply {
                getChildAt(index)?.run {
                    val visRect = Rect()
                    getChildVisibleRect(this, visRect, Point())
                    requireView().findViewById<NestedScrollView>(com.gojo.customer.R.id.ns_vehicle).smoothScrollTo(visRect.left, visRect.bottom)
                }

                smoothScrollToPosition(index)

                //Update VehicleTitle label
                postSelectedVehicle(index)
            }
        }
    }

    fun getBottomSheetBehavior(): BottomSheetBehavior<*>? = bottomSheetBehavior

    fun setBottomSheetBehavior(bottomSheet: BottomSheetBehavior<*>?) {
        this.bottomSheetBehavior = bottomSheet
    }

    /**
     * Example: collapsed with a 120px first row gives 240px; expanded, or with no row yet, gives
     * MATCH_PARENT.
     */
    fun updateListHeight(isCollapsed: Boolean) {
        val layoutParams = requireView().findViewById<NestedScrollView>(com.gojo.customer.R.id.ns_vehicle)?.layoutParams
            ?: return

        val holder = if (isCollapsed) requireView().findViewById<RecyclerView>(com.gojo.customer.R.id.rcv_vehicle).getChildAt(0) else null

        layoutParams.height = holder?.let { it.height*2 } ?: ViewGroup.LayoutParams.MATCH_PARENT
        requireView().findViewById<NestedScrollView>(com.gojo.customer.R.id.ns_vehicle).layoutParams = layoutParams
    }

    /**
     * A null or empty fleet list, or a missing adapter, leaves the current entries untouched.
     */
    fun handleVehicleListChange(fleetInfo: FleetInfo2?) {
        fleetInfo ?: return
        val vehicleList = fleetInfo.getVehicleType()
        if (vehicleList.isEmpty() || this.adapter == null) {
            return
        }

        this@VehicleListFragment.vehicles = vehicleList

        // New entries carry no fares, which is why both caches are reapplied below.
        this.adapter!!.vehicleNears.clear()

        vehicleList.forEach {
            it.toCar(onReady = { vc ->
                this@VehicleListFragment.adapter!!.vehicleNears.add(vc)
            })
        }

        this.adapter!!.notifyDataSetChanged()

        //handle cache
        bookEtaResponse?.let { applyBookEtaResponse(it) }
        cacheDistanceMatrix?.let { applyDistanceMatrix(it) }
    }

    /**
     * Each key is wrapped in a VehicleType and found with indexOf, and unmatched keys are skipped.
     * The stored duration adds 60, so 300 becomes 360, and null stays null.
     */
    private fun applyDistanceMatrix(cacheDistanceMatrix: HashMap<String, Long?>){
        this.cacheDistanceMatrix = cacheDistanceMatrix

        cacheDistanceMatrix.forEach { (type, duration) ->
            VehicleType(type).run {
                this@VehicleListFragment.adapter!!.vehicleNears.indexOf(this).takeIf { it != -1 }?.run {
                    this@VehicleListFragment.adapter!!.vehicleNears[this].duration = duration?.let { it + 60 }
                    this@VehicleListFragment.adapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Receives BookEtaResponse events from the Otto bus, and is also called directly with the
     * cached response.
     */
    @Subscribe
    fun applyBookEtaResponse(bookETAResponse: BookEtaResponse) {
        if (!bookETAResponse.cacheDistanceMatrix.isNullOrEmpty()) {
            this.applyDistanceMatrix(bookETAResponse.cacheDistanceMatrix!!)
        }

        val bookETAs = bookETAResponse.response

        // An empty list with a null matrix wipes every fare and duration. An empty list with a
        // matrix keeps the fares and updates only the durations. Neither case is cached.
        if (bookETAs.isNullOrEmpty()) {
            if (bookETAResponse.cacheDistanceMatrix == null) {
                adapter?.vehicleNears?.forEach {
                    it.bookETA = null
                    it.duration = null
                }

                adapter?.notifyDataSetChanged()
            }

            return
        }

        //Cache BookEtaResponse
        this@VehicleListFragment.bookEtaResponse = bookETAResponse

        bookETAs.forEach {
            this.applyBookEta(bookETA = it)
        }
    }

    /**
     * A null estimate or an unknown vehicle type changes nothing.
     */
    private fun applyBookEta(bookETA: BookEta?) {
        bookETA ?: return

        val vehicle = VehicleType(bookETA.vehicleType)
        val index = adapter!!.vehicleNears.indexOf(vehicle)

        if (index != -1) {
            adapter!!.vehicleNears[index].bookETA = bookETA
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Posts the pair (index of the vehicle's ground info in vehicles, display name) to titleState.
     * The index is -1 when not found and null when vehicles is null.
     */
    private fun postSelectedVehicle(index: Int) {
        val selectedVehicle = runCatching {
            adapter?.vehicleAt(index)
        }.getOrNull()
            ?: return

        val vehicleInfo = viewModel!!.bookingForm.fleetInfo().value?.getGroundByVehicleType(selectedVehicle.vehicleType!!)

        viewModel!!.titleState().value = Pair(vehicles?.indexOf(vehicleInfo), vehicleInfo?.displayName)
    }

    /**
     * Applies one estimate, then swaps it into the cached response at the index of an equal
     * element, so a later rebuild reapplies it.
     */
    private fun handleBookingResponse(bookETA: BookEta?) {
        applyBookEta(bookETA = bookETA)

        val indexNear = bookEtaResponse?.response?.run {
            // Returns from the whole method, since run is inline.
            if (isNullOrEmpty()) {
                return
            }

            indexOf(bookETA)
        } ?: -1

        if (indexNear == -1) {
            return
        }

        bookEtaResponse?.response?.apply {
            removeAt(indexNear)
            add(indexNear, bookETA)
        }
    }

    /**
     * Posts a PromoErrorEvent carrying -1 and the current vehicles only while no response is
     * cached.
     */
    fun requestBookEtaIfMissing() {
        if (bookEtaResponse == null) {
            bus.post(PromoErrorEvent(-1, null, vehicles))
        }
    }

    /**
     * At position 0 the lookup at -1 fails inside runCatching and gives null, which makes it a
     * header. A null or empty parent also starts a header.
     */
    private fun isSectionHeader(position: Int): Boolean {
        val currentHeader = runCatching { adapter?.vehicleAt(position)?.parentVehicleType }.getOrNull()
        val previousHeader = runCatching { adapter?.vehicleAt(position-1)?.parentVehicleType }.getOrNull()

        return currentHeader.isNullOrEmpty() || previousHeader.isNullOrEmpty() || currentHeader != previousHeader
    }

    /**
     * Gives empty text when the row or its ground info can't be found.
     */
    private fun getVehicleTitle(position: Int): CharSequence {
        val currentVehicle = runCatching { adapter?.vehicleAt(position) }.getOrNull()

        return viewModel!!.bookingForm.fleetInfo().value?.getGroundByVehicleType(currentVehicle?.vehicleType)
            ?.displayName.orEmpty()
    }
}
