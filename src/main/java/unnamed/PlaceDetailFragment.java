package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ralvalix.pegasus.ui.location.LocationActivity;
import com.mivitra.lib.ui.EditText;
import com.mivitra.lib.ui.TextView;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.text.StringsKt;

/**
 * Screen to add or edit a saved place: a name, an address picked in another screen, and an
 * optional delete.
 */
public final class PlaceDetailFragment extends BaseFragment<PlaceDetailViewModel> {
    static {
        new Companion(null);
    }

    /** The place being edited; null for a new one. */
    @Inject
    @androidx.annotation.Nullable
    public Location2 place;

    @Inject
    public Location2.PlaceType placeType;
    /**
     * Null until onCreateOptionsMenu runs, so save-state updates before then do nothing.
     */
    public MenuItem saveItem;
    /**
     * Views from the current view only; cleared in onDestroyView so a destroyed view is never
     * reused.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public static final void refreshSaveState(PlaceDetailFragment fragment) {
        fragment.updateSaveEnabled();
    }

    public static final Intent createLocationIntent(PlaceDetailFragment fragment, FragmentActivity activity, Location2 place, LocationActivity.SearchType searchType) {
        return fragment.buildLocationIntent(activity, place, searchType);
    }

    /**
     * Save is enabled only when both name and address are non-blank after trimming. The address is
     * read only if the name passes.
     */
    public final void updateSaveEnabled() {
        MenuItem menuItem = this.saveItem;
        if (menuItem != null) {
            Editable edtName = ((EditText) this.findViewCached(ViewIds.edtName)).getText();
            Intrinsics.checkNotNull(edtName);
            boolean enabled = StringsKt.trim(edtName).length() > 0;
            if (enabled) {
                TextView edtAddress = (TextView) this.findViewCached(ViewIds.edtAddress);
                enabled = StringsKt.trim(edtAddress.getText()).length() > 0;
            }
            menuItem.setEnabled(enabled);
        }
    }

    public final Intent buildLocationIntent(FragmentActivity activity, Location2 place, LocationActivity.SearchType searchType) {
        return LocationActivity.createIntent(activity, searchType,
                place, null, null, null, true, false);
    }

    public static final void returnPlace(PlaceDetailFragment fragment, Location2 location) {
        // Same "pickup" key that onActivityResult reads back.
        Intent intent = new Intent().putExtra("pickup", location);
        // -1 is Activity.RESULT_OK.
        fragment.requireActivity().setResult(-1, intent);
        fragment.requireActivity().finish();
    }

    /**
     * Null means no message to show.
     */
    public static final void showErrorMessage(PlaceDetailFragment fragment, Integer num) {
        if (num != null) {
            FragmentActivity activity = fragment.requireActivity();
            AppUtilsKt.showSnackbar(activity, num, 0, () -> Unit.INSTANCE);
        }
    }

    /**
     * The emitted value is ignored; only RESULT_OK is returned, with no data.
     */
    public static final void finishWithResult(PlaceDetailFragment fragment, Object obj) {
        fragment.requireActivity().setResult(-1);
        fragment.requireActivity().finish();
    }

    public static final void showToast(PlaceDetailFragment fragment, Integer num) {
        if (num != null) {
            FragmentActivity activity = fragment.requireActivity();
            AppUtilsKt.showSnackbar(activity, num, 0, () -> Unit.INSTANCE);
        }
    }

    @Override
    public int getLayoutId() {
        return com.gojo.customer.R.layout.place_detail_frag;
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        Location2 location2;
        super.onActivityResult(i, i2, intent);
        // 1004 must match the request code used in AddressClickListener.
        if (i == 1004 && i2 == -1 && intent != null) {
            Serializable serializableExtra = intent.getSerializableExtra("pickup");
            // An extra of any other type is treated as absent.
            if (serializableExtra instanceof Location2) {
                location2 = (Location2) serializableExtra;
            } else {
                location2 = null;
            }
            Location2 location = location2;
            if (location != null) {
                ((TextView) findViewCached(ViewIds.edtAddress)).setText(location.getAddress());
                // Keeps the id of the place being edited so the picked location replaces it rather
                // than adding a new one. Without an existing id the location gets an empty id.
                Location2 current = this.place;
                String id = "";
                if (current != null) {
                    String placeId = current.getId();
                    if (placeId != null) {
                        id = placeId;
                    }
                }
                location.setId(id);
                // savePlace sends this object, so the picked address is what gets saved.
                this.place = location;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(com.gojo.customer.R.menu.action_save, menu);
        // Must be set before updateSaveEnabled, which does nothing while saveItem is null.
        this.saveItem = menu.findItem(com.gojo.customer.R.id.actionSave);
        updateSaveEnabled();
        // Super's result is returned, so the click is not marked as consumed here.
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == com.gojo.customer.R.id.actionSave) {
            savePlace();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Without this, onCreateOptionsMenu is never called and there is no save action.
        setHasOptionsMenu(true);
        Location2.PlaceType placeType = this.placeType;
        // Home and work use fixed names that cannot be edited. Other places get a free-text name.
        if (placeType == Location2.PlaceType.HOME) {
            ((EditText) findViewCached(ViewIds.edtName)).setEnabled(false);
            ((EditText) findViewCached(ViewIds.edtName)).setText(com.gojo.customer.R.string.home_address);
        } else if (placeType == Location2.PlaceType.WORK) {
            ((EditText) findViewCached(ViewIds.edtName)).setEnabled(false);
            ((EditText) findViewCached(ViewIds.edtName)).setText(com.gojo.customer.R.string.work);
        } else {
            ((EditText) findViewCached(ViewIds.edtName)).setEnabled(true);
            ((EditText) findViewCached(ViewIds.edtName)).setHint(com.gojo.customer.R.string.name);
        }
        Location2 location = this.place;
        if (location != null) {
            String string = getString(com.gojo.customer.R.string.edit_place);
            setToolbarTitle(string);
            boolean z = true;
            // An empty id hides the delete option, and so does a home place, matched by type
            // value.
            if (location.getId().length() <= 0) {
                z = false;
            }
            if (!z || Intrinsics.areEqual(location.getType(), Location2.PlaceType.HOME.getValue())) {
                android.widget.TextView tvDeletePlace = (android.widget.TextView) findViewCached(ViewIds.tvDeletePlace);
                AppUtilsKt.hideView(tvDeletePlace);
            } else {
                android.widget.TextView tvDeletePlace2 = (android.widget.TextView) findViewCached(ViewIds.tvDeletePlace);
                AppUtilsKt.showView(tvDeletePlace2);
            }
            ((EditText) findViewCached(ViewIds.edtName)).setText(location.getName());
            ((TextView) findViewCached(ViewIds.edtAddress)).setText(location.getAddress());
        } else {
            String string2 = getString(com.gojo.customer.R.string.add_place);
            setToolbarTitle(string2);
        }
        // Watchers are added after the initial text is set, so filling the fields does not trigger
        // them. onCreateOptionsMenu sets the initial save state.
        EditText edtName = (EditText) findViewCached(ViewIds.edtName);

        AppUtilsKt.addTextWatcher(edtName, new NameChangedListener());
        TextView edtAddress = (TextView) findViewCached(ViewIds.edtAddress);

        AppUtilsKt.addTextWatcher(edtAddress, new AddressChangedListener());
        TextView edtAddress2 = (TextView) findViewCached(ViewIds.edtAddress);

        AppUtilsKt.setClickLogger(edtAddress2, new AddressClickListener());
        android.widget.TextView tvDeletePlace3 = (android.widget.TextView) findViewCached(ViewIds.tvDeletePlace);

        AppUtilsKt.setClickLogger(tvDeletePlace3, new DeleteClickListener());
        PlaceDetailViewModel placeDetailViewModel = getViewModel();
        Intrinsics.checkNotNull(placeDetailViewModel);
        placeDetailViewModel.getSavedPlace().observe(this, saved -> returnPlace(this, saved));
        PlaceDetailViewModel placeDetailViewModel2 = getViewModel();
        Intrinsics.checkNotNull(placeDetailViewModel2);
        placeDetailViewModel2.getErrorMessage().observe(this, message -> showErrorMessage(this, message));
        PlaceDetailViewModel placeDetailViewModel3 = getViewModel();
        Intrinsics.checkNotNull(placeDetailViewModel3);
        placeDetailViewModel3.getFinished().observe(this, result -> finishWithResult(this, result));
        PlaceDetailViewModel placeDetailViewModel4 = getViewModel();
        Intrinsics.checkNotNull(placeDetailViewModel4);
        placeDetailViewModel4.getMessage().observe(this, message -> showToast(this, message));
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Returns null before the view exists or when the id is not found. Misses are not cached, so
     * later calls look again.
     */
    public View findViewCached(int i) {
        Map<Integer, View> viewCache = this.viewCache;
        View view = viewCache.get(i);
        if (view == null) {
            View root = getView();
            if (root != null) {
                view = root.findViewById(i);
                if (view != null) {
                    viewCache.put(i, view);
                    return view;
                }
            }
            view = null;
        }
        return view;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        clearViewCache();
    }

    /**
     * Does nothing until a place is set. A null type is saved as OTHER.
     */
    public final void savePlace() {
        Location2 location2 = this.place;
        if (location2 != null) {
            PlaceDetailViewModel placeDetailViewModel = getViewModel();
            Intrinsics.checkNotNull(placeDetailViewModel);
            Location2.PlaceType placeType = this.placeType;
            if (placeType == null) {
                placeType = Location2.PlaceType.OTHER;
            }
            Editable name = ((EditText) findViewCached(ViewIds.edtName)).getText();
            placeDetailViewModel.savePlace(location2, placeType, String.valueOf(name));
        }
    }

    @Inject
    public PlaceDetailFragment() {
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    final class NameChangedListener extends Lambda implements Function1 {
        NameChangedListener() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((String) o);
            return Unit.INSTANCE;
        }

        public final void invoke(String str) {
            refreshSaveState(PlaceDetailFragment.this);
        }
    }

    final class AddressChangedListener extends Lambda implements Function1 {
        AddressChangedListener() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((String) o);
            return Unit.INSTANCE;
        }

        public final void invoke(String str) {
            refreshSaveState(PlaceDetailFragment.this);
        }
    }

    final class AddressClickListener extends Lambda implements Function1 {
        AddressClickListener() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((View) o);
            return Unit.INSTANCE;
        }

        public final void invoke(View view) {
            PlaceDetailFragment fragment = PlaceDetailFragment.this;
            FragmentActivity activity = fragment.requireActivity();
            Location2 place = fragment.place;
            Location2.PlaceType placeType = fragment.placeType;
            // HOME and WORK map to their own search types; any other or null type maps to OTHER.
            fragment.startActivityForResult(createLocationIntent(fragment, activity, place, placeType == Location2.PlaceType.HOME ? LocationActivity.SearchType.HOME : placeType == Location2.PlaceType.WORK ? LocationActivity.SearchType.WORK : LocationActivity.SearchType.OTHER), 1004);
        }
    }

    final class DeleteClickListener extends Lambda implements Function1 {
        DeleteClickListener() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((View) o);
            return Unit.INSTANCE;
        }

        public final void invoke(View view) {
            PlaceDetailViewModel placeDetailViewModel = getViewModel();
            Intrinsics.checkNotNull(placeDetailViewModel);
            Location2 place = PlaceDetailFragment.this.place;
            // Throws when no place is set.
            Intrinsics.checkNotNull(place);
            placeDetailViewModel.deletePlace(place.getId());
        }
    }
}
