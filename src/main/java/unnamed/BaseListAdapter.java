package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over its own list of items, which it adds, replaces and moves in place. */
public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final ArrayList<T> items = new ArrayList<>();

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** The item's position (by equals), or -1 when it is not in the list. */
    public int getPosition(T item) {
        return items.indexOf(item);
    }

    public void addItems(List<? extends T> list) {
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /** Puts the item at the index; an item already in the list moves there. */
    public void addItem(int index, T item) {
        int pos = items.indexOf(item);
        if (pos == -1) {
            items.add(index, item);
            notifyItemInserted(index);
        } else if (pos != index) {
            items.remove(pos);
            items.add(index, item);
            notifyItemMoved(pos, index);
        }
    }

    /**
     * Takes the equal item out of the list (an item not in it is left out): the caller puts the new one back where its
     * update puts it (BookingAdapter.refreshBook: in its old place, at the top, or not at all for a booking that ended).
     */
    public void replaceItem(T item) {
        int pos = items.indexOf(item);
        if (pos != -1) {
            items.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
