/*
 * Shows a booking's fare breakdown: on view creation it loads the receipt from the presenter by
 * booking id, then fills or hides each fee row on the main screen. A sub-total dialog and an
 * additional-services dialog are built on demand, and the two click-listener classes and the
 * static accessors at the end let these dialogs hand off to each other. The sub-total dialog stays
 * in a field so the services dialog's back button can show it again. Views are looked up once and
 * memoised in viewCache, which onDestroyView clears along with both dialogs.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.gojo.customer.R;
import com.mivitra.lib.ui.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class RateDetailFragment extends BaseFragment<RateDetailPresenter> {
    /**
     * Maps a view id to the view found for it; getCachedView fills it lazily and clearViewCache
     * empties it when the view hierarchy goes away.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Loaded in onViewCreated and possibly null, in which case binding and both dialog builders
     * return without doing anything.
     */
    public BookingReceipt rateDetail;
    /**
     * Passed to the presenter to look up the receipt; the empty default is only a placeholder
     * until injection sets it.
     */
    @Inject public String bookingId = "";
    /**
     * Held so the back button and onDestroyView can reach the open services dialog.
     */
    public AlertDialog addServicesDialog;
    /**
     * Holds the sub-total dialog while it is open or merely cancelled; the close button and
     * onDestroyView null it, and the services dialog's back button re-shows it only while it is
     * non-null.
     */
    public AlertDialog subTotalDialog;

    @Inject
    public RateDetailFragment() {
    }

    /**
     * Works on a copy, so the caller's list is never changed; each inactive entry triggers one
     * remove by equality, which strips every inactive occurrence, including duplicates. An empty
     * input gives an empty list.
     */
    public final List<AddService> filterActiveFees(List<AddService> originalList) {
        ArrayList<AddService> filterList = new ArrayList<>(originalList);
        for (AddService service : originalList) {
            if (!service.getActive()) {
                filterList.remove(service);
            }
        }

        return filterList;
    }

    /**
     * Runs after the fragment view exists, because every lookup goes through getCachedView, which
     * returns null before that. It only hides rows; it never re-shows them, so a row that is
     * hidden stays hidden for the life of the view.
     */
    public final void bindRateDetail() {
        final BookingReceipt data = rateDetail;
        if (data == null)
            return;
        final String currencyISO = data.getCurrencyISO();
        // Shows the minimum-fare note when the sub-total does not exceed the minimum, e.g.
        // sub-total 20 with minimum 25 shows it, and 30 with minimum 25 hides it. Equality also
        // shows it.
        if (data.getSubTotal() <= data.getMinimum()) {
            final TextView tvMinimum = (TextView) getCachedView(ViewIds.tvMinimum);
            AppUtilsKt.showView(tvMinimum);
        }
        else {
            final TextView tvMinimum = (TextView) getCachedView(ViewIds.tvMinimum);
            AppUtilsKt.hideView(tvMinimum);
        }
        // Each fee block follows the same rule: if the flag is set, only the value text is
        // written; if not, the value, its title and its row view are hidden together so no empty
        // line is left.
        if (data.getAirportActive()) {
            final TextView tvAirportValue = (TextView) getCachedView(ViewIds.tvAirportValue);
            tvAirportValue.setText(PriceFormatter.instance.formatCurrency(currencyISO, data.getAirportSurcharge()));
        }
        else {
            final TextView tvAirportValue = (TextView) getCachedView(ViewIds.tvAirportValue);
            AppUtilsKt.hideView(tvAirportValue);
            final TextView tvTitleAirport = (TextView) getCachedView(ViewIds.tvTitleAirport);
            AppUtilsKt.hideView(tvTitleAirport);
            final View viewAirport = getCachedView(ViewIds.viewAirport);
            AppUtilsKt.hideView(viewAirport);
        }
        if (data.getMeetDriverActive()) {
            final TextView tvMeetDriverValue = (TextView) getCachedView(ViewIds.tvMeetDriverValue);
            tvMeetDriverValue.setText(PriceFormatter.instance.formatCurrency(currencyISO, data.getMeetDriverFee()));
        }
        else {
            final TextView tvMeetDriverValue = (TextView) getCachedView(ViewIds.tvMeetDriverValue);
            AppUtilsKt.hideView(tvMeetDriverValue);
            final TextView tvTitleMeetDriver = (TextView) getCachedView(ViewIds.tvTitleMeetDriver);
            AppUtilsKt.hideView(tvTitleMeetDriver);
            final View viewMeetDriver = getCachedView(ViewIds.viewMeetDriver);
            AppUtilsKt.hideView(viewMeetDriver);
        }
        if (data.getTollFeeActive()) {
            final TextView tvTollFeeValue = (TextView) getCachedView(ViewIds.tvTollFeeValue);
            tvTollFeeValue.setText(PriceFormatter.instance.formatCurrency(currencyISO, data.getTollFee()));
            /**
             * change title if service activated superhelper
             */
            if (StringsKt.startsWith(data.getCarTypeService(), "superHelper", false)) {
                final TextView tvTitleTollFee = (TextView) getCachedView(ViewIds.tvTitleTollFee);
                tvTitleTollFee.setText(getString(R.string.shopping_bill));
            }
        } else {
            final TextView tvTollFeeValue = (TextView) getCachedView(ViewIds.tvTollFeeValue);
            AppUtilsKt.hideView(tvTollFeeValue);
            final TextView tvTitleTollFee = (TextView) getCachedView(ViewIds.tvTitleTollFee);
            AppUtilsKt.hideView(tvTitleTollFee);
            final View viewTollFee = getCachedView(ViewIds.viewTollFee);
            AppUtilsKt.hideView(viewTollFee);
        }
        /**
         * Transaction Fee
         */
        if (data.getTransactionFee() > 0) {
            final TextView tvTransactionFee = (TextView) getCachedView(ViewIds.tvTransactionFee);
            tvTransactionFee.setText(PriceFormatter.instance.formatCurrency(currencyISO, data.getTransactionFee()));
        } else {
            final TextView tvTransactionFee = (TextView) getCachedView(ViewIds.tvTransactionFee);
            AppUtilsKt.hideView(tvTransactionFee);
            final TextView titleTransactionFee = (TextView) getCachedView(ViewIds.titleTransactionFee);
            AppUtilsKt.hideView(titleTransactionFee);
            final View viewTransactionFee = getCachedView(ViewIds.viewTransactionFee);
            AppUtilsKt.hideView(viewTransactionFee);
        }

        if (data.getTechFeeActive()) {
            final TextView tvTechFeeValue = (TextView) getCachedView(ViewIds.tvTechFeeValue);
            tvTechFeeValue.setText(PriceFormatter.instance.formatCurrency(currencyISO, data.getTechFee()));
        }
        else {
            final TextView tvTechFeeValue = (TextView) getCachedView(ViewIds.tvTechFeeValue);
            AppUtilsKt.hideView(tvTechFeeValue);
            final TextView tvTitleTechFee = (TextView) getCachedView(ViewIds.tvTitleTechFee);
            AppUtilsKt.hideView(tvTitleTechFee);
            final View viewTechFee = getCachedView(ViewIds.viewTechFee);
            AppUtilsKt.hideView(viewTechFee);
        }

        // The booking-fee row is shown when the flag is set or when the booking source is
        // "Partner" or "mDispatcher", compared ignoring case, so "partner" also matches.
        if (data.isBookingFeeActive() ||
                StringsKt.equals("Partner", data.getBookFrom(), true) ||
                StringsKt.equals("mDispatcher", data.getBookFrom(), true)) {
            final TextView tvBookingFeeValue = (TextView) getCachedView(ViewIds.tvBookingFeeValue);
            // The displayed amount comes from the partner commission, not from a separate
            // booking-fee value.
            String fees = PriceFormatter.instance.formatCurrency(currencyISO, data.getPartnerCommission());
            tvBookingFeeValue.setText(fees);
        }

        else {
            final TextView tvBookingFeeValue = (TextView) getCachedView(ViewIds.tvBookingFeeValue);
            AppUtilsKt.hideView(tvBookingFeeValue);
            final TextView tvTitleBookingFee = (TextView) getCachedView(ViewIds.tvTitleBookingFee);
            AppUtilsKt.hideView(tvTitleBookingFee);
            final View viewBookingFee = getCachedView(ViewIds.viewBookingFee);
            AppUtilsKt.hideView(viewBookingFee);
        }

        if (data.getTaxActive()) {
            final TextView tvTaxValue = (TextView) getCachedView(ViewIds.tvTaxValue);
            tvTaxValue.setText(PriceFormatter.instance.formatCurrency(currencyISO, data.getTax()));
        }
        else {
            final TextView tvTaxValue = (TextView) getCachedView(ViewIds.tvTaxValue);
            AppUtilsKt.hideView(tvTaxValue);
            final TextView tvTitleTax = (TextView) getCachedView(ViewIds.tvTitleTax);
            AppUtilsKt.hideView(tvTitleTax);
            final View viewTax = getCachedView(ViewIds.viewTax);
            AppUtilsKt.hideView(viewTax);
        }

        if (data.getTipActive()) {
            final TextView tvTipValue = (TextView) getCachedView(ViewIds.tvTipValue);
            tvTipValue.setText(PriceFormatter.instance.formatCurrency(currencyISO, data.getTip()));
        }
        else {
            final TextView tvTipValue = (TextView) getCachedView(ViewIds.tvTipValue);
            AppUtilsKt.hideView(tvTipValue);
            final TextView tvTitleTip = (TextView) getCachedView(ViewIds.tvTitleTip);
            AppUtilsKt.hideView(tvTitleTip);
            final View viewTip = getCachedView(ViewIds.viewTip);
            AppUtilsKt.hideView(viewTip);
        }

        // Sub-total, promo and total are always written, with no active flag or hiding.
        final TextView tvSubTotalValue = (TextView) getCachedView(ViewIds.tvSubTotalValue);
        tvSubTotalValue.setText(PriceFormatter.instance.formatCurrency(currencyISO, data.getSubTotal()));

        final android.widget.TextView tvPromoValue = (TextView) getCachedView(ViewIds.tvPromoValue);
        // A minus sign is put in front of whatever the formatter returns, even when the promo
        // amount is zero.
        final String promoStr = String.format("-%s", PriceFormatter.instance.formatCurrency(currencyISO, data.getPromoAmount()));
        tvPromoValue.setText(promoStr);

        final TextView tvTotalValue = (TextView) getCachedView(ViewIds.tvTotalValue);
        tvTotalValue.setText(PriceFormatter.instance.formatCurrency(currencyISO, data.getTotal()));

        /**
         * Additional Services - Fleet Services Fee
         */
        if (data.getFleetServiceActive()) {
            final TextView tv_AdditionalServicesValue = (TextView) getCachedView(ViewIds.tv_AdditionalServicesValue);
            tv_AdditionalServicesValue.setText(PriceFormatter.instance.formatCurrency(currencyISO, data.getFleetServiceFee()));
        } else {
            final TextView tv_AdditionalServicesValue = (TextView) getCachedView(ViewIds.tv_AdditionalServicesValue);
            AppUtilsKt.hideView(tv_AdditionalServicesValue);
            final TextView tv_TitleAdditionalServices = (TextView) getCachedView(ViewIds.tv_TitleAdditionalServices);
            AppUtilsKt.hideView(tv_TitleAdditionalServices);
            final View view_Additional = getCachedView(ViewIds.view_Additional);
            AppUtilsKt.hideView(view_Additional);

            //hide icon if need
            final ImageView imv_AdditionalServices = (ImageView) getCachedView(ViewIds.imv_AdditionalServices);
            AppUtilsKt.hideView(imv_AdditionalServices);
        }

        //Open details if clicked icon
        final ImageView imv_AdditionalServices = (ImageView) getCachedView(ViewIds.imv_AdditionalServices);
        AppUtilsKt.setClickLogger(imv_AdditionalServices, new FleetServicesClickListener(data, this));

    }

    /**
     * Builds a fresh dialog on every call and stores it in addServicesDialog. It returns silently
     * when the fragment is detached from its activity or no receipt is loaded.
     */
    @SuppressLint("InflateParams")
    public final void showAddServicesDialog(ArrayList<AddService> addServices) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        final BookingReceipt data = rateDetail;
        if (data == null) {
            return;
        }

        final AlertDialog.Builder builder = AppUtilsKt.createLoadingDialogBuilder(activity);
        final View dialogLayout = getLayoutInflater().inflate(R.layout.add_services_fee_dialog, null);
        final ListView lvAddiFees = dialogLayout.findViewById(R.id.lvAddiFees);
        final Button btnBack = dialogLayout.findViewById(R.id.btnBack);

        String currencyISO = data.getCurrencyISO();
        // A null currency code throws here, before any dialog is created or shown.
        Objects.requireNonNull(currencyISO);
        ArrayAdapter<AddService> adapter = new FeeAdapter(activity, currencyISO);
        // Only active services reach the list; the list passed in is left unchanged.
        adapter.addAll(filterActiveFees(addServices));
        lvAddiFees.setAdapter(adapter);

        builder.setView(dialogLayout);
        addServicesDialog = builder.create();
        // Tapping outside does not close the dialog, so the back button is the way back to the
        // sub-total dialog.
        addServicesDialog.setCanceledOnTouchOutside(false);

        // Back cancels this dialog and re-shows the sub-total dialog if it was only cancelled, not
        // closed; from the main-screen icon that field is usually null, so back just closes.
        AppUtilsKt.setClickLogger(
                btnBack,
                new Function1<View, Unit>() {
                    @Override
                    public Unit invoke(View view) {
                        if (addServicesDialog != null) {
                            addServicesDialog.cancel();
                        }
                        if (subTotalDialog != null) {
                            subTotalDialog.show();
                        }
                        return Unit.INSTANCE;
                    }
                });

        if (addServicesDialog != null) {
            addServicesDialog.show();
        }
    }

    /**
     * Inflates a new sub-total breakdown on every call, fills or hides each row from the receipt,
     * and then shows it. It returns silently without an activity or a receipt.
     */
    @SuppressLint("InflateParams")
    public final void showSubTotalDialog() {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        final BookingReceipt data = rateDetail;
        if (data == null) {
            return;
        }

        final AlertDialog.Builder builder =
                AppUtilsKt.createLoadingDialogBuilder(activity);

        final View dialogLayout =
                getLayoutInflater().inflate(R.layout.receipt_subtotal_detail_dialog, null);
        final android.widget.TextView tvBasicFareValue = dialogLayout.findViewById(R.id.tvBasicFareValue);
        final android.widget.TextView tvHeavyTrafficValue = dialogLayout.findViewById(R.id.tvHeavyTrafficValue);
        final android.widget.TextView tvTitleHeavyTraffic = dialogLayout.findViewById(R.id.tvTitleHeavyTraffic);
        final View viewHeavyTraffic = dialogLayout.findViewById(R.id.viewHeavyTraffic);
        final android.widget.TextView tvAdditionalServicesValue = dialogLayout.findViewById(R.id.tvAdditionalServicesValue);
        final android.widget.TextView tvTitleAdditionalServices = dialogLayout.findViewById(R.id.tvTitleAdditionalServices);
        final ImageView imvAdditionalServices = dialogLayout.findViewById(R.id.imvAdditionalServices);
        final View viewAdditional = dialogLayout.findViewById(R.id.viewAdditional);
        final android.widget.TextView tvOtherFeeValue = dialogLayout.findViewById(R.id.tvOtherFeeValue);
        final android.widget.TextView tvTitleOtherFee = dialogLayout.findViewById(R.id.tvTitleOtherFee);
        final View viewOther = dialogLayout.findViewById(R.id.viewOther);
        final android.widget.TextView tvOtherFeesDetail = dialogLayout.findViewById(R.id.tvOtherFeesDetail);
        final View viewOtherDetail = dialogLayout.findViewById(R.id.viewOtherDetail);
        final android.widget.TextView tvSurchargeValue = dialogLayout.findViewById(R.id.tvSurchargeValue);
        final android.widget.TextView tvTitleSurcharge = dialogLayout.findViewById(R.id.tvTitleSurcharge);
        final View viewSurcharge = dialogLayout.findViewById(R.id.viewSurcharge);
        final android.widget.TextView tvSubTotalValue = dialogLayout.findViewById(R.id.tvSubTotalValue);
        final android.widget.TextView tvMinimum = dialogLayout.findViewById(R.id.tvMinimum);
        final Button btnClose = dialogLayout.findViewById(R.id.btnClose);
        final android.widget.TextView tvTitleAdjustFee = dialogLayout.findViewById(R.id.tvTitleAdjustFee);
        final android.widget.TextView tvAdjustFeeValue = dialogLayout.findViewById(R.id.tvAdjustFeeValue);
        final View viewAdjust = dialogLayout.findViewById(R.id.viewAdjust);

        String currencyISO = data.getCurrencyISO();

        // adjust fee details
        if (data.getAddOnPrice() != 0.0) {
            tvAdjustFeeValue.setText(PriceFormatter.instance.formatCurrency(currencyISO, data.getAddOnPrice()));
        } else {
            AppUtilsKt.hideView(tvTitleAdjustFee);
            AppUtilsKt.hideView(tvAdjustFeeValue);
            AppUtilsKt.hideView(viewAdjust);
        }

        // Same minimum rule as the main screen, applied to the dialog's own note view.
        if (data.getSubTotal() <= data.getMinimum()) {
            AppUtilsKt.showView(tvMinimum);
        } else {
            AppUtilsKt.hideView(tvMinimum);
        }
        tvBasicFareValue.setText(PriceFormatter.instance.formatCurrency(currencyISO, data.getFare()));
        tvSubTotalValue.setText(PriceFormatter.instance.formatCurrency(currencyISO, data.getSubTotal()));

        if (data.isServiceActive()) {
            tvAdditionalServicesValue.setText(PriceFormatter.instance.formatCurrency(currencyISO, data.getServiceFee()));
        } else {
            AppUtilsKt.hideView(tvAdditionalServicesValue);
            AppUtilsKt.hideView(tvTitleAdditionalServices);
            AppUtilsKt.hideView(viewAdditional);
            AppUtilsKt.hideView(imvAdditionalServices);
        }

        // The heavy-traffic row needs two conditions: a non-empty transaction status and the
        // heavy-traffic flag. A null or empty status hides it whatever the flag says.
        if (data.getTransactionStatus() == null || data.getTransactionStatus().length() == 0) {
            AppUtilsKt.hideView(tvHeavyTrafficValue);
            AppUtilsKt.hideView(tvTitleHeavyTraffic);
            AppUtilsKt.hideView(viewHeavyTraffic);
        } else {
            if (data.getHeavyTrafficActive()) {
                tvHeavyTrafficValue.setText(PriceFormatter.instance.formatCurrency(currencyISO, data.getHeavyTraffic()));
            } else {
                AppUtilsKt.hideView(tvHeavyTrafficValue);
                AppUtilsKt.hideView(tvTitleHeavyTraffic);
                AppUtilsKt.hideView(viewHeavyTraffic);
            }
        }

        if (data.getOtherFeeActive()) {
            tvOtherFeeValue.setText(PriceFormatter.instance.formatCurrency(currencyISO, data.getOtherFees()));
        } else {
            AppUtilsKt.hideView(tvOtherFeeValue);
            AppUtilsKt.hideView(tvTitleOtherFee);
            AppUtilsKt.hideView(viewOther);
        }

        // The free-text note appears only when a note is flagged and the text is non-empty; it is
        // shown explicitly because the layout may start it hidden.
        if (data.getAddNote() && data.getOtherFeesDetails().length() > 0) {
            AppUtilsKt.showView(tvOtherFeesDetail);
            AppUtilsKt.showView(viewOtherDetail);
            tvOtherFeesDetail.setText(data.getOtherFeesDetails());
        } else {
            AppUtilsKt.hideView(tvOtherFeesDetail);
            AppUtilsKt.hideView(viewOtherDetail);
        }

        // The surcharge row appears when rush hour is active or the surcharge parameter is
        // positive, and in both cases it shows the rush-hour amount.
        if (data.getRushHourActive() || data.getSurchargeParameter() > 0) {
            tvSurchargeValue.setText(PriceFormatter.instance.formatCurrency(currencyISO, data.getRushHour()));
        } else {
            AppUtilsKt.hideView(tvSurchargeValue);
            AppUtilsKt.hideView(tvTitleSurcharge);
            AppUtilsKt.hideView(viewSurcharge);
        }

        builder.setView(dialogLayout);
        // Any earlier dialog reference in the field is replaced here, not dismissed.
        subTotalDialog = builder.create();
        if (subTotalDialog != null) {
            subTotalDialog.setCanceledOnTouchOutside(false);
        }

        // Close cancels the dialog and then clears the field, so a later back tap in the services
        // dialog will not bring it back.
        AppUtilsKt.setClickLogger(
                btnClose,
                new Function1<View, Unit>() {
                    @Override
                    public Unit invoke(View view) {
                        if (subTotalDialog != null) {
                            subTotalDialog.cancel();
                        }
                        subTotalDialog = null;
                        return Unit.INSTANCE;
                    }
                });

        /**
         * Click to Additional Services - Fleet Services Fee
         */
        AppUtilsKt.setClickLogger(imvAdditionalServices, new AdditionalServicesClickListener(data, this));

        // Shown last, so every row and click listener is set up before the user can interact.
        if (subTotalDialog != null) {
            subTotalDialog.show();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.rate_detail_frag;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        // The presenter must be present, or this throws; the receipt it returns for the booking id
        // may be null.
        rateDetail = Objects.requireNonNull(getPresenter()).getRateDetail(bookingId);

        // The minimum note is hidden first, and bindRateDetail may show it again; with no receipt
        // it stays hidden and the other rows keep their layout defaults.
        final TextView tvMinimum = (TextView) getCachedView(ViewIds.tvMinimum);
        AppUtilsKt.hideView(tvMinimum);

        if (rateDetail != null) {
            bindRateDetail();
        }

        /*
         * flag to enable/disable the sub total detail icon
         */
        if (Objects.requireNonNull(getPresenter()).isSubTotalDetailEnabled()) {
            // When the presenter disables sub-total details, the icon is hidden rather than left
            // without a listener.
            final ImageView imvSubTotal = (ImageView) getCachedView(ViewIds.imvSubTotal);
            AppUtilsKt.setClickLogger(
                    imvSubTotal,
                    new Function1<View, Unit>() {
                        @Override
                        public Unit invoke(View it) {
                            showSubTotalDetailFromAdditional(RateDetailFragment.this);
                            return Unit.INSTANCE;
                        }
                    });
        } else {
            final ImageView imvSubTotal = (ImageView) getCachedView(ViewIds.imvSubTotal);
            AppUtilsKt.hideView(imvSubTotal);
        }
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Looks up the id in the cache first and falls back to findViewById on the fragment's root
     * view. Only non-null results are cached, so a miss is retried on the next call. It returns
     * null while no view exists.
     */
    public View getCachedView(int resId) {
        View cachedView = viewCache.get(resId);
        if (cachedView == null) {
            View view = getView();
            if (view != null) {
                cachedView = view.findViewById(resId);
                if (cachedView != null) {
                    viewCache.put(resId, cachedView);
                }
            }
        }
        return cachedView;
    }

    /**
     * Both dialogs are dismissed and dropped before the view goes away, so neither outlives the
     * screen that opened it.
     */
    @Override
    public void onDestroyView() {
        if (addServicesDialog != null) {
            addServicesDialog.dismiss();
            addServicesDialog = null;
        }
        if (subTotalDialog != null) {
            subTotalDialog.dismiss();
            subTotalDialog = null;
        }
        super.onDestroyView();
        // The cache is cleared last so views from the destroyed hierarchy are never handed out
        // after a new view is created.
        clearViewCache();
    }

    /**
     * These static helpers give the listener classes access to the fragment's dialogs and dialog
     * builders.
     */
    public static final AlertDialog getAddServicesDialog(RateDetailFragment fragment) {
        return fragment.addServicesDialog;
    }

    public static final void showFleetServices(RateDetailFragment fragment, ArrayList<AddService> services) {
        fragment.showAddServicesDialog(services);
    }

    public static final AlertDialog getSubTotalDialog(RateDetailFragment fragment) {
        return fragment.subTotalDialog;
    }

    public static final void showSubTotalDetailFromAdditional(RateDetailFragment fragment) {
        fragment.showSubTotalDialog();
    }

    /**
     * Replaces the stored sub-total dialog reference without showing, cancelling or dismissing
     * either dialog.
     */
    public static final void setSubTotalDialog(RateDetailFragment fragment, AlertDialog dialog) {
        fragment.subTotalDialog = dialog;
    }
}
