/*
 * Shows the presenter's history in a simple adapter and asks for the next page whenever a downward
 * scroll can go no further. Each emission of historyData carries every page loaded so far. It
 * replaces the adapter's whole list, redraws it, and shows the empty label only when that list is
 * empty.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gojo.customer.R
import javax.inject.Inject

/** The friends the user referred, page by page from the server as the list reaches its end. */
class ReferralHistoryFragment @Inject constructor() : BaseFragment<ReferralPresenter>(R.layout.referral_history_frag) {

    /**
     * The adapter belongs to the fragment, so a rebuilt view reattaches the same instance.
     */
    private val adapter = RefereeAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitle(getString(R.string.referral_history))
        val list = view.findViewById<RecyclerView>(R.id.rvHistory)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // dy > 0 limits this to downward scrolls, and canScrollVertically(1) false means
                // the bottom is reached. Calls made while a page loads, or after a short last
                // page, return early in loadHistory.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) presenter!!.loadHistory(true)
            }
        })
        // The presenter emits loaded + page, so the list is swapped whole rather than appended.
        presenter!!.historyData.observe(viewLifecycleOwner) { referees ->
            adapter.items = referees
            adapter.notifyDataSetChanged()
            view.findViewById<View>(R.id.tvEmpty).visibility = if (referees.isEmpty()) View.VISIBLE else View.GONE
        }
        // false restarts from offset 0, dropping any pages loaded before.
        presenter!!.loadHistory(false)
    }

    private class RefereeAdapter : RecyclerView.Adapter<RefereeAdapter.Holder>() {
        var items: List<ReferralHistoryResponse.Referee> = emptyList()

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.referral_history_item, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.tvName.text = items[position].name
            // A null date leaves the row's date blank.
            holder.tvDate.text = items[position].date?.let { DateFormatter.formatDate(it) }
        }

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val tvName: TextView = view.findViewById(R.id.tvName)
            val tvDate: TextView = view.findViewById(R.id.tvDate)
        }
    }
}
