/*
 * Shows a paged list of delivery receipts in a RecyclerView, fetching pages of pageSize through
 * the view model and appending each reply to the adapter. Every request, whether first page,
 * scroll-triggered next page or refresh, goes through loadOrderHistory, and every reply comes back
 * through the observed LiveData into handleResponse. The offset, the loading flag and the
 * cachedData JSON are shared state: loading marks a scroll-triggered page in flight, and
 * cachedData holds every fetched item as one JSON array so a saved instance state can rebuild the
 * list without a network call. Returning from a receipt with RESULT_OK clears the list and reloads
 * from offset 0.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gojo.customer.R
import com.google.gson.Gson
import com.ralvalix.pegasus.ui.receipt.ReceiptActivity
import kotlinx.android.synthetic.main.list_history_delivery_frag.*
import javax.inject.Inject

class DeliveryHistoryFragment @Inject constructor() : BaseFragment<HistoryViewModel>() {

    companion object {
        const val RECEIPT_REQUEST_CODE = 103
    }

    private lateinit var receiptAdapter: ReceiptAdapter
    /**
     * Index of the first item of the most recently requested page; it grows by pageSize per scroll
     * request and is moved back when that request fails.
     */
    private var offset = 0

    /**
     * True only while a next-page request started by scrolling is pending; it decides whether an
     * empty reply shows the empty view and whether a failure rolls offset back.
     */
    private var loading = false
    /**
     * Every item received since the last reset, as one JSON array; it stays null until the first
     * non-empty page arrives.
     */
    private var cachedData: String? = null
    private val pageSize: Int = 20

    override fun getLayoutResId(): Int {
        return R.layout.list_history_delivery_frag
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setupRecyclerView()

        // Saved state rebuilds the list from the cached JSON and skips the network; with no cached
        // data the first page is fetched instead.
        if (savedInstanceState?.getString("data") != null) {
            pbReceipt.hideView()
            llProgress.hideView()
            cachedData = savedInstanceState.getString("data")
            offset = savedInstanceState.getInt("start")
            val items = Gson().fromJson<List<BookingReceipt>>(cachedData, ReceiptListTypeToken().type)
            if (items != null && items.isNotEmpty()) {
                viewEmpty.hideView()
                appendItems(items)
            }
        } else {
            loadFirstPage()
        }

        swipe_refresh_list.setOnRefreshListener { reloadData() }
        // Every reply, for any page, is handled here.
        viewModel.getOrderResult().observe(viewLifecycleOwner, Observer { handleResponse(it) })
    }

    private fun setupRecyclerView() {
        receiptAdapter = ReceiptAdapter(requireActivity(), viewModel) {
            openReceipt(it)
        }

        receiptAdapter.setHasStableIds(true)

        lvMyBookingNow.adapter = receiptAdapter
        lvMyBookingNow.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)

        val headerDecoration = HeaderDecoration(receiptAdapter as HeaderAdapter<*>)
        lvMyBookingNow.addItemDecoration(headerDecoration)


        val dividerItemDecoration = DividerDecoration(activity, LinearLayout.VERTICAL)
        val drawable = requireActivity().getThemeDrawable(R.drawable.line_divider_8)
        dividerItemDecoration.setDrawable(drawable!!)

        lvMyBookingNow.addItemDecoration(dividerItemDecoration)

        // Lets the sticky headers refresh whenever the adapter reports a full data change, as
        // appendItems does with notifyDataSetChanged.
        receiptAdapter.registerAdapterDataObserver(StickyHeaderObserver(headerDecoration))

        lvMyBookingNow.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Position just past the last visible row: with first visible position 14 and 6
                // rows on screen it is 20, which reaches an item count of 20 and triggers a
                // request.
                val pastVisibleItem = (lvMyBookingNow.layoutManager!!.childCount + (lvMyBookingNow.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
                val totalItemCount = lvMyBookingNow.layoutManager!!.itemCount

                // Request the next page once the end of the list is reached
                if (!loading && pastVisibleItem >= totalItemCount) {
                    // The offset is advanced before the request so it names the page being
                    // fetched; handleResponse moves it back if that request fails.
                    offset += pageSize
                    loading = true
                    loadNextPage()
                }
            }
        })
    }

    private fun openReceipt(item: BookingReceipt) {
        val intent = Intent(activity, ReceiptActivity::class.java)
        intent.putExtra("model", item)
        // The request code lets onActivityResult pick out this screen's return.
        startActivityForResult(intent, RECEIPT_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // the receipt was rated or tipped: the list shows it as it now is
        if (requestCode == RECEIPT_REQUEST_CODE && resultCode == android.app.Activity.RESULT_OK) reloadData()
    }

    /**
     * Starts over from offset 0 without touching the loading flag; used by pull-to-refresh and
     * after a receipt returns RESULT_OK.
     */
    private fun reloadData() {
        receiptAdapter.clearItems()
        cachedData = null
        offset = 0
        swipe_refresh_list.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary)
        viewModel.loadOrderHistory(offset, pageSize)
    }

    private fun loadFirstPage() {
        offset = 0
        cachedData = null
        viewEmpty.hideView()
        pbReceipt.showView()
        viewModel.loadOrderHistory(offset, pageSize)
    }

    /**
     * Shows the footer progress row while a following page loads; the full-screen spinner is only
     * used for the first page.
     */
    private fun loadNextPage() {
        llProgress.showView()
        tvNoResultLM.clearText()
        tvNoResultLM.hideView()
        pbReceiptLM.showView()
        viewModel.loadOrderHistory(offset, pageSize)
    }

    private fun appendItems(items: List<BookingReceipt>) {
        try {
            receiptAdapter.addItems(items)
            // The adapter is set again only when this is not a scroll-triggered page, such as a
            // restore or the first page; loading is then cleared so another page may be requested.
            if (!loading) {
                lvMyBookingNow.adapter = receiptAdapter
            }
            loading = false

            receiptAdapter.notifyDataSetChanged()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun handleResponse(result: HistoryResponse?) {
        swipe_refresh_list.isRefreshing = false

        if (result != null && result.returnCode == 200) {
            pbReceipt.hideView()
            llProgress.hideView()

            val bookings: List<BookingReceipt>? = result.response


            // An empty page after scrolling means there are no more items, so the list stays as it
            // is; on a first page or refresh it means there is no history.
            if (bookings.isNullOrEmpty()) {

                if (!loading) {
                    showEmptyView()
                }

                loading = false
            } else {
                viewEmpty.hideView()

                val json = Gson().toJson(bookings)
                appendItems(bookings)

                // Merge the new JSON array into the cached one
                cachedData = cachedData?.let {
                    // Drops the closing bracket of the cached array and the opening bracket of the
                    // new one, so "[a,b]" and "[c]" become "[a,b,c]".
                    val temp = it.substring(0, it.length - 1)
                    val json1 = json.substring(1, json.length)
                    "$temp,$json1"
                } ?: json
            }

        } else {
            // A null result or any return code other than 200 shows the empty view, unless a next
            // page was requested; then the list stays and that page can be requested again.
            if (loading) {
                offset -= pageSize
                llProgress.hideView()
            } else {
                showEmptyView()
            }
            loading = false
        }
    }

    private fun showEmptyView() {
        viewEmpty.showView()
        imvEmpty.setBackgroundResource(R.drawable.bg_empty_delivery_history)
        tvNoTransaction.text = getString(R.string.no_delivery_activity)

        btnAction.hideView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // cachedData may be null here, in which case onViewCreated fetches the first page instead
        // of restoring.
        outState.putString("data", cachedData)
        outState.putInt("start", offset)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
