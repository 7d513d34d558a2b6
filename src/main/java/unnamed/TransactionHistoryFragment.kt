/*
 * Shows transaction history in pages of 20 rows, loaded through the view model and delivered back
 * through an observed LiveData. Every result is handled by updateTransactions, which also clears
 * the loading indicators. Scrolling to the end of a full page moves offset forward and sets
 * isLoading. Swipe-to-refresh resets offset to 0 and clears the adapter. An empty adapter shows an
 * empty state, which can offer a top-up button.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gojo.customer.R
import com.ralvalix.pegasus.ui.wallet.topup.TopupActivity
import com.mivitra.lib.ui.CustomLayoutManager
import com.mivitra.lib.ui.ImageView
import com.mivitra.lib.ui.TextView
import javax.inject.Inject

class TransactionHistoryFragment @Inject constructor() : BaseFragment<TransactionViewModel>() {
    private var adapter: TransactionAdapter? = null
    /**
     * Is true only while a page requested by scrolling is pending. The first load and refresh
     * loads leave it unchanged.
     */
    private var isLoading = false
    /**
     * Holds the start index of the most recently requested page. It grows by pageSize on each
     * scroll request and goes back to 0 on refresh.
     */
    private var offset = 0
    private val pageSize = 20

    /**
     * Controls only whether the empty state shows the top-up button. The adapter takes its own
     * flag from viewModel.isTopUpEnabled().
     */
    @JvmField
    @Inject
    var canTopUp: Boolean? = false

    override fun getLayoutId(): Int = R.layout.transaction_history_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setToolbarTitle(getString(R.string.transaction_history))
        setupAdapter()
        setupSwipeRefresh()
        // The observer is registered before the first fetch, so that fetch's result reaches
        // updateTransactions. It is tied to the view lifecycle, not the fragment.
        viewModel!!.getTransactions().observe(viewLifecycleOwner, ::onTransactionsChanged)
        showLoadingAndFetch()
    }

    private fun setupSwipeRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeTransactionHistory).setOnRefreshListener {
            onRefresh()
        }
    }

    /**
     * Empties the adapter and the recycled view pool so the page from offset 0 is shown on an
     * empty list. The swipe spinner stays on until updateTransactions turns it off.
     */
    private fun onRefresh() {
        requireView().findViewById<LinearLayout>(ViewIds.llProgress).hide()
        offset = 0
        adapter?.clear()
        requireView().findViewById<RecyclerView>(ViewIds.rvTransactionHistory)?.recycledViewPool?.clear()
        requireView().findViewById<RecyclerView>(ViewIds.rvTransactionHistory)?.adapter?.notifyDataSetChanged()
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeTransactionHistory).setColorSchemeResources(R.color.colorPrimary)

        viewModel!!.loadTransactions(offset, pageSize)
    }

    private fun onTransactionsChanged(page: TransactionPage?) {
        updateTransactions(page)
    }

    private fun setupAdapter(){

        // The callback gets an item's id as text, copies it to the clipboard under the label "ID",
        // and shows a toast.
        adapter = TransactionAdapter(viewModel!!, viewModel?.isTopUpEnabled() ?: false) {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("ID", it)
            clipboard.setPrimaryClip(clip)
            requireActivity().showToastRes(R.string.copied, false)
        }

        requireView().findViewById<RecyclerView>(ViewIds.rvTransactionHistory).run {
            adapter = this@TransactionHistoryFragment.adapter
            layoutManager = CustomLayoutManager(requireView().findViewById<RecyclerView>(ViewIds.rvTransactionHistory).context)

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Nothing happens while the fragment is detached or the list is empty. This
                    // stops scrolling from triggering a request before the first page has arrived.
                    if (!isAdded || recyclerView.adapter?.getItemCount() == 0)
                        return
                    val layoutManager = recyclerView.getLayoutManager() as CustomLayoutManager
                    val visibleItemCount = layoutManager.getChildCount()
                    val totalItemCount = layoutManager.getItemCount()
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

                    // Request the next page once the end is reached and the last page was full
                    if (!isLoading && totalItemCount == firstVisibleItemPosition + visibleItemCount) {
                        // If the first page has 20 rows at offset 0, then 20 == 0 + 20, so offset
                        // becomes 20 and rows 20 to 39 are requested. If the first page has 15
                        // rows, 15 ≠ 20, so no further page is requested.
                        if (recyclerView.adapter?.itemCount == offset + pageSize ) {
                            offset += pageSize
                            // Blocks repeated requests while scrolling. updateTransactions sets it
                            // back to false, and rolls offset back when the page is null or empty.
                            isLoading = true
                            showNoResult()
                        }
                    }
                }
            })
        }
    }

    private fun showLoadingAndFetch() {
        requireView().findViewById<View>(ViewIds.pbTransaction).show()
        viewModel?.loadTransactions(offset, pageSize)
    }

    /**
     * Shows the bottom progress row, hides the no-result text, and requests the page at the
     * current offset.
     */
    private fun showNoResult(){
        requireView().findViewById<LinearLayout>(ViewIds.llProgress).show()
        requireView().findViewById<TextView>(ViewIds.tvNoResultLM).hide()
        viewModel?.loadTransactions(offset, pageSize)

    }

    /**
     * If a scroll request returns null or an empty list, offset steps back, for example from 40 to
     * 20. The next scroll then asks for the same page again, and maxOf keeps offset at 0 or above.
     */
    private fun updateTransactions(page: TransactionPage?){
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeTransactionHistory).isRefreshing = false
        requireView().findViewById<View>(ViewIds.pbTransaction).hide()
        requireView().findViewById<LinearLayout>(ViewIds.llProgress).hide()
        page?.list?.takeIf { it.isNotEmpty() }?.let {
            requireView().findViewById<View>(ViewIds.viewEmpty).hide()
            requireView().findViewById<RecyclerView>(ViewIds.rvTransactionHistory).recycledViewPool.clear()
            adapter?.updateItems(it)
            requireView().findViewById<RecyclerView>(ViewIds.rvTransactionHistory)?.adapter?.notifyDataSetChanged()
            isLoading = false
        } ?: run {
            if (isLoading) {
                offset = maxOf(0, offset - pageSize)
                isLoading = false
            }
            // The empty state appears only when no rows are held. An empty follow-up page leaves
            // the rows already shown in place.
            if(adapter?.isEmpty() == true) {
                showEmptyState()
            }
        }
    }

    /**
     * The top-up button opens the top-up screen and finishes this activity, so going back does not
     * return to this list.
     */
    private fun showEmptyState() {
        requireView().findViewById<View>(ViewIds.viewEmpty).show()
        requireView().findViewById<ImageView>(ViewIds.imvEmpty).setBackgroundResource(R.drawable.bg_empty_transaction)
        requireView().findViewById<TextView>(ViewIds.tvNoTransaction).setText(R.string.no_transaction_history)
        if (canTopUp == true) {
            requireView().findViewById<android.widget.TextView>(ViewIds.btnAction).show()
            requireView().findViewById<android.widget.TextView>(ViewIds.btnAction).text = getString(R.string.top_up)
            requireView().findViewById<android.widget.TextView>(ViewIds.btnAction).setClickLogger {
                startActivity(TopupActivity.newIntent(requireActivity(), null))
                activity?.finish()
            }
        }
    }
}
