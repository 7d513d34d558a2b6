/*
 * Shows the user's bookings as a paged, pull-to-refresh list with an empty state, and opens a
 * booking's detail screen on tap. Pages are requested from the view model by offset, and results
 * arrive through cardsLiveData into onBooksLoaded, which appends them to both books and the
 * adapter. Scrolling to the end of a full page asks for the next one, guarded by isRequestPending.
 * The first load, a refresh and a cancellation event each reset page to 0 and clear the list,
 * while booking update events refresh single rows.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gojo.customer.R
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.mivitra.lib.ui.CustomLayoutManager
import com.mivitra.lib.ui.ImageView
import com.mivitra.lib.ui.TextView
import com.squareup.otto.Subscribe
import javax.inject.Inject

class MyBookingFragment @Inject constructor() : BaseFragment<HomeViewModel>() {
    /**
     * lateinit, built in setupBookingList, which onViewCreated runs before observing data; the
     * event handlers and refresh also use it.
     */
    private lateinit var mBookAdapter: BookingAdapter

    /**
     * Set only by the scroll listener and cleared on every result, so a second next-page request
     * cannot start while one is outstanding.
     */
    private var isRequestPending = false
    /**
     * Offset of the first item of the latest requested page, advancing by pageSize (0, 20, 40)
     * rather than a page index.
     */
    var page = 0
    var pageSize = 20
    var books: MutableList<Booking> = ArrayList()
    private var isLoadMore = false

    @Subscribe
    fun onReloadEvent(model: BookCancelResponse) {
        // Starts over from offset 0 after a cancellation, so the list reloads from its first page.
        mBookAdapter.clear()
        books.clear()
        page = 0
        viewModel.loadDrivers(page, pageSize, true)
    }

    override fun getLayoutId(): Int {
        return R.layout.list_city_frag
    }

    private fun setupBookingList() {
        mBookAdapter = BookingAdapter(viewModel) {
            openBookDetail(it)
        }
        mBookAdapter.setHasStableIds(true)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.lvMyBookingNow)
        recyclerView.setAdapter(mBookAdapter)
        recyclerView.setLayoutManager(CustomLayoutManager(requireActivity()))

        // Section header decoration
        val header = HeaderDecoration(mBookAdapter)
        recyclerView.addItemDecoration(header)
        val decoration = DividerDecoration(activity, 1)
        val drawable = requireActivity().getThemeDrawable(R.drawable.line_divider_8)
        decoration.setDrawable(drawable!!)
        recyclerView.addItemDecoration(decoration)

        // Refresh headers when data changes
        mBookAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                header.invalidateHeaders()
            }
        })

        // Load the next page once the end of a full page is reached
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Ignores scroll callbacks once the fragment is no longer added.
                if (!isAdded) return
                if (recyclerView.getAdapter() != null && recyclerView.getAdapter()!!.itemCount == 0) return
                val layoutManager = recyclerView.getLayoutManager() as CustomLayoutManager
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()

                // Requests a page only when the last item is visible and the adapter holds exactly
                // page + pageSize items, meaning the last page came back full. With pageSize 20,
                // 20 items at offset 0 request offset 20, but 35 items after offset 20 stop
                // further paging.
                if (!isRequestPending && totalItemCount == pastVisibleItems + visibleItemCount &&
                    recyclerView.getAdapter() != null && recyclerView.getAdapter()!!.itemCount == page + pageSize
                ) {
                    page += pageSize
                    isLoadMore = true
                    isRequestPending = true
                    viewModel.loadDrivers(page, pageSize, true)
                }
            }
        })

        val mSwipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list)
        mSwipeRefreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { this.onRefresh() })
    }

    private fun onRefresh() {
        mBookAdapter.clear()
        books.clear()
        val mSwipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list)
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        page = 0
        // Clears both the adapter and the local list before reloading, so the refreshed first page
        // replaces rather than extends the rows.
        viewModel.cancelPendingOffer()
        viewModel.loadDrivers(page, pageSize, true)
    }

    private fun onBooksReceived(books: MutableList<Booking>?) {
        onBooksLoaded(books)
    }

    private fun onBooksLoaded(books: MutableList<Booking>?) {
        // Loading state is posted only for loads not started by the scroll listener: true when
        // books arrived, false when the result is empty or null.
        if (!isRequestPending) {
            if (books == null || books.isEmpty()) {
                bus.post(LoadingStateEvent(false, 0))
            } else {
                bus.post(LoadingStateEvent(true, 0))
            }
        }

        // Cleared on every result, empty ones included, so the scroll listener can request again.
        isRequestPending = false
        val mSwipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list)
        mSwipeRefreshLayout.setRefreshing(false)

        if (books != null && books.isNotEmpty()) {
            appendBooks(books)
            val tvEmpty = requireView().findViewById<View>(R.id.viewEmpty)
            tvEmpty?.hideView()
        } else if (this.books.isEmpty()) {
            showEmptyState()
        }
    }

    @Subscribe
    fun onBookUpdated(event: BookUpdateEvent) {
        val b: Booking = event.booking
        // Only bookings with updateStatus -1 or transport bookings refresh the list; other updates
        // are ignored.
        if (b.updateStatus == -1 || b.isTransport) {
            mBookAdapter.refreshBook(b)
            mBookAdapter.notifyDataSetChanged()
            val isEmpty = this.mBookAdapter.isEmpty()
            if (isEmpty) {
                showEmptyState()
            } else {
                val tvEmpty = requireView().findViewById<View>(R.id.viewEmpty)
                tvEmpty?.hideView()
            }
        }
    }

    // Append a new page of books to the list and the adapter
    private fun appendBooks(books: MutableList<Booking>) {
        // The first page is copied into a new list, handed to the adapter and the adapter is set
        // on the RecyclerView again; later pages are added to both lists.
        if (this.books.isEmpty()) {
            this.books = ArrayList(books)
            this.mBookAdapter.addItems(this.books)
            requireView().findViewById<RecyclerView>(R.id.lvMyBookingNow).setAdapter(this.mBookAdapter)
        } else {
            this.books.addAll(books)
            this.mBookAdapter.addItems(books)
        }
        this.mBookAdapter.notifyDataSetChanged()
        if (this.books.isEmpty()) {
            showEmptyState()
        } else {
            val tvEmpty = requireView().findViewById<View>(R.id.viewEmpty)
            tvEmpty?.hideView()
        }
    }

    private fun openBookDetail(book: Booking) {
        val activity: ComponentActivity? = getActivity()
        if (activity == null) return
        val intent = Intent(activity, MyBookDetailActivity::class.java)
        intent.putExtra("bookId", book.bookId)
        // Request code 102 identifies this detail request when the result comes back to the
        // activity.
        activity.startActivityForResult(intent, 102)
    }

    private fun showEmptyState() {
        val tvEmpty = requireView().findViewById<View>(R.id.viewEmpty)
        tvEmpty?.showView()
        val imvEmpty = requireView().findViewById<ImageView>(R.id.imvEmpty)
        imvEmpty.setBackgroundResource(R.drawable.bg_empty_history_transport)
        val tvNoTransaction = requireView().findViewById<TextView>(R.id.tvNoTransaction)
        tvNoTransaction.setText(getString(R.string.no_transport_activity))

        // The action button becomes an order-now button that opens HomeActivity with a
        // BookingFilter(0, 0) under the key event.
        val btAction = requireView().findViewById<android.widget.TextView>(R.id.btnAction)
        btAction?.showView()
        val btOrderNow = requireView().findViewById<android.widget.TextView>(R.id.btnAction)
        btOrderNow.setText(getString(R.string.order_now))
        val btOrderNowClick = requireView().findViewById<android.widget.TextView>(R.id.btnAction)
        btOrderNowClick?.setClickLogger {
            val i = Intent(activity, HomeActivity::class.java)
            i.putExtra("event", BookingFilter(0, 0))
            startActivity(i)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setupBookingList()
        // Observing after setupBookingList ensures mBookAdapter exists before the first result
        // arrives.
        viewModel.cardsLiveData.observe(getViewLifecycleOwner(), this::onBooksReceived)
        page = 0
        books.clear()
        // The first load omits the third argument that every other loadDrivers call passes as
        // true.
        viewModel.loadDrivers(page, pageSize)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
