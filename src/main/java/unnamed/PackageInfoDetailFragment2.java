/*
 * Shows delivery details per recipient in a tab strip, filling a dynamic list with the selected
 * recipient's menu items while hiding the promo, fee, fare and tax rows. onViewCreated reads the
 * ETA response from the view model and, when it has recipients, stores it with its currency code
 * and builds the tabs. setupTabs adds one tab per non-null location, selects the first, renders
 * details once and re-renders on each tab selection. View lookups go through getViewById, which
 * caches found views by id until onDestroyView clears them.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public final class PackageInfoDetailFragment2 extends BaseFragment<DeliveryViewModel> {
    /**
     * Layout the base fragment inflates, returned by getLayoutId.
     */
    public final int layoutId = com.gojo.customer.R.layout.package_info_detail_frag;
    /**
     * Filled by getViewById and emptied in onDestroyView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();
    public String currencyIso;
    public EtaResponse orderDetails;

    @SuppressLint("InflateParams")
    public final void setupTabs(List<EtaResponse.Recipient> list) {
        Location2[] pickupLocations;
        // Shop-for-you orders label tabs from pickup locations; other orders use recipient
        // locations.
        if (((DeliveryViewModel) getViewModel()).isShopForYou()) {
            pickupLocations = ((DeliveryViewModel) getViewModel()).getPickupLocations();
        } else {
            pickupLocations = ((DeliveryViewModel) getViewModel()).getRecipientLocations();
        }
        // Null locations get no tab, so there can be fewer tabs than array entries.
        for (Location2 location : pickupLocations) {
            if (location != null) {
                TabLayout tabLayout = (TabLayout) getViewById(ViewIds.tabLayout);
                TabLayout.Tab tab = ((TabLayout) getViewById(ViewIds.tabLayout)).newTab().setText(location.getCustomerName());
                tabLayout.addTab(tab);
            }
        }
        // Visibility and scroll mode follow the recipient count, not the tab count: zero or one
        // recipient hides the strip, more than three make it scrollable.
        if (list.size() <= 1) {
            AppUtilsKt.hideView((TabLayout) getViewById(ViewIds.tabLayout));
        }
        if (list.size() > 3) {
            ((TabLayout) getViewById(ViewIds.tabLayout)).setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        // The first tab is selected before the listener is attached, so the initial details come
        // from the direct call below rather than from onTabSelected.
        TabLayout.Tab tabAt = ((TabLayout) getViewById(ViewIds.tabLayout)).getTabAt(0);
        if (tabAt != null) {
            tabAt.select();
        }
        showRecipientDetails(list);
        ((TabLayout) getViewById(ViewIds.tabLayout)).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                NullChecks.checkNotNullParameter(tab, "tab");
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                NullChecks.checkNotNullParameter(tab, "tab");
                // Each selection rebuilds the details for the new position; reselecting the
                // current tab does nothing.
                refreshRecipientDetails(PackageInfoDetailFragment2.this, list);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                NullChecks.checkNotNullParameter(tab, "tab");
            }
        });
    }

    /**
     * Clears the dynamic area, then adds a view for each valid menu item of the recipient at the
     * selected tab position.
     */
    public final void showRecipientDetails(List<EtaResponse.Recipient> list) {
        ((LinearLayout) getViewById(ViewIds.viewDynamic)).removeAllViews();
        int position = ((TabLayout) getViewById(ViewIds.tabLayout)).getSelectedTabPosition();
        // The tab position indexes the recipient list directly; a position outside it, including
        // -1 when no tab is selected, leaves the area empty.
        if (position < 0 || position >= list.size()) {
            return;
        }
        EtaResponse.Recipient recipient = (EtaResponse.Recipient) list.get(position);
        // promo
        TextView tvPromo = (TextView) getViewById(ViewIds.tv_promo);
        NullChecks.checkNotNullExpression(tvPromo, "tv_promo");
        // Promo rows are hidden whatever the recipient holds.
        AppUtilsKt.hideView(tvPromo);
        View view2Promo = getViewById(ViewIds.view2);
        NullChecks.checkNotNullExpression(view2Promo, "view2");
        AppUtilsKt.hideView(view2Promo);
        TextView tvPromoValue = (TextView) getViewById(ViewIds.tv_promo_value);
        NullChecks.checkNotNullExpression(tvPromoValue, "tv_promo_value");
        AppUtilsKt.hideView(tvPromoValue);

        ArrayList<FieldItem> menuData = recipient.getMenuData();
        // A null menu list counts as empty; the loop walks a copy of the list.
        ArrayList<FieldItem> menuItems = menuData == null ? new ArrayList<>() : menuData;
        ArrayList<FieldItem> items = new ArrayList<>(menuItems);
        for (FieldItem fieldItem : items) {
            // Items whose getValidData is false are skipped; each valid one becomes a view built
            // by OrderItemViewFactory.
            if (fieldItem.getValidData()) {
                NullChecks.checkNotNullExpression(fieldItem, "it");
                Context requireContext = requireContext();
                NullChecks.checkNotNullExpression(requireContext, "requireContext()");
                ((LinearLayout) getViewById(ViewIds.viewDynamic)).addView(OrderItemViewFactory.create(fieldItem, requireContext).getView());
            }
        }
        // delivery fee
        TextView tvDeliveryFee = (TextView) getViewById(ViewIds.tv_delivery_fee);
        NullChecks.checkNotNullExpression(tvDeliveryFee, "tv_delivery_fee");
        // Delivery fee, fare, tech fee and tax rows are hidden the same way, so only menu items
        // stay visible for a recipient.
        AppUtilsKt.hideView(tvDeliveryFee);
        View view3FreeFee = getViewById(ViewIds.view3);
        NullChecks.checkNotNullExpression(view3FreeFee, "view3");
        AppUtilsKt.hideView(view3FreeFee);
        TextView tvDeliveryFeeValue = (TextView) getViewById(ViewIds.tv_delivery_value);
        NullChecks.checkNotNullExpression(tvDeliveryFeeValue, "tv_delivery_value");
        AppUtilsKt.hideView(tvDeliveryFeeValue);

        // fare amount
        TextView tvFare = (TextView) getViewById(ViewIds.tv_fare);
        NullChecks.checkNotNullExpression(tvFare, "tv_fare");
        AppUtilsKt.hideView(tvFare);
        View view2Fare = getViewById(ViewIds.view2);
        NullChecks.checkNotNullExpression(view2Fare, "view2");
        AppUtilsKt.hideView(view2Fare);
        TextView tvFareValue = (TextView) getViewById(ViewIds.tv_fare_value);
        NullChecks.checkNotNullExpression(tvFareValue, "tv_fare_value");
        AppUtilsKt.hideView(tvFareValue);

        // tech fee
        TextView tvTechFeeValue = (TextView) getViewById(ViewIds.tv_tech_fee_value);
        NullChecks.checkNotNullExpression(tvTechFeeValue, "tv_tech_fee_value");
        AppUtilsKt.hideView(tvTechFeeValue);
        View view4FreeFee = getViewById(ViewIds.view4);
        NullChecks.checkNotNullExpression(view4FreeFee, "view4");
        AppUtilsKt.hideView(view4FreeFee);
        TextView tvTechFee = (TextView) getViewById(ViewIds.tv_tech_fee);
        NullChecks.checkNotNullExpression(tvTechFee, "tv_tech_fee");
        AppUtilsKt.hideView(tvTechFee);

        // tax
        TextView tvTaxValue = (TextView) getViewById(ViewIds.tv_tax_value);
        NullChecks.checkNotNullExpression(tvTaxValue, "tv_tax_value");
        AppUtilsKt.hideView(tvTaxValue);
        View view5FreeFee = getViewById(ViewIds.view5);
        NullChecks.checkNotNullExpression(view5FreeFee, "view5");
        AppUtilsKt.hideView(view5FreeFee);
        TextView tvTax = (TextView) getViewById(ViewIds.tv_tax);
        NullChecks.checkNotNullExpression(tvTax, "tv_tax");
        AppUtilsKt.hideView(tvTax);

    }

    /**
     * Static bridge the anonymous tab listener uses to re-render details on this fragment.
     */
    public static final void refreshRecipientDetails(PackageInfoDetailFragment2 fragment, List recipients) {
        fragment.showRecipientDetails(recipients);
    }

    @Override
    public int getLayoutId() {
        return this.layoutId;
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public void onViewCreated(View view, Bundle bundle) {
        NullChecks.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Without an ETA or without a recipient list nothing is stored and no tabs are built.
        EtaResponse eta = ((DeliveryViewModel) getViewModel()).getEta();
        if (eta != null) {
            this.orderDetails = eta;
            NullChecks.checkNotNull(eta);
            EtaResponse.EtaData response = eta.getResponse();
            List<EtaResponse.Recipient> recipients = response != null ? response.getRecipients() : null;
            if (recipients != null) {
                EtaResponse etaResponse = this.orderDetails;
                NullChecks.checkNotNull(etaResponse);
                EtaResponse.EtaData response2 = etaResponse.getResponse();
                // The currency code comes from the same response and may be null.
                this.currencyIso = response2 != null ? response2.getCurrencyISO() : null;
                setupTabs(recipients);
            }
        }
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Returns the cached view for an id, else looks it up in the fragment's root view and caches
     * it only when found. Returns null when there is no view yet or the id is absent, so a missing
     * id is looked up again on every call.
     */
    public View getViewById(int i) {
        Map<Integer, View> map = this.viewCache;
        View view2 = map.get(Integer.valueOf(i));
        if (view2 == null) {
            View view3 = getView();
            if (view3 == null) {
                view2 = null;
            } else {
                view2 = view3.findViewById(i);
                if (view2 == null) {
                    view2 = null;
                } else {
                    map.put(Integer.valueOf(i), view2);
                }
            }
        }
        return view2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the cached views after destruction makes a recreated view be looked up afresh.
        clearViewCache();
    }

    @Inject
    public PackageInfoDetailFragment2() {
    }
}
