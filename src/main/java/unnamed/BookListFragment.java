/*
 * Booking screen with up to three service tabs over a fixed three-page pager. onViewCreated reads
 * five feature flags from the view model and calls setupTabs. setupTabs adds a tab only for each
 * enabled group, gives each tab a custom view with a status dot, then calls refreshTabDots and
 * selects the first enabled page. refreshTabDots shows a dot for each group found among recent
 * trips and posts a ProgressEvent. Later bus events either re-run it or set single dots. Views are
 * looked up through a per-view cache that is cleared in onDestroyView.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gojo.customer.R;
import com.google.android.material.tabs.TabLayout;
import com.ralvalix.pegasus.ui.book.history.HistoryActivityActivity;
import com.mivitra.lib.ui.ViewPager;
import com.squareup.otto.Subscribe;

import dagger.Lazy;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

import kotlin.Unit;

public final class BookListFragment extends BaseFragment<HomeViewModel> {
    @Inject
    public Lazy<IntercityListFragment> historyPresenter;

    /**
     * Cache of views by id, filled by findCachedViewById and emptied when the view is destroyed,
     * so no view from an old layout is reused.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    public MenuItem historyMenuItem;

    /**
     * Feature flags set in onViewCreated before setupTabs runs. Delivery, package and courier
     * together decide whether the delivery tab exists.
     */
    public boolean hasTransport, hasIntercity, hasDelivery, hasPackage, hasCourier;

    /**
     * Dot icons inside each tab's custom view. Each stays null until setupTabs creates that tab,
     * so every use is null-checked and a dot for a missing tab is skipped.
     */
    public ImageView transportDot, deliveryDot, intercityDot;

    @Inject
    public BookListFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.book_list_frag;
    }


    /**
     * Shows or hides each tab's dot by whether any recent trip belongs to that service, then posts
     * a ProgressEvent carrying true when the trip list is non-empty.
     */
    public final void refreshTabDots() {
        final List<Booking> bookings = Objects.requireNonNull(getViewModel()).getRecentTrips();

        // These locals shadow the feature-flag fields of the same names; the fields themselves are
        // left unchanged.
        final boolean hasDelivery = bookings.stream().anyMatch(Booking::isDelivery),
                hasIntercity = bookings.stream().anyMatch(Booking::isIntercity),
                hasTransport = bookings.stream().anyMatch(Booking::isTransport);

        if (hasDelivery) {
            if (deliveryDot != null) {
                AppUtilsKt.showView(deliveryDot);
            }
        } else {
            if (deliveryDot != null) {
                AppUtilsKt.hideView(deliveryDot);
            }
        }

        if (hasIntercity) {
            if (intercityDot != null) {
                AppUtilsKt.showView(intercityDot);
            }
        } else {
            if (intercityDot != null) {
                AppUtilsKt.hideView(intercityDot);
            }
        }

        if (hasTransport) {
            if (transportDot != null) {
                AppUtilsKt.showView(transportDot);
            }
        } else {
            if (transportDot != null) {
                AppUtilsKt.hideView(transportDot);
            }
        }

        getBus().post(new ProgressEvent(!bookings.isEmpty()));
    }

    @SuppressLint("CutPasteId")
    public final void setupTabs() {
        final FragmentManager manager = getChildFragmentManager();

        final BookPagerAdapter adapter = new BookPagerAdapter(manager);
        // The pager always holds three pages whatever tabs exist. An offscreen limit of 3 keeps
        // all of them alive, and swiping is turned off so pages change only through tab clicks.
        Objects.requireNonNull((ViewPager) findCachedViewById(ViewIds.pager)).setOffscreenPageLimit(3);
        Objects.requireNonNull((ViewPager) findCachedViewById(ViewIds.pager)).setAdapter(adapter);
        Objects.requireNonNull((ViewPager) findCachedViewById(ViewIds.pager)).setAllowSwipe(false);
        Objects.requireNonNull((ViewPager) findCachedViewById(ViewIds.pager)).setCurrentItem(0);

        if (hasTransport) {
            String titleTransport = Objects.requireNonNull(getViewModel()).getTitleFor("transport");
            // Falls back to the bundled string when the view model has no title for "transport".
            titleTransport = titleTransport != null ? titleTransport : getString(R.string.book_city);

            final TabLayout.Tab tab = ((TabLayout) findCachedViewById(ViewIds.tabLayout))
                    .newTab().setText(titleTransport);

            final View view = getLayoutInflater().inflate(R.layout.tab_services_type_item, ((TabLayout) findCachedViewById(ViewIds.tabLayout)), false);
            // Each tab's click sets a fixed pager index (0 transport, 1 delivery, 2 intercity) and
            // selects the tab, because tab positions shift when earlier groups are disabled. For
            // example, without transport the delivery tab is first yet must still show page 1.
            AppUtilsKt.setClickLogger(view, v -> {
                ((ViewPager) findCachedViewById(ViewIds.pager)).setCurrentItem(0);
                tab.select();
                return Unit.INSTANCE;
            });

            // The dot starts hidden; refreshTabDots at the end of setup decides its final state.
            transportDot = view.findViewById(R.id.imv_dot);
            if (transportDot != null) {
                AppUtilsKt.hideView(transportDot);
            }
            tab.setCustomView(view);
            ((TabLayout) findCachedViewById(ViewIds.tabLayout)).addTab(tab);
        }

        // Any one of the three delivery-like flags is enough to create this single tab.
        if (hasDelivery || hasPackage || hasCourier) {
            final TabLayout.Tab tab = ((TabLayout) findCachedViewById(ViewIds.tabLayout))
                    .newTab().setText(getString(R.string.book_delivery));

            final View view = getLayoutInflater().inflate(R.layout.tab_services_type_item, ((TabLayout) findCachedViewById(ViewIds.tabLayout)), false);
            AppUtilsKt.setClickLogger(view, v -> {
                ((ViewPager) findCachedViewById(ViewIds.pager)).setCurrentItem(1);
                tab.select();
                return Unit.INSTANCE;
            });

            deliveryDot = view.findViewById(R.id.imv_dot);
            if (deliveryDot != null) {
                AppUtilsKt.hideView(deliveryDot);
            }
            tab.setCustomView(view);
            ((TabLayout) findCachedViewById(ViewIds.tabLayout)).addTab(tab);
        }

        if (hasIntercity) {
            String titleIntercity = Objects.requireNonNull(getViewModel()).getTitleFor("intercity");
            titleIntercity = titleIntercity != null ? titleIntercity : getString(R.string.book_intercity);

            final TabLayout.Tab tab = ((TabLayout) findCachedViewById(ViewIds.tabLayout))
                    .newTab().setText(titleIntercity);

            final View view = getLayoutInflater().inflate(R.layout.tab_services_type_item, ((TabLayout) findCachedViewById(ViewIds.tabLayout)), false);
            AppUtilsKt.setClickLogger(view, v -> {
                ((ViewPager) findCachedViewById(ViewIds.pager)).setCurrentItem(2);
                tab.select();
                return Unit.INSTANCE;
            });

            intercityDot = view.findViewById(R.id.imv_dot);
            if (intercityDot != null) {
                AppUtilsKt.hideView(intercityDot);
            }
            tab.setCustomView(view);
            ((TabLayout) findCachedViewById(ViewIds.tabLayout)).addTab(tab);
        }

        // Dots are refreshed only after all tabs exist, so every dot field that will be used is
        // already set. The page then defaults to the first enabled group in the order transport,
        // delivery, intercity, and stays at 0 if none is enabled.
        refreshTabDots();
        if (hasTransport) {
            ((ViewPager) findCachedViewById(ViewIds.pager)).setCurrentItem(0);
        } else if (hasDelivery || hasPackage || hasCourier) {
            ((ViewPager) findCachedViewById(ViewIds.pager)).setCurrentItem(1);
        } else if (hasIntercity) {
            ((ViewPager) findCachedViewById(ViewIds.pager)).setCurrentItem(2);
        }
    }

    @Subscribe
    public final void onRefreshEvent(@NonNull BookUpdateEvent event) {
        // A BookUpdateEvent recomputes all dots from the current recent trips.
        refreshTabDots();
    }

    @Subscribe
    public final void onDotVisibilityChanged(@NonNull LoadingStateEvent model) {
        // Tab indexes 0, 1 and 2 match the pager pages, and a null or other index is ignored. A
        // null showDot counts as hide, because only Boolean.TRUE shows the dot.
        final Integer index = model.getTabIndex();
        if (index != null && index == 0) {
            if (Boolean.TRUE.equals(model.getShowDot())) {
                if (transportDot != null) {
                    AppUtilsKt.showView(transportDot);
                }
            } else {
                if (transportDot != null) {
                    AppUtilsKt.hideView(transportDot);
                }
            }
        } else if (index != null && index == 1) {
            if (Boolean.TRUE.equals(model.getShowDot())) {
                if (deliveryDot != null) {
                    AppUtilsKt.showView(deliveryDot);
                }
            } else {
                if (deliveryDot != null) {
                    AppUtilsKt.hideView(deliveryDot);
                }
            }
        } else if (index != null && index == 2) {
            if (Boolean.TRUE.equals(model.getShowDot())) {
                if (intercityDot != null) {
                    AppUtilsKt.showView(intercityDot);
                }
            } else {
                if (intercityDot != null) {
                    AppUtilsKt.hideView(intercityDot);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, @NonNull final MenuInflater inflater) {
        inflater.inflate(R.menu.action_history, menu);

        // The history item may be absent from the inflated menu, so it is made visible only when
        // found.
        historyMenuItem = menu.findItem(R.id.actionHistory);
        if (historyMenuItem != null) {
            historyMenuItem.setVisible(true);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        if (item.getItemId() == R.id.actionHistory) {
            // Opens the history screen; any other item goes to the superclass.
            startActivity(new Intent(getActivity(), HistoryActivityActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);
        // The flags must be read before setupTabs, which uses them to decide which tabs to build.
        hasTransport = Objects.requireNonNull(getViewModel()).isScheduledEnabled();
        hasIntercity = Objects.requireNonNull(getViewModel()).isAirportCheckEnabled();
        hasDelivery = Objects.requireNonNull(getViewModel()).isSurchargeEnabled();
        hasCourier = Objects.requireNonNull(getViewModel()).isTollEnabled();
        hasPackage = Objects.requireNonNull(getViewModel()).isFeatureEnabled();
        setupTabs();
    }

    /**
     * Adapter with a fixed three pages, each fragment created by position.
     */
    public final class BookPagerAdapter extends FragmentPagerAdapterBase<Fragment> {
        public BookPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    return new MyBookingFragment();
                case 1:
                    return new DeliveryHistoryFragment();
                // Any position other than 0 or 1 yields the intercity list, so position 2 and
                // beyond all get it.
                default:
                    return new IntercityListFragment();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page titles are empty because each tab sets its own text in setupTabs.
            return "";
        }
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Returns the cached view if there is one. Otherwise it searches the fragment's root view and
     * caches a hit. It returns null without caching when there is no root view yet or no view has
     * that id.
     */
    public View findCachedViewById(int id) {
        View view = viewCache.get(id);

        if (view == null) {
            final View contentView = getView();
            if (contentView == null) return null;

            view = contentView.findViewById(id);
            if (view == null) return null;

            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is destroyed stops references to the old hierarchy from being
        // served once a new view is created.
        clearViewCache();
    }
}
