/*
 * Shows per-party menu details in tabs, with one tab for each merchant or, when there are no
 * merchants, for each recipient. Delivery data and currency come from the injected Booking, or
 * from the BookingReceipt when there is no Booking. Tab selection either shows a menu already in
 * menuDataCache or asks the view model to load one. Loaded menus arrive as (tab index, MenuDetail)
 * pairs through LiveData, are stored at that index and are shown only if that tab is still
 * selected. Views are looked up through viewCache, which is emptied when the view is destroyed.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class PackageInfoDetailFragment extends BaseFragment<PackageInfoDetailViewModel> {

    @Inject
    public Integer selectedTabIndex;

    @Inject
    @androidx.annotation.Nullable
    public Booking deliveryInfoProvider;

    @Inject
    @androidx.annotation.Nullable
    public BookingReceipt fallbackDeliveryInfoProvider;

    /**
     * Returned by getLayoutResId so that the base fragment can inflate this layout.
     */
    public final int layoutResId;

    /**
     * Filled in onViewCreated and sent with every menu load request.
     */
    public String currencyIso;
    /**
     * Holds one slot per tab, indexed by tab position. onViewCreated replaces it with an array the
     * size of the tab list.
     */
    public MenuDetail[] menuDataCache;

    /**
     * Maps a view id to its view. findCachedView fills it lazily, and it is cleared when the view
     * is destroyed so that views from an old hierarchy are not reused.
     */
    public Map<Integer, View> viewCache;

    @Inject
    public PackageInfoDetailFragment() {
        this.layoutResId = com.gojo.customer.R.layout.package_info_detail_frag;
        this.selectedTabIndex = 0;
        this.currencyIso = "";
        this.menuDataCache = new MenuDetail[3];
        this.viewCache = new LinkedHashMap<>();
    }

    @Override
    public int getLayoutResId() {
        return layoutResId;
    }

    /**
     * Shows the cached menu for the tab if one exists; otherwise requests a load when menuData is
     * present. If neither is available, nothing changes.
     */
    public final void showMenuForTab(int index, DeliveryInfo.MenuData menuData) {
        MenuDetail cachedMenu = null;
        try {
            cachedMenu = menuDataCache[index];
        } catch (Throwable e) {
            // index outside the cache: treated as not loaded yet
        }
        
        if (cachedMenu != null) {
            showMerchantContent(cachedMenu);
        } else if (menuData != null) {
            PackageInfoDetailViewModel viewModel = getViewModel();
            String currency = this.currencyIso;
            // A null currency is sent as an empty string.
            if (currency == null) {
                currency = "";
            }
            viewModel.loadMenu(menuData, currency, index);
        }
    }

    public final void showMerchantContent(MenuDetail menuDetail) {
        // A null menu returns before the container is cleared, so whatever is already displayed
        // stays.
        if (menuDetail == null) return;

        ((LinearLayout) findCachedView(ViewIds.viewDynamic)).removeAllViews();
        // The container is emptied first so that switching tabs replaces the previous menu instead
        // of adding to it.
        Iterable<FieldItem> data = menuDetail.getData();
        if (data != null) {
            for (FieldItem item : data) {
                // Only items whose data is valid get a view, which OrderItemViewFactory builds
                // with the hosting activity.
                if (item.getValidData()) {
                    FragmentActivity activity = requireActivity();

                    BaseFieldItem itemView = OrderItemViewFactory.create(item, activity);
                    ((LinearLayout) findCachedView(ViewIds.viewDynamic)).addView(itemView.getView());
                }
            }
        }
    }

    /**
     * Hides the promo, tech fee, tax, delivery fee and fare rows and their divider views.
     */
    public final void hidePriceRows() {
        AppUtilsKt.hideView((TextView) findCachedView(ViewIds.tv_promo_value));
        AppUtilsKt.hideView((TextView) findCachedView(ViewIds.tv_promo));
        AppUtilsKt.hideView(findCachedView(ViewIds.view2));
        AppUtilsKt.hideView((TextView) findCachedView(ViewIds.tv_tech_fee_value));
        AppUtilsKt.hideView((TextView) findCachedView(ViewIds.tv_tech_fee));
        AppUtilsKt.hideView(findCachedView(ViewIds.view4));
        AppUtilsKt.hideView((TextView) findCachedView(ViewIds.tv_tax_value));
        AppUtilsKt.hideView((TextView) findCachedView(ViewIds.tv_tax));
        AppUtilsKt.hideView(findCachedView(ViewIds.view5));
        AppUtilsKt.hideView((TextView) findCachedView(ViewIds.tv_delivery_fee));
        AppUtilsKt.hideView((TextView) findCachedView(ViewIds.tv_delivery_value));
        AppUtilsKt.hideView(findCachedView(ViewIds.view3));
        AppUtilsKt.hideView((TextView) findCachedView(ViewIds.tv_fare));
        AppUtilsKt.hideView((TextView) findCachedView(ViewIds.tv_fare_value));
        AppUtilsKt.hideView(findCachedView(ViewIds.view2));
    }

    /**
     * Adds one tab per party, labeled with its name, then selects the starting tab and wires tab
     * changes to menu display.
     */
    public final void setupTabs(final ArrayList<DeliveryInfo.DeliveryParty> list) {
        for (DeliveryInfo.DeliveryParty deliveryStop : list) {
            ((TabLayout) findCachedView(ViewIds.tabLayout)).addTab(((TabLayout) findCachedView(ViewIds.tabLayout)).newTab().setText(deliveryStop.getName()));
        }

        // With one party or none, the tab strip is hidden.
        if (list.size() <= 1) {
            TabLayout tabLayout = (TabLayout) findCachedView(ViewIds.tabLayout);
            
            AppUtilsKt.hideView(tabLayout);
        }

        // Mode 0 is TabLayout.MODE_SCROLLABLE, so more than three tabs can scroll instead of being
        // squeezed.
        if (list.size() > 3) {
            ((TabLayout) findCachedView(ViewIds.tabLayout)).setTabMode(0);
        }
        // A null injected index falls back to the first tab. The index must be smaller than
        // list.size(), otherwise list.get below throws.
        final int intValue = this.selectedTabIndex == null ? 0 : this.selectedTabIndex.intValue();

        ((TabLayout) findCachedView(ViewIds.tabLayout)).postDelayed(() -> PackageInfoDetailFragment.selectTab(this, intValue), 200);
        
        // Shows the starting tab's menu directly. TabLayout selects the first tab added
        // automatically, so the delayed select of tab 0 counts only as a reselect, which does
        // nothing here.
        hidePriceRows();
        showMenuForTab(intValue, list.get(intValue).getMenuData());
        
        TabLayout tabLayout1 = (TabLayout) findCachedView(ViewIds.tabLayout);

        // Registered after the delayed select is posted but before it runs, so a delayed select of
        // a tab other than the first reaches onTabSelected.
        tabLayout1.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() { // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Shows or loads the new tab's menu, then hides the price rows.
                PackageInfoDetailFragment.onTabMenuSelected(PackageInfoDetailFragment.this, tab.getPosition(), list.get(tab.getPosition()).getMenuData());
                PackageInfoDetailFragment.onTabChanged(PackageInfoDetailFragment.this);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Subscribes to menu results, works out the currency, then builds tabs from merchants, or from
     * recipients if there are no merchants.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        PackageInfoDetailViewModel viewModel = getViewModel();
        LiveData2 liveData = viewModel.getMenuDetails();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        // Observes with the view's lifecycle so that results stop arriving once the view is
        // destroyed.
        liveData.observe(viewLifecycleOwner, (Observer<Pair>) pair -> PackageInfoDetailFragment.onMenuDataLoaded(PackageInfoDetailFragment.this, pair));

        String userDeliveryCASH;
        // The Booking takes priority. The receipt is read only when there is no Booking, and with
        // neither the currency is empty.
        if (this.deliveryInfoProvider != null) {
            String currencyISO2 = this.deliveryInfoProvider.getCurrencyISO();
            userDeliveryCASH = currencyISO2;
        } else {
            userDeliveryCASH = !(this.fallbackDeliveryInfoProvider == null) ? this.fallbackDeliveryInfoProvider.getCurrencyISO() : "";
        }

        this.currencyIso = userDeliveryCASH;

        ArrayList<DeliveryInfo.DeliveryParty> recipients = null;
        ArrayList<DeliveryInfo.DeliveryParty> merchants = null;

        // When a Booking exists but has no delivery info, the receipt is not consulted and the
        // list stays null.
        if(this.deliveryInfoProvider != null) {
            DeliveryInfo deliveryInfoObj = this.deliveryInfoProvider.getDeliveryInfo();

            if (deliveryInfoObj != null) {
                recipients = deliveryInfoObj.getRecipients();
            }
        } else {
            if(this.fallbackDeliveryInfoProvider != null) {
                DeliveryInfo deliveryInfoObj = this.fallbackDeliveryInfoProvider.getDeliveryInfo();

                if (deliveryInfoObj != null) {
                    recipients = deliveryInfoObj.getRecipients();
                }
            }
        }

        if(this.deliveryInfoProvider != null) {
            DeliveryInfo deliveryInfoObj = this.deliveryInfoProvider.getDeliveryInfo();

            if (deliveryInfoObj != null) {
                merchants = deliveryInfoObj.getMerchants();
            }
        } else {
            if(this.fallbackDeliveryInfoProvider != null) {
                DeliveryInfo deliveryInfoObj = this.fallbackDeliveryInfoProvider.getDeliveryInfo();

                if (deliveryInfoObj != null) {
                    merchants = deliveryInfoObj.getMerchants();
                }
            }
        }

        // Merchants take precedence. The cache is sized to the tab count so that every tab
        // position has a slot.
        if (merchants != null && merchants.size() > 0) {
            this.menuDataCache = new MenuDetail[merchants.size()];
            setupTabs(merchants);
            return;
        }

        // Used only when there are no merchants. If both lists are empty or null, no tabs are
        // created.
        if (recipients != null && recipients.size() > 0) {
            this.menuDataCache = new MenuDetail[recipients.size()];
            setupTabs(recipients);
        }
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Returns the cached view or looks it up in the root view. A found view is cached; null is
     * returned when there is no root view or the id is not found, and that miss is not cached, so
     * the lookup runs again next time.
     */
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        Integer num = Integer.valueOf(id);
        View view = cache.get(num);
        if (view == null) {
            View view2 = getView();

            if (view2 != null) {
                view = view2.findViewById(id);
                if (view != null) {
                    cache.put(num, view);
                    return view;
                }
            }

            return null;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the cache after the base class tears down the view, so later lookups search the
        // new view hierarchy.
        clearViewCache();
    }

    /**
     * Handles each (tab index, MenuDetail) pair emitted by the view model; a null pair is ignored.
     */
    public static final void onMenuDataLoaded(PackageInfoDetailFragment this$0, Pair pair) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (pair != null) {
            // The index must be within menuDataCache. The menu is stored before display, so
            // returning to the tab shows it without another load. It is shown only if its tab is
            // still selected.
            int index = ((Number) pair.getFirst()).intValue();
            this$0.menuDataCache[index] = (MenuDetail) pair.getSecond();
            if (((TabLayout) this$0.findCachedView(ViewIds.tabLayout)).getSelectedTabPosition() == index) {
                this$0.showMerchantContent((MenuDetail) pair.getSecond());
            }
        }
    }

    public static final void onTabChanged(PackageInfoDetailFragment this$0) {
        this$0.hidePriceRows();
    }

    public static final void onTabMenuSelected(PackageInfoDetailFragment this$0, int i, DeliveryInfo.MenuData menuData) {
        this$0.showMenuForTab(i, menuData);
    }

    /**
     * Does nothing if the tab layout can no longer be found, for example after the view is gone
     * when the 200 ms delay ends, or if no tab exists at that index.
     */
    public static final void selectTab(PackageInfoDetailFragment this$0, final int i) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        TabLayout tabLayout = (TabLayout) this$0.findCachedView(ViewIds.tabLayout);
        if (tabLayout != null) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.select();
            }
        }
    }
}
