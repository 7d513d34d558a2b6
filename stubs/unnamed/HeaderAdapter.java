// Stand-in for the sticky list headers adapter interface (the sticky-headers library is not served): items with the same header id share one header.
package unnamed;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface HeaderAdapter<VH extends RecyclerView.ViewHolder> {
    long getHeaderId(int position);

    VH createHeaderViewHolder(ViewGroup parent);

    void bindItem(VH holder, int position);

    int getItemCount2();
}
