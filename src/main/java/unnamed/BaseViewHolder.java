package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A list row that shows one item of its adapter. */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Object any);
}
