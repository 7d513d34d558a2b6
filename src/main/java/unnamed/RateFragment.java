/*
 * A fragment that lets the user pick how a ride is charged: a regular fare, a flat rate with an
 * optional round trip, or an hourly or daily package from a list. When the view is created,
 * updateRateViews reads the view model's booking and request state and decides which rate rows to
 * show. Each tap writes the chosen trip mode and rate type back into the request state through
 * setRoundTripType. Package rows are sorted by price and bound to a RateAdapter, and the chosen
 * RateItem is kept in the request state's details. The note line and the detail dialog use that
 * item's fee for the current currency and distance unit. Views are found through a per-view cache
 * that is cleared when the view is destroyed.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentActivity;

import com.gojo.customer.R;
import com.mivitra.lib.ui.TextView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class RateFragment extends BaseFragment<RateViewModel> {
    /**
     * Set from the fare response's flat rate in updateRateViews and read by showFlatRate to decide
     * whether the round-trip checkbox may be shown.
     */
    public boolean roundTrip;
    /**
     * Hourly packages from the last BookEtaResponse; in this class only onBookETAResponse assigns
     * it, and showHourlyRates reuses it instead of posting another request.
     */
    public ArrayList<RateItem> packages;

    // Adapter
    public RateAdapter adapter;

    /**
     * Maps a view id to the view found for it, so repeated getViewById calls skip findViewById; it
     * holds views of the current hierarchy only.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();
    @Override
    public void clearViewCache() {
        // Called from onDestroyView so that cached views from a destroyed hierarchy are not handed
        // out after the view is recreated.
        Map c = this.viewCache;
        c.clear();
    }

    @Override
    public int getLayoutId() {
        return R.layout.rate_frag;
    }

    /**
     * Returns the cached view when there is one, otherwise looks it up in the fragment's root view
     * and caches a hit. It returns null before the view exists or when the id is not found, and a
     * miss is not cached, so a later call tries again.
     */
    public View getViewById(int i) {
        Map c = this.viewCache;
        View v = (View) c.get(Integer.valueOf(i));
        if (v == null) {
            View v2 = getView();
            if (v2 == null) {
                v = null;
            } else {
                v = v2.findViewById(i);
                if (v != null) {
            c.put(Integer.valueOf(i), v);
                }
            }
        }
        return v;
    }

    /*------------------------------------------------------------------------------------------------------------------------
     * Set up the view
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {

        // The title depends only on the service type: hourly bookings show the duration title and
        // every other type shows the rates title.
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        if (((RateViewModel) getViewModel()).getBookingState().getServiceType() == FleetInfo2.ServiceType.HOURLY) {
            String string = getString(R.string.duration);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.duration)");
            setToolbarTitle(string);
        } else {
            String string2 = getString(R.string.rates);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.rates)");
            setToolbarTitle(string2);
        }

        // Tapping the regular row shows it and stores a one-way trip with the REGULAR rate type.
        TextView textView = (TextView) getViewById(ViewIds.regular);
        Intrinsics.checkNotNullExpressionValue(textView, "regular");
        AppUtilsKt.setClickLogger(textView, it -> {
            Intrinsics.checkNotNullParameter(it, "it");
            showRegularRate();
            setRoundTripType(Booking.TripType.ONE_WAY, Booking.RateType.REGULAR);
            return Unit.INSTANCE;
        });

        // Tapping the flat-rate row stores ROUND_TRIP/ROUND_TRIP if the checkbox is already
        // checked, otherwise ONE_WAY with FLAT_RATE, and then shows the flat-rate views.
        TextView textView2 = (TextView) getViewById(ViewIds.flat_rate);
        Intrinsics.checkNotNullExpressionValue(textView2, "flat_rate");
        AppUtilsKt.setClickLogger(textView2, it -> {
            Intrinsics.checkNotNullParameter(it, "it");
            if (((AppCompatCheckBox) getViewById(ViewIds.cb_round_tip)).isChecked()) {
                setRoundTripType(Booking.TripType.ROUND_TRIP, Booking.RateType.ROUND_TRIP);
            } else {
                setRoundTripType(Booking.TripType.ONE_WAY, Booking.RateType.FLAT_RATE);
            }
            showFlatRate();
            return Unit.INSTANCE;
        });

        ((AppCompatCheckBox) getViewById(ViewIds.cb_round_tip)).setOnCheckedChangeListener((buttonView, isChecked) -> onRoundTripCheckedChanged(this, buttonView, isChecked));

        // The checked-change listener is attached before this first render, so any setChecked call
        // in updateRateViews also writes into the request state.
        BookingState bookingState = ((RateViewModel) getViewModel()).getBookingState();
        RequestState requestState = ((RateViewModel) getViewModel()).getRequestState();

        // The first render uses the current fare response value and the rate type already stored
        // in the request state, so a type chosen earlier is shown again.
        updateRateViews((FareInfo.FareResponse) bookingState.getFareResponse().getValue(), bookingState.getAdditionalService(), requestState.getType());
    }

    /*------------------------------------------------------------------------------------------------------------------------
     * Update all view for service type, currency, unit...
     */
    public final void updateRateViews(FareInfo.FareResponse fareResponse, FleetInfo3.AdditionalService additionalService, Booking.RateType rateType) {
        boolean isFlat;
        boolean isDaily;

        // Every rate section is hidden first, so each call rebuilds visibility from scratch; with
        // a null fare response everything stays hidden.
        setRegularVisible(false);
        setFlatRateVisible(false);
        setRoundTripVisible(false, false);
        setDurationVisible(false);
        if (fareResponse != null) {
            RequestState requestState = ((RateViewModel) getViewModel()).getRequestState();
            BookingState bookingState = ((RateViewModel) getViewModel()).getBookingState();
            Booking.TripType tripType = requestState.getMode();
            FareInfo.FlatRate flatRate = fareResponse.getFlatRate();
            // A missing flat-rate block counts as neither flat nor round trip.
            isFlat = flatRate == null ? false : flatRate.isFlat();
            FareInfo.FlatRate flatRate2 = fareResponse.getFlatRate();
            this.roundTrip = flatRate2 == null ? false : flatRate2.isRoundTrip();
            isDaily = bookingState.getServiceType() == FleetInfo2.ServiceType.HOURLY;
            boolean isRegular = fareResponse.getRegular();
            ArrayList<RateItem> packages = fareResponse.getPackageRates();
            FleetInfo3.HourlyRate hourly;
            // Hourly packages are allowed when the additional service has an active hourly rate;
            // otherwise the metric flag from the view model decides.
            boolean isHourlyPackages = additionalService == null || (hourly = additionalService.getHourly()) == null ? false : hourly.isActive();
            if (!isHourlyPackages) {
                if (((RateViewModel) getViewModel()).isMetric()) {
                    isHourlyPackages = true;
                } else {
                    isHourlyPackages = false;
                }
            }
            // Flat rate is shown for non-hourly services when the fare offers it or when
            // ROUND_TRIP was already chosen. The checkbox is checked when the stored mode or type
            // is a round trip, and because the listener is attached, checking it also calls
            // onRoundTripCheckedChanged.
            if (!isDaily && (isFlat || rateType == Booking.RateType.ROUND_TRIP)) {
                ((AppCompatCheckBox)getViewById(ViewIds.cb_round_tip)).setChecked(tripType == Booking.TripType.ROUND_TRIP || rateType == Booking.RateType.ROUND_TRIP);
                showFlatRate();
            }
            // Regular is offered only when flat rate is not. If ROUND_TRIP forced the flat views
            // above and the fare is also regular, showRegularRate runs afterwards and its hides
            // and selection win.
            if (!isFlat && !isDaily) {
                if (isRegular) { showRegularRate(); }
            }
            // The package list is shown only for an hourly service that has a non-empty package
            // list and permits hourly packages; in every other case the list view is hidden.
            if (packages == null || packages.isEmpty() || !isHourlyPackages || !isDaily) {
                ListView listView = (ListView) getViewById(ViewIds.lv_duration);
                Intrinsics.checkNotNullExpressionValue(listView, "lv_duration");
                AppUtilsKt.hideView(listView);
            } else {
                // The hourly section is opened only when hourly was chosen before;
                // setupDurationList still fills the list either way.
                if (tripType == Booking.TripType.HOURLY || rateType == Booking.RateType.HOURLY) {
                    showHourlyRates();
                }
                setupDurationList(packages);
            }
        }
    }

    /*------------------------------------------------------------------------------------------------------------------------
     * Rate selection list
     */
    public final void updateNoteText(RateItem rate) {
        // Nothing is changed for a null rate, so the previous note text stays.
        if (rate == null) {
            return;
        }

        String distanceText;
        boolean isMetric =  ((RateViewModel) getViewModel()).isMetric();
        String distanceUnitSystem =  ((RateViewModel) getViewModel()).getDistanceUnit();
        // The fare currency is used only when metric is on and it is non-empty, otherwise the view
        // model's general currency; the fee is then looked up for that currency.
        String currency = (isMetric && !TextUtils.isEmpty(((RateViewModel) getViewModel()).getFareCurrency()) ? (((RateViewModel) getViewModel()).getFareCurrency()) : ((RateViewModel) getViewModel()).getCurrency());
        RateItem.RateFee fee = rate.feeByCurrencies(currency);
        // For miles with metric data the covered distance is taken as kilometres and converted: 10
        // km gives 10 * 1000 / 1609.344, about 6.21 mi.
        if (Intrinsics.areEqual(distanceUnitSystem, "mi")) {
            double coveredDistance = rate.getCoveredDistance();
            if (isMetric) { coveredDistance = coveredDistance * 1000 / 1609.344; }
            distanceText = String.format("%s " + getString(R.string.mi), Arrays.copyOf(new Object[]{PriceFormatter.instance.formatDecimal(coveredDistance)}, 1));
            Intrinsics.checkNotNullExpressionValue(distanceText, "format(format, *args)");
        } else {
            // Kilometre display uses the covered distance as it is, with no conversion.
            double coveredDistance = rate.getCoveredDistance();
            distanceText = String.format("%s " + getString(R.string.km), Arrays.copyOf(new Object[]{PriceFormatter.instance.formatDecimal(coveredDistance)}, 1));
            Intrinsics.checkNotNullExpressionValue(distanceText, "format(format, *args)");
        }
        // Daily packages label their duration in days, all others in hours.
        String durationUnit = getString(rate.isDaily() ? R.string.day : R.string.hour);
        Intrinsics.checkNotNullExpressionValue(durationUnit, "if (rate.isDaily) getStr\u2026 getString(R.string.hour)");
        // The note is cleared when there is no destination, when the view model hides notes, or
        // when neither extra-distance nor extra-duration fee is positive.
        if (((RateViewModel) getViewModel()).getBookingState().getDestination() == null || ((RateViewModel) getViewModel()).isNoteHidden() || (fee.getExtraDistance() <= ((double) 0) && fee.getExtraDuration() <= ((double) 0))) {
            ((TextView) getViewById(ViewIds.tvNote)).setText(null);
            return;
        }
        // A zero duration means a distance-only package, so the note mentions only the covered
        // distance.
        if (rate.getDuration() == 0) {
            ((TextView)getViewById(ViewIds.tvNote)).setText(getString(R.string.hourly_note, distanceText));
        } else if (rate.getCoveredDistance() == 0) {
            // A zero covered distance means a time-only package; the duration is boxed as a
            // Double, so a 3-hour package reads "3.0" followed by the hour unit.
            TextView textView = (TextView) getViewById(ViewIds.tvNote);
            int i2 = R.string.hourly_note;
            Object[] objArr = new Object[1];
            String format = String.format("%s %s", Arrays.copyOf(new Object[]{Double.valueOf(rate.getDuration()), durationUnit}, 2));
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
            objArr[0] = format;
            textView.setText(getString(i2, objArr));
        } else {
            // Packages with both limits show duration, unit and distance in one string, for
            // example "4.0 hour 40 km".
            TextView textView2 = (TextView) getViewById(ViewIds.tvNote);
            int i3 = R.string.hourly_note;
            Object[] objArr2 = new Object[1];
            String format2 = String.format("%s %s %s", Arrays.copyOf(new Object[]{Double.valueOf(rate.getDuration()), durationUnit, distanceText}, 3));
            Intrinsics.checkNotNullExpressionValue(format2, "format(format, *args)");
            objArr2[0] = format2;
            textView2.setText(getString(i3, objArr2));
        }
    }

    /**
     * Sorts the given list in place, so the caller's list, including the cached packages, keeps
     * the new order, and positions found by indexOf match adapter positions.
     */
    public final void setupDurationList(ArrayList<RateItem> rateList) {
        Object rate_item;
        // Cheapest first: values 40, 25 and 60 end up as 25, 40, 60.
        CollectionsKt.sortWith(rateList, RateFragment::compareByValue);

        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");

        // The adapter's callback opens the fee detail dialog for the tapped item, separate from
        // the row-click handler that changes the selection.
        RateAdapter rateAdapter = new RateAdapter(requireActivity, ((RateViewModel) getViewModel()).getCurrency(), it -> {
            Intrinsics.checkNotNullParameter(it, "it");
            showRateDetail((RateItem) it);
            return Unit.INSTANCE;
        });
        this.adapter = rateAdapter;
        if (rateAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            rateAdapter = null;
        }
        rateAdapter.addAll(rateList);
        // A rate already stored in the request state is selected again if the new list contains
        // it; otherwise no row is marked, though its note is still shown.
        RateItem rate = ((RateViewModel) getViewModel()).getRequestState().getDetails();
        if (rate != null) {
            int position = rateList.indexOf(rate);
            if (position != -1) {
                RateAdapter rateAdapter2 = this.adapter;
                if (rateAdapter2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    rateAdapter2 = null;
                }
                rateAdapter2.setSelectedPosition(position);
            }
            // When nothing was stored, the first and so cheapest package is written into the
            // request state, so a package is always chosen once the list is non-empty.
            updateNoteText(rate);
        } else if (!rateList.isEmpty()) {
            ((RateViewModel) getViewModel()).getRequestState().setDetails(rateList.get(0));
            updateNoteText(rateList.get(0));
        }
        ((ListView) getViewById(ViewIds.lv_duration)).setChoiceMode(1);
        ListView listView = (ListView) getViewById(ViewIds.lv_duration);
        rate_item = this.adapter;
        if (rate_item == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            rate_item = null;
        }
        listView.setAdapter((ListAdapter) rate_item);
        ((ListView) getViewById(ViewIds.lv_duration)).setOnItemClickListener((AdapterView.OnItemClickListener) new AdapterView.OnItemClickListener() {
            @Override
                public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                RateFragment.onDurationItemClick(RateFragment.this, adapterView, view, i, j);
            }
            });
    }

    /**
     * Orders two rates by value only, using Double.compare: 25.0 against 40.0 gives a negative
     * result, and equal values give 0.
     */
    public static final int compareByValue(RateItem a, RateItem b) {
        int isAGRB = Double.compare(a.getValue(), b.getValue());
        return isAGRB;
    }

    /**
     * Marks the tapped row and redraws the list before reading the item, so the highlight moves
     * even when the item is null. A non-null item becomes the request's details and refreshes the
     * note.
     */
    public static final void onDurationItemClick(RateFragment fragment, AdapterView adapterView, View view, int position, long id) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        RateAdapter rateAdapter = fragment.adapter;
        if (rateAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            rateAdapter = null;
        }
        rateAdapter.setSelectedPosition(position);
        rateAdapter.notifyDataSetChanged();
        RateItem item = (RateItem) rateAdapter.getItem(position);
        if (item == null) {
            return;
        }
        ((RateViewModel) fragment.getViewModel()).getRequestState().setDetails(item);
        fragment.updateNoteText(item);
    }

    /*------------------------------------------------------------------------------------------------------------------------
     * Dialog with the fare details of a rate
     */
    public final void showRateDetail(RateItem rate) {
        // Uses the same currency choice as updateNoteText, so the dialog and the note show fees in
        // the same currency.
        boolean isMetric = ((RateViewModel) getViewModel()).isMetric();
        String distanceUnitSystem = ((RateViewModel) getViewModel()).getDistanceUnit();
        String currency = (isMetric && !TextUtils.isEmpty(((RateViewModel) getViewModel()).getFareCurrency()) ? (((RateViewModel) getViewModel()).getFareCurrency()) : ((RateViewModel) getViewModel()).getCurrency());
        RateItem.RateFee fee = rate.feeByCurrencies(currency);
        double extraDistance;
        String distanceText;
        String distanceUnit;
        // In miles mode with metric data the per-kilometre extra fee becomes a per-mile fee by
        // multiplying by 1.609344: 2.00 per km gives about 3.22 per mile.
        if (Intrinsics.areEqual(distanceUnitSystem, "mi")) {
            distanceUnit = getString(R.string.mi);
            Intrinsics.checkNotNullExpressionValue(distanceUnit, "getString(R.string.mi)");
            if (isMetric) {
                extraDistance = fee.getExtraDistance() * 1609.344 / 1000;
            } else {
                extraDistance = fee.getExtraDistance();
            }
            double coveredDistance;
            // The covered distance goes the other way, from kilometres to miles, by dividing by
            // 1.609344.
            if (isMetric) {
                coveredDistance = rate.getCoveredDistance() * 1000 / 1609.344;
            } else {
                coveredDistance = rate.getCoveredDistance();
            }
            distanceText = String.format("%s " + getString(R.string.mi), Arrays.copyOf(new Object[]{PriceFormatter.instance.formatDecimal(coveredDistance)}, 1));
            Intrinsics.checkNotNullExpressionValue(distanceText, "format(format, *args)");
        } else {
            // In kilometre mode both the fee and the covered distance are used without conversion.
            distanceUnit = getString(R.string.km);
            Intrinsics.checkNotNullExpressionValue(distanceUnit, "getString(R.string.km)");
            extraDistance = fee.getExtraDistance();
            distanceText = String.format("%s " + getString(R.string.km), Arrays.copyOf(new Object[]{PriceFormatter.instance.formatDecimal(rate.getCoveredDistance())}, 1));
            Intrinsics.checkNotNullExpressionValue(distanceText, "format(format, *args)");
        }
        String durationUnit = getString(rate.isDaily() ? R.string.day : R.string.hour);
        Intrinsics.checkNotNullExpressionValue(durationUnit, "if (rate.isDaily) getStr\u2026 getString(R.string.hour)");
        // Inflated without a parent because the layout becomes the dialog's content view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.rate_hourly_detail, null, false);
        ((android.widget.TextView) view.findViewById(R.id.tvTitle)).setText(rate.getName());
        ((android.widget.TextView) view.findViewById(R.id.tv_base_fare)).setText(PriceFormatter.instance.formatCurrency(currency, fee.getBasedFee()));
        ((android.widget.TextView) view.findViewById(R.id.tvFareExHour)).setText(getString(R.string.fare_per_extra, durationUnit));
        ((android.widget.TextView) view.findViewById(R.id.tv_fare_ex_hour)).setText(PriceFormatter.instance.formatCurrency(currency, fee.getExtraDuration()));
        ((android.widget.TextView) view.findViewById(R.id.tv_distance_cover)).setText(distanceText);
        ((android.widget.TextView) view.findViewById(R.id.tvFareExKm)).setText(getString(R.string.fare_per_extra, distanceUnit));
        ((android.widget.TextView) view.findViewById(R.id.tv_fare_ex_km)).setText(PriceFormatter.instance.formatCurrency(currency, extraDistance));
        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        // The OK button only cancels the dialog; nothing in the request state changes here.
        AlertDialog.Builder builder = ClickBinder.createDialogBuilder(requireActivity);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "builder.create()");
        View okButton = view.findViewById(R.id.btnOK);
        Intrinsics.checkNotNullExpressionValue(okButton, "view.findViewById<Button>(R.id.btnOK)");
        AppUtilsKt.setClickLogger(okButton, it -> {
            Intrinsics.checkNotNullParameter(it, "it");
            dialog.cancel();
            return Unit.INSTANCE;
        });
        dialog.show();
    }

    /*------------------------------------------------------------------------------------------------------------------------
     * Hourly rate option
     */
    public final void requestHourlyRates() {
        // Posts an hourly request event on the bus; the packages come back through
        // onBookETAResponse.
        getBus().post(new PromoErrorEvent(1, Booking.TripType.HOURLY, null));
    }

    /**
     * With cached packages the list is rebuilt directly, otherwise a request is posted and the
     * list stays as it is until the response arrives. The round-trip controls are hidden and
     * neither the regular nor the flat row stays selected.
     */
    public final void showHourlyRates() {
        if (this.packages != null) {
            ArrayList<RateItem> arrayList = this.packages;
            Intrinsics.checkNotNull(arrayList);
            setupDurationList(arrayList);
        } else {
            requestHourlyRates();
        }
        setRoundTripVisible(false, false);
        setDurationVisible(true);
        ((TextView) getViewById(ViewIds.regular)).setSelected(false);
        ((TextView) getViewById(ViewIds.flat_rate)).setSelected(false);
    }

    /**
     * Called by the event bus. Takes the packages of the first BookEta in the response and ignores
     * responses with no entries or no packages.
     */
    @Subscribe
    public final void onBookETAResponse(BookEtaResponse bookEtaResponse) {
        ArrayList<BookEta> list;
        BookEta bookEta;
        Intrinsics.checkNotNullParameter(bookEtaResponse, "bookETAResponse");
        if (bookEtaResponse != null) {
            list = bookEtaResponse.getResponse();
        } else {
            list = null;
        }
        ArrayList<RateItem> arrayList = (list == null || list.isEmpty() || (bookEta = list.get(0)) == null) ? null : bookEta.getPackages();
        if (arrayList != null) {
            RateViewModel rateViewModel = (RateViewModel) getViewModel();
            Intrinsics.checkNotNull(rateViewModel);
            RateItem rate = rateViewModel.getRequestState().getDetails();
            // A stored rate worth 0 is dropped so that setupDurationList selects the cheapest new
            // package instead.
            if (rate != null && rate.getValue() == ((double) 0) ? true : false) {
                RateViewModel rateViewModel2 = (RateViewModel) getViewModel();
                Intrinsics.checkNotNull(rateViewModel2);
                rateViewModel2.getRequestState().setDetails(null);
            }
            setupDurationList(arrayList);
            // Cached only after the list has been built, so a later showHourlyRates reuses this
            // list.
            this.packages = arrayList;
        }
    }

    /*------------------------------------------------------------------------------------------------------------------------
     * Select rate option
     */
    public final void showFlatRate() {
        // The checkbox is shown only when the fare allows a round trip; the flat row is marked
        // selected and the regular row unmarked.
        setFlatRateVisible(true);
        setRoundTripVisible(true, this.roundTrip);
        setDurationVisible(false);
        ((TextView) getViewById(ViewIds.flat_rate)).setSelected(true);
        ((TextView) getViewById(ViewIds.regular)).setSelected(false);
    }

    /*------------------------------------------------------------------------------------------------------------------------
     * Trip mode and rate type
     */
    public final void setRoundTripType(Booking.TripType tripType, Booking.RateType rateType) {
        // Airport trips keep their mode and only the rate type changes: choosing flat on a
        // FROM_AIRPORT trip stores FLAT_RATE but leaves FROM_AIRPORT.
        RequestState requestState = ((RateViewModel) getViewModel()).getRequestState();

        if (requestState.getMode() == Booking.TripType.FROM_AIRPORT || requestState.getMode() == Booking.TripType.TO_AIRPORT) {

        } else {
            ((RateViewModel) getViewModel()).getRequestState().setMode(tripType);
        }
        ((RateViewModel) getViewModel()).getRequestState().setType(rateType);
    }

    /**
     * Stores the checkbox state first. Checking selects ROUND_TRIP mode and type, while unchecking
     * resets to ONE_WAY with REGULAR only when the mode is still ROUND_TRIP, so airport modes stay
     * as they were.
     */
    public static final void onRoundTripCheckedChanged(RateFragment fragment, CompoundButton button, boolean isChecked) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        ((RateViewModel) fragment.getViewModel()).getRequestState().setRoundTrip(isChecked);
        if (isChecked) {
            fragment.setRoundTripType(Booking.TripType.ROUND_TRIP, Booking.RateType.ROUND_TRIP);
        } else if (((RateViewModel) fragment.getViewModel()).getRequestState().getMode() == Booking.TripType.ROUND_TRIP) {
            fragment.setRoundTripType(Booking.TripType.ONE_WAY, Booking.RateType.REGULAR);
        }
    }

    /*------------------------------------------------------------------------------------------------------------------------
     * Regular rate
     */
    public final void showRegularRate() {
        // Shows the regular row with its divider, hides the round-trip and package sections and
        // moves the selection to the regular row.
        setRegularVisible(true);
        setRoundTripVisible(false, false);
        setDurationVisible(false);
        ((TextView) getViewById(ViewIds.regular)).setSelected(true);
        ((TextView) getViewById(ViewIds.flat_rate)).setSelected(false);
    }

    /*------------------------------------------------------------------------------------------------------------------------
     * Set up views visibility
     */
    public final void setDurationVisible(boolean visible) {
        // The note, its divider v5 and the package list are always shown or hidden together.
        if (visible) {
            TextView textView = (TextView) getViewById(ViewIds.tvNote);
            Intrinsics.checkNotNullExpressionValue(textView, "tvNote");
            AppUtilsKt.showView(textView);
            View view = getViewById(ViewIds.v5);
            Intrinsics.checkNotNullExpressionValue(view, "v5");
            AppUtilsKt.showView(view);
            ListView listView = (ListView) getViewById(ViewIds.lv_duration);
            Intrinsics.checkNotNullExpressionValue(listView, "lv_duration");
            AppUtilsKt.showView(listView);
            return;
        }
        TextView textView2 = (TextView) getViewById(ViewIds.tvNote);
        Intrinsics.checkNotNullExpressionValue(textView2, "tvNote");
        AppUtilsKt.hideView(textView2);
        View view2 = getViewById(ViewIds.v5);
        Intrinsics.checkNotNullExpressionValue(view2, "v5");
        AppUtilsKt.hideView(view2);
        ListView listView2 = (ListView) getViewById(ViewIds.lv_duration);
        Intrinsics.checkNotNullExpressionValue(listView2, "lv_duration");
        AppUtilsKt.hideView(listView2);
    }

    /**
     * Shows or hides the flat-rate row together with its divider v2.
     */
    public final void setFlatRateVisible(boolean visible) {
        if (visible) {
            TextView textView = (TextView) getViewById(ViewIds.flat_rate);
            Intrinsics.checkNotNullExpressionValue(textView, "flat_rate");
            AppUtilsKt.showView(textView);
            View view = getViewById(ViewIds.v2);
            Intrinsics.checkNotNullExpressionValue(view, "v2");
            AppUtilsKt.showView(view);
            return;
        }
        TextView textView2 = (TextView) getViewById(ViewIds.flat_rate);
        Intrinsics.checkNotNullExpressionValue(textView2, "flat_rate");
        AppUtilsKt.hideView(textView2);
        View view2 = getViewById(ViewIds.v2);
        Intrinsics.checkNotNullExpressionValue(view2, "v2");
        AppUtilsKt.hideView(view2);
    }

    /**
     * Shows or hides the regular row together with its divider v1.
     */
    public final void setRegularVisible(boolean visible) {
        if (visible) {
            TextView textView = (TextView) getViewById(ViewIds.regular);
            Intrinsics.checkNotNullExpressionValue(textView, "regular");
            AppUtilsKt.showView(textView);
            View view = getViewById(ViewIds.v1);
            Intrinsics.checkNotNullExpressionValue(view, "v1");
            AppUtilsKt.showView(view);
            return;
        }
        TextView textView2 = (TextView) getViewById(ViewIds.regular);
        Intrinsics.checkNotNullExpressionValue(textView2, "regular");
        AppUtilsKt.hideView(textView2);
        View view2 = getViewById(ViewIds.v1);
        Intrinsics.checkNotNullExpressionValue(view2, "v1");
        AppUtilsKt.hideView(view2);
    }

    /**
     * With visible true and enable false only the divider v3 is shown and the checkbox keeps its
     * current visibility, which after updateRateViews is hidden. With visible false both are
     * hidden.
     */
    public final void setRoundTripVisible(boolean visible, boolean enable) {
        if (visible) {
            if (enable) {
                AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox) getViewById(ViewIds.cb_round_tip);
                Intrinsics.checkNotNullExpressionValue(appCompatCheckBox, "cb_round_tip");
                AppUtilsKt.showView(appCompatCheckBox);
            }
            View view = getViewById(ViewIds.v3);
            Intrinsics.checkNotNullExpressionValue(view, "v3");
            AppUtilsKt.showView(view);
            return;
        }
        AppCompatCheckBox appCompatCheckBox2 = (AppCompatCheckBox) getViewById(ViewIds.cb_round_tip);
        Intrinsics.checkNotNullExpressionValue(appCompatCheckBox2, "cb_round_tip");
        AppUtilsKt.hideView(appCompatCheckBox2);
        View view2 = getViewById(ViewIds.v3);
        Intrinsics.checkNotNullExpressionValue(view2, "v3");
        AppUtilsKt.hideView(view2);
    }

    @Override
    public void onDestroyView() {
        // Clearing the cache after the hierarchy is torn down keeps the next onViewCreated from
        // finding old views.
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * An injectable no-argument constructor, so the dependency injector can create the fragment
     * and the platform can also recreate it.
     */
    @Inject
    public RateFragment() {
    }
}
