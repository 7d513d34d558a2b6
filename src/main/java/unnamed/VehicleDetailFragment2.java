/*
 * Shows one vehicle's details and fare table inside a fragment. The vehicle and the fare JSON must
 * be set through the setters before the view is created, because onViewCreated runs bindVehicle
 * once and the setters do not rebind. bindVehicle fills text from the vehicle, parses the
 * vehicle's entry from the fare JSON and loads its icon through Glide. It then picks the fee row
 * matching the view model's currency and shows or hides each fare line by its amount and by
 * whether the booking has a pickup date. Views are found through a per-id cache that is cleared
 * when the view is destroyed.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonElement;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public final class VehicleDetailFragment2 extends BaseFragment<HomeViewModel> {
    /**
     * Maps a view id to the View found for it. Only non-null lookups are stored, and the map is
     * emptied in onDestroyView so views from a destroyed hierarchy are not handed out again.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public VehicleType vehicle;

    /**
     * Fare data keyed by vehicle type string. getAsJsonObject in bindVehicle requires it to be a
     * JSON object.
     */
    public JsonElement fareJson;

    public final void bindVehicle() {
        VehicleType vehicle2 = this.vehicle;
        // Nothing is bound until both inputs are present, and nothing here retries the binding
        // later.
        if ((vehicle2 == null) || (this.fareJson == null)) {
            return;
        }
        String vehicleType = vehicle2.getVehicleType();
        // The type string is the key into fareJson, so without it no fare can be found.
        if (vehicleType == null) {
            return;
        }
        ((com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tv_vehicle)).setText(vehicle2.getDisplayName());
        ((com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tv_seat)).setText(vehicle2.getMaxPassengersStr());
        // When this flag is set, the seat and luggage texts and the v1 divider are hidden;
        // otherwise all three are shown.
        if (vehicle2.getSuperHelper()) {
            com.mivitra.lib.ui.TextView tv_seat = (com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tv_seat);
            RuntimeChecks.checkExpressionNotNull(tv_seat, "tv_seat");
            AppUtilsKt.hideView(tv_seat);
            com.mivitra.lib.ui.TextView tv_luggage = (com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tv_luggage);
            RuntimeChecks.checkExpressionNotNull(tv_luggage, "tv_luggage");
            AppUtilsKt.hideView(tv_luggage);
            View v1 = _$_findCachedViewById(ViewIds.v1);
            RuntimeChecks.checkExpressionNotNull(v1, "v1");
            AppUtilsKt.hideView(v1);
        } else {
            com.mivitra.lib.ui.TextView tv_seat2 = (com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tv_seat);
            RuntimeChecks.checkExpressionNotNull(tv_seat2, "tv_seat");
            AppUtilsKt.showView(tv_seat2);
            com.mivitra.lib.ui.TextView tv_luggage = (com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tv_luggage);
            RuntimeChecks.checkExpressionNotNull(tv_luggage, "tv_luggage");
            AppUtilsKt.showView(tv_luggage);
            View v12 = _$_findCachedViewById(ViewIds.v1);
            RuntimeChecks.checkExpressionNotNull(v12, "v1");
            AppUtilsKt.showView(v12);
        }
        // Looks up this vehicle's entry in the fare object by its type key. A null detail stops
        // binding here, leaving the name and seat text already set.
        VehicleTypeDetail data = VehicleTypeDetail.Companion.fromJson(this.fareJson.getAsJsonObject().get(vehicleType));
        if (data == null) {
            return;
        }
        ((com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tv_luggage)).setText(data.getMaxLuggages() == null ? null : data.getMaxLuggages().toString());
        RequestManager v = Glide.with(getActivity());
        AppViewModel viewModel = getViewModel();
        RuntimeChecks.checkNotNull(viewModel);
        // The icon URL is the view model's image base URL with the vehicle's icon path appended,
        // and the bitmap arrives asynchronously.
        v.asBitmap().load(((HomeViewModel) viewModel).getImageBaseUrl() + this.vehicle.getIconVehicle()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                ImageView imageView = (ImageView) VehicleDetailFragment2.this._$_findCachedViewById(ViewIds.imvVehicle);
                // The view may be gone by the time the image loads. In that case the lookup
                // returns null and the bitmap is dropped.
                if (imageView != null) {
                    Resources resources = VehicleDetailFragment2.this.getResources();
                    RuntimeChecks.checkExpressionNotNull(resources, "resources");
                    AppUtilsKt.setVehicleImage(resources, resource, imageView.getMinimumWidth(), imageView);
                }
            }
        });
        AppViewModel viewModel2 = getViewModel();
        RuntimeChecks.checkNotNull(viewModel2);
        String currencyIso = ((HomeViewModel) viewModel2).getCurrencyIso();
        AppViewModel viewModel3 = getViewModel();
        RuntimeChecks.checkNotNull(viewModel3);
        String distanceUnit = ((HomeViewModel) viewModel3).getDistanceUnit();
        // Every fee entry is scanned without stopping, so if several share the view model's
        // currency ISO code, the last one wins.
        VehicleTypeDetail.CurrencyFee fareVehicle = null;
        VehicleTypeDetail.Fare fare = data.getFare();
        if (fare != null) {
            Iterable feesByCurrencies = fare.getFeesByCurrencies();
            if (feesByCurrencies != null) {
                Iterator it = feesByCurrencies.iterator();
                while (it.hasNext()) {
                    VehicleTypeDetail.CurrencyFee fareCurrency = (VehicleTypeDetail.CurrencyFee) it.next();
                    if (RuntimeChecks.areEqual(currencyIso, fareCurrency.getCurrencyISO())) {
                        fareVehicle = fareCurrency;
                    }
                }
            }
        }
        // With no fee for the current currency, the whole fare block is made invisible and none of
        // the rows below are touched.
        if (fareVehicle == null) {
            ConstraintLayout cst_fare_info = (ConstraintLayout) _$_findCachedViewById(ViewIds.cst_fare_info);
            RuntimeChecks.checkExpressionNotNull(cst_fare_info, "cst_fare_info");
            AppUtilsKt.setViewInvisible(cst_fare_info);
            return;
        }
        AppViewModel viewModel4 = getViewModel();
        RuntimeChecks.checkNotNull(viewModel4);
        // A null pickup date means the booking is for now, otherwise it is a reservation
        Date date = ((HomeViewModel) viewModel4).getBookingRequest().getPickupDate();
        // The instant minimum fare shows only for a booking with no pickup date and a non-zero
        // amount. For example, minNow 5.0 with no date shows the formatted 5.0, while any pickup
        // date hides the label, the value and the v2 divider.
        if (RuntimeChecks.equalsDouble(fareVehicle.getMinNow(), 0.0d) || date != null) {
            com.mivitra.lib.ui.TextView tv_min_fare = (com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tv_min_fare);
            RuntimeChecks.checkExpressionNotNull(tv_min_fare, "tv_min_fare");
            AppUtilsKt.hideView(tv_min_fare);
            com.mivitra.lib.ui.TextView tvMinFare = (com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tvMinFare);
            RuntimeChecks.checkExpressionNotNull(tvMinFare, "tvMinFare");
            AppUtilsKt.hideView(tvMinFare);
            View v2 = _$_findCachedViewById(ViewIds.v2);
            RuntimeChecks.checkExpressionNotNull(v2, "v2");
            AppUtilsKt.hideView(v2);
        } else {
            ((com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tv_min_fare)).setText(PriceFormatter.instance.formatCurrency(currencyIso, fareVehicle.getMinNow().doubleValue()));
        }
        // The mirror rule for reservations: the minimum reservation fare shows only when there is
        // a pickup date and the amount is non-zero.
        if (RuntimeChecks.equalsDouble(fareVehicle.getMinReservation(), 0.0d) || date == null) {
            com.mivitra.lib.ui.TextView tv_min_fare_reservation = (com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tv_min_fare_reservation);
            RuntimeChecks.checkExpressionNotNull(tv_min_fare_reservation, "tv_min_fare_reservation");
            AppUtilsKt.hideView(tv_min_fare_reservation);
            com.mivitra.lib.ui.TextView tvMinFareReservation = (com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tvMinFareReservation);
            RuntimeChecks.checkExpressionNotNull(tvMinFareReservation, "tvMinFareReservation");
            AppUtilsKt.hideView(tvMinFareReservation);
            View v6 = _$_findCachedViewById(ViewIds.v6);
            RuntimeChecks.checkExpressionNotNull(v6, "v6");
            AppUtilsKt.hideView(v6);
        } else {
            ((com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tv_min_fare_reservation)).setText(PriceFormatter.instance.formatCurrency(currencyIso, fareVehicle.getMinReservation().doubleValue()));
        }
        // The base fare shows startingNow for an instant booking, otherwise startingReservation
        // for a reserved one, otherwise the row is hidden. For example, a pickup date with
        // startingNow 3.0 and startingReservation 4.0 shows 4.0.
        if (RuntimeChecks.equalsDouble(fareVehicle.getStartingNow(), 0.0d) || date != null) {
            if (!RuntimeChecks.equalsDouble(fareVehicle.getStartingReservation(), 0.0d) && date != null) {
                ((com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tv_base_fare)).setText(PriceFormatter.instance.formatCurrency(currencyIso, fareVehicle.getStartingReservation().doubleValue()));
            } else {
                com.mivitra.lib.ui.TextView tv_base_fare = (com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tv_base_fare);
                RuntimeChecks.checkExpressionNotNull(tv_base_fare, "tv_base_fare");
                AppUtilsKt.hideView(tv_base_fare);
                com.mivitra.lib.ui.TextView tvBaseFare = (com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tvBaseFare);
                RuntimeChecks.checkExpressionNotNull(tvBaseFare, "tvBaseFare");
                AppUtilsKt.hideView(tvBaseFare);
                View v3 = _$_findCachedViewById(ViewIds.v3);
                RuntimeChecks.checkExpressionNotNull(v3, "v3");
                AppUtilsKt.hideView(v3);
            }
        } else {
            ((com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tv_base_fare)).setText(PriceFormatter.instance.formatCurrency(currencyIso, fareVehicle.getStartingNow().doubleValue()));
        }
        ((com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tvPerKm)).setText(RuntimeChecks.areEqual(distanceUnit, "km") ? com.gojo.customer.R.string.per_kilometre : com.gojo.customer.R.string.per_mile);
        // The distance rate prefers feeAfterSecondDistance and falls back to feeSecondDistance.
        // When both are zero, it hides the unit label just set, the value and the v4 divider.
        if (!RuntimeChecks.equalsDouble(fareVehicle.getFeeAfterSecondDistance(), 0.0d)) {
            ((com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tv_per_km)).setText(PriceFormatter.instance.formatCurrency(currencyIso, fareVehicle.getFeeAfterSecondDistance().doubleValue()));
        } else if (!RuntimeChecks.equalsDouble(fareVehicle.getFeeSecondDistance(), 0.0d)) {
            ((com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tv_per_km)).setText(PriceFormatter.instance.formatCurrency(currencyIso, fareVehicle.getFeeSecondDistance().doubleValue()));
        } else {
            com.mivitra.lib.ui.TextView tvPerKm = (com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tvPerKm);
            RuntimeChecks.checkExpressionNotNull(tvPerKm, "tvPerKm");
            AppUtilsKt.hideView(tvPerKm);
            com.mivitra.lib.ui.TextView tv_per_km = (com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tv_per_km);
            RuntimeChecks.checkExpressionNotNull(tv_per_km, "tv_per_km");
            AppUtilsKt.hideView(tv_per_km);
            View v4 = _$_findCachedViewById(ViewIds.v4);
            RuntimeChecks.checkExpressionNotNull(v4, "v4");
            AppUtilsKt.hideView(v4);
        }
        // The per-minute row is handled last, so a non-zero rate can return right after it is
        // shown.
        if (!RuntimeChecks.equalsDouble(fareVehicle.getFeePerMinute(), 0.0d)) {
            ((com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tv_per_min)).setText(PriceFormatter.instance.formatCurrency(currencyIso, fareVehicle.getFeePerMinute().doubleValue()));
            return;
        }
        com.mivitra.lib.ui.TextView tvPerMin = (com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tvPerMin);
        RuntimeChecks.checkExpressionNotNull(tvPerMin, "tvPerMin");
        AppUtilsKt.hideView(tvPerMin);
        com.mivitra.lib.ui.TextView tv_per_min = (com.mivitra.lib.ui.TextView) _$_findCachedViewById(ViewIds.tv_per_min);
        RuntimeChecks.checkExpressionNotNull(tv_per_min, "tv_per_min");
        AppUtilsKt.hideView(tv_per_min);
        View v5 = _$_findCachedViewById(ViewIds.v5);
        RuntimeChecks.checkExpressionNotNull(v5, "v5");
        AppUtilsKt.hideView(v5);
    }

    public final VehicleType getVehicle() {
        return this.vehicle;
    }

    /**
     * An injected no-argument constructor; the fragment's data comes only through the setters.
     */
    @Inject
    public VehicleDetailFragment2() {
    }

    /**
     * Like setVehicle, this only stores the value, so call it before the view is created, since
     * binding happens in onViewCreated.
     */
    public final void setFareJson(JsonElement fareJson2) {
        this.fareJson = fareJson2;
    }

    @Override
    public int getLayoutId() {
        return com.gojo.customer.R.layout.vehicle_detail_item_frag;
    }

    public final void setVehicle(VehicleType vehicle2) {
        this.vehicle = vehicle2;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RuntimeChecks.checkParameterNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // This runs after super, so getView() is already set and the cached lookups can find the
        // views.
        bindVehicle();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * Returns the cached view for the id, or else searches the fragment's root view. It returns
     * null when there is no root view or no match, and such misses are not cached, so a later call
     * searches again.
     */
    public View _$_findCachedViewById(int id) {
        View view;
        Map<Integer, View> map = this.viewCache;
        View view2 = (View) map.get(Integer.valueOf(id));
        if (view2 == null) {
            View findViewById = null;
            View view3 = getView();
            if (view3 != null) {
                findViewById = view3.findViewById(id);
            }
            view = findViewById;
            if (findViewById != null) {
                map.put(Integer.valueOf(id), findViewById);
            }
        } else {
            view = view2;
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }
}
