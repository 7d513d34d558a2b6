/*
 * Screen where the user types departure and arrival text and sees matching intercity routes from
 * the view model. At start, onViewCreated either loads a route named by intent extras, refills the
 * fields from cached endpoints and searches, resolves a pickup zone from initialRoute, or searches
 * directly. Every edit cancels any pending search and calls scheduleSearch, which arms a
 * one-second timer held in searchDisposable; when the timer fires, the current texts go to
 * searchRoutes. Results come back through two observed view-model states, and onScheduleChanged
 * refills scheduleItems, the list the adapter was built over.
 */
package unnamed;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.mivitra.lib.ui.CustomLayoutManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class IntercityFragment extends BaseFragment<IntercityViewModel> {

    /* =========================
       STATE / DI
       ========================= */

    @Inject
    public String initialRoute;

    /**
     * Holds at most one pending search timer; each new timer, text edit or view destruction
     * disposes the previous one first.
     */
    public Disposable searchDisposable;

    /**
     * Backing list handed to ScheduleAdapter; its contents are replaced in place, so the adapter
     * keeps seeing this same instance.
     */
    public final List<IntercityRoute2> scheduleItems = new ArrayList<>();

    // Views looked up by id, cached until the view is destroyed
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Inject
    public IntercityFragment() {}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Title
        String title = getViewModel().getStringByKey("intercity");
        // Falls back to the bundled string resource when the view model has no text for the key.
        setToolbarTitle((title != null) ? title : getString(com.gojo.customer.R.string.book_intercity));

        // Schedule stays hidden until results arrive
        AppUtilsKt.hide(findCachedViewById(ViewIds.tvTitleSchedule));
        AppUtilsKt.hide(findCachedViewById(ViewIds.rvScheduleTrip));

        // Schedule adapter
        setupScheduleList();

        // ---- Deep-link / FCM params ----
        String routeFromFCM = requireActivity().getIntent().getStringExtra("RouteFromFCMIntercity");
        // A missing extra becomes empty, which the start-up check below treats as no route.
        if (routeFromFCM == null) routeFromFCM = "";

        String routeNumberFromFCM = requireActivity().getIntent().getStringExtra("RouteNumberFromFCMIntercity");
        // -1 marks no route number; a missing extra, or one that fails to parse, leaves
        // routeNumber at -1.
        if (routeNumberFromFCM == null) routeNumberFromFCM = "-1";

        int routeNumber = -1;
        try {
            routeNumber = Integer.parseInt(routeNumberFromFCM);
        } catch (NumberFormatException ignore) {
            // Non-numeric route number
        }

        // ---- Decide init flow ----
        if (!routeFromFCM.isEmpty() && routeNumber != -1 && getViewModel().isFirstLaunch()) {
            // Taken only when both extras are usable and the view model reports a first launch;
            // otherwise the cached or default path below runs even if extras are present.
            getViewModel().loadRouteById(routeFromFCM, routeNumber);
        } else {
            // The pair's first value is the departure text and its second the arrival text,
            // matching the setText calls below.
            Pair<String, String> temp = getViewModel().getRouteEndpointsPair();
            if (temp != null) {
                // Cached endpoints
                findCachedViewById(ViewIds.imvClearDeparture).setVisibility(temp.getFirst().length() == 0 ? View.INVISIBLE : View.VISIBLE);
                findCachedViewById(ViewIds.imvClearArrival).setVisibility(temp.getSecond().length() == 0 ? View.INVISIBLE : View.VISIBLE);

                ((AppCompatEditText) findCachedViewById(ViewIds.edtDeparture)).setText(temp.getFirst());
                ((AppCompatEditText) findCachedViewById(ViewIds.edtArrival)).setText(temp.getSecond());

                // Searches with the restored texts; scheduleSearch still skips the search if one
                // field has text but neither reaches three trimmed characters.
                scheduleSearch();
            } else {
                // No cached endpoints: resolve the pickup zone from initialRoute
                if (initialRoute != null && !initialRoute.isEmpty()) {
                    // The departure field is filled later, when onZoneChanged receives the zone.
                    getViewModel().fetchPickupZone(initialRoute);
                } else {
                    // Nothing is loading on this path, so the progress indicator is hidden before
                    // searching with whatever the fields hold.
                    AppUtilsKt.hide(findCachedViewById(ViewIds.progress));
                    scheduleSearch();
                }
            }
        }

        // ---- Observers ----
        getViewModel().getRouteListState()
                .observe(getViewLifecycleOwner(), this::onScheduleChanged);

        // Pickup-zone results land in onZoneChanged, which fills the departure field and triggers
        // a search.
        getViewModel().getPickupZoneState()
                .observe(getViewLifecycleOwner(), this::onZoneChanged);


        // ---- Inputs & buttons ----
        AppUtilsKt.addTextWatcher((AppCompatEditText) findCachedViewById(ViewIds.edtDeparture), it -> {
            // Each departure edit updates its clear button and restarts the search wait.
            onDepartureChanged(it);
            return Unit.INSTANCE;
        });
        AppUtilsKt.addTextWatcher((AppCompatEditText) findCachedViewById(ViewIds.edtArrival), it -> {
            onArrivalChanged(it);
            return Unit.INSTANCE;
        });

        // Clearing the departure text also hides its clear button right away.
        ClickBinder.setOnClick(findCachedViewById(ViewIds.imvClearDeparture), v -> {
            Editable text = ((AppCompatEditText) findCachedViewById(ViewIds.edtDeparture)).getText();
            if (text != null) text.clear();
            AppUtilsKt.hide(findCachedViewById(ViewIds.imvClearDeparture));
            return Unit.INSTANCE;
        });

        ClickBinder.setOnClick(findCachedViewById(ViewIds.imvClearArrival), v -> {
            Editable text = ((AppCompatEditText) findCachedViewById(ViewIds.edtArrival)).getText();
            if (text != null) text.clear();
            AppUtilsKt.hide(findCachedViewById(ViewIds.imvClearArrival));
            return Unit.INSTANCE;
        });

        // Swaps the two fields' texts; d and a are both read before either setText call.
        ClickBinder.setOnClick(findCachedViewById(ViewIds.imvSwap), v -> {
            final Editable d = ((AppCompatEditText) findCachedViewById(ViewIds.edtDeparture)).getText();
            final Editable a = ((AppCompatEditText) findCachedViewById(ViewIds.edtArrival)).getText();
            ((AppCompatEditText) findCachedViewById(ViewIds.edtDeparture)).setText(a);
            ((AppCompatEditText) findCachedViewById(ViewIds.edtArrival)).setText(d);
            return Unit.INSTANCE;
        });
    }

    /* =========================
       HANDLERS
       ========================= */

    private void onScheduleChanged(List<IntercityRoute2> routes) {
        // Any delivered list ends the loading state, even an empty one.
        AppUtilsKt.hide(findCachedViewById(ViewIds.progress));

        // A null list is treated like an empty one, showing the no-route message instead of the
        // schedule.
        final boolean isEmpty = (routes == null || routes.isEmpty());
        if (isEmpty) {
            AppUtilsKt.hide(findCachedViewById(ViewIds.tvTitleSchedule));
            AppUtilsKt.hide(findCachedViewById(ViewIds.rvScheduleTrip));

            AppUtilsKt.show(findCachedViewById(ViewIds.tvNoRoute));
            AppUtilsKt.show(findCachedViewById(ViewIds.imvNoRoute));
            return;
        }

        AppUtilsKt.show(findCachedViewById(ViewIds.rvScheduleTrip));
        AppUtilsKt.show(findCachedViewById(ViewIds.tvTitleSchedule));

        AppUtilsKt.hide(findCachedViewById(ViewIds.imvNoRoute));
        AppUtilsKt.hide(findCachedViewById(ViewIds.tvNoRoute));

        ((RecyclerView) findCachedViewById(ViewIds.rvScheduleTrip)).getRecycledViewPool().clear();

        // Refilled in place because the adapter holds this exact list; the recycled view pool was
        // just cleared, so no old item views are reused.
        scheduleItems.clear();
        scheduleItems.addAll(routes);
        RecyclerView rvScheduleTrip = (RecyclerView) findCachedViewById(ViewIds.rvScheduleTrip);
        // Guards against the view being gone when a result arrives.
        if (rvScheduleTrip != null) {
            RecyclerView.Adapter<?> adapter = rvScheduleTrip.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void onZoneChanged(IntercityZone zone) {
        // A missing zone or a blank zone name shows the no-route state but still schedules a
        // search with the current field texts.
        if (zone == null || zone.getZoneName() == null || zone.getZoneName().isEmpty()) {
            AppUtilsKt.hide(findCachedViewById(ViewIds.progress));

            AppUtilsKt.hide(findCachedViewById(ViewIds.tvTitleSchedule));
            AppUtilsKt.hide(findCachedViewById(ViewIds.rvScheduleTrip));

            AppUtilsKt.show(findCachedViewById(ViewIds.tvNoRoute));
            AppUtilsKt.show(findCachedViewById(ViewIds.imvNoRoute));

            scheduleSearch();
            return;
        }

        ((AppCompatEditText) findCachedViewById(ViewIds.edtDeparture)).setText(zone.getZoneName());
        // Searches with the zone name now in the departure field.
        scheduleSearch();
    }

    private void onDepartureChanged(CharSequence s) {
        updateDepartureClearButton(s);
    }

    private void onArrivalChanged(CharSequence s) {
        updateArrivalClearButton(s);
    }

    /**
     * Runs on the main scheduler when the timer fires and reads the field texts at that moment,
     * not when the timer was set.
     */
    private void onSearchTimeout(Long tick) {
        getViewModel().searchRoutes(
                String.valueOf(((AppCompatEditText) findCachedViewById(ViewIds.edtDeparture)).getText()),
                String.valueOf(((AppCompatEditText) findCachedViewById(ViewIds.edtArrival)).getText())
        );
    }

    /**
     * Error handler for the timer subscription; without it, RxJava would send errors to its global
     * handler.
     */
    private static void onError(Throwable t) {
        t.printStackTrace();
    }

    /* =========================
       HELPERS / UI
       ========================= */

    public final void setupScheduleList() {
        // Must run before any route list is delivered, because onScheduleChanged only notifies an
        // existing adapter; onViewCreated calls it before registering the observers. A tapped item
        // becomes the view model's selected route.
        RecyclerView rvScheduleTrip = (RecyclerView) findCachedViewById(ViewIds.rvScheduleTrip);
        Function1<IntercityRoute2, Unit> onItemClick = item -> {
            getViewModel().setSelectedRoute(item);
            return Unit.INSTANCE;
        };

        // The cast holds because scheduleItems is created as an ArrayList and, being final, is
        // never reassigned.
        rvScheduleTrip.setAdapter(new ScheduleAdapter((ArrayList<IntercityRoute2>) scheduleItems, onItemClick));
        rvScheduleTrip.setLayoutManager(new CustomLayoutManager(rvScheduleTrip.getContext()));
    }

    /** Schedules a delayed route search when both fields are empty or either has at least three characters. */
    public final void scheduleSearch() {
        final Editable d = ((AppCompatEditText) findCachedViewById(ViewIds.edtDeparture)).getText();
        final Editable a = ((AppCompatEditText) findCachedViewById(ViewIds.edtArrival)).getText();
        // A field counts as searchable with three or more characters after trimming; "  ab " trims
        // to "ab" and does not count.
        final boolean dOK = d != null && StringsKt.trim(d).length() >= 3;
        final boolean aOK = a != null && StringsKt.trim(a).length() >= 3;
        // Skips the search when some field has text but neither reaches three trimmed characters.
        // For departure "Ja" and an empty arrival, the fields are not both empty and both checks
        // fail, so no timer is armed. Two empty fields still search.
        if (!areFieldsEmpty() && !dOK && !aOK) return;

        // Disposing first leaves only the newest timer alive, so a burst of edits yields one
        // search one second after the last edit.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        // The one-second wait is observed on the main scheduler because the handler reads EditText
        // views.
        searchDisposable = Observable
                .timer(1000L, TimeUnit.MILLISECONDS)
                .observeOn(AppSchedulers.Companion.main())
                .subscribe(this::onSearchTimeout, IntercityFragment::onError);
    }

    public final void updateArrivalClearButton(CharSequence s) {
        // Cancelled before scheduleSearch, which may return early, so a pending search for older
        // text is dropped even when the new text is too short to search.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        // The clear button keeps its layout space but stays invisible while the field is empty.
        findCachedViewById(ViewIds.imvClearArrival).setVisibility((s == null || s.length() == 0) ? View.INVISIBLE : View.VISIBLE);
        scheduleSearch();
    }

    public final void updateDepartureClearButton(CharSequence s) {
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        findCachedViewById(ViewIds.imvClearDeparture).setVisibility((s == null || s.length() == 0) ? View.INVISIBLE : View.VISIBLE);
        scheduleSearch();
    }

    public final boolean areFieldsEmpty() {
        // Compares the raw text, so whitespace-only input counts as not empty here, while
        // scheduleSearch's trimmed checks reject it.
        return String.valueOf(((AppCompatEditText) findCachedViewById(ViewIds.edtDeparture)).getText()).isEmpty()
                && String.valueOf(((AppCompatEditText) findCachedViewById(ViewIds.edtArrival)).getText()).isEmpty();
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    @Override
    public int getLayoutResId() {
        return com.gojo.customer.R.layout.intercity_frag;
    }

    /**
     * Looks up each id once under the current root view and caches the hits. Misses are not cached
     * and return null, as does any call after the view is gone.
     */
    public View findCachedViewById(int id) {
        Map<Integer, View> viewCache = this.viewCache;
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    viewCache.put(id, view);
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
        // Stops a pending search so it cannot read fields after the view is destroyed, then drops
        // cached views that belong to the destroyed view tree.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        clearViewCache();
    }
}
