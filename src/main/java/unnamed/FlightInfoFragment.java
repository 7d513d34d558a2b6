/*
 * Drives a flight-details screen: the user types a flight number, applies it, picks one match from
 * a dialog, and chooses between two pickup options whose prices are shown. onViewCreated copies
 * trip mode, index, code and listener from the view model's booking state into its request state.
 * It then subscribes to the flight list and flight-removed events and attaches click and text
 * listeners that write back into that request state. Choosing a flight locks the number field and
 * turns the apply button into a remove button, and the flight-removed event undoes this. Every
 * view is looked up through viewCache, which is emptied when the view is destroyed.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gojo.customer.R;
import com.mivitra.lib.ui.EditText;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FlightInfoFragment extends BaseFragment<RateViewModel> {

    /**
     * When true, showFlightDetails hides the pickup tabs even if the meet-driver service is
     * active; it changes only through setFlightLocked.
     */
    public boolean flightLocked;
    /**
     * Maps a view id to the view found for it; filled lazily by getCachedView and emptied in
     * onDestroyView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    /**
     * Injectable no-argument constructor; all setup happens in onViewCreated.
     */
    @Inject
    public FlightInfoFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.flight_info_frag;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is torn down keeps later lookups from returning views of the
        // destroyed hierarchy; the next getCachedView call searches the new view instead.
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    // Finds a view of the fragment's layout once and keeps it until clearViews().
    public View getCachedView(int viewId) {
        Map<Integer, View> cache = this.viewCache;
        Integer key = Integer.valueOf(viewId);
        View view = cache.get(key);
        if (view == null) {
            View view2 = getView();
            // With no root view (before the view exists or after it is destroyed) or an id absent
            // from the layout, the method returns null and caches nothing, so the next call
            // repeats the lookup.
            if (view2 == null || (view = view2.findViewById(viewId)) == null) {
                return null;
            }
            cache.put(key, view);
        }
        return view;
    }

    /**
     * Click callback for the on-curb tab; selects pickup mode 0 through selectPickupMode.
     */
    private static final class CurbTabClickListener extends Lambda implements Function1 {
        private final FlightInfoFragment fragment;

        public CurbTabClickListener(FlightInfoFragment fragment) {
            super(1);
            this.fragment = fragment;
        }

        /**
         * Bridge for the untyped Function1 interface: casts the argument to View, runs the typed
         * overload and returns Unit.
         */
        @Override
        public Object invoke(Object it) {
            invoke((View) it);
            return Unit.INSTANCE;
        }

        public final void invoke(View it) {
            selectPickupMode(this.fragment, 0);
        }
    }

    /**
     * Click callback for the meet-and-greet tab; selects pickup mode 1.
     */
    private static final class MeetTabClickListener extends Lambda implements Function1 {
        private final FlightInfoFragment fragment;

        public MeetTabClickListener(FlightInfoFragment fragment) {
            super(1);
            this.fragment = fragment;
        }

        @Override
        public Object invoke(Object it) {
            invoke((View) it);
            return Unit.INSTANCE;
        }

        public final void invoke(View it) {
            selectPickupMode(this.fragment, 1);
        }
    }

    /**
     * Text-change callback for the flight number field; it keeps the request state's code equal to
     * the field text.
     */
    private static final class FlightNumberWatcher extends Lambda implements Function1 {
        private final FlightInfoFragment fragment;

        public FlightNumberWatcher(FlightInfoFragment fragment) {
            super(1);
            this.fragment = fragment;
        }

        @Override
        public Object invoke(Object it) {
            invoke((String) it);
            return Unit.INSTANCE;
        }

        public final void invoke(String it) {
            AppViewModel appViewModel = this.fragment.getViewModel();
            Intrinsics.checkNotNull(appViewModel);
            ((RateViewModel) appViewModel).getRequestState().setCode(it);
            View viewCache = this.fragment.getCachedView(ViewIds.tv_apply);
            TextView tv_apply = (TextView) viewCache;
            // The apply button is enabled only for more than two characters: "AB" leaves it
            // disabled, "AB1" enables it.
            tv_apply.setEnabled(it.length() > 2);
        }
    }

    /**
     * Deferred action handed to the confirmation snackbar; it calls applyFlight with the flight
     * text captured when apply was clicked, not the text at the moment the action runs.
     */
    public static final class RemoveFlightTask extends Lambda implements Function0 {
        public final FlightInfoFragment fragment;
        public final String flight;

        public RemoveFlightTask(FlightInfoFragment fragment, String flight) {
            super(0);
            this.fragment = fragment;
            this.flight = flight;
        }

        @Override
        public Object invoke() {
            AppViewModel appViewModel = this.fragment.getViewModel();
            Intrinsics.checkNotNull(appViewModel);
            ((RateViewModel) appViewModel).applyFlight(this.flight);
            return Unit.INSTANCE;
        }
    }

    /**
     * Click callback for the apply button on the main screen; the outcome depends on whether a
     * flight is already selected.
     */
    private static final class ApplyClickListener extends Lambda implements Function1 {
        private final FlightInfoFragment fragment;

        public ApplyClickListener(FlightInfoFragment fragment) {
            super(1);
            this.fragment = fragment;
        }

        @Override
        public Object invoke(Object it) {
            invoke((View) it);
            return Unit.INSTANCE;
        }

        public final void invoke(View view) {
            String flight = String.valueOf(((EditText) this.fragment.getCachedView(ViewIds.edt_flight_number)).getText());
            AppViewModel appViewModel = this.fragment.getViewModel();
            Intrinsics.checkNotNull(appViewModel);
            FlightResult.Flight selectedFlight = ((RateViewModel) appViewModel).getRequestState().getSelectedFlight();
            if (selectedFlight != null) {
                // A flight is already applied: ask before removing it.
                FragmentActivity activity = this.fragment.getActivity();
                // Without an attached activity nothing happens at all: no snackbar and no
                // applyFlight call.
                if (activity != null) {
                    String string = this.fragment.getString(R.string.confirm_remove_flight);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.confirm_remove_flight)");
                    // The first action is a no-op that returns Unit; the second is
                    // RemoveFlightTask.
                    AppUtilsKt.showSnackbarTwoActionsMessage(activity, string, 0, 0, false, () -> Unit.INSTANCE, new RemoveFlightTask(this.fragment, flight));
                    return;
                }
                return;
            }
            // No flight selected yet, so the typed text is applied immediately without
            // confirmation.
            AppViewModel appViewModel2 = this.fragment.getViewModel();
            Intrinsics.checkNotNull(appViewModel2);
            ((RateViewModel) appViewModel2).applyFlight(flight);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        String string = getString(R.string.flight_info);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.flight_info)");
        setToolbarTitle(string);
        // Every getViewModel() result in this class goes through Intrinsics.checkNotNull, which
        // throws a NullPointerException on null, before it is cast to RateViewModel.
        AppViewModel appViewModel = getViewModel();
        Intrinsics.checkNotNull(appViewModel);
        BookingState bookingState = ((RateViewModel) appViewModel).getBookingState();
        AppViewModel appViewModel2 = getViewModel();
        Intrinsics.checkNotNull(appViewModel2);
        RequestState requestState = ((RateViewModel) appViewModel2).getRequestState();
        // The request state is seeded from the booking state before anything reads it;
        // showFlightDetails below relies on the code and index copied here.
        requestState.setMode(bookingState.getTripType());
        requestState.setIndex(bookingState.getIndex());
        requestState.setCode(bookingState.getCode());
        requestState.setListener(bookingState.getListener());
        // The fare is read once as a snapshot, not observed, so later fare updates do not redraw
        // this screen.
        FareInfo.FareResponse fareResponse = (FareInfo.FareResponse) bookingState.getFare().getValue();
        FleetInfo3.AdditionalService additionalService = bookingState.getAdditionalService();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
        AppViewModel appViewModel3 = getViewModel();
        Intrinsics.checkNotNull(appViewModel3);
        RateViewModel rateViewModel = (RateViewModel) appViewModel3;
        // Both observers use the view lifecycle owner, so they stop with the view, in step with
        // the viewCache clearing.
        rateViewModel.getFlights().observe(viewLifecycleOwner, flights -> onFlightsLoaded(this, flights));
        rateViewModel.getFlightRemoved().observe(viewLifecycleOwner, event -> onApplyCleared(this, event));
        View viewCache = getCachedView(ViewIds.tv_on_curb);
        com.mivitra.lib.ui.TextView tv_on_curb = (com.mivitra.lib.ui.TextView) viewCache;
        AppUtilsKt.setClickLogger(tv_on_curb, new CurbTabClickListener(this));
        View viewCache2 = getCachedView(ViewIds.tv_meet_greet);
        com.mivitra.lib.ui.TextView tv_meet_greet = (com.mivitra.lib.ui.TextView) viewCache2;
        AppUtilsKt.setClickLogger(tv_meet_greet, new MeetTabClickListener(this));
        View viewCache3 = getCachedView(ViewIds.tv_apply);
        TextView tv_apply = (TextView) viewCache3;
        AppUtilsKt.setClickLogger(tv_apply, new ApplyClickListener(this));
        AppViewModel appViewModel4 = getViewModel();
        Intrinsics.checkNotNull(appViewModel4);
        // The view model decides whether the apply button is shown at all.
        boolean showFlightButton = ((RateViewModel) appViewModel4).showFlightButton();
        if (showFlightButton) {
            View viewCache4 = getCachedView(ViewIds.tv_apply);
            TextView tv_apply2 = (TextView) viewCache4;
            AppUtilsKt.showView(tv_apply2);
        } else {
            View viewCache5 = getCachedView(ViewIds.tv_apply);
            TextView tv_apply3 = (TextView) viewCache5;
            AppUtilsKt.hideView(tv_apply3);
        }
        View viewCache6 = getCachedView(ViewIds.edt_flight_number);
        EditText edt_flight_number = (EditText) viewCache6;
        AppUtilsKt.addTextWatcher(edt_flight_number, new FlightNumberWatcher(this));
        AppViewModel appViewModel5 = getViewModel();
        Intrinsics.checkNotNull(appViewModel5);
        FlightResult.Flight selectedFlight = ((RateViewModel) appViewModel5).getRequestState().getSelectedFlight();
        // Restores the locked state for a flight chosen earlier: the field is disabled and shows
        // the flight's IATA text, and the button reads remove, matching what ApplyFlightListener
        // sets.
        if (selectedFlight != null) {
            View viewCache7 = getCachedView(ViewIds.edt_flight_number);
            ((EditText) viewCache7).setEnabled(false);
            View viewCache8 = getCachedView(ViewIds.edt_flight_number);
            ((EditText) viewCache8).setText(selectedFlight.getIataShow());
            View viewCache9 = getCachedView(ViewIds.tv_apply);
            TextView tv_apply4 = (TextView) viewCache9;
            tv_apply4.setText(R.string.remove);
        }
        // Runs last because it reads the request state's code and index set above.
        showFlightDetails(fareResponse, additionalService);
    }

    /**
     * Observer for the flight list; forwards each emitted list to showFlights.
     */
    public static final void onFlightsLoaded(FlightInfoFragment this$0, List t) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.showFlights(t);
    }

    /**
     * Observer for the flight-removed event; the event value is ignored. It unlocks and empties
     * the number field and relabels the button as apply, reversing ApplyFlightListener.
     */
    public static final void onApplyCleared(FlightInfoFragment this$0, Object t) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View viewCache = this$0.getCachedView(ViewIds.edt_flight_number);
        EditText edt_flight_number = (EditText) viewCache;
        edt_flight_number.setEnabled(true);
        View viewCache2 = this$0.getCachedView(ViewIds.edt_flight_number);
        EditText edt_flight_number2 = (EditText) viewCache2;
        edt_flight_number2.setText("");
        View viewCache3 = this$0.getCachedView(ViewIds.tv_apply);
        TextView tv_apply = (TextView) viewCache3;
        tv_apply.setText(R.string.apply);
    }

    /**
     * Hides both pickup tabs and the v1 view, used whenever pickup options do not apply.
     */
    public final void hideDriverInfo() {
        View viewCache = getCachedView(ViewIds.tv_on_curb);
        com.mivitra.lib.ui.TextView tv_on_curb = (com.mivitra.lib.ui.TextView) viewCache;
        AppUtilsKt.hideView(tv_on_curb);
        View viewCache2 = getCachedView(ViewIds.v1);
        View v1 = viewCache2;
        AppUtilsKt.hideView(v1);
        View viewCache3 = getCachedView(ViewIds.tv_meet_greet);
        com.mivitra.lib.ui.TextView tv_meet_greet = (com.mivitra.lib.ui.TextView) viewCache3;
        AppUtilsKt.hideView(tv_meet_greet);
    }

    /**
     * Shows the flight field and the pickup prices only when the additional service exists and is
     * active; otherwise only hideDriverInfo runs. FROM_AIRPORT trips get the meet-driver handling,
     * and every other trip type takes the default branch.
     */
    public final void showFlightDetails(FareInfo.FareResponse fareResponse, FleetInfo3.AdditionalService additionalService) {
        String currency;
        boolean haveFlight;
        FareInfo.FlightInfo toAirportFareInfo;
        boolean fromAirport;
        FareInfo.FlightInfo fareFlightInfo;
        boolean hasFlightInfo = false;
        if (additionalService != null && additionalService.isActive()) {
            View viewCache = getCachedView(ViewIds.edt_flight_number);
            EditText editText = (EditText) viewCache;
            AppViewModel appViewModel = getViewModel();
            Intrinsics.checkNotNull(appViewModel);
            // Prefills the field with the request code copied from the booking state.
            editText.setText(((RateViewModel) appViewModel).getRequestState().getCode());
            AppViewModel appViewModel2 = getViewModel();
            Intrinsics.checkNotNull(appViewModel2);
            Booking.TripType tripType = ((RateViewModel) appViewModel2).getBookingState().getTripType();
            switch (tripType) {
                case FROM_AIRPORT:
                    FleetInfo3.AirportInfo fromAirportInfo = additionalService.getFromAirport();
                    FleetInfo3.MeetDriverInfo meetDriver = fromAirportInfo != null ? fromAirportInfo.getMeetDriver() : null;
                    AppViewModel appViewModel3 = getViewModel();
                    Intrinsics.checkNotNull(appViewModel3);
                    // When the fare currency is not used, the view model's ISO code is taken;
                    // otherwise the fare's currency ISO is used, falling back to "USD" if the
                    // fare, its currency or its ISO is null.
                    if (!((RateViewModel) appViewModel3).useFareCurrency()) {
                        AppViewModel appViewModel4 = getViewModel();
                        Intrinsics.checkNotNull(appViewModel4);
                        currency = ((RateViewModel) appViewModel4).getCurrencyIso();
                    } else {
                        CurrencyInfo fareCurrency;
                        String iso;
                        if (fareResponse != null && (fareCurrency = fareResponse.getCurrency()) != null && (iso = fareCurrency.getIso()) != null) {
                            currency = iso;
                        } else {
                            currency = "USD";
                        }
                    }
                    FleetInfo3.AirportInfo airportInfo = additionalService.getFromAirport();
                    boolean serviceFlightInfo = airportInfo != null ? airportInfo.getFlightInfo() : false;
                    if (fareResponse != null && (fareFlightInfo = fareResponse.getFlightInfo()) != null) {
                        fromAirport = fareFlightInfo.getFromAirport();
                    } else {
                        fromAirport = false;
                    }
                    View viewCache2 = getCachedView(ViewIds.edt_flight_number);
                    EditText editText2 = (EditText) viewCache2;
                    // The field shows if either the service or the fare flags flight info.
                    if (serviceFlightInfo || fromAirport) {
                        hasFlightInfo = true;
                    }
                    int visibility = View.GONE;
                    if (hasFlightInfo) {
                        visibility = View.VISIBLE;
                    }
                    editText2.setVisibility(visibility);
                    // Example: with flightLocked true, the tabs are hidden even though an active
                    // meet-driver service would otherwise show them.
                    if (!this.flightLocked && meetDriver != null && meetDriver.isActive()) {
                        haveFlight = true;
                    } else {
                        haveFlight = false;
                    }
                    if (haveFlight) {
                        AppViewModel appViewModel5 = getViewModel();
                        Intrinsics.checkNotNull(appViewModel5);
                        // Re-applies the saved pickup index so the highlighted tab matches the
                        // request state.
                        int index = ((RateViewModel) appViewModel5).getRequestState().getIndex();
                        setSelectedMode(index);
                        View viewCache3 = getCachedView(ViewIds.tv_value_on_curb);
                        com.mivitra.lib.ui.TextView textView = (com.mivitra.lib.ui.TextView) viewCache3;
                        // Both prices are looked up and formatted in the same currency chosen
                        // above.
                        textView.setText(PriceFormatter.instance.formatCurrency(currency, meetDriver.getOnCurb(currency)));
                        View viewCache4 = getCachedView(ViewIds.tv_value_meet_greet);
                        com.mivitra.lib.ui.TextView textView2 = (com.mivitra.lib.ui.TextView) viewCache4;
                        textView2.setText(PriceFormatter.instance.formatCurrency(currency, meetDriver.getMeetDrv(currency)));
                        return;
                    }
                    hideDriverInfo();
                    return;
                // Any trip type other than FROM_AIRPORT: the field is shown if the service's
                // to-airport info or the fare's toAirport flag asks for flight info, and the
                // pickup tabs are always hidden. Here 8 and 0 are View.GONE and View.VISIBLE.
                default:
                    FleetInfo3.ToAirportInfo toAirportNew = additionalService.getToAirportNew();
                    boolean toAirportFlightInfo = toAirportNew != null ? toAirportNew.getFlightInfo() : false;
                    if (fareResponse != null && (toAirportFareInfo = fareResponse.getFlightInfo()) != null) {
                        hasFlightInfo = toAirportFareInfo.getToAirport();
                    }
                    View viewCache5 = getCachedView(ViewIds.edt_flight_number);
                    EditText editText3 = (EditText) viewCache5;
                    int toAirportVisibility = 8;
                    if (toAirportFlightInfo || hasFlightInfo) {
                        toAirportVisibility = 0;
                    }
                    editText3.setVisibility(toAirportVisibility);
                    hideDriverInfo();
                    return;
            }
        }
        // Reached only when the service is null or inactive.
        hideDriverInfo();
    }

    /**
     * A null or empty list shows the flight_not_found error toast (if an activity is attached);
     * any other list opens the picker dialog.
     */
    public final void showFlights(List<FlightResult.Flight> flights) {
        if (flights != null && !flights.isEmpty()) {
            showFlightPicker(flights);
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AppUtilsKt.showErrorToastRes(activity, R.string.flight_not_found, false);
        }
    }

    // 0 selects on-curb pickup, 1 meet & greet, anything else clears both.
    public final void setSelectedMode(int mode) {
        // The index is stored before the tabs are updated, so for example mode 5 is kept in the
        // request state while both tabs show as unselected.
        AppViewModel appViewModel = getViewModel();
        Intrinsics.checkNotNull(appViewModel);
        ((RateViewModel) appViewModel).getRequestState().setIndex(mode);
        switch (mode) {
            case 0:
                View viewCache = getCachedView(ViewIds.tv_on_curb);
                com.mivitra.lib.ui.TextView tv_on_curb = (com.mivitra.lib.ui.TextView) viewCache;
                tv_on_curb.setSelected(true);
                View viewCache2 = getCachedView(ViewIds.tv_meet_greet);
                com.mivitra.lib.ui.TextView tv_meet_greet = (com.mivitra.lib.ui.TextView) viewCache2;
                tv_meet_greet.setSelected(false);
                break;
            case 1:
                View viewCache3 = getCachedView(ViewIds.tv_on_curb);
                com.mivitra.lib.ui.TextView tv_on_curb2 = (com.mivitra.lib.ui.TextView) viewCache3;
                tv_on_curb2.setSelected(false);
                View viewCache4 = getCachedView(ViewIds.tv_meet_greet);
                com.mivitra.lib.ui.TextView tv_meet_greet2 = (com.mivitra.lib.ui.TextView) viewCache4;
                tv_meet_greet2.setSelected(true);
                break;
            default:
                View viewCache5 = getCachedView(ViewIds.tv_on_curb);
                com.mivitra.lib.ui.TextView tv_on_curb3 = (com.mivitra.lib.ui.TextView) viewCache5;
                tv_on_curb3.setSelected(false);
                View viewCache6 = getCachedView(ViewIds.tv_meet_greet);
                com.mivitra.lib.ui.TextView tv_meet_greet3 = (com.mivitra.lib.ui.TextView) viewCache6;
                tv_meet_greet3.setSelected(false);
                break;
        }
    }

    /**
     * Only the next showFlightDetails call sees the new value; nothing is redrawn here.
     */
    public final void setFlightLocked(boolean flightLocked) {
        this.flightLocked = flightLocked;
    }

    /**
     * Static entry used by the two tab listeners to reach setSelectedMode.
     */
    public static final void selectPickupMode(FlightInfoFragment flightInfoFragment, int mode) {
        flightInfoFragment.setSelectedMode(mode);
    }

    /**
     * Apply button of the picker dialog: if the adapter has a selected row, that flight is
     * selected in the view model and the main screen is locked to it.
     */
    public static final class ApplyFlightListener extends Lambda implements Function1 {
        public final FlightInfoAdapter adapter;
        public final FlightInfoFragment fragment;
        public final AlertDialog dialog;

        public ApplyFlightListener(FlightInfoAdapter adapter, FlightInfoFragment fragment, AlertDialog dialog) {
            super(1);
            this.adapter = adapter;
            this.fragment = fragment;
            this.dialog = dialog;
        }

        @Override
        public Object invoke(Object it) {
            invoke((View) it);
            return Unit.INSTANCE;
        }

        public final void invoke(View it) {
            FlightResult.Flight flight = this.adapter.getSelectedItem();
            if (flight != null) {
                AppViewModel appViewModel = this.fragment.getViewModel();
                Intrinsics.checkNotNull(appViewModel);
                ((RateViewModel) appViewModel).selectFlight(flight);
                View viewCache = this.fragment.getCachedView(ViewIds.edt_flight_number);
                EditText edt_flight_number = (EditText) viewCache;
                edt_flight_number.setEnabled(false);
                View viewCache2 = this.fragment.getCachedView(ViewIds.edt_flight_number);
                EditText edt_flight_number2 = (EditText) viewCache2;
                edt_flight_number2.setText(flight.getIataShow());
                View viewCache3 = this.fragment.getCachedView(ViewIds.tv_apply);
                TextView tv_apply = (TextView) viewCache3;
                tv_apply.setText(R.string.remove);
            }
            // The dialog is cancelled whether or not a flight was chosen.
            this.dialog.cancel();
        }
    }

    /**
     * Cancel button of the picker dialog; closes it without changing any state.
     */
    public static final class CancelDialogListener extends Lambda implements Function1 {
        public final AlertDialog dialog;

        public CancelDialogListener(AlertDialog dialog) {
            super(1);
            this.dialog = dialog;
        }

        @Override
        public Object invoke(Object it) {
            invoke((View) it);
            return Unit.INSTANCE;
        }

        public final void invoke(View view) {
            this.dialog.cancel();
        }
    }

    @SuppressLint({"InflateParams"})
    public final void showFlightPicker(List<FlightResult.Flight> flights) {
        String origin;
        FragmentActivity activity = getActivity();
        // With no attached activity no dialog is built.
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = AppUtilsKt.createLoadingDialogBuilder(activity);
        View view = getLayoutInflater().inflate(R.layout.flight_info_dialog, null);
        Button btnApply = (Button) view.findViewById(R.id.btnApply);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        ListView lvFlights = (ListView) view.findViewById(R.id.lvFlights);
        TextView tvFlightIATA = (TextView) view.findViewById(R.id.tvFlightIATA);
        AppViewModel appViewModel = getViewModel();
        Intrinsics.checkNotNull(appViewModel);
        // The view model's 24-hour setting is passed to the adapter that renders the rows.
        boolean use24Hour = ((RateViewModel) appViewModel).use24HourFormat();
        FlightInfoAdapter adapter = new FlightInfoAdapter(activity, use24Hour);
        FlightResult.Flight firstFlight = flights.get(0);
        CharSequence originIata = firstFlight.getOriginIata();
        boolean useDestinationName = false;
        // Fall back to the airport names when the IATA codes are missing.
        if (originIata == null || originIata.length() == 0) {
            origin = firstFlight.getOrigin();
        } else {
            origin = firstFlight.getOriginIata();
        }
        CharSequence destinationIata = firstFlight.getDestinationIata();
        if (destinationIata == null || destinationIata.length() == 0) {
            useDestinationName = true;
        }
        // Like the origin: the destination name replaces an empty or null destination code.
        String destinationName = useDestinationName ? firstFlight.getDestination() : firstFlight.getDestinationIata();
        // Header shape "<iataShow> (<origin>-<destination>)"; for example iataShow "XY12" with
        // codes "AAA" and "BBB" gives "XY12 (AAA-BBB)".
        String format = String.format("%s (%s-%s)", Arrays.copyOf(new Object[]{firstFlight.getIataShow(), origin, destinationName}, 3));
        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        tvFlightIATA.setText(format);
        adapter.clear();
        adapter.addAll(flights);
        adapter.notifyDataSetChanged();
        // Tapping a row records its position in the adapter and enables btnApply.
        lvFlights.setOnItemClickListener((parent, itemView, position, id) -> onFlightItemClick(adapter, btnApply, parent, itemView, position, id));
        lvFlights.setAdapter(adapter);
        builder.setView(view);
        // The dialog is created before the button listeners because both capture it so they can
        // cancel it.
        AlertDialog dialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "builder.create()");
        Intrinsics.checkNotNullExpressionValue(btnApply, "btnApply");
        AppUtilsKt.setClickLogger(btnApply, new ApplyFlightListener(adapter, this, dialog));
        Intrinsics.checkNotNullExpressionValue(btnCancel, "btnCancel");
        AppUtilsKt.setClickLogger(btnCancel, new CancelDialogListener(dialog));
        dialog.show();
    }

    /**
     * Stores the tapped position, which ApplyFlightListener later reads back through
     * getSelectedItem.
     */
    public static final void onFlightItemClick(FlightInfoAdapter adapter, Button btnApply, AdapterView parent, View view, int position, long id) {
        Intrinsics.checkNotNullParameter(adapter, "$adapter");
        adapter.setSelectedPosition(position);
        btnApply.setEnabled(true);
    }
}
