/*
 * Shows the user's booking receipts as a list loaded in pages of 20 through the view model, whose
 * results arrive in onResponse. Each loaded page is appended to the adapter and also added to
 * savedJson, a single JSON array. That array and the offset go into the saved state, so a
 * recreated view rebuilds the list without a request. Scrolling to the end advances start and sets
 * loading, and onResponse clears loading again. On a failed page it moves start back.
 * Swipe-to-refresh and an OK result from ReceiptActivity both clear the list and reload it from
 * offset 0.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gojo.customer.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralvalix.pegasus.ui.feed_detail.FeedDetailActivity
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.ralvalix.pegasus.ui.receipt.ReceiptActivity
import com.mivitra.lib.ui.ImageView
import com.mivitra.lib.ui.TextView
import javax.inject.Inject

class ReceiptHistoryFragment
@Inject constructor() : BaseFragment<HistoryViewModel>() {


    lateinit var mReceiptAdapter: ReceiptAdapter
    // Offset of the last requested page. It grows by pageSize when the end is reached and shrinks
    // back when that page fails.
    private var start = 0
    // True while a next-page request is in flight. It decides whether an empty or failed result
    // shows the empty view (first page) or only ends the paging (next page).
    private var loading = false

    // JSON of the receipts loaded so far, restored from the saved state
    private var savedJson: String? = null
    private val pageSize = 20

    companion object {}

    override fun getLayoutId(): Int = R.layout.list_history_city_frag

    // Captures the generic List<BookingReceipt> type so Gson can deserialize the saved JSON into a
    // typed list.
    class ReceiptListType : TypeToken<List<BookingReceipt>>()

    // appendToAdapter calls notifyDataSetChanged, and this observer turns that into a header
    // refresh on the decoration.
    class DecorationObserver(
        private val decoration: HeaderDecoration
    ) : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            decoration.invalidateHeaders()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setupRecyclerView()

        // A saved list is reused as is with its offset, and no request is made; otherwise the
        // first page is loaded.
        if (savedInstanceState?.getString("data") != null) {
            view.findViewById<View>(R.id.pbReceipt).hideView()
            view.findViewById<LinearLayout>(R.id.llProgress).hideView()
            savedJson = savedInstanceState.getString("data")
            start = savedInstanceState.getInt("start")
            val data = Gson().fromJson<List<BookingReceipt>>(savedJson, ReceiptListType().type)
            if (!data.isNullOrEmpty()) {
                view.findViewById<View>(R.id.viewEmpty).hideView()
                appendToAdapter(data)
            }
        } else {
            showEmptyState()
        }
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list).setOnRefreshListener {
            refreshList()
        }
        viewModel.getReceiptResult().observe(viewLifecycleOwner) { onResponse(it) }
    }


    private fun onResponse(response: HistoryResponse?) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list).isRefreshing = false
        // Any result other than 200, including null, counts as a failure.
        if (response?.returnCode == 200) {
            requireView().findViewById<View>(R.id.pbReceipt).hideView()
            requireView().findViewById<LinearLayout>(R.id.llProgress).hideView()
            val data = response.response
            if (!data.isNullOrEmpty()) {
                val json = Gson().toJson(data)
                appendToAdapter(data)
                // Join the new JSON array onto the saved one
                savedJson = savedJson?.let {
                    // Both strings must be JSON arrays. Dropping "]" from "[a,b]" and "[" from
                    // "[c]" gives "[a,b" + "," + "c]" = "[a,b,c]".
                    it.substring(0, it.length - 1) + "," + json.substring(1, json.length)
                } ?: json
            } else {
                if (!loading) {
                    showEmptyView()
                }
                loading = false
            }
        } else {
            if (!loading) {
                showEmptyView()
            } else {
                // Rolls the offset back, so the next scroll requests the same page again; for
                // example 40 goes back to 20 and the next scroll asks for 40.
                start -= pageSize
                requireView().findViewById<LinearLayout>(R.id.llProgress).hideView()
            }
            loading = false
        }
    }


    // Starts a fresh load from offset 0 with no saved JSON, hiding the empty view and showing the
    // main spinner until onResponse.
    private fun showEmptyState() {
        start = 0
        savedJson = null
        requireView().findViewById<View>(R.id.viewEmpty).hideView()
        requireView().findViewById<View>(R.id.pbReceipt).showView()
        viewModel.loadReceiptHistory(start, pageSize)
    }

    // Shows the bottom progress row with its no-result text cleared, then requests the page at the
    // already advanced start.
    private fun showLoadingMore() {

        requireView().findViewById<LinearLayout>(R.id.llProgress).showView()
        requireView().findViewById<TextView>(R.id.tvNoResultLM).clearText()
        requireView().findViewById<TextView>(R.id.tvNoResultLM).hideView()
        requireView().findViewById<View>(R.id.pbReceiptLM).showView()
        viewModel.loadReceiptHistory(start, pageSize)
    }


    private fun setupRecyclerView() {

        mReceiptAdapter = ReceiptAdapter(requireActivity(),viewModel) { receipt ->

            openReceipt(receipt)
        }

        mReceiptAdapter.setHasStableIds(true)
        requireView().findViewById<RecyclerView>(R.id.lvMyBookingNow).adapter = mReceiptAdapter
        val llmBookingNow = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.lvMyBookingNow).layoutManager = llmBookingNow
        val decoration = HeaderDecoration(mReceiptAdapter)
        requireView().findViewById<RecyclerView>(R.id.lvMyBookingNow).addItemDecoration(decoration)
        requireView().findViewById<RecyclerView>(R.id.lvMyBookingNow).addItemDecoration(DividerDecoration(activity, LinearLayoutManager.VERTICAL).apply {
            setDrawable(requireActivity().getThemeDrawable(R.drawable.line_divider_8)!!)
        })
        mReceiptAdapter.registerAdapterDataObserver(DecorationObserver(decoration))

        // Load the next page once the end of the list is reached
        requireView().findViewById<RecyclerView>(R.id.lvMyBookingNow).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = requireView().findViewById<RecyclerView>(R.id.lvMyBookingNow).layoutManager!!.childCount
                val totalItemCount = requireView().findViewById<RecyclerView>(R.id.lvMyBookingNow).layoutManager!!.itemCount
                val firstVisibleItemPosition = (requireView().findViewById<RecyclerView>(R.id.lvMyBookingNow).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                // Fires when the last item is on screen: 8 children visible from position 12 of 20
                // items gives 20 >= 20. The loading guard stops repeated requests over the
                // following scroll frames.
                if (!loading && visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
                    start += pageSize
                    loading = true
                    showLoadingMore()
                }
            }
        })
    }

    private fun openReceipt(receipt: BookingReceipt) {
        // Type 1 opens the feed detail with request code 102; every other type opens
        // ReceiptActivity with the receipt under "model" and code 103. Only 103 is handled in
        // onActivityResult.
        when (receipt.pricingType) {
            1 -> {
                val openFeedDetail = FeedDetailActivity.newIntent(requireContext(), null, receipt.bookId, true)
                startActivityForResult(openFeedDetail, 102)
            }
            else -> {
                val openQupCab = Intent(activity, ReceiptActivity::class.java)
                openQupCab.putExtra("model", receipt)
                startActivityForResult(openQupCab, 103)
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // the receipt was rated or tipped: the list shows it as it now is
        if (requestCode == 103 && resultCode == android.app.Activity.RESULT_OK) refreshList()
    }

    // Clears the adapter, the offset and the saved JSON, then asks for offset 0 and 20 items, the
    // same values as pageSize. onResponse stops the swipe spinner.
    private fun refreshList() {
        mReceiptAdapter.clearItems()
        start = 0
        savedJson = null
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list).setColorSchemeResources(R.color.colorPrimary)
        viewModel.loadReceiptHistory(0, 20)
    }


    // Its button opens HomeActivity with a BookingFilter(0, 0) under the "event" extra.
    private fun showEmptyView() {
        requireView().findViewById<View>(R.id.viewEmpty).showView()
        requireView().findViewById<ImageView>(R.id.imvEmpty).setBackgroundResource(R.drawable.bg_empty_history_transport)
        requireView().findViewById<TextView>(R.id.tvNoTransaction).text = getString(R.string.no_transport_activity)
        requireView().findViewById<android.widget.TextView>(R.id.btnAction).showView()
        requireView().findViewById<android.widget.TextView>(R.id.btnAction).text = getString(R.string.order_now)
        requireView().findViewById<android.widget.TextView>(R.id.btnAction).setClickLogger {

            val home = Intent(activity, HomeActivity::class.java)
            home.putExtra("event", BookingFilter(0, 0))
            startActivity(home)
        }
    }


    // Runs for both restored and newly loaded pages. The adapter is set again only outside a
    // next-page load, and loading is reset here for successful pages. Exceptions are printed and
    // not passed on.
    private fun appendToAdapter(receipts: List<BookingReceipt>) {
        try {

            mReceiptAdapter.addItems(receipts)
            if (!loading) {
                requireView().findViewById<RecyclerView>(R.id.lvMyBookingNow).adapter = mReceiptAdapter
            }
            loading = false
            mReceiptAdapter.notifyDataSetChanged()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null savedJson leaves "data" absent, so onViewCreated loads from scratch instead of
        // restoring.
        outState.putString("data", savedJson)
        outState.putInt("start", start)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
