/*
 * Shows point-history entries in a RecyclerView list: onCreateViewHolder inflates one row per
 * holder, onBindViewHolder hands the item at a position to that holder's bind, and bind fills in
 * the name, the date and a signed, colored point value.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gojo.customer.R;

import java.util.Locale;

public final class PointHistoryAdapter extends BaseRecyclerAdapter<PointHistoryModels.PointHistoryItem,BaseViewHolder>{

    public final class PointHistoryViewHolder extends BaseViewHolder{

       public PointHistoryViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Object any) {

           // Any argument that is not a PointHistoryItem, null included, returns early without
           // touching the views, so a recycled row keeps whatever it showed before.
           PointHistoryModels.PointHistoryItem item = any instanceof PointHistoryModels.PointHistoryItem ? (PointHistoryModels.PointHistoryItem)any : null;
           if (item == null){return;}

            ((TextView)itemView.findViewById(ViewIds.tv_name)).setText(item.getName());
            ((TextView)itemView.findViewById(ViewIds.tv_date)).setText(item.getDate());
           // The sign comes only from isPositive, not from the point value itself: a point of 50
           // with isPositive false is shown as "-50" in red_3.
           if (item.isPositive()){
               ((TextView)itemView.findViewById(ViewIds.tv_point))
                       .setText(String.format(Locale.US, "+%s", item.getPoint()));

               ((TextView)itemView.findViewById(ViewIds.tv_point)).setTextColor(AppUtilsKt.getThemeColor(itemView.getContext(), R.color.green));
           }else {

               ((TextView)itemView.findViewById(ViewIds.tv_point))
                       .setText(String.format(Locale.US, "-%s", item.getPoint()));
               ((TextView)itemView.findViewById(ViewIds.tv_point)).setTextColor(AppUtilsKt.getThemeColor(itemView.getContext(), R.color.red_3));
           }
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       // The parent is passed so the row gets its layout params, but attachToRoot is false because
       // RecyclerView attaches rows itself.
       return new PointHistoryViewHolder(LayoutInflater
                               .from(parent.getContext()).inflate(R.layout.point_history_item_view, parent, false));
    }
}
