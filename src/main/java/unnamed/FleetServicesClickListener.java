/*
 * Click handler for the additional-services icon on the main rate screen. It opens the services
 * dialog with the receipt's fleet services and does nothing when that list is null or empty.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FleetServicesClickListener extends Lambda<Unit> implements Function1<View, Unit> {
    public final BookingReceipt rateDetail;
    public final RateDetailFragment fragment;

    public FleetServicesClickListener(BookingReceipt rateDetail, RateDetailFragment fragment) {
        super(1);
        this.rateDetail = rateDetail;
        this.fragment = fragment;
    }

    @Override
    public Unit invoke(View it) {
        ArrayList<AddService> fleetServices = rateDetail.getFleetServices();
        if (fleetServices != null) {
            if (!fleetServices.isEmpty()) {
                // Unlike the handler used inside the sub-total dialog, this one closes no other
                // dialog, since none is open from the main screen.
                RateDetailFragment.showFleetServices(fragment, fleetServices);
            }
        }
        return Unit.INSTANCE;
    }
}
