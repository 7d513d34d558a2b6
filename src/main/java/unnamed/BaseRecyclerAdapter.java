package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/** The list adapter ({@link BaseListAdapter}) under the name the point history extends; clearItems empties it. */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends BaseListAdapter<T, VH> {

    public void clearItems() {
        clear();
    }
}
