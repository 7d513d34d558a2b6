/*
 * Shows the user's bookings as a paged, pull-to-refresh list. When the view is created, the
 * fragment sets up the RecyclerView, observes the view model's booking list and requests page 1.
 * Every emitted list goes through showBookings and appendBookings, which add it to both the local
 * `bookings` list and the adapter. Scrolling to the end requests the next page, with `isLoading`
 * blocking repeat requests, while swipe-to-refresh and BookRefreshEvent clear everything and
 * restart at page 1. Otto bus events update single bookings and the empty state, and tapping a
 * booking opens one of two detail screens.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gojo.customer.R
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.ralvalix.pegasus.ui.book.history.HistoryActivityActivity
import com.ralvalix.pegasus.ui.feed_detail.FeedDetailActivity
import com.mivitra.lib.ui.ImageView
import com.squareup.otto.Subscribe
import javax.inject.Inject

class BookingHistoryFragment @Inject constructor() : BaseFragment<HomeViewModel>() {

    /**
     * Calls invalidateHeaders on the header decoration each time the adapter reports a full data
     * change, so headers are worked out again after every notifyDataSetChanged in this fragment.
     */
    class BookingAdapterObserver(private var decoration: HeaderDecoration) : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            decoration.invalidateHeaders()
        }
    }

    private lateinit var adapter: BookingAdapter
    private var historyMenuItem: MenuItem? = null
    /**
     * Every booking appended since the last reset. The scroll listener does not page while it is
     * empty, and appendBookings uses it to choose the empty state.
     */
    private var bookings: MutableList<Booking> = mutableListOf()
    /**
     * Set when scrolling requests the next page and cleared at the end of appendBookings, so only
     * one load-more request is made per page that arrives.
     */
    private var isLoading = false
    /**
     * One-based page index, raised by the scroll listener and set back to 1 on refresh.
     */
    var page = 1
    val pageSize = 20

    /**
     * Swipe-to-refresh handler. It empties the adapter and local list and asks for page 1 again
     * with isLoadMore = true.
     */
    private fun onRefreshSwipe() {
        adapter.clear()
        bookings.clear()
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_list).setColorSchemeResources(R.color.colorPrimary)
        page = 1
        viewModel!!.clearPendingRequest()
        viewModel!!.loadCardPage(page = page, pageSize = pageSize, isLoadMore = true)
    }

    @Subscribe
    fun onBookingListChanged(model: BookCancelResponse) {
        // The event payload is not read. The empty state depends only on the view model's recent
        // trips.
        val recentTrips = viewModel!!.getRecentTrips()
        if (recentTrips.isNullOrEmpty()) {
            showEmptyState()
        } else {
            requireView().findViewById<View>(ViewIds.viewEmpty).hideView()
        }
    }

    /**
     * Posts ProgressEvent(true) when there are recent trips, and false when the list is null or
     * empty. It runs after each list emission and each single-booking update.
     */
    fun updateBookingBadge() {
        val recentTrips = viewModel!!.getRecentTrips()
        bus.post(
            ProgressEvent(
                if (recentTrips.isNullOrEmpty()) false else true
            )
        )
    }

    private fun setupRecyclerView() {
        adapter = BookingAdapter(viewModel!!) { openBookingDetail(it) }
        // Stable ids let RecyclerView keep item views matched across the many notifyDataSetChanged
        // calls here.
        adapter.setHasStableIds(true)
        requireView().findViewById<RecyclerView>(ViewIds.rcvBookings).adapter = adapter
        val layoutManager: RecyclerView.LayoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(ViewIds.rcvBookings).layoutManager = layoutManager
        val headerDecoration = HeaderDecoration(adapter)
        requireView().findViewById<RecyclerView>(ViewIds.rcvBookings).addItemDecoration(headerDecoration)
        val divideItemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        divideItemDecoration.setDrawable(requireActivity().getThemeDrawable(R.drawable.line_divider_8)!!)
        requireView().findViewById<RecyclerView>(ViewIds.rcvBookings).addItemDecoration(divideItemDecoration)
        // The observer keeps the same HeaderDecoration instance that was added to the list, so the
        // headers drawn are the ones that get invalidated.
        adapter.registerAdapterDataObserver(BookingAdapterObserver(headerDecoration))
        requireView().findViewById<RecyclerView>(ViewIds.rcvBookings).addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // No paging happens until at least one non-empty page has arrived.
                if (bookings.isEmpty()) return
                val mRecyclerView = requireView().findViewById<RecyclerView>(ViewIds.rcvBookings)
                val visibleItemCount = mRecyclerView.layoutManager!!.childCount
                val totalItemCount = mRecyclerView.layoutManager!!.itemCount
                val pastVisiblesItems =
                    (mRecyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                if (!isLoading) {
                    // The list counts as scrolled to the end when visible children plus the first
                    // visible index reach the item count. Example: 8 visible + first index 12 = 20
                    // ≥ 20 items.
                    if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                        // A first index of -1 (nothing laid out) is excluded. Requiring at least
                        // pageSize items means a first page of 15 bookings never asks for page 2.
                        if (pastVisiblesItems >= 0 && totalItemCount >= pageSize) {
                            page++
                            isLoading = true
                            viewModel!!.loadCardPage(page = page, pageSize = pageSize)
                        }
                    }
                }
            }
        })
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_list).setOnRefreshListener { onRefreshSwipe() }
    }

    /**
     * Inflates the history menu and makes its history item visible.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_history, menu)
        historyMenuItem = menu.findItem(R.id.actionHistory)
        historyMenuItem?.isVisible = true
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The history item opens the history screen, and every other item goes to the superclass.
        if (item.itemId == R.id.actionHistory) {
            val intent = Intent(activity, HistoryActivityActivity::class.java)
            startActivity(intent)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected get called for this
        // fragment.
        setHasOptionsMenu(true)
        setupRecyclerView()
        // Tied to viewLifecycleOwner, so observation stops when the view is destroyed. Each
        // emission is appended rather than replacing the list.
        viewModel!!.getBookingList().observe(
            viewLifecycleOwner,
            Observer {
                showBookings(it)
            }
        )
        // First request, made without isLoadMore, using the current value of `page`.
        viewModel!!.loadCardPage(page = page, pageSize = pageSize)
    }

    /**
     * Stops the refresh spinner and updates the badge on every emission. A null list appends
     * nothing and leaves isLoading unchanged.
     */
    private fun showBookings(bookings: List<Booking>?) {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_list).isRefreshing = false
        updateBookingBadge()
        bookings?.let { appendBookings(it) }
    }

    private fun openBookingDetail(booking: Booking) {
        val activity = activity ?: return
        // A pricingType of 1 opens the feed detail screen with hydra = true, and any other value
        // opens MyBookDetailActivity with a "bookId" extra. Both are started from the host
        // activity with request code 102, so the result goes to the activity, not to this
        // fragment.
        if (booking.pricingType == 1) {
            activity.startActivityForResult(
                FeedDetailActivity.newIntent(
                    requireContext(),
                    bookId = booking.bookId,
                    hydra = true
                ), 102
            )
        } else {
            val intent = Intent(activity, MyBookDetailActivity::class.java).apply {
                putExtra("bookId", booking.bookId)
            }
            activity.startActivityForResult(intent, 102)
        }
    }

    @Subscribe
    fun onBookingEvent(event: BookUpdateEvent) {
        // Hands the updated booking to the adapter and redraws the whole list. The empty state
        // here comes from the adapter, not from `bookings`.
        adapter.refreshBook(event.booking)
        adapter.notifyDataSetChanged()
        if (adapter.isEmpty) {
            showEmptyState()
        } else {
            requireView().findViewById<View>(ViewIds.viewEmpty).hideView()
        }
        updateBookingBadge()
    }

    /**
     * The empty state is based on the accumulated list, so an empty later page keeps earlier
     * bookings visible. The adapter is attached again if the RecyclerView holds a different one.
     * isLoading is cleared last so scrolling can request the next page.
     */
    private fun appendBookings(bookings: List<Booking>) {
        this.bookings.addAll(bookings)
        adapter.addItems(bookings)
        adapter.notifyDataSetChanged()
        val rcvBookings = requireView().findViewById<RecyclerView>(ViewIds.rcvBookings)
        if (rcvBookings.adapter !== adapter) rcvBookings.adapter = adapter
        if (this.bookings.isEmpty()) {
            showEmptyState()
        } else {
            requireView().findViewById<View>(ViewIds.viewEmpty).hideView()
        }
        isLoading = false
    }

    @Subscribe
    fun onBookingRefresh(model: BookRefreshEvent) {
        // Paging restarts at page 1 after the adapter and local list are emptied.
        adapter.clear()
        bookings.clear()
        page = 1
        viewModel!!.clearPendingRequest()
        viewModel!!.loadCardPage(page = page, pageSize = pageSize, isLoadMore = true)
    }

    /**
     * Fills the empty view with an image, a message and an action button.
     */
    private fun showEmptyState() {
        requireView().findViewById<View>(ViewIds.viewEmpty).showView()
        requireView().findViewById<ImageView>(ViewIds.imvEmpty).setBackgroundResource(R.drawable.bg_empty_bookings)
        requireView().findViewById<TextView>(ViewIds.btnAction).text = getString(R.string.view_all_services)
        requireView().findViewById<TextView>(ViewIds.tvNoTransaction).text = getString(R.string.no_booking_in_activity)
        val btnAction = requireView().findViewById<TextView>(ViewIds.btnAction)
        btnAction.showView()
        // When a booking is active, the button first finishes the host activity. In either case it
        // then posts SelectTabEvent(0).
        requireView().findViewById<TextView>(ViewIds.btnAction).setClickLogger {
            if (viewModel!!.isBookingActive()) {
                activity?.finish()
            }
            bus.post(SelectTabEvent(0))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutResId() = R.layout.list_book_frag
}
