/*
 * Refreshes the sticky headers whenever the adapter signals a full data-set change.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView

class StickyHeaderObserver(private val headerDecoration: HeaderDecoration) : RecyclerView.AdapterDataObserver() {

    override fun onChanged() {
        headerDecoration.invalidateHeaders()
    }
}
