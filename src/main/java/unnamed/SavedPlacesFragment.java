/*
 * Shows the user's saved home, work and other addresses and sends each tap or add action to
 * PlaceDetailActivity. onViewCreated wires the list, pull-to-refresh and three PlacesViewModel
 * LiveData observers, then asks the view model to load. Observer callbacks write into the views
 * and into the addresses list that the adapter is given. Every detail launch uses request code
 * 1001, and a RESULT_OK result for that code triggers another load so changes appear. Views are
 * looked up by id through a cache that onDestroyView empties.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gojo.customer.R;
import com.ralvalix.pegasus.ui.places.detail.PlaceDetailActivity;
import com.mivitra.lib.ui.CustomLayoutManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SavedPlacesFragment extends BaseFragment<PlacesViewModel> {
    /**
     * Single list instance passed to the adapter and read by the row click handler; it is refilled
     * in place, so both refer to the current data.
     */
    public final List<Location2> addresses = new ArrayList<>();
    /**
     * Memoizes findViewById results by id for the current view hierarchy; it is cleared in
     * onDestroyView so views from a destroyed hierarchy are not reused.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    static {
        new Companion(null);
    }

    @Inject
    public SavedPlacesFragment() {
    }

    /**
     * Static accessor the row click handler uses to read the list at click time.
     */
    public static final List getAddresses(SavedPlacesFragment fragment) {
        return fragment.addresses;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.places_frag;
    }

    /**
     * onViewCreated calls this before registering observers, because showAddressList only notifies
     * an adapter that already exists.
     */
    public final void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) getViewById(ViewIds.rvAddress);
        Context context = recyclerView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        recyclerView.setLayoutManager(new CustomLayoutManager(context));
        // The adapter is given the addresses field itself; showAddressList later refills that same
        // list and calls notifyDataSetChanged.
        List<Location2> list = addresses;
        // Opens the detail screen for the address at the clicked position
        final class OtherClickHandler extends Lambda implements Function1 {
            public final RecyclerView recyclerView;

            @Override
            public Object invoke(Object o) {
                // Function1 bridge: the argument arrives boxed, so it is unboxed to an int
                // position before the typed overload runs.
                invoke(((Number) o).intValue());
                return Unit.INSTANCE;
            }

            public final void invoke(int position) {
                Fragment fragment = SavedPlacesFragment.this;
                PlaceDetailActivity.Companion companion = PlaceDetailActivity.Companion;
                Context context = recyclerView.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "context");
                // The position indexes addresses at click time, so it must be in range for the
                // list the adapter was last notified about; the place goes out typed OTHER under
                // request code 1001.
                fragment.startActivityForResult(companion.newIntent(context, (Location2) SavedPlacesFragment.getAddresses(SavedPlacesFragment.this).get(position), Location2.PlaceType.OTHER), 1001);
            }

            public OtherClickHandler(RecyclerView recyclerView) {
                super(1);
                this.recyclerView = recyclerView;
            }
        }
        OtherClickHandler clickHandler = new OtherClickHandler(recyclerView);
        recyclerView.setAdapter(new AddressAdapter(list, clickHandler));
    }

    /**
     * Wires the fixed home and work rows; each handler reads the view model's value when clicked,
     * not when set up.
     */
    public final void setupShortcutClicks() {
        ConstraintLayout llHomeAddress = (ConstraintLayout) getViewById(ViewIds.llHomeAddress);
        Intrinsics.checkNotNullExpressionValue(llHomeAddress, "llHomeAddress");
        final class HomeClickHandler extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                Fragment fragment = SavedPlacesFragment.this;
                PlaceDetailActivity.Companion companion = PlaceDetailActivity.Companion;
                Context context = fragment.requireContext();
                Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                PlacesViewModel viewModel = (PlacesViewModel) SavedPlacesFragment.this.getViewModel();
                // Fails fast with an exception if the fragment has no view model at this point.
                Intrinsics.checkNotNull(viewModel);
                // LiveData.getValue returns null when no value has been set, so a tap before any
                // home address arrives opens the detail screen with a null place typed HOME.
                fragment.startActivityForResult(companion.newIntent(context, (Location2) viewModel.getHomeAddress().getValue(), Location2.PlaceType.HOME), 1001);
            }

            public HomeClickHandler() {
                super(1);
            }
        }
        AppUtilsKt.setClickLogger(llHomeAddress, new HomeClickHandler());
        ConstraintLayout llWorkAddress = (ConstraintLayout) getViewById(ViewIds.llWorkAddress);
        Intrinsics.checkNotNullExpressionValue(llWorkAddress, "llWorkAddress");
        final class WorkClickHandler extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                Fragment fragment = SavedPlacesFragment.this;
                PlaceDetailActivity.Companion companion = PlaceDetailActivity.Companion;
                Context context = fragment.requireContext();
                Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                PlacesViewModel viewModel = (PlacesViewModel) SavedPlacesFragment.this.getViewModel();
                Intrinsics.checkNotNull(viewModel);
                // Same flow as the home row, using the work address and the WORK type.
                fragment.startActivityForResult(companion.newIntent(context, (Location2) viewModel.getWorkAddress().getValue(), Location2.PlaceType.WORK), 1001);
            }

            public WorkClickHandler() {
                super(1);
            }
        }
        AppUtilsKt.setClickLogger(llWorkAddress, new WorkClickHandler());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: cancelled returns and results for other request codes leave the
        // current list as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            PlacesViewModel viewModel = (PlacesViewModel) getViewModel();
            Intrinsics.checkNotNull(viewModel);
            viewModel.loadAddresses();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        inflater.inflate(R.menu.action_add, menu);
        menu.findItem(R.id.actionAdd);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        if (item.getItemId() == R.id.actionAdd) {
            PlaceDetailActivity.Companion companion = PlaceDetailActivity.Companion;
            Context requireContext = requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
            // The add action sends a null place typed OTHER under the same request code as edits,
            // so a successful save also reloads the list.
            startActivityForResult(companion.newIntent(requireContext, null, Location2.PlaceType.OTHER), 1001);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        String string = getString(R.string.saved_places);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.saved_places)");
        setToolbarTitle(string);
        // The adapter must exist before the observers below can deliver a list.
        setupRecyclerView();
        ((SwipeRefreshLayout) getViewById(ViewIds.swFavourite)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                SavedPlacesFragment.refreshAddresses(SavedPlacesFragment.this);
            }
        });
        PlacesViewModel viewModel = (PlacesViewModel) getViewModel();
        Intrinsics.checkNotNull(viewModel);
        // Observers are bound to the view lifecycle owner, so they stop with the view and the next
        // onViewCreated registers a fresh set.
        viewModel.getHomeAddress().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public final void onChanged(Object obj) {
                SavedPlacesFragment.showHomeAddress(SavedPlacesFragment.this, (Location2) obj);
            }
        });
        viewModel.getWorkAddress().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public final void onChanged(Object obj) {
                SavedPlacesFragment.showWorkAddress(SavedPlacesFragment.this, (Location2) obj);
            }
        });
        viewModel.getAddressList().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public final void onChanged(Object obj) {
                SavedPlacesFragment.showAddressList(SavedPlacesFragment.this, (List) obj);
            }
        });
        // The load is requested only after all three observers are registered, so the first
        // results reach the views.
        viewModel.loadAddresses();
        setupShortcutClicks();
    }

    /**
     * The refresh spinner is switched off at once, before the reload runs, so it does not track
     * load time; the color scheme is reapplied on every pull.
     */
    public static final void refreshAddresses(SavedPlacesFragment this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ((SwipeRefreshLayout) this$0.getViewById(ViewIds.swFavourite)).setRefreshing(false);
        ((SwipeRefreshLayout) this$0.getViewById(ViewIds.swFavourite)).setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        PlacesViewModel viewModel = (PlacesViewModel) this$0.getViewModel();
        Intrinsics.checkNotNull(viewModel);
        viewModel.loadAddresses();
    }

    public static final void showHomeAddress(SavedPlacesFragment this$0, Location2 location) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // A non-null location shows the home label and the address line; null switches the label
        // to the add-home prompt and hides the address line.
        if (location != null) {
            ((AppCompatTextView) this$0.getViewById(ViewIds.tvHome)).setText(this$0.getString(R.string.home_address));
            AppCompatTextView tvAddressHome = (AppCompatTextView) this$0.getViewById(ViewIds.tvAddressHome);
            tvAddressHome.setText(location.getAddress());
            Intrinsics.checkNotNullExpressionValue(tvAddressHome, "");
            AppUtilsKt.showView(tvAddressHome);
            return;
        }
        ((AppCompatTextView) this$0.getViewById(ViewIds.tvHome)).setText(R.string.add_home);
        AppCompatTextView tvAddressHome2 = (AppCompatTextView) this$0.getViewById(ViewIds.tvAddressHome);
        Intrinsics.checkNotNullExpressionValue(tvAddressHome2, "tvAddressHome");
        AppUtilsKt.hideView(tvAddressHome2);
    }

    /**
     * Same two states as showHomeAddress, applied to the work row with the work and add-work
     * labels.
     */
    public static final void showWorkAddress(SavedPlacesFragment this$0, Location2 location) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (location != null) {
            ((AppCompatTextView) this$0.getViewById(ViewIds.tvWork)).setText(this$0.getString(R.string.work));
            AppCompatTextView tvAddressWork = (AppCompatTextView) this$0.getViewById(ViewIds.tvAddressWork);
            tvAddressWork.setText(location.getAddress());
            Intrinsics.checkNotNullExpressionValue(tvAddressWork, "");
            AppUtilsKt.showView(tvAddressWork);
            return;
        }
        ((AppCompatTextView) this$0.getViewById(ViewIds.tvWork)).setText(R.string.add_work);
        AppCompatTextView tvAddressWork2 = (AppCompatTextView) this$0.getViewById(ViewIds.tvAddressWork);
        Intrinsics.checkNotNullExpressionValue(tvAddressWork2, "tvAddressWork");
        AppUtilsKt.hideView(tvAddressWork2);
    }

    public static final void showAddressList(SavedPlacesFragment this$0, List list) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // A null list is treated like an empty one: addresses is cleared and the adapter is still
        // notified.
        if (list != null) {
            List current = this$0.addresses;
            // The list is cleared and refilled in place because the click handler reads this list
            // and it is the one passed to the adapter; notifyDataSetChanged then rebinds every
            // row.
            current.clear();
            current.addAll(list);
            RecyclerView.Adapter adapter = ((RecyclerView) this$0.getViewById(ViewIds.rvAddress)).getAdapter();
            // The adapter is null if setupRecyclerView has not run, in which case only the list
            // changes.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            this$0.addresses.clear();
            RecyclerView.Adapter adapter2 = ((RecyclerView) this$0.getViewById(ViewIds.rvAddress)).getAdapter();
            if (adapter2 != null) {
                adapter2.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * A cache hit returns at once; a miss searches the fragment's root view. Misses are not
     * stored, so a lookup before the view exists returns null and a later call retries:
     * getViewById(ViewIds.tvHome) with no view gives null, and once the view exists it finds and
     * caches the view.
     */
    public View getViewById(int i) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 != null) {
                view = view2.findViewById(i);
            } else {
                view = null;
            }
            if (view != null) {
                map.put(Integer.valueOf(i), view);
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // The cache is cleared after super so no view from the destroyed hierarchy is returned
        // after the next onViewCreated.
        super.onDestroyView();
        clearViewCache();
    }

    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
