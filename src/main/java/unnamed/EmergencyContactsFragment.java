/*
 * Shows the user's emergency contacts in a RecyclerView, loads them through EmergencyViewModel and
 * opens EmergencyAddActivity to add or edit one. onViewCreated builds the adapter, starts the
 * first load and observes the contacts LiveData; each result replaces the adapter's items and
 * recomputes whether the add action is visible. Swipe-to-refresh and a successful return from the
 * add screen, matched by request code 12221 and result -1, both call loadContacts again. The add
 * item is kept in a field so its visibility is right whether the menu or the data arrives first.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gojo.customer.R;
import com.ralvalix.pegasus.ui.emergency.add.EmergencyAddActivity;
import com.mivitra.lib.ui.CustomLayoutManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class EmergencyContactsFragment extends BaseFragment<EmergencyViewModel> {
    static {
        // Creates a Companion instance when the class is initialised.
        new Companion(null);
    }

    /**
     * Created in setupContactList; null before that, and each use checks for null.
     */
    public EmergencyContactAdapter contactAdapter;
    /**
     * Views by resource id for the current view hierarchy, filled by getCachedView and cleared in
     * onDestroyView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();
    /**
     * Set in onCreateOptionsMenu; while null, updateAddVisibility does nothing.
     */
    public MenuItem addMenuItem;

    @Inject
    public EmergencyContactsFragment() {
    }

    /**
     * Stops the refresh indicator, then replaces the adapter's items with the list or, for null or
     * an empty list, only clears them.
     */
    public static final void onContactsLoaded(EmergencyContactsFragment emergencyContactsFragment, List list) {
        Intrinsics.checkNotNullParameter(emergencyContactsFragment, "this$0");
        ((SwipeRefreshLayout) emergencyContactsFragment.getCachedView(ViewIds.swipeRefreshContact)).setRefreshing(false);
        if (list != null && !list.isEmpty()) {
            EmergencyContactAdapter adapter = emergencyContactsFragment.contactAdapter;
            if (adapter != null) {
                adapter.clearItems();
                adapter.addItems(list);
            }
        } else {
            EmergencyContactAdapter adapter = emergencyContactsFragment.contactAdapter;
            if (adapter != null) {
                adapter.clearItems();
            }
        }
        // Recomputed after the items change so getItemCount reflects the new list, e.g. five
        // loaded contacts hide the add item.
        emergencyContactsFragment.updateAddVisibility();
        EmergencyContactAdapter adapter2 = emergencyContactsFragment.contactAdapter;
        if (adapter2 != null) {
            // A full refresh, since the items were replaced wholesale.
            adapter2.notifyDataSetChanged();
        }
    }

    /**
     * Swipe-to-refresh body: hides the indicator at once, sets all three progress colors to the
     * primary color and asks for a reload, whose result arrives through the contacts observer.
     */
    public static final void refreshContacts(EmergencyContactsFragment emergencyContactsFragment) {
        Intrinsics.checkNotNullParameter(emergencyContactsFragment, "this$0");
        ((SwipeRefreshLayout) emergencyContactsFragment.getCachedView(ViewIds.swipeRefreshContact)).setRefreshing(false);
        ((SwipeRefreshLayout) emergencyContactsFragment.getCachedView(ViewIds.swipeRefreshContact)).setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorPrimary,
            R.color.colorPrimary);
        // The view model must be present; checkNotNull throws otherwise.
        AppViewModel viewModel = emergencyContactsFragment.getViewModel();
        Intrinsics.checkNotNull(viewModel);
        ((EmergencyViewModel) viewModel).loadContacts();
    }

    /**
     * A missing adapter counts as zero items, so the add item stays visible; e.g. 4 items show it,
     * 5 or more hide it.
     */
    public final void updateAddVisibility() {
        MenuItem menuItem = this.addMenuItem;
        if (menuItem != null) {
            int itemCount;
            EmergencyContactAdapter adapter = this.contactAdapter;
            if (adapter == null) {
                itemCount = 0;
            } else {
                itemCount = adapter.getItemCount();
            }
            // The add action is hidden once five contacts are listed
            boolean z = false;
            if (itemCount < 5) {
                z = true;
            }
            menuItem.setVisible(z);
        }
    }

    /**
     * Must run after the view exists, because the list is found through getCachedView; it ends by
     * starting the first load.
     */
    public final void setupContactList() {
        // The click callback opens the add screen with the tapped contact attached.
        this.contactAdapter = new EmergencyContactAdapter(false, new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((EmergencyContact) o);
                return Unit.INSTANCE;
            }

            public final void invoke(EmergencyContact emergencyContact) {
                Intrinsics.checkNotNullParameter(emergencyContact, "it");
                Fragment fragment = EmergencyContactsFragment.this;
                EmergencyAddActivity.Companion intentFactory = EmergencyAddActivity.Companion;
                Context requireContext = fragment.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                // Same request code as openAddEmergency, so onActivityResult reloads after an edit
                // as well as after an add.
                fragment.startActivityForResult(intentFactory.createIntent(requireContext, emergencyContact), 12221);
            }
        });
        RecyclerView recyclerView = (RecyclerView) getCachedView(ViewIds.rvContacts);
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        recyclerView.setLayoutManager(new CustomLayoutManager(requireContext));
        ((RecyclerView) getCachedView(ViewIds.rvContacts)).setAdapter(this.contactAdapter);
        AppViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        ((EmergencyViewModel) viewModel).loadContacts();
    }

    public final void openAddEmergency() {
        // Opens the add screen with no contact attached.
        startActivityForResult(new Intent(getContext(), EmergencyAddActivity.class), 12221);
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Reloads only for this request code with result -1, which is Activity.RESULT_OK; a
        // cancelled return changes nothing.
        if (i == 12221 && i2 == -1) {
            AppViewModel viewModel = getViewModel();
            Intrinsics.checkNotNull(viewModel);
            ((EmergencyViewModel) viewModel).loadContacts();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.emergency_frag;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(menuInflater, "inflater");
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.action_add, menu);
        // The item's visibility is then set from the current count, so contacts loaded before the
        // menu still apply.
        this.addMenuItem = menu.findItem(R.id.actionAdd);
        updateAddVisibility();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        if (menuItem.getItemId() == R.id.actionAdd) {
            openAddEmergency();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Needed for the fragment to receive onCreateOptionsMenu and onOptionsItemSelected.
        setHasOptionsMenu(true);
        TextView textView = (com.mivitra.lib.ui.TextView) getCachedView(ViewIds.tvDescription);
        AppViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        // The description string is formatted with the view model's description value.
        textView.setText(getString(R.string.emergency_description, ((EmergencyViewModel) viewModel).getDescriptionValue()));
        // Runs before the observer is registered so the adapter exists when the first contacts
        // arrive.
        setupContactList();
        // The contacts observer is bound to the view lifecycle owner and stops with the view; the
        // refresh listener is set on the swipe layout after it.
        AppViewModel viewModel2 = getViewModel();
        Intrinsics.checkNotNull(viewModel2);
        ((EmergencyViewModel) viewModel2).getContacts().observe(getViewLifecycleOwner(), contacts -> onContactsLoaded(this, contacts));
        ((SwipeRefreshLayout) getCachedView(ViewIds.swipeRefreshContact)).setOnRefreshListener(() -> refreshContacts(this));
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * Delegates to the no-argument constructor; the marker is ignored.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Returns the cached view or finds it in the root view and caches it; when there is no root
     * view or no such id it returns null without caching, so the next call retries.
     */
    public View getCachedView(int i) {
        Map<Integer, View> map = this.viewCache;
        View view = viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                view = null;
            } else {
                view = view2.findViewById(i);
                if (view != null) {
                    map.put(Integer.valueOf(i), view);
                }
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so views from the destroyed hierarchy are never served once a new view is
        // created.
        clearViewCache();
    }

}
