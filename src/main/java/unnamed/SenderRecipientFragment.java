/*
 * Screen where the user fills in the name, phone and location details for one ChangeLocation of a
 * delivery, with a map showing the chosen point. onViewCreated binds the address into the views,
 * starts map setup through requestLocation and MapReadyCallback, and wires click and text
 * listeners. Location choice goes through LocationActivity under request 1236, and contact choice
 * through the READ_CONTACTS request 1111 and then the contacts picker under 1112; both results
 * come back in onActivityResult. The save button copies the form into the location and passes the
 * address to the view model's checkServiceType. The address must be set before the view is created
 * for binding to show anything.
 */
package unnamed;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.ralvalix.pegasus.ui.location.LocationActivity;
import com.mivitra.lib.ui.EditText;
import com.mivitra.mapprovider.map.QUpMap;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SenderRecipientFragment extends BaseFragment<DeliveryViewModel> {
    /**
     * Set by MapReadyCallback; while false, showLocation skips drawing and the callback draws the
     * route itself once the map is ready.
     */
    public boolean mapReady;

    /**
     * Its typeLocation drives the screen: 0 and 1 use the FROM picker and pick-up icon, 2 and
     * above the TO picker and destination icon, and 1 also makes name and phone optional.
     */
    public DeliveryViewModel.ChangeLocation address;

    /**
     * Views found by id under the current root view, kept until onDestroyView clears them.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    static {
        new Companion(null);
    }

    @Inject
    public SenderRecipientFragment() {
    }

    // Static forwarders used by the callbacks.
    public static final void drawRouteStatic(SenderRecipientFragment fragment, Location2 location) {
        fragment.drawRoute(location);
    }

    public static final void updateSaveButtonStatic(SenderRecipientFragment fragment) {
        fragment.updateSaveButton();
    }

    public static final void checkContactPermissionStatic(SenderRecipientFragment fragment) {
        fragment.checkContactPermission();
    }

    public static final void openLocationPickerStatic(SenderRecipientFragment fragment) {
        fragment.openLocationPicker();
    }

    @Override
    public int getLayoutId() {
        // Layout inflated for this fragment by the base class.
        return com.gojo.customer.R.layout.about_sender_recipient_frag;
    }

    public final void launchContactPicker() {
        // The phone content type makes the picker return a phone-data row; the answer arrives in
        // onActivityResult under request code 1112.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(contactPickerIntent, 1112);
    }

    public final void checkContactPermission() {
        // Without the permission it is requested under code 1111, and onRequestPermissionsResult
        // opens the picker once it is granted.
        if (PermissionUtils.isPermissionMissing(requireContext(), Manifest.permission.READ_CONTACTS))
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1111);
        else
            launchContactPicker();
    }

    public final void updateSaveButton() {
        // Trimming means whitespace-only input counts as empty.
        boolean hasName = StringsKt.trim(String.valueOf(((EditText) findCachedView(ViewIds.edt_name)).getText())).toString().length() > 0;
        boolean hasPhone = StringsKt.trim(String.valueOf(((EditText) findCachedView(ViewIds.edt_phone)).getText())).toString().length() > 0;
        // Enabled only when a location exists and either typeLocation is 1 or both fields are
        // filled. Example: type 0 with name "Ann" and phone "  " stays disabled; type 1 with both
        // empty is enabled; a null address or location always disables it.
        findCachedView(ViewIds.btn_save).setEnabled((this.address == null ? null : this.address.getLocation()) != null && (
                ((this.address == null || this.address.getTypeLocation() != 1) ? false : true) || (
                        (hasPhone && hasName)
                )));
    }

    public final void showLocation(Location2 location) {
        if (location == null) {
            return;
        }
        // The short address text depends on the view model's booking count.
        String addressText = location.shortAddress(((DeliveryViewModel) this.getViewModel()).getBookingCount());

        // Home and work places get a fixed label with the address shown beneath it.
        if (Location2.PlaceType.Companion.fromType(location.getType()) == Location2.PlaceType.HOME) {
            ((TextView) findCachedView(ViewIds.tvAddressName)).setText(getString(com.gojo.customer.R.string.home_address));
            AppUtilsKt.showView(((TextView) findCachedView(ViewIds.tvAddress)));

            ((TextView) findCachedView(ViewIds.tvAddress)).setText(addressText);
        } else if (Location2.PlaceType.Companion.fromType(location.getType()) == Location2.PlaceType.WORK) {
            AppUtilsKt.showView(((TextView) findCachedView(ViewIds.tvAddress)));

            ((TextView) findCachedView(ViewIds.tvAddressName)).setText(getString(com.gojo.customer.R.string.work));
            ((TextView) findCachedView(ViewIds.tvAddress)).setText(addressText);

        } else {
            // For other places with no name, the address itself becomes the label and the second
            // line is hidden; a named place shows the name above the address.
            if (location.getName() == null ||
                    location.getName().length() == 0) {
                ((TextView) findCachedView(ViewIds.tvAddressName)).setText(addressText);
                AppUtilsKt.hideView(((TextView) findCachedView(ViewIds.tvAddress)));

            } else {
                AppUtilsKt.showView(((TextView) findCachedView(ViewIds.tvAddress)));

                ((TextView) findCachedView(ViewIds.tvAddressName)).setText(location.getName());
                ((TextView) findCachedView(ViewIds.tvAddress)).setText(addressText);
            }
        }
        // Before the map is ready no route is drawn here; MapReadyCallback draws it later.
        if (this.mapReady) {
            drawRoute(location);
        }
    }

    public final void drawRoute(Location2 location) {
        // geo holds longitude at index 0 and latitude at index 1, so the LatLng is built as
        // (geo[1], geo[0]); a null array fails checkNotNull.
        double[] geo = location.getGeo();
        Intrinsics.checkNotNull(geo);
        ((QUpMap) findCachedView(ViewIds.map)).clear();

        ((QUpMap) findCachedView(ViewIds.map)).moveCamera(new LatLng(geo[1], geo[0]), false);

        // Types 0 and 1 use the pick-up icon; higher types or a null address use the red marker.
        boolean typePickUp = address != null &&
                (this.address.getTypeLocation() == 0 || this.address.getTypeLocation() == 1);

        Bitmap icon = typePickUp ? AppUtilsKt.createBitmapFromResource(requireContext(), com.gojo.customer.R.drawable.ic_pick_up, null) : AppUtilsKt.createBitmapFromResource(requireContext(), com.gojo.customer.R.drawable.ic_marker_red, null);
        Intrinsics.checkNotNull(icon);

        MapMarker.Builder markerBuilder = new MapMarker.Builder<>();
        markerBuilder.setIcon(icon);
        double markerLatitude = geo[1];
        double markerLongitude = geo[0];
        markerBuilder.setLatitude(markerLatitude);
        markerBuilder.setLongitude(markerLongitude);
        MapMarker marker = markerBuilder.build();

        ((QUpMap) findCachedView(ViewIds.map)).addMarker(
                marker);
    }

    /**
     * A null argument returns before any view is touched.
     */
    public final void bindAddress(DeliveryViewModel.ChangeLocation changeLocation) {
        String nextString;
        if (changeLocation == null) {
            return;
        }
        Button button = (Button) findCachedView(ViewIds.btn_save);
        // Label choice: package info or type 0 gives Save; type 1, or any type when the view model
        // is not shop-for-you, gives Next; type 2 or more with shop-for-you gives Save. The save
        // click later reads this label to choose the step.
        if (changeLocation.getPackageInfo() != null ||
                changeLocation.getTypeLocation() == 0) {
            nextString = getString(com.gojo.customer.R.string.save);
        } else if (changeLocation.getTypeLocation() < 2 || !(((DeliveryViewModel) this.getViewModel()).isShopForYou())) {
            nextString = getString(com.gojo.customer.R.string.next);
        } else {
            nextString = getString(com.gojo.customer.R.string.save);
        }
        button.setText(nextString);
        Location2 location = changeLocation.getLocation();
        int locationImageId = changeLocation.getTypeLocation() == 0 ? com.gojo.customer.R.drawable.ic_pick :
                changeLocation.getTypeLocation() == 1 ? com.gojo.customer.R.drawable.ic_pick : com.gojo.customer.R.drawable.ic_des;

        ((AppCompatImageView) findCachedView(ViewIds.imvAddress)).
                setImageResource(locationImageId);
        ((AppCompatEditText) findCachedView(ViewIds.edt_location_detail)).setText(location == null ? null : location.getLocationDetails());
        ((EditText) findCachedView(ViewIds.edt_phone)).setText(location == null ? null : location.getCustomerPhone());
        ((EditText) findCachedView(ViewIds.edt_name)).setText(location == null ? null : location.getCustomerName());

        // With no location yet the picker opens right away; showLocation then returns at once for
        // the null value.
        if (location == null) {
            openLocationPicker();
        }
        showLocation(location);
    }

    public final void openLocationPicker() {
        // A null address counts as type 0, so the picker opens in FROM mode.
        boolean isTo = (this.address == null ? 0 : this.address.getTypeLocation()) >= 2;
        FragmentActivity requireActivity = requireActivity();
        LocationActivity.SearchType searchType = isTo ? LocationActivity.SearchType.TO : LocationActivity.SearchType.FROM;
        boolean isShowSaveSelf = !isTo;
        // The current location is passed in the pickup slot for FROM searches and in the
        // destination slot for TO searches; the result returns under request code 1236.
        startActivityForResult(LocationActivity.createIntent(requireActivity, searchType,
                isTo ? null : this.address == null ? null : this.address.getLocation(),
                isTo ? this.address == null ? null : this.address.getLocation() : null,
                null, null, isShowSaveSelf, isTo, false, true, null, true), 1236);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Serializable serializableExtra;
        Serializable serializableExtra2;
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode -1 is Activity.RESULT_OK; a missing intent or URI ends handling here.
        if (requestCode == 1112 && resultCode == -1) {
            Uri contactUri = data == null ? null : data.getData();
            if (contactUri == null) {
                return;
            }
            ContentResolver contentResolver = requireContext().getContentResolver();
            Intrinsics.checkNotNull(contentResolver);
            Cursor cursor = contentResolver.query(contactUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                EditText contactName = (EditText) findCachedView(ViewIds.edt_name);

                contactName.setText(cursor.getString((cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))));
                // The phone field is filled only when the contact's has-phone value parses above
                // zero, then the save button state is refreshed.
                if (Integer.parseInt(cursor.getString(
                        cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)
                )) > 0) {
                    ((EditText) findCachedView(ViewIds.edt_phone)).setText(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                updateSaveButton();
            }
            // The cursor is closed even when it had no first row.
            if (cursor != null) {
                cursor.close();
            }
        }
        if (requestCode == 1236) {
            if (resultCode == -1) {
                Location2 selectedLocation = null;
                if (data == null) {
                    serializableExtra = null;
                } else {
                    serializableExtra = data.getSerializableExtra("pickup");
                }
                Location2 location = serializableExtra instanceof Location2 ? (Location2) serializableExtra : null;
                if (data == null) {
                    serializableExtra2 = null;
                } else {
                    serializableExtra2 = data.getSerializableExtra("destination");
                }
                Location2 dest = serializableExtra2 instanceof Location2 ? (Location2) serializableExtra2 : null;
                // A pickup result wins over a destination result; when both are missing, null is
                // stored and the address loses its location.
                if (location != null) {
                    selectedLocation = location;
                } else if (dest != null) {
                    selectedLocation = dest;
                }
                if (this.address != null) {
                    this.address.setLocation(selectedLocation);
                }
                showLocation(this.address == null ? null : this.address.getLocation());
                updateSaveButton();
                return;
            }
            // Cancelling while the address still has no location makes the view model reset its
            // step.
            if ((this.address == null ? null : this.address.getLocation()) == null) {
                ((DeliveryViewModel) this.getViewModel()).resetStep();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults[0] equal to 0 is PackageManager.PERMISSION_GRANTED.
        if (requestCode == 1111 && grantResults.length > 0 && grantResults[0] == 0) {
            launchContactPicker();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Binding runs before initMap, so at this point mapReady is false and the route is drawn
        // later by MapReadyCallback.
        bindAddress(this.address);
        initMap();

        AppUtilsKt.setClickLogger(findCachedView(ViewIds.imv_contract), new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");

                checkContactPermission();
            }
        });

        // Both the address label and the address line open the location picker.
        AppUtilsKt.setClickLogger(findCachedView(ViewIds.tvAddressName), new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View view) {
                Intrinsics.checkNotNullParameter(view, "it");

                openLocationPicker();

            }
        });
        AppUtilsKt.setClickLogger(findCachedView(ViewIds.tvAddress), new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View view) {
                Intrinsics.checkNotNullParameter(view, "it");
                openLocationPicker();
            }
        });
        // This view gets a click action that does nothing.
        AppUtilsKt.setClickLogger(findCachedView(ViewIds.viewInfoMain), EmptyViewClickAction.INSTANCE);


        AppUtilsKt.setClickLogger(findCachedView(ViewIds.btn_save), new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View view) {
                Location2 location;
                Intrinsics.checkNotNullParameter(view, "it");
                if (SenderRecipientFragment.this.address == null) {
                    return;
                }
                if (SenderRecipientFragment.this.address != null) {
                    location = SenderRecipientFragment.this.address.getLocation();
                } else {
                    location = null;
                }
                // Form text is written into the location before the address is handed to the view
                // model.
                if (location != null) {
                    location.setCustomerName(String.valueOf(((EditText) SenderRecipientFragment.this.findCachedView(ViewIds.edt_name)).getText()));
                    location.setCustomerPhone(String.valueOf(((EditText) SenderRecipientFragment.this.findCachedView(ViewIds.edt_phone)).getText()));
                    location.setLocationDetails(String.valueOf(((AppCompatEditText) SenderRecipientFragment.this.findCachedView(ViewIds.edt_location_detail)).getText()));
                }

                // Step is 2 when the button reads the "next" string and 0 otherwise, so the label
                // chosen in bindAddress decides it; for example type 1 without package info reads
                // Next and sends step 2.
                int step = Intrinsics.areEqual(((Button) SenderRecipientFragment.this.findCachedView(ViewIds.btn_save)).getText(),
                        SenderRecipientFragment.this.getString(com.gojo.customer.R.string.next)) ? 2 : 0;
                ((DeliveryViewModel) SenderRecipientFragment.this.getViewModel()).checkServiceType(SenderRecipientFragment.this.address, step);

            }
        });

        // Sets the initial enabled state once the fields have been bound.
        updateSaveButton();
        EditText editText = (EditText) findCachedView(ViewIds.edt_name);
        int hintName = 0;
        int hintPhone = 0;
        // Hints: type 0 gets sender name and phone required, type 1 gets merchant name and phone
        // optional, and any other type or a null address gets recipient name and phone required.
        if (this.address == null ? false : this.address.getTypeLocation() == 0) {

            hintName = com.gojo.customer.R.string.sender_name_required;

            hintPhone = com.gojo.customer.R.string.phone_required;

        } else if (!(this.address == null ? false : this.address.getTypeLocation() == 1)) {
            hintName = com.gojo.customer.R.string.recipient_name_required;

            hintPhone = com.gojo.customer.R.string.phone_required;

        } else {
            hintName = com.gojo.customer.R.string.merchant_name_optional;

            hintPhone = com.gojo.customer.R.string.phone_optional;
        }
        editText.setHint(hintName);


        ((EditText) findCachedView(ViewIds.edt_phone)).setHint(hintPhone);


        // Each text change in name or phone recomputes the save button state.
        AppUtilsKt.addTextWatcher(((EditText) this.findCachedView(ViewIds.edt_name)), new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((String) o);
                return Unit.INSTANCE;
            }

            public final void invoke(String it) {
                Intrinsics.checkNotNullParameter(it, "it");
                SenderRecipientFragment.this.updateSaveButton();
            }
        });


        AppUtilsKt.addTextWatcher(((EditText) this.findCachedView(ViewIds.edt_phone)), new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((String) o);
                return Unit.INSTANCE;
            }

            public final void invoke(String it) {
                Intrinsics.checkNotNullParameter(it, "it");
                SenderRecipientFragment.this.updateSaveButton();
            }
        });

    }

    public final DeliveryViewModel.ChangeLocation getAddress() {
        return this.address;
    }

    /**
     * onViewCreated reads this field to bind the views, so it needs to be set before the view is
     * created.
     */
    public final void setAddress(DeliveryViewModel.ChangeLocation address) {
        this.address = address;
    }

    public final void setMapReady(boolean z) {
        this.mapReady = z;
    }

    /**
     * requestLocation delivers a device Location that may be null, in which case the map is set up
     * with a null starting LatLng.
     */
    public final void initMap() {
        requestLocation(new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((Location) o);
                return Unit.INSTANCE;
            }

            public final void invoke(Location location) {
                LatLng latLng;
                if (location == null) {
                    latLng = null;
                } else {
                    latLng = new LatLng(location.getLatitude(), location.getLongitude());
                }
                // The fragment may have been detached by the time the location arrives, so map
                // setup is skipped then.
                if (!SenderRecipientFragment.this.isAdded()) {
                    return;
                }
                // My-location display is on only when the view model says a location is required.
                boolean enableMyLocation = ((DeliveryViewModel) SenderRecipientFragment.this.getViewModel()).isLocationRequired();
                ((QUpMap) findCachedView(ViewIds.map)).setup(SenderRecipientFragment.this.getChildFragmentManager(), enableMyLocation,
                        latLng, new MapReadyCallback(SenderRecipientFragment.this),
                        ((DeliveryViewModel) SenderRecipientFragment.this.getViewModel()).getPointsBalance());
            }
        });
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * A cached view is returned directly; on a miss the root view is searched and any hit is
     * cached. It returns null when there is no root view or the id is absent, and such misses are
     * not cached, so they are retried on the next call.
     */
    public View findCachedView(int viewId) {
        View cachedView = this.viewCache.get(viewId);


        if (cachedView == null && this.getView() != null) {

            cachedView = getView().findViewById(viewId);


            if (cachedView != null) {
                this.viewCache.put(viewId, cachedView);
                return cachedView;
            }
        }
        return cachedView;

    }

    @Override
    public void onDestroyView() {
        // The cache is emptied so views from the destroyed hierarchy are not returned after the
        // view is recreated.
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
