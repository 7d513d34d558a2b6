/*
 * A screen fragment for picking a location. onViewCreated sets up a single-page map pager with
 * tabs, observes the view model's loading flag, home and work addresses and place search results,
 * attaches click handlers, and finally asks the view model to load the address list. Views are
 * found through findViewCached, whose map is cleared in onDestroyView so that views from a
 * destroyed layout are not reused. Choosing a known home or work address, or a search result,
 * calls saveSearchDetail. A missing home or work address, or the saved-place link, opens the place
 * detail screen with request code 112, and an OK result reloads the address list.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.gojo.customer.R;
import com.google.android.material.tabs.TabLayout;
import com.ralvalix.pegasus.ui.location.LocationActivity;
import com.ralvalix.pegasus.ui.places.detail.PlaceDetailActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class LocationFragment extends BaseFragment<LocationViewModel> {
    /**
     * Maps a view id to the view found in the current layout. Only hits are stored, so an id that
     * is not found is searched again on every call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    static {
        new Companion(null);
    }

    @Inject
    public LocationFragment() {

    }

    /**
     * Observer callback for the home address. A non-null address shows the home label and the
     * address text and hides imgNextHome. A null address resets the row to the add_home prompt,
     * hides the address text and shows imgNextHome.
     */
    public static final void bindHomeAddress(LocationFragment this$0, Location2 address) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (address != null) {
            ((AppCompatTextView) this$0.findViewCached(ViewIds.tvHome)).setText(this$0.getString(R.string.home_address));
            TextView $this$applyIf$iv = (AppCompatTextView) this$0.findViewCached(ViewIds.tvAddressHome);
            $this$applyIf$iv.setText(address.getAddress());
            View view = $this$applyIf$iv;
            Intrinsics.checkNotNullExpressionValue(view, "");
            AppUtilsKt.showView(view);
            ImageView imageView = (ImageView) this$0.findViewCached(ViewIds.imgNextHome);
            Intrinsics.checkNotNullExpressionValue(imageView, "imgNextHome");
            AppUtilsKt.hideView(imageView);
            return;
        }
        ((AppCompatTextView) this$0.findViewCached(ViewIds.tvHome)).setText(R.string.add_home);
        AppCompatTextView appCompatTextView = (AppCompatTextView) this$0.findViewCached(ViewIds.tvAddressHome);
        Intrinsics.checkNotNullExpressionValue(appCompatTextView, "tvAddressHome");
        AppUtilsKt.hideView(appCompatTextView);
        ImageView imageView2 = (ImageView) this$0.findViewCached(ViewIds.imgNextHome);
        Intrinsics.checkNotNullExpressionValue(imageView2, "imgNextHome");
        AppUtilsKt.showView(imageView2);
    }

    /**
     * Does the same as bindHomeAddress for the work row, using the work views and the work and
     * add_work strings.
     */
    public static final void bindWorkAddress(LocationFragment this$0, Location2 address) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (address != null) {
            ((AppCompatTextView) this$0.findViewCached(ViewIds.tvWork)).setText(this$0.getString(R.string.work));
            TextView $this$applyIf$iv = (AppCompatTextView) this$0.findViewCached(ViewIds.tvAddressWork);
            $this$applyIf$iv.setText(address.getAddress());
            View view = $this$applyIf$iv;
            Intrinsics.checkNotNullExpressionValue(view, "");
            AppUtilsKt.showView(view);
            ImageView imageView = (ImageView) this$0.findViewCached(ViewIds.imgNextWork);
            Intrinsics.checkNotNullExpressionValue(imageView, "imgNextWork");
            AppUtilsKt.hideView(imageView);
            return;
        }
        ((AppCompatTextView) this$0.findViewCached(ViewIds.tvWork)).setText(R.string.add_work);
        AppCompatTextView appCompatTextView = (AppCompatTextView) this$0.findViewCached(ViewIds.tvAddressWork);
        Intrinsics.checkNotNullExpressionValue(appCompatTextView, "tvAddressWork");
        AppUtilsKt.hideView(appCompatTextView);
        ImageView imageView2 = (ImageView) this$0.findViewCached(ViewIds.imgNextWork);
        Intrinsics.checkNotNullExpressionValue(imageView2, "imgNextWork");
        AppUtilsKt.showView(imageView2);
    }

    /**
     * A loading value of TRUE always hides the place container, and a null value counts as not
     * loading. When not loading, the container is shown again only for the FROM, TO and EXTRA
     * search types; for any other type it is left as it is.
     */
    public static final void updatePlaceContainer(LocationFragment this$0, LocationState locationViewModel, Boolean it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(locationViewModel, "$locationViewModel");
        if (Intrinsics.areEqual(it, Boolean.TRUE)) {
            View frameLayout = this$0.findViewCached(ViewIds.flPlaceContainer);
            Intrinsics.checkNotNullExpressionValue(frameLayout, "flPlaceContainer");
            AppUtilsKt.hideView(frameLayout);
        } else if (ArraysKt.contains(new LocationActivity.SearchType[]{LocationActivity.SearchType.FROM, LocationActivity.SearchType.TO, LocationActivity.SearchType.EXTRA}, locationViewModel.getSearchType())) {
            View frameLayout2 = this$0.findViewCached(ViewIds.flPlaceContainer);
            Intrinsics.checkNotNullExpressionValue(frameLayout2, "flPlaceContainer");
            AppUtilsKt.showView(frameLayout2);
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.location_frag;
    }

    /**
     * Emptying the map makes the next lookups search the current root view again.
     */
    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Returns the cached view for the id if there is one. Otherwise it searches the fragment's
     * root view and caches the view if found. Before the view exists or after it is destroyed,
     * getView() is null and this returns null without caching anything.
     */
    public View findViewCached(int id) {
        View $this$findViewCached_u24lambda_u2d2 = this.viewCache.get(Integer.valueOf(id));
        if ($this$findViewCached_u24lambda_u2d2 == null) {
            View view = getView();
            $this$findViewCached_u24lambda_u2d2 = view == null ? null : view.findViewById(id);
            if ($this$findViewCached_u24lambda_u2d2 != null) {
                this.viewCache.put(Integer.valueOf(id), $this$findViewCached_u24lambda_u2d2);
            } else {
                $this$findViewCached_u24lambda_u2d2 = null;
            }
        }
        return $this$findViewCached_u24lambda_u2d2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after the base class has torn the view down, so a recreated view
        // never gets views from the old layout.
        clearViewCache();
    }

    /**
     * getCount is 1, so the pager holds a single page. Position 0 is titled with the map string,
     * and any other position would get the location_3rd title.
     */
    public final class LocationPagerAdapter extends FragmentPagerAdapterBase<Fragment> {

        public LocationPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            Intrinsics.checkNotNullParameter(LocationFragment.this, "this$0");
            Intrinsics.checkNotNullParameter(fragmentManager, "mFragmentManager");
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Fragment createFragment(int position) {
            // Returns a new MapFragment for any position, since there is only one page.
            return new MapFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                String string = LocationFragment.this.getString(R.string.map);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.map)");
                return string;
            }
            String string2 = LocationFragment.this.getString(R.string.location_3rd);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.location_3rd)");
            return string2;
        }
    }

    /**
     * Attaches click handlers to the home row, the work row and the saved-place text through
     * setClickLogger. Each handler reads the view model when it is clicked, not when it is
     * attached.
     */
    public final void setupClickListeners() {
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewCached(ViewIds.llHomeAddress);
        Intrinsics.checkNotNullExpressionValue(constraintLayout, "llHomeAddress");
        final class HomeAddressClick extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                // A known home address is used as the search answer straight away. Otherwise the
                // place detail screen opens for a new HOME place, and its result comes back to
                // onActivityResult under request code 112.
                AppViewModel viewModel = LocationFragment.this.getViewModel();
                Intrinsics.checkNotNull(viewModel);
                Location2 home = (Location2) ((LocationViewModel) viewModel).getHomeAddress().getValue();
                if (home != null) {
                    AppViewModel viewModel2 = LocationFragment.this.getViewModel();
                    Intrinsics.checkNotNull(viewModel2);
                    ((LocationViewModel) viewModel2).saveSearchDetail(home, true);
                    return;
                }
                Fragment fragment = LocationFragment.this;
                PlaceDetailActivity.Companion companion = PlaceDetailActivity.Companion;
                Context requireContext = LocationFragment.this.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                fragment.startActivityForResult(companion.newIntent(requireContext, null, Location2.PlaceType.HOME), 112);
            }

            HomeAddressClick() {
                super(1);
            }
        }
        AppUtilsKt.setClickLogger(constraintLayout, new HomeAddressClick());
        ConstraintLayout constraintLayout2 = (ConstraintLayout) findViewCached(ViewIds.llWorkAddress);
        Intrinsics.checkNotNullExpressionValue(constraintLayout2, "llWorkAddress");
        final class WorkAddressClick extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                // Works like the home handler, using the work address and PlaceType.WORK.
                AppViewModel viewModel = LocationFragment.this.getViewModel();
                Intrinsics.checkNotNull(viewModel);
                Location2 work = (Location2) ((LocationViewModel) viewModel).getWorkAddress().getValue();
                if (work != null) {
                    AppViewModel viewModel2 = LocationFragment.this.getViewModel();
                    Intrinsics.checkNotNull(viewModel2);
                    ((LocationViewModel) viewModel2).saveSearchDetail(work, true);
                    return;
                }
                Fragment fragment = LocationFragment.this;
                PlaceDetailActivity.Companion companion = PlaceDetailActivity.Companion;
                Context requireContext = LocationFragment.this.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                fragment.startActivityForResult(companion.newIntent(requireContext, null, Location2.PlaceType.WORK), 112);
            }

            WorkAddressClick() {
                super(1);
            }
        }
        AppUtilsKt.setClickLogger(constraintLayout2, new WorkAddressClick());
        com.mivitra.lib.ui.TextView textView = (com.mivitra.lib.ui.TextView) findViewCached(ViewIds.tvSavedPlace);
        Intrinsics.checkNotNullExpressionValue(textView, "tvSavedPlace");
        final class SavedPlaceClick extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                // There is no stored value to short-cut to here, so every click opens place detail
                // for an OTHER place.
                Fragment fragment = LocationFragment.this;
                PlaceDetailActivity.Companion companion = PlaceDetailActivity.Companion;
                Context requireContext = LocationFragment.this.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                fragment.startActivityForResult(companion.newIntent(requireContext, null, Location2.PlaceType.OTHER), 112);
            }

            SavedPlaceClick() {
                super(1);
            }
        }
        AppUtilsKt.setClickLogger(textView, new SavedPlaceClick());
    }

    /**
     * Both observers are tied to the view lifecycle owner, so they stop when the view is destroyed
     * and are added again on the next onViewCreated.
     */
    public final void observeAddresses() {
        AppViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        ((LocationViewModel) viewModel).getHomeAddress().observe(getViewLifecycleOwner(), new Observer() {
            public final void onChanged(Object object) {
                LocationFragment.bindHomeAddress(LocationFragment.this, (Location2) object);
            }
        });
        AppViewModel viewModel2 = getViewModel();
        Intrinsics.checkNotNull(viewModel2);
        ((LocationViewModel) viewModel2).getWorkAddress().observe(getViewLifecycleOwner(), new Observer() {
            public final void onChanged(Object object) {
                LocationFragment.bindWorkAddress(LocationFragment.this, (Location2) object);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean z = false;
        // A resultCode of -1 is Activity.RESULT_OK. Only an OK result for request 112, the code
        // every place-detail launch here uses, reloads the addresses so that a newly saved place
        // appears; a cancelled result or another request code does nothing.
        if (-1 == resultCode && 112 == requestCode) {
            z = true;
        }
        if (z) {
            AppViewModel viewModel = getViewModel();
            Intrinsics.checkNotNull(viewModel);
            ((LocationViewModel) viewModel).loadAddressList();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        FragmentManager childFragmentManager = getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
        // The child fragment manager is used because the pager's page fragments are nested inside
        // this fragment.
        LocationPagerAdapter adapter = new LocationPagerAdapter(childFragmentManager);
        ((ViewPager) findViewCached(ViewIds.viewPager)).setAdapter(adapter);
        ((TabLayout) findViewCached(ViewIds.tabLocation)).setupWithViewPager((ViewPager) findViewCached(ViewIds.viewPager));
        ((TabLayout) findViewCached(ViewIds.tabLocation)).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Intrinsics.checkNotNullParameter(tab, "tab");
                int position = tab.getPosition();
                ViewPager viewPager = (ViewPager) LocationFragment.this.findViewCached(ViewIds.viewPager);
                Intrinsics.checkNotNull(viewPager);
                viewPager.setCurrentItem(position);
                // The map-page flag is true only if the adapter returns a MapFragment for the
                // selected position; a null or any other fragment sets it false.
                Fragment fragment = adapter.getFragment(position);
                AppViewModel viewModel = LocationFragment.this.getViewModel();
                Intrinsics.checkNotNull(viewModel);
                ((LocationViewModel) viewModel).setMapPageSelected(fragment instanceof MapFragment);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Intrinsics.checkNotNullParameter(tab, "tab");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Intrinsics.checkNotNullParameter(tab, "tab");
            }
        });
        AppViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        // The search state is read once here and captured by the loading observer, so later
        // changes to the view model's location model are not seen by that observer.
        LocationState locationViewModel = ((LocationViewModel) viewModel).getLocationModel();
        ((ViewPager) findViewCached(ViewIds.viewPager)).addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener((TabLayout) findViewCached(ViewIds.tabLocation)));
        ((ViewPager) findViewCached(ViewIds.viewPager)).setCurrentItem(0);
        AppViewModel viewModel2 = getViewModel();
        Intrinsics.checkNotNull(viewModel2);
        ((LocationViewModel) viewModel2).getLoading().observe(getViewLifecycleOwner(), new Observer() {
            public final void onChanged(Object obj) {
                LocationFragment.updatePlaceContainer(LocationFragment.this, locationViewModel, (Boolean) obj);
            }
        });
        // For search types other than FROM, TO and EXTRA, the pager is shown and the place
        // container hidden from the start. Those three types keep the layout's initial visibility
        // until a loading change arrives.
        if (!ArraysKt.contains(new LocationActivity.SearchType[]{LocationActivity.SearchType.FROM, LocationActivity.SearchType.TO, LocationActivity.SearchType.EXTRA}, locationViewModel.getSearchType())) {
            ViewPager viewPager = (ViewPager) findViewCached(ViewIds.viewPager);
            Intrinsics.checkNotNullExpressionValue(viewPager, "viewPager");
            AppUtilsKt.showView(viewPager);
            View frameLayout = findViewCached(ViewIds.flPlaceContainer);
            Intrinsics.checkNotNullExpressionValue(frameLayout, "flPlaceContainer");
            AppUtilsKt.hideView(frameLayout);
        }
        // The address list is requested only after the observers and click handlers are in place.
        observeAddresses();
        setupClickListeners();
        setupSearch();
        ((LocationViewModel) viewModel).loadAddressList();
    }

    /** Typing a place asks the server's search; a place found is picked as the search's answer. */
    public final void setupSearch() {
        LocationViewModel viewModel = (LocationViewModel) getViewModel();
        // This one view is captured by both lambdas below, so results and clicks always use the
        // list found when the view was created.
        ListView list = (ListView) findViewCached(R.id.lvPlaces);
        // Blank text sends no request. Otherwise the trimmed text is searched each time the
        // callback fires; for example, "  cafe " searches for "cafe".
        AppUtilsKt.afterTextChanged((EditText) findViewCached(ViewIds.edtSearch), text -> {
            if (!StringsKt.isBlank(text)) viewModel.searchPlaces(StringsKt.trim(text).toString());
            return Unit.INSTANCE;
        });
        // Each new list of places replaces the adapter with one row per address, in list order.
        // The click handler relies on that order.
        viewModel.getPlaces().observe(getViewLifecycleOwner(), places -> {
            List<String> rows = new ArrayList<>();
            for (Location2 place : places) rows.add(place.getAddress());
            list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        });
        // The clicked row's position indexes the current places value, so the answer is the place
        // whose address was shown in that row, provided the list has not changed since it was
        // shown.
        list.setOnItemClickListener((parent, row, position, id) ->
                viewModel.saveSearchDetail(viewModel.getPlaces().getValue().get(position), true));
    }
}
