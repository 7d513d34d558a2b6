/*
 * Shows the user's point balance and a list of promos built for that balance, lets one be
 * selected, and redeems it. onViewCreated builds the list, starts observing point info and wires
 * the redeem button. Each point info update sets pointBalance, refreshes the label and reloads the
 * list through the view model. Selecting a row enables the button, and a click sends the selected
 * promo to checkRedeem, whose response lowers the balance, reloads the list and is passed on
 * through the event trigger. Views are looked up through a per-view cache that is emptied when the
 * view is destroyed.
 */
package unnamed;

import static unnamed.ViewIds.btn_redeem;
import static unnamed.ViewIds.rcv_promos;
import static unnamed.ViewIds.tv_point;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gojo.customer.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import androidx.fragment.app.FragmentActivity;
import kotlin.Unit;

public final class PromoRedeemFragment extends BaseFragment<PromoViewModel> implements RecyclerItemTouchListener.OnItemClickListener {

    public PromoItemAdapter adapter;
    /**
     * Set from point info and lowered after each redeem, so the label and the list filter use the
     * same value.
     */
    public long pointBalance;

    @Inject
    public PromoRedeemFragment() {
    }

    @Override
    public void onItemClick(View view, int position) {
        // Position -1 is ignored, leaving selection and button state unchanged.
        if (position != -1) {
            if (adapter != null)
                adapter.setSelectedPosition(position);

            updateRedeemButton();
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    public final void updateRedeemButton() {

        PromoList.PromoItem promoItem = adapter == null ? null : adapter.getSelectedItem();
        // Enabled only while the adapter reports a selection; with no adapter yet the button stays
        // disabled.
        findViewCached(btn_redeem).setEnabled(promoItem != null);
    }

    /**
     * Redeems the given {@code promoItem} and deducts its cost from the point balance.
     */
    public final void redeemPromo(PromoList.PromoItem promoItem) {
        // Null promos and promos with an empty code are dropped without calling the view model.
        if (promoItem != null && !TextUtils.isEmpty(promoItem.getCode())) {
            getViewModel().checkRedeem(promoItem.getCode()).observe(getViewLifecycleOwner(), redeemResponse -> {
                // A null response changes nothing. Otherwise the compound assignment below lowers
                // the field before showPoints reads it: a balance of 500 and a cost of 200 store,
                // show and reload the list with 300.
                if (redeemResponse != null) {
                    // Show remaining balance.
                    showPoints(pointBalance -= promoItem.getPointsCost());
                    // Observe promo list again with new balance.
                    observeBalance(pointBalance);
                    // The response is then filled in with return code 1, action "use" and the new
                    // balance before it is handed to the event trigger.
                    redeemResponse.setReturnCode(1);
                    Promo response = redeemResponse.getResponse();
                    if (response != null) {
                        response.setAction("use");
                    }
                    redeemResponse.setPoint(pointBalance);
                    getEventTrigger().trigger(redeemResponse);
                }
            });
        }
    }

    // region observers
    public final void observePoints() {

        getViewModel().getPointInfo().observe(getViewLifecycleOwner(), pointInfoResponse -> {

            updatePoints(pointInfoResponse);
        });
    }

    public final void observeBalance(long balance) {

        PromoViewModel viewModel = getViewModel();
        viewModel.getPointList().observe(getViewLifecycleOwner(), promoList -> {

            // balance is narrowed to int for listItems. A null list leaves promoItems null, and
            // that value goes to addItems after the old items are cleared.
            ArrayList<PromoList.PromoItem> promoItems = promoList == null ? null : promoList.listItems(requireContext(), (int) balance);
            if (adapter != null)
                adapter.clearItems();
            if (adapter != null)
                adapter.addItems(promoItems);
            if (adapter != null)
                adapter.notifyDataSetChanged();
        });
    }
    // endregion

    public final void setupRecyclerView() {
        FragmentActivity ctx = requireActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);
        // The adapter is created only here, so the null checks elsewhere keep clicks and updates
        // from touching it before onViewCreated.
        adapter = new PromoItemAdapter();

        RecyclerView rcvPromos = findViewCached(rcv_promos);
        rcvPromos.setAdapter(adapter);
        rcvPromos.setLayoutManager(layoutManager);
        rcvPromos.setNestedScrollingEnabled(false);
        // This fragment is the callback, which is how onItemClick receives row positions.
        rcvPromos.addOnItemTouchListener(new RecyclerItemTouchListener(rcvPromos.getContext(), this, rcvPromos));
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupRecyclerView();

        observePoints();

        // Starts disabled; only updateRedeemButton, called from onItemClick, turns it on.
        findViewCached(btn_redeem).setEnabled(false);
        AppUtilsKt.setClickLogger(findViewCached(btn_redeem), v -> {
            // Call redeem
            if (adapter != null) {
                PromoList.PromoItem promoItem = adapter.getSelectedItem();
                redeemPromo(promoItem);
            }
            // setClickLogger takes a Kotlin function, so the lambda must return Unit.
            return Unit.INSTANCE;
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.promo_redeem_frag;
    }

    public final void showPoints(long pointBalance) {

        TextView tvPoints = findViewCached(tv_point);
        String points = String.valueOf(pointBalance);
        tvPoints.setText(TextFormatter.format(getString(R.string.points_available_to_use, points), 63));
    }

    // region cache View
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public final void updatePoints(PointInfoResponse pointInfoResponse) {

        // A null at any step along res, points or available gives a balance of 0, which is then
        // shown and used to list promos.
        Long available = ((pointInfoResponse == null || pointInfoResponse.getRes() == null)
                ? null : pointInfoResponse.getRes().getPoints()) == null ? null : pointInfoResponse.getRes().getPoints().getAvailable();
        pointBalance = available == null ? 0 : available;
        showPoints(pointBalance);
        observeBalance(pointBalance);
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied after the view is destroyed so a new view never gets views from the old one.
        clearViewCache();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewCached(int id) {
        T view;
        view = (T) viewCache.get(id);
        // A miss, or no view yet, is not cached, so a later call looks again; before onViewCreated
        // or after onDestroyView this returns null.
        if (view == null) {
            View thisView = getView();
            if (thisView == null) {

                view = null;
            } else {

                view = thisView.findViewById(id);
                if (view != null) {
                    viewCache.put(id, view);
                }
            }
        }
        return view;
    }
    // endregion
}
