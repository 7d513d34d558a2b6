/*
 * Holds in-progress request choices in one instance that Dagger shares, so every injection point
 * in the component reads and writes the same values. Members are plain getters and setters. Code,
 * mode, title and type refuse null, while items, details, listener and selectedFlight may be null.
 * reset() returns every field to the value a fresh instance has.
 */
package unnamed;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;
import kotlin.jvm.internal.Intrinsics;

@Singleton
public final class RequestState {
    public ArrayList<AddService> items;
    public boolean loaded;
    public boolean enabled;
    public Booking.TripType mode;
    public RateItem details;
    public Booking.RateType type;
    public int index;
    public String code;
    public RequestHandler.Listener listener;
    public String title;
    public boolean roundTrip;
    public FlightResult.Flight selectedFlight;

    @Inject
    public RequestState() {
        // Only the non-null and non-zero defaults are set here; the other fields start as null or
        // false, which reset matches field by field.
        title = "";
        mode = Booking.TripType.ONE_WAY;
        type = Booking.RateType.REGULAR;
        index = -1;
        code = "";
    }

    public final ArrayList<AddService> getItems() {
        return items;
    }

    public final void setItems(ArrayList<AddService> items) {
        this.items = items;
    }

    public final String getCode() {
        return code;
    }

    public final void setCode(String code) {
        // Throws on null instead of storing it; the setters for mode, title and type do the same.
        Intrinsics.checkNotNullParameter(code, "<set-?>");
        this.code = code;
    }

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final RequestHandler.Listener getListener() {
        return listener;
    }

    public final void setListener(RequestHandler.Listener listener) {
        this.listener = listener;
    }

    public final Booking.TripType getMode() {
        return mode;
    }

    public final void setMode(Booking.TripType tripType) {
        Intrinsics.checkNotNullParameter(tripType, "<set-?>");
        this.mode = tripType;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        Intrinsics.checkNotNullParameter(title, "<set-?>");
        this.title = title;
    }

    public final RateItem getDetails() {
        return details;
    }

    public final void setDetails(RateItem rateItem) {
        this.details = rateItem;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public final void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isRoundTrip() {
        return roundTrip;
    }

    public final void setRoundTrip(boolean roundTrip) {
        this.roundTrip = roundTrip;
    }

    public final FlightResult.Flight getSelectedFlight() {
        return selectedFlight;
    }

    public final void setSelectedFlight(FlightResult.Flight selectedFlight) {
        this.selectedFlight = selectedFlight;
    }

    public final Booking.RateType getType() {
        return type;
    }

    public final void setType(Booking.RateType rateType) {
        Intrinsics.checkNotNullParameter(rateType, "<set-?>");
        this.type = rateType;
    }

    /**
     * Must stay in step with the constructor: a field added to the class needs its default here
     * too, or the shared instance keeps stale data across requests.
     */
    public final void reset() {
        this.items = null;
        this.loaded = false;
        this.enabled = false;
        this.mode = Booking.TripType.ONE_WAY;
        this.details = null;
        this.type = Booking.RateType.REGULAR;
        this.index = -1;
        this.code = "";
        this.listener = null;
        this.title = "";
        this.roundTrip = false;
        this.selectedFlight = null;
    }
}
