/*
 * Shows the user's intercity bookings as a paged, pull-to-refresh list and keeps it in step with
 * booking events from the event bus. Pages come from the view model's pagedBookings LiveData. They
 * flow through onItemsLoaded, onListLoaded and updateList, which append them to both items and the
 * adapter and record whether the page was full. The scroll listener asks for the next page only
 * while no request is pending and the last page was full. Swipe refresh clears every row and
 * starts again from page 1. Tapping a row opens the booking detail screen.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gojo.customer.R
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.mivitra.lib.ui.ImageView
import com.mivitra.lib.ui.TextView
import com.squareup.otto.Subscribe
import javax.inject.Inject

class IntercityListFragment @Inject constructor() : BaseFragment<HomeViewModel>() {
    override fun getLayoutResId() = R.layout.list_intercity_frag

    private lateinit var adapter: IntercityAdapter
    /**
     * Every row loaded so far, across all pages. It lives on the fragment rather than the view, so
     * it survives view recreation and lets onViewCreated refill a new adapter without loading
     * again.
     */
    private var items: MutableList<Booking> = mutableListOf()
    /**
     * One-based number of the most recently requested page. The scroll listener increments it and
     * onRefresh resets it to 1.
     */
    var page: Int = 1
    val pageSize: Int = 20
    /**
     * Set when a next page is requested and cleared only in updateList, so repeated onScrolled
     * calls while a page is in flight send no extra requests.
     */
    private var loading: Boolean = false
    /**
     * Starts true so the first scroll to the bottom may request page 2.
     */
    private var lastPageFull: Boolean = true
    /**
     * The list instance last handled by onItemsLoaded, kept to recognise a value that LiveData
     * hands back again.
     */
    private var lastLoaded: List<Booking>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setupRecyclerView()
        getViewModel()!!.pagedBookings.observe(viewLifecycleOwner, Observer(::onItemsLoaded))
        if (items.isEmpty()) {
            // Cleared so that the value currently held by pagedBookings is not mistaken for a
            // repeat and is still applied.
            lastLoaded = null
            getViewModel()!!.loadBookingsPage(page, pageSize)
        } else {
            // The rows kept from the previous view go to the new adapter, and the page that
            // LiveData redelivers is skipped in onItemsLoaded because it is already in items.
            adapter.addItems(items)
            adapter.notifyDataSetChanged()
            requireView().findViewById<View>(R.id.viewEmpty).hide()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscribe
    fun onModelEvent(model: BookCancelResponse) {
        // The empty view here depends on the view model's recentTrips filtered to intercity, not
        // on the adapter's contents.
        val list = getViewModel()!!.recentTrips.filter { it.isIntercity }
        if (list.isEmpty()) {
            showEmptyView()
        } else {
            val emptyView = requireView().findViewById(R.id.viewEmpty) as View
            emptyView.hide()
        }
    }

    private fun onItemsLoaded(list: MutableList<Booking>?) {
        // The check is by identity, so only the same list object is ignored. A new list with equal
        // contents, or null, is still processed.
        if (list != null && list === lastLoaded) return
        lastLoaded = list
        onListLoaded(list)
        if (list.isNullOrEmpty()) {
            eventBus.post(LoadingStateEvent(false, 2))
        } else {
            eventBus.post(LoadingStateEvent(true, 2))
        }
    }

    fun onListLoaded(list: List<Booking>?) {
        // The refresh spinner stops on every delivery, including null.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list).isRefreshing = false
        if (list != null) {
            updateList(list)
        }
    }

    private fun onRefresh() {
        // Both lists are emptied before loading, so the refreshed first page goes through the
        // empty branch of updateList and replaces rather than appends.
        adapter.clearItems()
        items.clear()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list).setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary)
        page = 1
        getViewModel()!!.clearTripCache()
        getViewModel()!!.loadBookingsPage(page, pageSize, true)
    }

    fun setupRecyclerView() {
        adapter = IntercityAdapter(getViewModel()!!,
            { openBookDetail(it) }
        )
        adapter.setHasStableIds(true)

        requireView().findViewById<RecyclerView>(R.id.rvIntercity).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rvIntercity).layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        val recyclerSectionItemDecoration =
            HeaderDecoration(adapter as HeaderAdapter<*>)
        requireView().findViewById<RecyclerView>(R.id.rvIntercity).addItemDecoration(
            recyclerSectionItemDecoration
        )
        val dividerItemDecoration = DividerDecoration(
            activity,
            RecyclerView.VERTICAL
        ).apply {
            setDrawable(getThemeDrawable(requireActivity(), R.drawable.line_divider_8)!!)
        }
        requireView().findViewById<RecyclerView>(R.id.rvIntercity).addItemDecoration(dividerItemDecoration)
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // Every update path here ends in notifyDataSetChanged, so headers are recomputed
                // after each change.
                recyclerSectionItemDecoration.invalidateHeaders()
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rvIntercity).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (this@IntercityListFragment.items.isEmpty())
                    return
                // For example, 6 visible rows starting at position 14 with 20 items in total gives
                // 6 + 14 >= 20, so the end has been reached.
                val visibleItems: Int = requireView().findViewById<RecyclerView>(R.id.rvIntercity).layoutManager!!.childCount
                val totalItems: Int = requireView().findViewById<RecyclerView>(R.id.rvIntercity).layoutManager!!.itemCount
                val pastVisibleItems: Int = (requireView().findViewById<RecyclerView>(R.id.rvIntercity).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                // Load the next page once the end of the list is reached and the last page was full
                if (loading.not() && visibleItems + pastVisibleItems >= totalItems) {
                    // findFirstVisibleItemPosition returns -1 (RecyclerView.NO_POSITION) while
                    // nothing is laid out. Paging also needs the last loaded page to have been
                    // full, so a first page of 15 with pageSize 20 never asks for page 2.
                    if (pastVisibleItems >= 0 && lastPageFull) {
                        // The page number is raised before the request, so the request asks for
                        // the new page.
                        page++
                        loading = true
                        getViewModel()!!.loadBookingsPage(page, pageSize)
                    }
                }
            }
        })
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list).setOnRefreshListener { onRefresh() }
    }

    private fun openBookDetail(booking: Booking) {
        val activity: ComponentActivity = getActivity() ?: return
        val intent = Intent(activity, MyBookDetailActivity::class.java)
        intent.putExtra("bookId", booking.bookId)
        // The result for request code 102 goes to the activity, not to this fragment, because the
        // activity starts it.
        activity.startActivityForResult(intent, 102)
    }

    @Subscribe
    fun onBookStatusEvent(event: BookUpdateEvent) {
        // Only bookings without a status update or intercity bookings are applied to the list
        if (event.booking.updateStatus == -1 || event.booking.isIntercity) {
            // The whole list is redrawn after one item changes, and the empty view then follows
            // what the adapter actually holds.
            adapter.updateItem(event.booking)
            adapter.notifyDataSetChanged()
            if (adapter.hasItems()) {
                val emptyView = requireView().findViewById(R.id.viewEmpty) as View
                emptyView.hide()
            } else {
                showEmptyView()
            }
        }
    }

    fun updateList(list: List<Booking>) {
        if (items.isEmpty()) {
            // The first page is copied into a new ArrayList, so later addAll calls grow this
            // fragment's list and not the list the view model delivered.
            items = ArrayList(list)
            adapter.addItems(items)
            requireView().findViewById<RecyclerView>(R.id.rvIntercity).adapter = adapter
        } else {
            items.addAll(list)
            adapter.addItems(list)
        }
        adapter.notifyDataSetChanged()
        // A page counts as full when it holds at least pageSize rows. With pageSize 20, a page of
        // 20 allows more paging and a page of 7 stops it.
        lastPageFull = list.size >= pageSize
        if (items.isEmpty().not()) {
            val emptyView = requireView().findViewById(R.id.viewEmpty) as View
            emptyView.hide()
        } else {
            showEmptyView()
        }
        // Clearing the flag last re-enables the scroll listener only after the rows are in the
        // adapter.
        loading = false
    }

    fun showEmptyView() {
        requireView().findViewById<View>(R.id.viewEmpty).show()
        requireView().findViewById<ImageView>(R.id.imvEmpty).setBackgroundResource(R.drawable.bg_empty_intercity)
        requireView().findViewById<TextView>(R.id.tvNoTransaction).text = getString(R.string.no_intercity_activity)
        requireView().findViewById<android.widget.TextView>(R.id.btnAction).show()
        requireView().findViewById<android.widget.TextView>(R.id.btnAction).text = getString(R.string.order_now)
        // The empty-state button opens HomeActivity with a BookingFilter passed as the "event"
        // extra.
        requireView().findViewById<android.widget.TextView>(R.id.btnAction).setClickLogger {
            val intent = Intent(activity, HomeActivity::class.java)
            intent.putExtra("event", BookingFilter(2, 0))
            startActivity(intent)
        }
    }
}
