/*
 * Click handler for the additional-services icon inside the sub-total dialog. When the receipt's
 * additional-services list is non-null and non-empty, it opens the services dialog and then
 * cancels the sub-total dialog. Otherwise nothing happens.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class AdditionalServicesClickListener extends Lambda<Unit> implements Function1<View, Unit> {
    public final BookingReceipt rateDetail;
    public final RateDetailFragment fragment;

    public AdditionalServicesClickListener(BookingReceipt rateDetail, RateDetailFragment fragment) {
        super(1);
        this.rateDetail = rateDetail;
        this.fragment = fragment;
    }

    @Override
    public Unit invoke(View it) {
        ArrayList<AddService> services = rateDetail.getAdditionalServices();
        if (services != null) {
            if (services.size() != 0) {
                RateDetailFragment.showFleetServices(fragment, services);
                Dialog subTotal = RateDetailFragment.getSubTotalDialog(fragment);
                if (subTotal != null) {
                    // Cancelling leaves the fragment's subTotalDialog field set, so the services
                    // dialog's back button can show the same sub-total dialog again.
                    subTotal.cancel();
                }
            }
        }
        return Unit.INSTANCE;
    }
}
