/*
 * Ride-options screen that builds fare-dependent rows from the view model's booking form and
 * payment navigator and lets the user change options. onViewCreated first copies booking-form
 * fields into the navigator. It then observes fare updates, wires row clicks to OptionActivity or
 * to the tip and notes dialogs, and does an initial render through updateRideDetails. A RESULT_OK
 * return from any option screen posts a trip update and re-renders, and the dialogs write tip and
 * notes back into the booking form. Views are fetched through an id-keyed cache that is emptied
 * when the view is destroyed.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gojo.customer.R;
import com.ralvalix.pegasus.ui.trip.option.act.OptionActivity;
import com.mivitra.lib.ui.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class RideOptionsFragment extends BaseFragment<HomeViewModel> {

    /**
     * Read only in onViewCreated: when true, the flight-info option screen (type 1, request 103)
     * opens as soon as the view is created. It must therefore be set through setOptionPending
     * before then to take effect.
     */
    public boolean optionPending;
    /**
     * Filled lazily by findCachedView and emptied in onDestroyView, so views from a destroyed
     * hierarchy are not handed back after the fragment's view is recreated.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Inject
    public RideOptionsFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.option_frag;
    }

    /**
     * Example: 15 gives the tip label followed by " (15%)". Called on view creation for airport
     * pickups and by TipSaveListener after a save.
     */
    public final void setTipPercentText(int tipPercent) {
        ((TextView) findCachedView(ViewIds.tv_set_tip)).setText(getString(R.string.tip) + " (" + tipPercent + "%)");
    }

    /**
     * Adds the value, in the given currency, of each active item only. Inactive items are skipped
     * and an empty list sums to 0.0. Example: active 2.5 and 3.0 with an inactive 4.0 give 5.5.
     */
    public final double sumActiveServiceFees(List<AddService> items, String currency) {
        return items.stream()
                .filter(AddService::getActive)
                .mapToDouble(it -> it.filterModelByCurrencyISO(currency).getValue())
                .sum();
    }

    /**
     * Re-renders the option rows. Flight info, additional services and rate type are hidden up
     * front and re-shown only when the data calls for them, so each call starts from a known
     * state. Ride-sharing visibility and its yes/no label are set before the null-fare check, so
     * they update even without a fare. Called for the initial render, for every fare emission and
     * after an option screen returns OK.
     */
    public final void updateRideDetails(FareInfo.FareResponse info, FleetInfo3.AdditionalService service, Booking.TripType type, Booking.RateType rateType) {
        RequestState navigator = getViewModel().getPaymentNavigator();
        BookingState booking = getViewModel().getBookingForm();
        setRideSharingVisible(getViewModel().isRideSharingSelected());
        setFlightInfoVisible(false);
        setAddServiceVisible(false);
        setRateTypeVisible(false);
        // Yes/no comes from the navigator's loaded flag, which onViewCreated copies from the
        // booking form, with null counting as no.
        String answer = navigator.isLoaded() ? getString(R.string.yes) : getString(R.string.no);
        TextView textView = (TextView) findCachedView(ViewIds.cb_ride_sharing);
        textView.setText(getString(R.string.share_this_ride) + " (" + answer + ")");
        // Without a fare the three rows hidden above stay hidden.
        if (info == null) return;
        ArrayList<AddService> servicesList = navigator.getItems();
        // The services row appears only for a non-empty list and shows the sum of active items, so
        // it can read zero when none are active.
        if (servicesList != null && !servicesList.isEmpty()) {
            final String currencyISO = getViewModel().getCurrencyCode();
            final double serviceFee = sumActiveServiceFees(servicesList, currencyISO);
            // Produces "<additional services label> (<formatted total>)" with US locale rules.
            // Copying the two-element array at length 2 leaves its contents unchanged.
            String format = String.format(Locale.US, "%s (%s)", Arrays.copyOf(new Object[]{
                    getString(R.string.additional_services),
                    PriceFormatter.instance.formatCurrency(currencyISO, serviceFee)
            }, 2));
            Intrinsics.checkNotNullExpressionValue(format, "format(locale, format, *args)");
            TextView servicesView = (TextView) findCachedView(ViewIds.tv_add_service);
            servicesView.setText(format);
            setAddServiceVisible(true);
        }
        // For FROM_AIRPORT, flight info shows when the fare marks a from-airport flight, or when
        // the service's from-airport settings ask for flight info or have an active meet-driver
        // option. TO_AIRPORT checks only the fare and the to-airport settings. Other trip types
        // leave the row hidden.
        switch (type) {
            case FROM_AIRPORT:
                boolean fromAirport = service != null && service.getFromAirport() != null && service.getFromAirport().getFlightInfo();
                boolean fromAirportInfo = info.getFlightInfo() != null && info.getFlightInfo().getFromAirport();
                boolean meetDriver = service != null && service.getFromAirport() != null && service.getFromAirport().getMeetDriver() != null && service.getFromAirport().getMeetDriver().isActive();
                if (fromAirportInfo || fromAirport || meetDriver) {
                    setFlightInfoVisible(true);
                }
                break;
            case TO_AIRPORT:
                // In this case fromAirport and fromAirportInfo hold the to-airport flags; the
                // variables are reused from the case above.
                fromAirport = service != null && service.getToAirportNew() != null && service.getToAirportNew().getFlightInfo();
                fromAirportInfo = info.getFlightInfo() != null && info.getFlightInfo().getToAirport();
                if (fromAirportInfo || fromAirport) {
                    setFlightInfoVisible(true);
                }
                break;
            default:
                break;
        }
        FareInfo.FlatRate flatRate = info.getFlatRate();
        // True for a flat fare or a regular one; used below only to choose the regular label.
        boolean isFlatRateValid = (flatRate != null && flatRate.isFlat()) || info.getRegular();
        // A flat fare or a round-trip rate labels the row as flat rate. The row is shown only
        // while no flat rate is selected in the booking form; with a selection, the text and icon
        // are set on a hidden row.
        if ((flatRate != null && flatRate.isFlat()) || rateType == Booking.RateType.ROUND_TRIP) {
            setRateTypeVisible(booking.getFlatRateSelected() == null);
            TextView rateTypeView = (TextView) findCachedView(ViewIds.rate_type);
            rateTypeView.setText(R.string.flat_rate);
            setRateTypeIcon(R.drawable.ic_flat_rate);
        }
        // Non-flat regular fares relabel the row as regular without touching visibility, so it
        // shows only if the block above showed it. Example: a regular non-flat fare with a
        // ROUND_TRIP rate, a non-hourly trip and no flat selection is first made visible as flat
        // rate, then relabelled regular.
        if ((flatRate == null || !flatRate.isFlat()) && isFlatRateValid) {
            // Since this is the last step, the early return only skips the relabel for hourly
            // trips or hourly rates.
            if (type == Booking.TripType.HOURLY || rateType == Booking.RateType.HOURLY) return;
            TextView rateTypeView = (TextView) findCachedView(ViewIds.rate_type);
            rateTypeView.setText(R.string.regular);
            setRateTypeIcon(R.drawable.ic_regular);
        }
    }

    /**
     * Sets the notes text even when the row ends up hidden. warningAlert hides both the notes row
     * and vNotes, otherwise both are shown; onViewCreated passes true for the SUPER_HELP service
     * type. A tap on the row opens the notes dialog.
     */
    public final void setNotesText(String notes, final boolean warningAlert) {
        TextView edtNotes = (TextView) findCachedView(ViewIds.edt_notes);
        edtNotes.setText(notes);
        if (warningAlert) {
            View vNotes = findCachedView(ViewIds.vNotes);
            Intrinsics.checkNotNullExpressionValue(vNotes, "vNotes");
            AppUtilsKt.hideView(vNotes);
            edtNotes = (TextView) findCachedView(ViewIds.edt_notes);
            Intrinsics.checkNotNullExpressionValue(edtNotes, "edt_notes");
            AppUtilsKt.hideView(edtNotes);
        } else {
            View vNotes = findCachedView(ViewIds.vNotes);
            Intrinsics.checkNotNullExpressionValue(vNotes, "vNotes");
            AppUtilsKt.showView(vNotes);
            edtNotes = (TextView) findCachedView(ViewIds.edt_notes);
            Intrinsics.checkNotNullExpressionValue(edtNotes, "edt_notes");
            AppUtilsKt.showView(edtNotes);
        }
        TextView edtNotes2 = (TextView) findCachedView(ViewIds.edt_notes);
        Intrinsics.checkNotNullExpressionValue(edtNotes2, "edt_notes");
        // The click handler is registered on every call, not just the first.
        AppUtilsKt.setClickLogger(edtNotes2, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                showNotesDialog();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            reloadTripState();
            BookingState tripState = getViewModel().getBookingForm();
            RequestState upsell = getViewModel().getPaymentNavigator();
            FareInfo.FareResponse dataSuccess = tripState.getFareLiveData().getValue();
            updateRideDetails(dataSuccess, tripState.getAdditionalService(), upsell.getMode(), upsell.getType());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        BookingState tripViewModel = getViewModel().getBookingForm();
        RequestState paymentNavigator = getViewModel().getPaymentNavigator();
        paymentNavigator.setItems(tripViewModel.getServiceItems());
        // A null loaded flag is stored as false.
        paymentNavigator.setLoaded(tripViewModel.getLoaded() != null ? tripViewModel.getLoaded() : false);
        paymentNavigator.setEnabled(tripViewModel.isEnabled());
        paymentNavigator.setMode(tripViewModel.getTripType());
        paymentNavigator.setDetails(tripViewModel.getRideDetails());
        paymentNavigator.setType(tripViewModel.getRateType());
        paymentNavigator.setIndex(tripViewModel.getIndex());
        paymentNavigator.setCode(tripViewModel.getCode());
        paymentNavigator.setListener(tripViewModel.getListener());
        paymentNavigator.setTitle(tripViewModel.getNotes());
        LiveData2<FareInfo.FareResponse> liveData2 = tripViewModel.getFareLiveData();
        // Bound to the view lifecycle, so fare updates stop once the view is destroyed. Each
        // update re-renders using the booking form's trip and rate type.
        liveData2.observe(getViewLifecycleOwner(), it->onTripDataChanged(tripViewModel, it));
        Button btnConfirm = (Button) findCachedView(ViewIds.btn_confirm);
        Intrinsics.checkNotNullExpressionValue(btnConfirm, "btn_confirm");
        AppUtilsKt.setClickLogger(btnConfirm, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                Intrinsics.checkNotNullParameter(view, "it");
                hideKeyboard();
                tripViewModel.getConfirmAction().call();
                return Unit.INSTANCE;
            }
        });
        Button btnCancel = (Button) findCachedView(ViewIds.btn_cancel);
        Intrinsics.checkNotNullExpressionValue(btnCancel, "btn_cancel");
        AppUtilsKt.setClickLogger(btnCancel, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                Intrinsics.checkNotNullParameter(view, "it");
                hideKeyboard();
                tripViewModel.getConfirmAction().call();
                return Unit.INSTANCE;
            }
        });
        // Each row maps to an OptionActivity type and request code: rate type (4, 102), flight
        // info (1, 103), additional services (3, 104) and ride sharing (5, 105). The tip row opens
        // a dialog instead.
        TextView rateTypeView = (TextView) findCachedView(ViewIds.rate_type);
        Intrinsics.checkNotNullExpressionValue(rateTypeView, "rate_type");
        AppUtilsKt.setClickLogger(rateTypeView, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                Intrinsics.checkNotNullParameter(view, "it");
                startOptionActivity(4, 102);
                return Unit.INSTANCE;
            }
        });
        TextView flightInfoView = (TextView) findCachedView(ViewIds.flight_info);
        Intrinsics.checkNotNullExpressionValue(flightInfoView, "flight_info");
        AppUtilsKt.setClickLogger(flightInfoView, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                Intrinsics.checkNotNullParameter(view, "it");
                startOptionActivity(1, 103);
                return Unit.INSTANCE;
            }
        });
        TextView tvAddService = (TextView) findCachedView(ViewIds.tv_add_service);
        Intrinsics.checkNotNullExpressionValue(tvAddService, "tv_add_service");
        AppUtilsKt.setClickLogger(tvAddService, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                Intrinsics.checkNotNullParameter(view, "it");
                startOptionActivity(3, 104);
                return Unit.INSTANCE;
            }
        });

        TextView setTipView = (TextView) findCachedView(ViewIds.tv_set_tip);
        Intrinsics.checkNotNullExpressionValue(setTipView, "tv_set_tip");
        AppUtilsKt.setClickLogger(setTipView, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                Intrinsics.checkNotNullParameter(view, "it");
                showTipDialog();
                return Unit.INSTANCE;
            }
        });

        TextView cbRideSharing = (TextView) findCachedView(ViewIds.cb_ride_sharing);
        Intrinsics.checkNotNullExpressionValue(cbRideSharing, "cb_ride_sharing");
        AppUtilsKt.setClickLogger(cbRideSharing, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                Intrinsics.checkNotNullParameter(view, "it");
                startOptionActivity(5, 105);
                return Unit.INSTANCE;
            }
        });
        // Initial render with whatever fare the live data already holds. If it is still null, only
        // the ride-sharing row is set until the observer delivers a fare.
        updateRideDetails(liveData2.getValue(), tripViewModel.getAdditionalService(), paymentNavigator.getMode(), paymentNavigator.getType());
        setNotesText(tripViewModel.getNotes(), tripViewModel.getServiceType() == FleetInfo2.ServiceType.SUPER_HELP);
        // The tip row is shown, and its label filled with the booking form's tip, only for airport
        // pickups; otherwise it is hidden.
        if (!getViewModel().isAirportPickup()) {
            TextView tvSetTip = (TextView) findCachedView(ViewIds.tv_set_tip);
            Intrinsics.checkNotNullExpressionValue(tvSetTip, "tv_set_tip");
            AppUtilsKt.hideView(tvSetTip);
        } else {
            TextView tvSetTip = (TextView) findCachedView(ViewIds.tv_set_tip);
            Intrinsics.checkNotNullExpressionValue(tvSetTip, "tv_set_tip");
            AppUtilsKt.showView(tvSetTip);
            setTipPercentText(tripViewModel.getTipPercent());
        }
        // The pending flag is read but not cleared here, so while it stays true each new view
        // reopens the flight-info screen.
        if (optionPending) startOptionActivity(1, 103);
    }

    public final void setOptionPending(boolean optionPending) {
        this.optionPending = optionPending;
    }

    @SuppressLint("InflateParams")
    public final void showTipDialog() {
        FragmentActivity safeContext = getActivity();
        if (safeContext == null) return;
        AlertDialog.Builder builder = AppUtilsKt.createLoadingDialogBuilder(safeContext);
        View layout = getLayoutInflater().inflate(R.layout.set_tip_dialog, null);
        EditText edtTipAmount = (EditText) layout.findViewById(R.id.edtTipValue);
        Button btnSave = (Button) layout.findViewById(R.id.btnSave);
        Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
        builder.setView(layout);
        final AlertDialog tipDialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(tipDialog, "builder.create()");
        final int tipValue = getViewModel().getBookingForm().getTipPercent();
        edtTipAmount.setText(String.valueOf(tipValue));
        // Puts the cursor at the end so typing appends to the prefilled value.
        edtTipAmount.setSelection(edtTipAmount.getText().length());
        Intrinsics.checkNotNullExpressionValue(edtTipAmount, "edtTipAmount");
        AppUtilsKt.addTextWatcher(edtTipAmount, new TipInputValidator(btnSave, tipValue));
        Intrinsics.checkNotNullExpressionValue(btnSave, "btnSave");
        AppUtilsKt.setClickLogger(btnSave, new TipSaveListener(edtTipAmount, this, tipDialog));
        Intrinsics.checkNotNullExpressionValue(btnCancel, "btnCancel");
        AppUtilsKt.setClickLogger(btnCancel, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                Intrinsics.checkNotNullParameter(view, "it");
                hideKeyboardForcibly();
                tipDialog.cancel();
                return Unit.INSTANCE;
            }
        });
        showKeyboard(edtTipAmount);
        tipDialog.show();
    }

    @SuppressLint("InflateParams")
    public final void showNotesDialog() {
        FragmentActivity safeContext = getActivity();
        if (safeContext == null) return;
        AlertDialog.Builder builder = AppUtilsKt.createLoadingDialogBuilder(safeContext);
        View layout = getLayoutInflater().inflate(R.layout.set_notes_dialog, null);
        EditText edtTipAmount = (EditText) layout.findViewById(R.id.edtTipValue);
        Button btnSave = (Button) layout.findViewById(R.id.btnSave);
        Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "builder.create()");
        edtTipAmount.setText(((TextView) findCachedView(ViewIds.edt_notes)).getText());
        edtTipAmount.setSelection(((TextView) findCachedView(ViewIds.edt_notes)).getText().length());
        Intrinsics.checkNotNullExpressionValue(edtTipAmount, "edtTipAmount");
        AppUtilsKt.addTextWatcher(edtTipAmount, new EnableOnTextListener(btnSave));

        Intrinsics.checkNotNullExpressionValue(btnSave, "btnSave");
        AppUtilsKt.setClickLogger(btnSave, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                Intrinsics.checkNotNullParameter(view, "it");
                ((TextView) findCachedView(ViewIds.edt_notes)).setText(edtTipAmount.getText());
                getViewModel().getBookingForm().setNotes(edtTipAmount.getText().toString());
                hideKeyboardForcibly();
                dialog.cancel();
                return Unit.INSTANCE;
            }
        });
        Intrinsics.checkNotNullExpressionValue(btnCancel, "btnCancel");
        AppUtilsKt.setClickLogger(btnCancel, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                Intrinsics.checkNotNullParameter(view, "it");
                hideKeyboardForcibly();
                dialog.cancel();
                return Unit.INSTANCE;
            }
        });
        showKeyboard(edtTipAmount);
        dialog.show();
    }

    /**
     * Runs after an option screen returns OK and after a tip is saved.
     */
    public final void reloadTripState() {
        sendTripUpdate();
    }

    /**
     * Live-data callback; it uses the booking form's trip and rate type rather than the
     * navigator's copies.
     */
    private void onTripDataChanged(final BookingState tripViewModel, final FareInfo.FareResponse response) {
        updateRideDetails(response, tripViewModel.getAdditionalService(), tripViewModel.getTripType(), tripViewModel.getRateType());
    }

    public final void sendTripUpdate() {
        // Each call posts a fresh event built from -1 and two nulls.
        getEventBus().post(new PromoErrorEvent(-1, null, null));
    }

    /**
     * type travels as the "type" extra. code comes back as the request code in onActivityResult,
     * which does not inspect it.
     */
    public final void startOptionActivity(int type, int code) {
        startActivityForResult(new Intent(requireActivity(), OptionActivity.class).putExtra("type", type), code);
    }

    /**
     * Both rate labels pair their own icon with the fixed ic_next drawable, with zeros passed for
     * the other two slots.
     */
    public final void setRateTypeIcon(int icon) {
        TextView rateTypeView = (TextView) findCachedView(ViewIds.rate_type);
        Intrinsics.checkNotNullExpressionValue(rateTypeView, "rate_type");
        ClickBinder.setDrawable(
                rateTypeView,
                icon, 0, R.drawable.ic_next, 0);
    }

    /**
     * Each visibility setter toggles its row together with a paired view (v4 here, v2 for flight
     * info, v1 for rate type, v3 for ride sharing), so the two never get out of step.
     */
    public final void setAddServiceVisible(boolean visible) {
        if (visible) {
            TextView addService = (TextView) findCachedView(ViewIds.tv_add_service);
            Intrinsics.checkNotNullExpressionValue(addService, "tv_add_service");
            AppUtilsKt.showView(addService);
            View v4 = findCachedView(ViewIds.v4);
            Intrinsics.checkNotNullExpressionValue(v4, "v4");
            AppUtilsKt.showView(v4);
        } else {
            View v4 = findCachedView(ViewIds.v4);
            Intrinsics.checkNotNullExpressionValue(v4, "v4");
            AppUtilsKt.hideView(v4);
            TextView addService = (TextView) findCachedView(ViewIds.tv_add_service);
            Intrinsics.checkNotNullExpressionValue(addService, "tv_add_service");
            AppUtilsKt.hideView(addService);
        }
    }

    public final void setFlightInfoVisible(boolean visible) {
        if (visible) {
            TextView flightInfo = (TextView) findCachedView(ViewIds.flight_info);
            Intrinsics.checkNotNullExpressionValue(flightInfo, "flight_info");
            AppUtilsKt.showView(flightInfo);
            View v2 = findCachedView(ViewIds.v2);
            Intrinsics.checkNotNullExpressionValue(v2, "v2");
            AppUtilsKt.showView(v2);
        } else {
            TextView flightInfo = (TextView) findCachedView(ViewIds.flight_info);
            Intrinsics.checkNotNullExpressionValue(flightInfo, "flight_info");
            AppUtilsKt.hideView(flightInfo);
            View v2 = findCachedView(ViewIds.v2);
            Intrinsics.checkNotNullExpressionValue(v2, "v2");
            AppUtilsKt.hideView(v2);
        }
    }

    public final void setRateTypeVisible(boolean visible) {
        if (visible) {
            TextView rateType = (TextView) findCachedView(ViewIds.rate_type);
            Intrinsics.checkNotNullExpressionValue(rateType, "rate_type");
            AppUtilsKt.showView(rateType);
            View v1 = findCachedView(ViewIds.v1);
            Intrinsics.checkNotNullExpressionValue(v1, "v1");
            AppUtilsKt.showView(v1);
        } else {
            TextView rateType = (TextView) findCachedView(ViewIds.rate_type);
            Intrinsics.checkNotNullExpressionValue(rateType, "rate_type");
            AppUtilsKt.hideView(rateType);
            View v1 = findCachedView(ViewIds.v1);
            Intrinsics.checkNotNullExpressionValue(v1, "v1");
            AppUtilsKt.hideView(v1);
        }
    }

    public final void setRideSharingVisible(boolean visible) {
        if (visible) {
            TextView rideSharing = (TextView) findCachedView(ViewIds.cb_ride_sharing);
            Intrinsics.checkNotNullExpressionValue(rideSharing, "cb_ride_sharing");
            AppUtilsKt.showView(rideSharing);
            View v3 = findCachedView(ViewIds.v3);
            Intrinsics.checkNotNullExpressionValue(v3, "v3");
            AppUtilsKt.showView(v3);
        } else {
            TextView rideSharing = (TextView) findCachedView(ViewIds.cb_ride_sharing);
            Intrinsics.checkNotNullExpressionValue(rideSharing, "cb_ride_sharing");
            AppUtilsKt.hideView(rideSharing);
            View v3 = findCachedView(ViewIds.v3);
            Intrinsics.checkNotNullExpressionValue(v3, "v3");
            AppUtilsKt.hideView(v3);
        }
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    // Looks a view up by id in the fragment's view and caches it.
    public View findCachedView(int id) {
        // Hits come from the cache. Misses are not cached, so a lookup made before the view
        // exists, or for an absent id, returns null and is retried on the next call.
        Map<Integer, View> cache = viewCache;
        View view = cache.get(id);
        if (view == null) {
            View root = getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    cache.put(id, view);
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
}
