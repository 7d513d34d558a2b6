/*
 * Shows a screen for editing a trip's pickup, destination and extra destination. It seeds the view
 * model from the injected request and shows the addresses. Each row opens LocationActivity with
 * request code 103, and onActivityResult writes the chosen place back. The view model's
 * latest-address array holds the extra destination at index 0 and the destination at index 1. Done
 * returns pickup, destination and extra destination to the host activity and finishes it. Views
 * are found through a cache that is emptied when the view is destroyed.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.ralvalix.pegasus.ui.location.LocationActivity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;

public final class BookAddressFragment extends BaseFragment<BookAddressViewModel> {
    @Inject
    public AddressRequest addressRequest;
    /**
     * Maps a view id to the view found under the current root.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Inject
    public BookAddressFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no injected request, all three starting addresses are null.
        Location2 pickup = addressRequest == null ? null : addressRequest.getPickup();
        Location2 destination = addressRequest == null ? null : addressRequest.getDestination();
        Location2 extraDestination = addressRequest == null ? null : addressRequest.getExtraDestination();

        // The view model is seeded before its latest addresses are read back and shown below.
        getViewModel().setAddresses(pickup, destination, extraDestination);
        if (pickup != null) {
            ((AppCompatTextView) findViewCached(ViewIds.tvPickup)).setText(AddressUtilsKt.address(pickup));
        }
        showAddresses(getViewModel().getLatestAddresses());

        // Pickup search sends no destinations. FROM is the only type for which
        // launchLocationSearch turns on the extra-location button.
        AppUtilsKt.setClickLogger(findViewCached(ViewIds.tvPickup), it -> {
            launchLocationSearch(LocationActivity.SearchType.FROM, false, null, null);
            return Unit.INSTANCE;
        });
        // The extra row sends index 1 as the destination and index 0 as the extra destination.
        AppUtilsKt.setClickLogger(findViewCached(ViewIds.tvExDestination), it -> {
            Location2[] addresses = getViewModel().getLatestAddresses();
            launchLocationSearch(LocationActivity.SearchType.EXTRA, true, addresses[1], addresses[0]);
            return Unit.INSTANCE;
        });
        AppUtilsKt.setClickLogger(findViewCached(ViewIds.tvDestination), it -> {
            Location2[] addresses = getViewModel().getLatestAddresses();
            launchLocationSearch(LocationActivity.SearchType.TO, true, addresses[1], null);
            return Unit.INSTANCE;
        });

        AppUtilsKt.setClickLogger(findViewCached(ViewIds.imvCleanExDestination), it -> {
            // Index 0 is the extra destination. When it is null, this row shows the destination at
            // index 1. updateDoneButton reads the array again afterwards.
            Location2[] addresses = getViewModel().getLatestAddresses();
            if (addresses[0] != null) {
                addresses[0] = null;
            } else {
                addresses[1] = null;
            }
            ((AppCompatTextView) findViewCached(ViewIds.tvExDestination)).setText(null);
            AppUtilsKt.hideView(findViewCached(ViewIds.imvCleanExDestination));
            updateDoneButton();
            return Unit.INSTANCE;
        });
        // This writes into the array returned by getLatestAddresses. updateDoneButton and
        // sendResult see the change only because they read that array again.
        AppUtilsKt.setClickLogger(findViewCached(ViewIds.imvCleanDestination), it -> {
            getViewModel().getLatestAddresses()[1] = null;
            ((AppCompatTextView) findViewCached(ViewIds.tvDestination)).setText(null);
            AppUtilsKt.hideView(findViewCached(ViewIds.imvCleanDestination));
            updateDoneButton();
            return Unit.INSTANCE;
        });
        AppUtilsKt.setClickLogger(findViewCached(ViewIds.btnDone), it -> {
            sendResult();
            return Unit.INSTANCE;
        });

    }

    /**
     * Starts LocationActivity with request code 103, which onActivityResult requires. The pickup
     * comes from the view model, and the vehicle request is null when no request was injected.
     */
    public final void launchLocationSearch(
            LocationActivity.SearchType commandIdentifier,
            boolean canWriteToTextView,
            Location2 destination,
            Location2 extraDestination) {
        Location2 pickup = getViewModel().getPickup();
        boolean addExtraLocationButton = commandIdentifier == LocationActivity.SearchType.FROM;
        String vehicleRequest = addressRequest == null ? null : addressRequest.getVehicleRequest();
        // the last four options are left at their defaults
        startActivityForResult(LocationActivity.createIntent(
                requireActivity(),
                commandIdentifier,
                pickup,
                destination,
                extraDestination,
                vehicleRequest,
                addExtraLocationButton,
                canWriteToTextView
        ), 103);
    }


    // index 0 holds the extra destination, index 1 the destination
    public final void showAddresses(Location2[] locations) {
        // With only a destination, for example [null, D], D shows in the extra row and the method
        // returns. With [E, D], D goes in the destination row and E in the extra row. With [E,
        // null], only the extra row is filled.
        Location2 extraDestination = locations[0];
        Location2 destination = locations[1];
        if (destination != null) {

            if (extraDestination == null) {
                // show just destination on tvExDestination
                ((AppCompatTextView) findViewCached(ViewIds.tvExDestination)).setText(AddressUtilsKt.address(destination));
                AppUtilsKt.showView(findViewCached(ViewIds.imvCleanExDestination));
                return;
            }

            // override second
            ((AppCompatTextView) findViewCached(ViewIds.tvDestination)).setText(AddressUtilsKt.address(destination));
            AppUtilsKt.showView(findViewCached(ViewIds.imvCleanDestination));
        }

        if (extraDestination != null) {
            ((AppCompatTextView) findViewCached(ViewIds.tvExDestination)).setText(AddressUtilsKt.address(extraDestination));
            AppUtilsKt.showView(findViewCached(ViewIds.imvCleanExDestination));
        }

    }

    /**
     * Done is disabled only when both addresses are null and isDestExtra is true. For example,
     * with no addresses and isDestExtra false, it stays enabled.
     */
    public final void updateDoneButton() {
        Location2[] locations = getViewModel().getLatestAddresses();
        Location2 destination = locations[1];
        Location2 extraDestination = locations[0];

        findViewCached(ViewIds.btnDone).setEnabled(
                !(destination == null && extraDestination == null) || !getViewModel().isDestExtra());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Results from other request codes and canceled searches are ignored.
        if (requestCode != 103 || resultCode != Activity.RESULT_OK) {
            return;
        }
        // The search type decides which address the returned intent carries. A null intent or a
        // missing type stops here.
        LocationActivity.SearchType searchType = (LocationActivity.SearchType) (intent == null ? null
                : intent.getSerializableExtra("searchType"));
        if (searchType == null) {
            return;
        }
        switch (searchType) {

            // setPickup runs even when the extra is missing or not a Location2, passing null. The
            // text only changes for a real pickup.
            case FROM: {
                Serializable extra = intent.getSerializableExtra("pickup");
                Location2 pickup = extra instanceof Location2 ? (Location2) extra : null;
                getViewModel().setPickup(pickup);
                if (pickup != null) {
                    ((AppCompatTextView) findViewCached(ViewIds.tvPickup)).setText(AddressUtilsKt.address(pickup));
                }
                break;
            }

            // A missing destination leaves index 1 and the row unchanged.
            case TO: {
                Serializable extra = intent.getSerializableExtra("destination");
                Location2 destination = extra instanceof Location2 ? (Location2) extra : null;
                if (destination != null) {
                    getViewModel().getLatestAddresses()[1] = destination;
                    ((AppCompatTextView) findViewCached(ViewIds.tvDestination)).setText(AddressUtilsKt.address(destination));
                    AppUtilsKt.showView(findViewCached(ViewIds.imvCleanDestination));
                    updateDoneButton();
                }
                break;
            }

            case EXTRA: {
                Serializable extra = intent.getSerializableExtra("extraDestination");
                Location2 extraDestination = extra instanceof Location2 ? (Location2) extra : null;
                if (extraDestination != null) {
                    // A chosen extra destination goes to index 0, matching the layout that
                    // showAddresses reads.
                    getViewModel().getLatestAddresses()[0] = extraDestination;
                    ((AppCompatTextView) findViewCached(ViewIds.tvExDestination)).setText(AddressUtilsKt.address(extraDestination));
                    AppUtilsKt.showView(findViewCached(ViewIds.imvCleanExDestination));
                    updateDoneButton();
                }
                break;
            }
        }
    }

    /**
     * The destination is taken from index 1 and the extra destination from index 0. Either may be
     * null.
     */
    public final void sendResult() {
        Intent returnIntent = new Intent();
        Location2[] addresses = getViewModel().getLatestAddresses();
        returnIntent.putExtra("pickup", getViewModel().getPickup());
        returnIntent.putExtra("destination", addresses[1]);
        returnIntent.putExtra("extraDestination", addresses[0]);
        // The result is set before finish so the host activity receives it.
        requireActivity().setResult(Activity.RESULT_OK, returnIntent);
        requireActivity().finish();
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    @Override
    public int getLayoutId() {
        return com.gojo.customer.R.layout.book_address_view;
    }

    /**
     * Checks the cache first, then searches the current root. A missing root or id gives null, and
     * nulls are not cached, so a later call searches again.
     */
    public View findViewCached(int id) {
        Map<Integer, View> cache = viewCache;
        View view = cache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            if (view == null) {
                return null;
            }
            cache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is emptied after the view is destroyed so a recreated view never gets views
        // from the old one.
        clearViewCache();
    }
}
