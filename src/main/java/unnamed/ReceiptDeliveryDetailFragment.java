/*
 * Shows the receipt of a finished delivery booking and lets the customer rate the driver, add a
 * tip and email the receipt. onViewCreated binds the injected receipt through bindReceipt, which
 * fills title, completion time, driver, fare, points, payment method and delivery parties, and
 * then decides whether the tip panel is visible. Choosing a tip or changing the stars goes through
 * setTip or submitRating, which open the rating screen with request code 11. Its result resets the
 * controls under the ratingSubmitted flag, so that reset does not reopen the screen. Views are
 * found through getCachedView, whose cache is cleared in onDestroyView, and email send results
 * arrive from the presenter as toasts.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.gojo.customer.R;
import com.ralvalix.pegasus.ui.home.HomeActivity;
import com.ralvalix.pegasus.ui.package_info_detail.PackageInfoDetailActivity;
import com.ralvalix.pegasus.ui.rating.RatingActivity;
import com.mivitra.lib.ui.TextView;
import com.squareup.otto.Subscribe;
import com.stripe.android.Stripe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * The receipt is injected and must be present when onViewCreated runs; without it that method
 * stops right after enabling the options menu and nothing is bound.
 */
public final class ReceiptDeliveryDetailFragment
        extends BaseFragment<ReceiptPresenter> {

    @Inject
    public BookingReceipt receipt;
    /**
     * Bottom sheet behaviour of the package info frame, created in onViewCreated and read by
     * BehaviorStateListener, which checks its current state rather than the state it is passed.
     */
    BottomSheetBehavior<?> behavior;

    /**
     * Mail action from the inflated menu; it stays null until onCreateOptionsMenu runs, which is
     * why the bottom sheet listener checks it before changing its visibility.
     */
    private MenuItem sendMailItem;
    /**
     * Address last submitted from the email dialog, kept so the success toast in
     * showSendReceiptResult can name it when the presenter's result arrives later.
     */
    private String email;

    /**
     * Tip amounts for the first three fee groups, filled by bindTipOptions and read when the
     * matching radio button is checked; a group without a positive value in the receipt currency
     * leaves its field at 0.
     */
    private double tip5, tip10, tip15;

    /**
     * Equals 259,200,000 ms. canAddTip compares the time since completion with it: two days
     * (172,800,000 ms) still allows a tip.
     */
    private final int TIP_TIME = 3 * 24 * 60 * 60 * 1000; // 3 days

    /**
     * Chosen tip amount; -1 means none was chosen, and it is set back to -1 when the radio
     * selection is cleared. submitRating passes it into the RatingModel.
     */
    private Double tip = -1d;
    private Stripe stripe;
    /**
     * Guard set while onActivityResult resets the rating bar, so the listener call that the reset
     * triggers only clears the flag and does not reopen the rating screen; the custom tip option
     * checks it the same way.
     */
    private boolean ratingSubmitted;

    /**
     * View id to view map filled by getCachedView; it holds views of the current hierarchy only
     * and is emptied in onDestroyView.
     */
    private Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Inject
    public ReceiptDeliveryDetailFragment(){}

    @Override
    public int getLayoutResId() {
        return R.layout.receipt_delivery_detail_frag;
    }

    /**
     * Every back press first goes through goHome, then returns false.
     */
    @Override
    public boolean onBackPressed() {
        goHome();
        return false;
    }

    private void setTip(double value) {
        tip = value;
        submitRating();
    }

    /**
     * Starts HomeActivity with extra from=1 only when there is an activity and it was not started
     * for a result (it has no calling activity); in any other case nothing happens.
     */
    private void goHome() {
        if (getActivity() == null || getActivity().getCallingActivity() == null) {
            if (getActivity() != null) {
                getActivity().startActivity(new Intent(getActivity(), HomeActivity.class)
                        .putExtra("from", 1));
            }
        }
    }

    /**
     * Returns the first value whose currency ISO code equals the receipt's, or null when none
     * match or the list is empty. Example: values [USD 2, EUR 3] on a EUR receipt give EUR 3. With
     * no receipt, only values with a null code match.
     */
    private CurrencyValue findMatchingTipValue(ArrayList<CurrencyValue> values) {
        CurrencyValue output = null;
        for (CurrencyValue value : values) {
            // looking for values with same currency
            ArrayList<CurrencyValue> matchingValues = new ArrayList<>();
            for (CurrencyValue value1 : values) {
                if (TextUtils.equals(receipt != null ? receipt.getCurrencyISO() : null, value1.getCurrencyISO())) {
                    matchingValues.add(value1);
                }
            }

            // take first matching value
            output = CollectionsKt.getOrNull(matchingValues, 0);
        }

        return output;
    }

    /**
     * Opens the package detail screen for the receipt at a party position: merchant views pass 0
     * and recipient views pass their list index. Request code 0 gets no handling of its own in
     * onActivityResult apart from the Stripe branch.
     */
    private void openPackageDetailAt(int index) {
        // open details
        Intent intent = PackageInfoDetailActivity.Companion.newReceiptIntent(requireActivity(), receipt, index);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the rating screen opened by submitRating (code 11): the stars and the tip
        // choice are reset so that the next rating starts blank.
        if (requestCode == 11) {
            // Set before the reset so that, when setRating changes the value and fires the
            // listener, submitRating only clears the flag instead of launching the rating screen
            // again.
            ratingSubmitted = true;
            RatingBar rating = (RatingBar) getCachedView(R.id.rtbDriver);
            rating.setRating(0);
            // Cleared again in case the value was already 0 and the listener never ran to clear
            // it.
            ratingSubmitted = false;
            RadioGroup radioGroup = (RadioGroup) getCachedView(R.id.rdgTips);
            // Clearing the group fires onTipOptionChecked with -1 when an option was checked,
            // which sets tip back to -1 and hides the chosen tip label.
            radioGroup.check(-1);

        }

        // Any result is also passed to the Stripe result handler when a Stripe instance exists; a
        // non-empty message in the second element of the returned pair is shown as an error toast.
        if (stripe != null) {
            PendingFlags.handleResult(stripe, requestCode, data, it -> {
                String second = it.getSecond();
                if (!TextUtils.isEmpty(second)) {
                    if (getActivity() != null)
                        AppUtilsKt.showErrorToast(getActivity(), second, false);
                }
                return Unit.INSTANCE;
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, @NotNull MenuInflater inflater) {
        inflater.inflate(R.menu.action_mail, menu);
        // The item is kept so the bottom sheet listener can hide it while the package details are
        // expanded and show it again when collapsed.
        sendMailItem = menu.findItem(R.id.actionMail);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        // The mail action opens the send-receipt dialog and reports the item as handled; other
        // items go to the base handling.
        if (item.getItemId() == R.id.actionMail) {
            showSendEmailDialog();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds and shows the send-receipt dialog. It stops without showing anything when the
     * fragment has no activity or there is no receipt.
     */
    @SuppressLint("InflateParams")
    private void showSendEmailDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        final BookingReceipt b1 = receipt;
        if (b1 == null) {
            return;
        }

        AlertDialog.Builder builder = AppUtilsKt.createLoadingDialogBuilder(activity);
        View layoutView = getLayoutInflater().inflate(R.layout.dialog_send_email, null);
        EditText edtEmail = layoutView.findViewById(R.id.edtEmail);
        ImageButton imvClear = layoutView.findViewById(R.id.imv_clear);
        Button btnSendMail = layoutView.findViewById(R.id.btnSendEmail);
        Button btnCancel = layoutView.findViewById(R.id.btnCancel);
        // Assertions are not evaluated at run time on Android by default, so the view model calls
        // below depend on the view model being present.
        assert getViewModel() != null;
        // A saved address is filled in with the cursor at its end. The send button is enabled here
        // directly because the text watcher is only attached after this text is set and never sees
        // it.
        if (!TextUtils.isEmpty(getViewModel().getSavedEmail())) {
            edtEmail.setText(getViewModel().getSavedEmail());
            edtEmail.setSelection(getViewModel().getSavedEmail().length());
            btnSendMail.setEnabled(EmailValidator.INSTANCE.isValid(getViewModel().getSavedEmail()));
        }
        builder.setView(layoutView);
        AlertDialog sendMailDialog = builder.create();

        // handle Edit text event
        AppUtilsKt.addTextWatcher(edtEmail, new EmailTextWatcher(btnSendMail, imvClear));

        // Sending reads and validates the field at click time, so edits made after the dialog
        // opened are the ones used.
        AppUtilsKt.setClickLogger(btnSendMail, new SendEmailClickListener(edtEmail, b1, sendMailDialog, activity));

        AppUtilsKt.setClickLogger(btnCancel, new CancelEmailClickListener(sendMailDialog));
        AppUtilsKt.setClickLogger(imvClear, new ClearEmailClickListener(edtEmail));

        showKeyboard(edtEmail);
        sendMailDialog.show();
    }

    /**
     * Return code 200 shows the success text formatted with the address stored in email; any other
     * code shows the generic send error. requireActivity throws if the fragment is no longer
     * attached when the result arrives.
     */
    private void showSendReceiptResult(@NonNull ReceiptSendResponse response) {
        if (response.getReturnCode() == 200) {
            FragmentActivity activity = requireActivity();
            AppUtilsKt.showToast(activity, String.format(getString(R.string.send_receipt_ok), email), true);
        } else {
            FragmentActivity activity = requireActivity();
            AppUtilsKt.showErrorToastRes(activity, R.string.send_receipt_error, true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Enabled before the receipt check, so the mail menu is inflated even when there is no
        // receipt to bind.
        setHasOptionsMenu(true);
        if (receipt == null) {
            return;
        }
        if (getViewModel() != null) {
            if (getViewModel().getReportIssueEvent() != null) {
                // Each report-issue event opens the issues dialog; the observer is bound to the
                // view lifecycle and stops together with the view.
                getViewModel().getReportIssueEvent().observe(getViewLifecycleOwner(), value -> showReportIssuesDialog(this, value));
            }
        }

        assert getViewModel() != null;
        // Send results are observed for the lifetime of the view and routed to
        // showSendReceiptResult.
        getViewModel().getSendReceiptResult().observe(getViewLifecycleOwner(), value -> handleSendReceiptResult(this, value));

        // The listener changes the mail action and the toolbar title as the package panel expands
        // or collapses.
        behavior = BottomSheetBehavior.from((FrameLayout) getCachedView(R.id.frPackageInfo));
        AppUtilsKt.setBottomSheetStateListener(behavior, new BehaviorStateListener());

        // bind data
        bindReceipt(receipt);

        // The tip panel is shown only when canAddTip allows it and the fee groups are unknown
        // (null) or non-empty. Example: a receipt completed a day ago, not rated, with three fee
        // groups shows the panel. Inside it, the tip view is shown only when isTipPaidByWallet
        // returns true.
        if (canAddTip() && (getViewModel().getFeeGroups() == null || !getViewModel().getFeeGroups().isEmpty())) {
            View viewAddTip = getCachedView(R.id.viewAddTip);
            AppUtilsKt.showView(viewAddTip);
            if (isTipPaidByWallet()) {
                ConstraintLayout viewTip = (ConstraintLayout) getCachedView(R.id.viewTip);
                AppUtilsKt.showView(viewTip);
            } else {
                ConstraintLayout viewTip = (ConstraintLayout) getCachedView(R.id.viewTip);
                AppUtilsKt.hideView(viewTip);
            }
        } else {
            View viewAddTip = getCachedView(R.id.viewAddTip);
            AppUtilsKt.hideView(viewAddTip);
        }

        RatingBar rtbDriver = (RatingBar) getCachedView(R.id.rtbDriver);
            // The driver stars stay editable; every change, including setRating calls from code,
            // reaches onRatingChanged and from there submitRating.
            rtbDriver.setIsIndicator(false);
            rtbDriver.setOnRatingBarChangeListener(
                    (ratingBar, rating, fromUser) -> onRatingChanged(this, ratingBar, rating, fromUser));
        RadioGroup rdgTips = (RadioGroup) getCachedView(R.id.rdgTips);
        // Checking an option goes through onTipOptionChecked, which stores a preset amount, opens
        // the custom tip dialog, or clears the tip.
        rdgTips.setOnCheckedChangeListener((radioGroup, i) -> onTipOptionChecked(this, radioGroup, i));
    }

    /**
     * Opens the rating screen with request code 11, carrying the receipt, the current stars (0
     * when the bar is missing), the tip (-1 when null) and the id of the checked tip button (-1
     * when none). When ratingSubmitted is set it skips the launch once and clears the flag; this
     * is how onActivityResult stops its own reset from reopening the screen.
     */
    private void submitRating() {
        if (!ratingSubmitted) {
            RatingModel ratingRequest;
            RatingBar ratingBar = (RatingBar) getCachedView(R.id.rtbDriver);
            ratingRequest = new RatingModel(receipt, ratingBar == null ? 0f : ratingBar.getRating(), tip == null ? -1 : tip, ((RadioGroup) getCachedView(R.id.rdgTips)).getCheckedRadioButtonId());
            startActivityForResult(new Intent(getActivity(), RatingActivity.class).putExtra("MODEL", ratingRequest), 11);
        } else {
            ratingSubmitted = false;
        }
    }

    /**
     * Fills the receipt sections in a fixed order: title, tip options, completion time, order id,
     * tip question, driver, fare, points, existing rating, payment method and delivery parties.
     * Every section writes through getCachedView, so it must run after the view exists.
     */
    private void bindReceipt(@NotNull final BookingReceipt b1) {
        DeliveryInfo deliveryInfo1 = b1.getDeliveryInfo();
        // Shop-for-you deliveries get their own title; otherwise the presenter's 'delivery' label
        // is used, with the book-delivery string when that label is null.
        if (deliveryInfo1 != null && deliveryInfo1.isShopForYou()) {
            // shop for you
            setToolbarTitle(getString(R.string.shop_for_you));
        } else {
            // delivery
            String label;
            label = getViewModel() == null ? null : getViewModel().getLabel("delivery");
            if (label == null) label = getString(R.string.book_delivery);
            setToolbarTitle(label);
        }

        // Runs before the tip panel visibility check in onViewCreated, so the preset amounts and
        // button texts are already set when the panel appears.
        bindTipOptions();

        // data for checking toady or tomorrow
        Calendar today = Calendar.getInstance();
        Calendar dateServer = Calendar.getInstance();
        // The completion time is parsed once into a calendar and compared with today below.
        dateServer.setTimeInMillis(DateFormatter.INSTANCE.parseCompletedDate(b1.getCompletedTime()).getTime());

        int day = today.get(Calendar.DAY_OF_MONTH);
        // Advancing DAY_OF_MONTH on the default lenient calendar rolls over the end of the month:
        // on 31 March, day 32 becomes 1 April, so tomorrowDay is 1 and the month read later is
        // April.
        today.set(Calendar.DAY_OF_MONTH, day + 1);
        int tomorrowDay = today.get(Calendar.DAY_OF_MONTH); // get tomorrow day
        int requestDay = dateServer.get(Calendar.DAY_OF_MONTH);

        CircleImageView imvDriverAvatar = (CircleImageView) getCachedView(R.id.imvDriverAvatar);
        // The first avatar and its spinner are hidden here; the driver photo is loaded into the
        // second avatar view further down.
        AppUtilsKt.hideView(imvDriverAvatar);
        ProgressBar progress = (ProgressBar) getCachedView(R.id.pgAvatarDriver);
        AppUtilsKt.hideView(progress);

        // Label choice: a completion today adds the today string; a completion whose day of month
        // and month equal tomorrow's adds the tomorrow string; anything else shows only the
        // formatted time. A missing completion time is passed to the formatter as an empty string.
        if (DateUtils.isToday(dateServer.getTimeInMillis())) {
            ((android.widget.TextView) getCachedView(R.id.tv_time)).setText(String.format("%s (%s)", DateFormatter.INSTANCE.formatDate(b1.getCompletedTime() != null ? b1.getCompletedTime() : "", null, getViewModel().getTimeZone()), getString(R.string.today)));
        } else if (tomorrowDay == dateServer.get(Calendar.DAY_OF_MONTH) && (today.get(Calendar.MONTH) == dateServer.get(Calendar.MONTH))) {
            ((android.widget.TextView) getCachedView(R.id.tv_time)).setText(String.format("%s (%s)", DateFormatter.INSTANCE.formatDate(b1.getCompletedTime() != null ? b1.getCompletedTime() : "", null, getViewModel().getTimeZone()), getString(R.string.tomorrow)));
        } else {
            ((android.widget.TextView) getCachedView(R.id.tv_time)).setText(
                    DateFormatter.INSTANCE.formatDate(b1.getCompletedTime() != null ? b1.getCompletedTime() : "", null, getViewModel().getTimeZone()));
        }

        ((android.widget.TextView) getCachedView(R.id.tv_order_id)).setText(String.format("#%s", b1.getBookId()));
        ((android.widget.TextView) getCachedView(R.id.tvTitleAddTip)).setText(
                getString(R.string.question_ask_for_tip, PriceFormatter.instance.getCurrency2(b1.getCurrencyISO()).getSymbol()));

        // driver info
        String driverName = b1.getDriverFirstOrFullName();
        // The driver block is shown only when a name is available; inside it, vehicle type and
        // plate number are each hidden when empty.
        if (!TextUtils.isEmpty(driverName)) {
            ConstraintLayout ctlDriverInfo = (ConstraintLayout) getCachedView(R.id.ctlDriverInfo);
            AppUtilsKt.showView(ctlDriverInfo);
            TextView tvName = (TextView) getCachedView(R.id.tvName);
            assert tvName != null;
            tvName.setText(driverName);
            // bind car infor
            if (!TextUtils.isEmpty(b1.getVehicleType())) {
                ((TextView) getCachedView(R.id.tvCarInfo)).setText(b1.getVehicleType());
            } else {
                TextView tvCarInfo = (TextView) getCachedView(R.id.tvCarInfo);
                AppUtilsKt.hideView(tvCarInfo);
            }
            if (!TextUtils.isEmpty(b1.getPlateNumber())) {
                ((TextView) getCachedView(R.id.tvLicensePlate)).setText(b1.getPlateNumber());
            } else {
                TextView tvLicensePlate = (TextView) getCachedView(R.id.tvLicensePlate);
                AppUtilsKt.hideView(tvLicensePlate);
            }
            String avatar = b1.getAvatar();
            // The avatar URL is built from the presenter's image base URL. With no avatar the URL
            // is null and only the second spinner is hidden.
            String url = avatar != null ? AppUtilsKt.buildImageUrl(avatar, getViewModel().getImageBaseUrl()) : null;
            if (!TextUtils.isEmpty(url)) {
                // Loads the avatar as a bitmap into the second avatar view.
                RequestBuilder<Bitmap> request = Glide.with(getActivity()).asBitmap().load(url);
                // Both callbacks hide the second spinner and return false, so Glide still applies
                // the image or the error to the target itself.
                request.listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        ProgressBar pgAvatarDriver = (ProgressBar) getCachedView(R.id.pgAvatarDriver1);
                        AppUtilsKt.hideView(pgAvatarDriver);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        ProgressBar pgAvatarDriver = (ProgressBar) getCachedView(R.id.pgAvatarDriver1);
                        AppUtilsKt.hideView(pgAvatarDriver);
                        return false;
                    }
                });
                request.into((CircleImageView) getCachedView(R.id.imvDriverAvatar1));
            } else {
                ProgressBar pgAvatarDriver = (ProgressBar) getCachedView(R.id.pgAvatarDriver1);
                AppUtilsKt.hideView(pgAvatarDriver);
            }
        } else {
            ConstraintLayout ctlDriverInfo = (ConstraintLayout) getCachedView(R.id.ctlDriverInfo);
            AppUtilsKt.hideView(ctlDriverInfo);
        }

        android.widget.TextView tv_fare_value = (android.widget.TextView) getCachedView(R.id.tv_fare_value);
        // The total is formatted in the receipt currency.
        String total = PriceFormatter.instance.formatCurrency(b1.getCurrencyISO(), b1.getTotal());
        tv_fare_value.setText(total);

        // my point
        if (b1.getPointsEarned() > 0) {
            // Positive points are shown with a plus sign, e.g. 12 earned becomes '+12' inside the
            // points string. Zero or less hides the label, the value and the divider.
            android.widget.TextView tvPointValue = (android.widget.TextView) getCachedView(R.id.tvPointValue);
            tvPointValue.setText(getString(R.string.points, "+" + b1.getPointsEarned()));
            AppUtilsKt.showView(getCachedView(R.id.tvPoint));
            AppUtilsKt.showView(getCachedView(R.id.tvPointValue));
            AppUtilsKt.showView(getCachedView(R.id.viewPoint));
        } else {
            AppUtilsKt.hideView(getCachedView(R.id.tvPoint));
            AppUtilsKt.hideView(getCachedView(R.id.tvPointValue));
            AppUtilsKt.hideView(getCachedView(R.id.viewPoint));
        }

        // A non-zero driver rate means the receipt was already rated, so the read-only rating
        // panel shows the stored stars and comment; otherwise that panel stays hidden.
        if (b1.getDriverRate() != 0) {
            ConstraintLayout rl_ratted = (ConstraintLayout) getCachedView(R.id.viewRatted);
            AppUtilsKt.showView(rl_ratted);
            showRating(b1.getDriverRate(), b1.getRatingComment());
        } else {
            ConstraintLayout rl_ratted = (ConstraintLayout) getCachedView(R.id.viewRatted);
            AppUtilsKt.hideView(rl_ratted);
        }

        // Payment is bound before the delivery parties, which are appended to the personal info
        // list.
        bindPaymentMethod(b1);
        bindDeliveryInfo(b1);
    }

    /**
     * Payment statuses 'pending' and 'partial' take priority. Every other status falls back to the
     * transaction status, lowercased with the US locale so the comparisons do not change with the
     * device language.
     */
    private void bindPaymentMethod(@NotNull BookingReceipt b1) {
        String paymentStatus = b1.getPaymentStatus();
        if (Objects.equals(paymentStatus, "pending")) {
            // pending payment
            AppUtilsKt.showView(getCachedView(R.id.tv_partial_payment));
            ((android.widget.TextView) getCachedView(R.id.tv_partial_payment)).setText(R.string.pending_payment);
            ((TextView) getCachedView(R.id.tv_payment_method)).setText(PaymentFormatter.format(requireContext(), b1.getFirstRqPaymentType(), b1.getWalletName()));
            // The icon depends on the presenter's corporate-wallet flag; loadCardTextDrawable also
            // gets the receipt's icon URL and the image base URL.
            int iconRes = BookingReceipt.Companion.getPaymentIcon(b1, getViewModel().isCorporateWallet());
            AppUtilsKt.loadCardTextDrawable((TextView) getCachedView(R.id.tv_payment_method),
                    getViewModel().getImageBaseUrl(),
                    b1.getIconUrl(), iconRes, 0);
        } else if (Objects.equals(paymentStatus, "partial")) {
            // partial payment
            AppUtilsKt.showView(getCachedView(R.id.tv_partial_payment));
            // The partial message shows the captured amount and the full total, both formatted,
            // plus the status label, e.g. 30 captured of 50, and is rendered from HTML in compact
            // mode.
            String captured = PriceFormatter.instance.formatCurrency(b1.getCurrencyISO(), b1.getTotalCharged());
            String totalFare = PriceFormatter.instance.formatCurrency(b1.getCurrencyISO(), b1.getTotal());
            String status = BookingReceipt.Companion.getStatusLabelWithDefaults(requireContext(), b1.getTransactionStatus(), b1.getCanceller(), b1.getWalletName());
            String fromHtml = getString(R.string.partail_payment_message,
                    captured, totalFare, status);
            ((android.widget.TextView) getCachedView(R.id.tv_partial_payment)).setText(HtmlCompat.fromHtml(fromHtml, HtmlCompat.FROM_HTML_MODE_COMPACT));
            ((TextView) getCachedView(R.id.tv_payment_method)).setText(PaymentFormatter.format(requireContext(), b1.getFirstRqPaymentType(), b1.getWalletName()));
            int iconRes = BookingReceipt.Companion.getPaymentIcon(b1, getViewModel().isCorporateWallet());
            AppUtilsKt.loadCardTextDrawable((TextView) getCachedView(R.id.tv_payment_method),
                    getViewModel().getImageBaseUrl(),
                    b1.getIconUrl(), iconRes, 0);

        } else {
            // The transaction status decides the text and the icon. Named payment types show the
            // status label with their own drawable. Cancellation-like statuses move the label into
            // the partial payment view and hide the method. Unknown or null statuses show the
            // personal card text with a card brand icon.
            boolean isCorporateWallet = getViewModel().isCorporateWallet();
            String status = BookingReceipt.Companion.getStatusLabelWithDefaults(requireContext(), b1.getTransactionStatus(), b1.getCanceller(), b1.getWalletName());
            String styleLC = b1.getTransactionStatus() != null ? b1.getTransactionStatus().toLowerCase(Locale.US) : null;
            if (styleLC != null) {
                switch (styleLC) {
                    case "cash": {
                        TextView tv_payment_mothod = (TextView) getCachedView(R.id.tv_payment_method);
                        tv_payment_mothod.setText(status);
                        AppUtilsKt.setDrawables((TextView) getCachedView(R.id.tv_payment_method), R.drawable.ic_cash, 0, 0, 0);
                        break;
                    }
                    case "directbilling": {
                        TextView tv_payment_mothod = (TextView) getCachedView(R.id.tv_payment_method);
                        tv_payment_mothod.setText(status);
                        AppUtilsKt.setDrawables((TextView) getCachedView(R.id.tv_payment_method), R.drawable.ic_direct, 0, 0, 0);
                        break;
                    }
                    // Only the text is set for this type; no drawable is applied here.
                    case "applepay": {
                        TextView tv_payment_mothod = (TextView) getCachedView(R.id.tv_payment_method);
                        tv_payment_mothod.setText(status);
                        break;
                    }
                    case "paxwallet": {
                        TextView tv_payment_mothod = (TextView) getCachedView(R.id.tv_payment_method);
                        tv_payment_mothod.setText(status);
                        // Corporate wallets get the brand wallet icon, personal wallets the plain
                        // one.
                        if (isCorporateWallet) {
                            AppUtilsKt.setDrawables((TextView) getCachedView(R.id.tv_payment_method), R.drawable.ic_wallet_brand, 0, 0, 0);
                        } else {
                            AppUtilsKt.setDrawables((TextView) getCachedView(R.id.tv_payment_method), R.drawable.ic_wallet, 0, 0, 0);
                        }
                        break;
                    }
                    case "fleetcard": {
                        TextView tv_payment_mothod = (TextView) getCachedView(R.id.tv_payment_method);
                        tv_payment_mothod.setText(status);
                        AppUtilsKt.setDrawables((TextView) getCachedView(R.id.tv_payment_method), R.drawable.ic_extenal, 0, 0, 0);
                        break;
                    }
                    case "qrcode": {
                        TextView tv_payment_mothod = (TextView) getCachedView(R.id.tv_payment_method);
                        tv_payment_mothod.setText(status);
                        AppUtilsKt.setDrawables((TextView) getCachedView(R.id.tv_payment_method), R.drawable.ic_qr_code, 0, 0, 0);
                        break;
                    }
                    case "vippsewallet": {
                        TextView tv_payment_mothod = (TextView) getCachedView(R.id.tv_payment_method);
                        tv_payment_mothod.setText(status);
                        AppUtilsKt.setDrawables((TextView) getCachedView(R.id.tv_payment_method), R.drawable.ic_vipps, 0, 0, 0);
                        break;
                    }
                    case "tngewallet": {
                        TextView tv_payment_mothod = (TextView) getCachedView(R.id.tv_payment_method);
                        tv_payment_mothod.setText(status);
                        AppUtilsKt.setDrawables((TextView) getCachedView(R.id.tv_payment_method), R.drawable.ic_tng_wallet, 0, 0, 0);
                        break;
                    }
                    case "prepaid": {
                        TextView tv_payment_mothod = (TextView) getCachedView(R.id.tv_payment_method);
                        tv_payment_mothod.setText(status);
                        AppUtilsKt.setDrawables((TextView) getCachedView(R.id.tv_payment_method), R.drawable.ic_pre_paid, 0, 0, 0);
                        break;
                    }
                    // Cash paid by the recipient and cash paid by the sender use the same cash
                    // icon as plain cash.
                    case "cashbyrecipient": {
                        TextView tv_payment_mothod = (TextView) getCachedView(R.id.tv_payment_method);
                        tv_payment_mothod.setText(status);
                        AppUtilsKt.setDrawables((TextView) getCachedView(R.id.tv_payment_method), R.drawable.ic_cash, 0, 0, 0);
                        break;
                    }
                    case "cashbysender": {
                        TextView tv_payment_mothod = (TextView) getCachedView(R.id.tv_payment_method);
                        tv_payment_mothod.setText(status);
                        AppUtilsKt.setDrawables((TextView) getCachedView(R.id.tv_payment_method), R.drawable.ic_cash, 0, 0, 0);
                        break;
                    }
                    // Canceled, incident and no-show receipts show the status label in the partial
                    // payment view and hide the payment method line completely.
                    case "canceled":
                    case "incident":
                    case "noshow": {
                        AppUtilsKt.showView(getCachedView(R.id.tv_partial_payment));
                        android.widget.TextView tvType = (android.widget.TextView) getCachedView(R.id.tv_partial_payment);
                        tvType.setText(status);
                        TextView tv_payment_mothod = (TextView) getCachedView(R.id.tv_payment_method);
                        AppUtilsKt.hideView(tv_payment_mothod);
                        break;
                    }
                    // Any other status shows the personal card text and an icon for the card type
                    // from creditInfo; when creditInfo is null, the icon lookup gets null.
                    default: {
                        TextView tv_payment_mothod = (TextView) getCachedView(R.id.tv_payment_method);
                        tv_payment_mothod.setText(getString(R.string.personal_card));
                        PaymentCard2 creditInfo = b1.getCreditInfo();
                        AppUtilsKt.loadCardTextDrawable((TextView) getCachedView(R.id.tv_payment_method),
                                getViewModel().getImageBaseUrl(),
                                b1.getIconUrl(),
                                AppUtilsKt.getCardBrandIcon(creditInfo != null ? creditInfo.getCardType() : null, isCorporateWallet), 0);
                    }
                }
            } else {
                // Same card fallback as the default branch, used when the transaction status is
                // null.
                TextView tv_payment_mothod = (TextView) getCachedView(R.id.tv_payment_method);
                tv_payment_mothod.setText(getString(R.string.personal_card));
                PaymentCard2 creditInfo = b1.getCreditInfo();
                AppUtilsKt.loadCardTextDrawable((TextView) getCachedView(R.id.tv_payment_method),
                        getViewModel().getImageBaseUrl(),
                        b1.getIconUrl(),
                        AppUtilsKt.getCardBrandIcon(creditInfo != null ? creditInfo.getCardType() : null, isCorporateWallet), 0);
            }
        }
    }

    /**
     * Appends one DeliveryPartyView per party to the personal info list, in the order pickup,
     * merchants, recipients. The positions are 0 for pickup, 1 for every merchant and 2 upward for
     * recipients, so two recipients get 2 and 3. Nothing is added when the delivery info is null.
     */
    private void bindDeliveryInfo(@NotNull BookingReceipt b1) {
        DeliveryInfo deliveryInfo = b1.getDeliveryInfo();
        if (deliveryInfo != null) {
            // The recipient count (0 when the list is null) and the presenter's party size are
            // passed to every view.
            int numberRecipient = b1.getDeliveryInfo().getRecipients() != null ? b1.getDeliveryInfo().getRecipients().size() : 0;
            int partySize = getViewModel().getPartySize();
            // add pickup view
            DeliveryPartyView pickupView;
            // add merchants view
            DeliveryInfo.DeliveryParty merchant = deliveryInfo.isShopForYou() && deliveryInfo.getMerchants() != null && !deliveryInfo.getMerchants().isEmpty() ? deliveryInfo.getMerchants().get(0) : null;
            // For shop-for-you deliveries the first merchant is handed to the pickup view;
            // otherwise it gets null. Pickup is added only when it has an address, and it uses the
            // no-op action, so tapping it does nothing.
            if (deliveryInfo.getPickup() != null && deliveryInfo.getPickup().getAddress() != null) {
                pickupView = new DeliveryPartyView(requireContext(), deliveryInfo.getPickup(), 0, partySize, numberRecipient, merchant, null, EmptyAction.INSTANCE);
                ((LinearLayout) getCachedView(R.id.llPersonalInfo)).addView(pickupView);
            }

            if (deliveryInfo.getMerchants() != null) {
                for (DeliveryInfo.DeliveryParty merchant1 : deliveryInfo.getMerchants()) {
                    // Every merchant view opens package detail at index 0 when tapped.
                    DeliveryPartyView merchantView = new DeliveryPartyView(requireContext(), merchant1, 1, partySize, numberRecipient, null, null, new MerchantDetailClickListener());
                    ((LinearLayout) getCachedView(R.id.llPersonalInfo)).addView(merchantView);
                }
            }

            // add recipients view
            if (b1.getDeliveryInfo().getRecipients() != null) {
                int index = 0;
                for (DeliveryInfo.DeliveryParty r : b1.getDeliveryInfo().getRecipients()) {
                    // Each recipient's tap opens package detail at its own list index, not at its
                    // view position (index + 2).
                    DeliveryPartyView view = new DeliveryPartyView(requireContext(), r, index + 2, partySize, numberRecipient, null, null, new RecipientDetailClickListener(index));
                    ((LinearLayout) getCachedView(R.id.llPersonalInfo)).addView(view);
                    index++;
                }
            }
        }
    }

    /**
     * Fills the three preset tip buttons from the presenter's fee groups: group 0 goes to rdb5,
     * group 1 to rdb10, group 2 to rdb15, and later groups are ignored. A null list leaves
     * everything as it is; an empty list hides the tip panel.
     */
    private void bindTipOptions() {
        // get fee group
        List<FleetInfo3.FeeGroupItem> feeGroups = getViewModel() == null ? null : getViewModel().getFeeGroups();
        if (feeGroups == null) return;
        // bind value to tip option radio button
        if (!feeGroups.isEmpty()) {
            int index = 0;
            for (FleetInfo3.FeeGroupItem item : feeGroups) {
                // requireNonNull throws when a group has no value list.
                CurrencyValue selectedValue = findMatchingTipValue(Objects.requireNonNull(item.getValues()));
                // This local variable shadows the tip field, so the chosen tip is not changed
                // here. Example: a group whose value in the receipt currency is 2.5 gets the short
                // form of 2.5 as button text and stores 2.5; a value of 0, or no value in that
                // currency, skips the button.
                Double tip = selectedValue == null ? null : selectedValue.getValue();
                if (tip != null && tip > 0) {
                    // set tip value based on the index of group
                    String value = PriceFormatter.instance.formatShort(tip);
                    switch (index) {
                        case 0:
                            ((RadioButton) getCachedView(R.id.rdb5)).setText(value);
                            tip5 = tip;
                            break;
                        case 1:
                            ((RadioButton) getCachedView(R.id.rdb10)).setText(value);
                            tip10 = tip;
                            break;
                        case 2:
                            ((RadioButton) getCachedView(R.id.rdb15)).setText(value);
                            tip15 = tip;
                            break;
                    }
                }
                // The index advances for every group, including skipped ones, so button positions
                // always follow the group order.
                index++;
            }
        } else {
            View viewAddTip = getCachedView(R.id.viewAddTip);
            AppUtilsKt.hideView(viewAddTip);
        }
    }

    /**
     * Preset buttons store their amount through setTip, which opens the rating screen at once. The
     * custom option opens the tip dialog unless the guard flag is set, and always clears the flag.
     * Id -1 comes from a cleared group; it sets tip back to -1 and opens nothing.
     */
    private void onTipOptionChecked(@NonNull ReceiptDeliveryDetailFragment fragment, RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.rdb5:
                setTip(fragment.tip5);
                break;
            case R.id.rdb10:
                setTip(fragment.tip10);
                break;
            case R.id.rdb15:
                setTip(fragment.tip15);
                break;
            case R.id.rdbMore:
                if (!fragment.ratingSubmitted) {
                    showSetTipDialog();
                }
                fragment.ratingSubmitted = false;
                break;
            case -1:
                // selection cleared
                fragment.tip = -1d;
                TextView tvTipChooses = (TextView) getCachedView(R.id.tvTipChooses);
                AppUtilsKt.hideView(tvTipChooses);
        }
    }

    /**
     * Every star change, whether from the user or from code, submits the rating. The fromUser flag
     * is not checked; the ratingSubmitted guard is what keeps the reset in onActivityResult from
     * reopening the screen.
     */
    private void onRatingChanged(@NonNull ReceiptDeliveryDetailFragment fragment, RatingBar ratingBar, float rating, boolean fromUser) {
        // submit
        fragment.submitRating();
    }

    /**
     * Custom tip dialog: it shows the receipt currency symbol beside the amount field and enables
     * Apply only for non-empty text. Touching outside does not dismiss it, so it closes through
     * its buttons or back.
     */
    @SuppressLint("InflateParams")
    public void showSetTipDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = AppUtilsKt.createLoadingDialogBuilder(activity);

        View layoutView = getLayoutInflater().inflate(R.layout.set_tip_dialog, null);
        EditText edtTipAmount = layoutView.findViewById(R.id.edtTipValue);
        Button btnSaveTip = layoutView.findViewById(R.id.btnSave);
        android.widget.TextView tvType = layoutView.findViewById(R.id.tvType);
        tvType.setText(PriceFormatter.instance.getCurrency2(receipt != null ? receipt.getCurrencyISO() : null).getSymbol());
        btnSaveTip.setText(R.string.apply);
        Button btnCancelTip = layoutView.findViewById(R.id.btnCancel);
        builder.setView(layoutView);
        AlertDialog tipDialog = builder.create();
        tipDialog.setCanceledOnTouchOutside(false);

        // handle event
        AppUtilsKt.addTextWatcher(edtTipAmount, new TipTextWatcher(btnSaveTip));
        AppUtilsKt.setClickLogger(btnSaveTip, new TipApplyClickListener(edtTipAmount, tipDialog));
        AppUtilsKt.setClickLogger(btnCancelTip, new TipCancelClickListener(tipDialog));

        showKeyboard(edtTipAmount);
        tipDialog.show();
    }

    /**
     * A tip is refused for incident, canceled or no-show receipts, when there is no receipt, when
     * a tip was already added after completion, and when the driver was already rated. Otherwise
     * it is allowed while less than TIP_TIME has passed since completion. Example: 80 hours is
     * 288,000,000 ms, which is not below 259,200,000, so the result is false.
     */
    private boolean canAddTip() {
        ArrayList<String> statuses = CollectionsKt.arrayListOf("incident", "canceled", "noshow");
        // Lowercased with the US locale to match the list entries; a null status is not in the
        // list.
        String status = receipt != null && receipt.getTransactionStatus() != null ? receipt.getTransactionStatus().toLowerCase(Locale.US) : null;

        boolean canAddTip;
        // status is Incident/Cancelled/NoShow, don't allow to add tip
        if (CollectionsKt.contains(statuses, status)) {
            canAddTip = false;
        } else {
            // tip is already added, don't allow to add anymore
            if (receipt == null || receipt.getTipAfterCompleted() != 0) {
                canAddTip = false;
            } else {
                if (receipt != null && receipt.getDriverRate() != 0) {
                    canAddTip = false;
                } else {
                    DateFormatter dateFormatter = DateFormatter.INSTANCE;
                    assert receipt != null;
                    assert receipt.getCompletedTime() != null;
                    Date completedDate = dateFormatter.parseDate(receipt.getCompletedTime());
                    long completedTime = completedDate.getTime();
                    // Uses the device's current wall-clock time, so changing the device clock
                    // moves the tip window.
                    canAddTip = (System.currentTimeMillis() - completedTime) < TIP_TIME;
                }
            }
        }

        return canAddTip;

    }

    /**
     * True only when the receipt has no tip yet, the presenter has payment card settings, and the
     * setting for the receipt's transaction status is on. Credit and corporate card use the credit
     * flag, and three wallet types use their own flags. Any other status, or a null status, gives
     * false.
     */
    private boolean isTipPaidByWallet() {
        if (receipt == null || receipt.getTip() != 0) {
            return false;
        }
        PaymentCard paymentCard = getViewModel().getPaymentCard();
        if (paymentCard == null) {
            return false;
        } else {
            String styleLC = receipt != null && receipt.getTransactionStatus() != null ? receipt.getTransactionStatus().toLowerCase(Locale.US) : null;
            boolean isEnabled = false;
            if (styleLC != null) {
                switch (styleLC) {
                    case "corporatecard":
                    case "credit": {
                        assert paymentCard.getCredit() != null;
                        isEnabled = paymentCard.getCredit();
                        break;
                    }
                    case "paxwallet": {
                        isEnabled = paymentCard.getWallet();
                        break;
                    }
                    case "tngewallet": {
                        isEnabled = paymentCard.getTnGeWallet();
                        break;
                    }
                    case "vippsewallet": {
                        isEnabled = paymentCard.getVipps();
                        break;
                    }
                }
            }
            return isEnabled;
        }
    }

    private void handleSendReceiptResult(@NotNull ReceiptDeliveryDetailFragment fragment, ReceiptSendResponse value) {
        assert value != null;
        fragment.showSendReceiptResult(value);
    }

    /**
     * Opens the issues dialog as a child fragment. Its subject is built from the presenter's
     * booking-id text and the receipt's book id, and it also gets the user's contact details and
     * the presenter's details and type. The fragment itself is the dialog's listener, and the
     * event value is not read.
     */
    private void showReportIssuesDialog(@NotNull ReceiptDeliveryDetailFragment fragment, Boolean event) {
        String subjectReport = fragment.getString(R.string.report_issues_subject,
                ((ReceiptPresenter) fragment.getViewModel()).getBookIdText(),
                fragment.receipt == null ? null : fragment.receipt.getBookId());

        // show dialog
        IssuesDialogFragment reportIssuesDialog = new IssuesDialogFragment();
        reportIssuesDialog.setSubject(subjectReport);
        reportIssuesDialog.setName(fragment.getViewModel().getUserName());
        reportIssuesDialog.setPhone(fragment.getViewModel().getUserPhone());
        reportIssuesDialog.setAddress(fragment.getViewModel().getUserAddress());
        reportIssuesDialog.setStatus(fragment.getViewModel().getUserStatus());
        reportIssuesDialog.setListener(fragment);
        reportIssuesDialog.setDetails(fragment.getViewModel().getDetails());
        reportIssuesDialog.setType(fragment.getViewModel().getType());
        reportIssuesDialog.show(fragment.getChildFragmentManager(), "IssuesDialogFragment");

    }

    /**
     * The read-only second rating bar shows the stars. The rank text comes from the whole-star
     * part: 4.5 truncates to 4 and shows the near-perfect text, and 0 shows nothing. An empty
     * comment hides both the comment and its divider line.
     */
    private void showRating(float rating, String comment) {
        RatingBar rtbDriver = (RatingBar) getCachedView(R.id.rtbDriver2);
        rtbDriver.setIsIndicator(true);
        assert rtbDriver != null;
        rtbDriver.setRating(rating);
        TextView tvRank = (TextView) getCachedView(R.id.tvRank);
        switch ((int) rating) {
            case 5:
                assert tvRank != null;
                tvRank.setText(getString(R.string.perfect));
                break;
            case 4:
                assert tvRank != null;
                tvRank.setText(getString(R.string.near_perfect));
                break;
            case 3:
                assert tvRank != null;
                tvRank.setText(getString(R.string.rating_ok));
                break;
            case 2:
                assert tvRank != null;
                tvRank.setText(getString(R.string.poor));
                break;
            case 1:
                assert tvRank != null;
                tvRank.setText(getString(R.string.terrible));
                break;
            default:
                assert tvRank != null;
                tvRank.setText("");
        }
        if (!TextUtils.isEmpty(comment)) {
            ((android.widget.TextView) getCachedView(R.id.tvComment)).setText(comment);
        } else {
            View viewLine = getCachedView(R.id.viewLine);
            AppUtilsKt.hideView(viewLine);
            android.widget.TextView tvComment = (android.widget.TextView) getCachedView(R.id.tvComment);
            AppUtilsKt.hideView(tvComment);
        }
    }

    /**
     * Bus event from the rating flow, handled only when it carries this receipt's book id. The tip
     * panel is hidden, the rated panel is shown with the new stars and comment, and the activity
     * result is set to RESULT_OK.
     */
    @Subscribe
    public void onReceiptRated(@NotNull RatingEvent model) {
        if (TextUtils.equals(receipt == null ? null : receipt.getBookId(), model.getReceiptId())) {
            float rating = model.getStars();
            String comment = model.getComment();
            View viewAddTip = getCachedView(R.id.viewAddTip);
            AppUtilsKt.hideView(viewAddTip);
            ConstraintLayout viewRated = (ConstraintLayout) getCachedView(R.id.viewRatted);
            AppUtilsKt.showView(viewRated);
            showRating(rating, comment);
            // the list that opened the receipt (request 103) loads it again, as it now is
            if (getActivity() != null) getActivity().setResult(android.app.Activity.RESULT_OK);
        }

    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Returns the view for an id: the first call looks it up in the current view hierarchy, and
     * later calls reuse it. Returns null before the view exists or when the id is absent. Nulls
     * are not stored, so a later call tries the lookup again.
     */
    public View getCachedView(int viewId) {
        View v = this.viewCache.get(viewId);
        if (v == null) {
            View baseView = getView();
            if (baseView != null) {
                v = baseView.findViewById(viewId);

                if (v != null) {
                    this.viewCache.put(viewId, v);
                }
            }
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here drops the views of the destroyed hierarchy, so a recreated view never gets
        // old references from the cache.
        this.clearViewCache();
    }

    /**
     * Reacts to bottom sheet changes by reading the behaviour's current state; the passed state is
     * not used. Expanded hides the mail action and sets the package details title. Collapsed shows
     * the mail action and restores the same title bindReceipt chose. Other states change nothing.
     */
    private final class BehaviorStateListener extends Lambda<Unit> implements Function1<Integer, Unit> {
        @Override
        public Unit invoke(Integer newState) {
            {
                if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    MenuItem mailOption = sendMailItem;
                    if (mailOption != null) mailOption.setVisible(false);
                    String title;
                    title = getString(R.string.package_details);
                    setToolbarTitle(title);
                } else if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    MenuItem mailOption = sendMailItem;
                    if (mailOption != null) {
                        mailOption.setVisible(true);
                    }
                    boolean isShopForYou = receipt != null && receipt.getDeliveryInfo() != null && receipt.getDeliveryInfo().isShopForYou();
                    if (isShopForYou) {
                        String title = getString(R.string.shop_for_you);
                        setToolbarTitle(title);
                    } else {
                        String label = getViewModel() == null ? null : getViewModel().getLabel("delivery");
                        if (label == null) {
                            label = getString(R.string.book_delivery);
                        }
                        setToolbarTitle(label);

                    }
                }
            }
            return Unit.INSTANCE;
        }

        BehaviorStateListener() {
            super(1);
        }
    }

    /**
     * Trims the entered address and stores it on the fragment before sending, because
     * showSendReceiptResult reads it when the result comes back. A valid address is sent with the
     * book id and the dialog closes. An invalid one shows an error toast and leaves the dialog
     * open for correction.
     */
    private final class SendEmailClickListener extends Lambda<Unit> implements Function1<View, Unit> {
        @Override
        public Unit invoke(@NotNull View it) {
            ReceiptDeliveryDetailFragment.this.email = edtEmail.getText().toString().trim();
            if (EmailValidator.INSTANCE.isValid(ReceiptDeliveryDetailFragment.this.email)) {
                getViewModel().sendReceiptEmail(ReceiptDeliveryDetailFragment.this.email, b1.getBookId(), 6);
                sendMailDialog.cancel();
            } else {
                AppUtilsKt.showErrorToastRes(activity, R.string.invalidate_email, false);
            }
            return Unit.INSTANCE;
        }

        SendEmailClickListener(EditText edtEmail, BookingReceipt b1, AlertDialog sendMailDialog, FragmentActivity activity) {
            super(1);
            this.edtEmail = edtEmail;
            this.b1 = b1;
            this.sendMailDialog = sendMailDialog;
            this.activity = activity;
        }

        private final BookingReceipt b1;
        private final AlertDialog sendMailDialog;
        private final EditText edtEmail;
        private final FragmentActivity activity;
    }

    /**
     * Hides the keyboard, then cancels the email dialog without sending.
     */
    private final class CancelEmailClickListener extends Lambda<Unit> implements Function1<View, Unit> {
        @Override
        public Unit invoke(@NotNull View it) {
            ReceiptDeliveryDetailFragment.this.hideKeyboard();
            sendMailDialog.cancel();
            return Unit.INSTANCE;
        }

        CancelEmailClickListener(AlertDialog sendMailDialog) {
            super(1);
            this.sendMailDialog = sendMailDialog;
        }

        private final AlertDialog sendMailDialog;
    }

    /**
     * Parses the entered amount; text that is not a number returns early and leaves the dialog
     * open. A parsed amount, e.g. '3.50' giving 3.5, goes through setTip, which opens the rating
     * screen before the keyboard is hidden and the dialog closed.
     */
    private final class TipApplyClickListener extends Lambda<Unit> implements Function1<View, Unit> {
        @Override
        public Unit invoke(@NotNull View it) {
            try {
                setTip(Double.parseDouble(edtTipAmount.getText().toString()));
            } catch (NumberFormatException e) {
                return Unit.INSTANCE;
            }
            ReceiptDeliveryDetailFragment.this.hideKeyboard();
            tipDialog.cancel();
            return Unit.INSTANCE;
        }

        TipApplyClickListener(EditText edtTipAmount, AlertDialog tipDialog) {
            super(1);
            this.edtTipAmount = edtTipAmount;
            this.tipDialog = tipDialog;
        }

        private final EditText edtTipAmount;
        private final AlertDialog tipDialog;
    }

    /**
     * Cancels the custom tip dialog without changing the tip or the checked option.
     */
    private final class TipCancelClickListener extends Lambda<Unit> implements Function1<View, Unit> {
        @Override
        public Unit invoke(@NotNull View it) {
            ReceiptDeliveryDetailFragment.this.hideKeyboard();
            tipDialog.cancel();
            return Unit.INSTANCE;
        }

        TipCancelClickListener(AlertDialog tipDialog) {
            super(1);
            this.tipDialog = tipDialog;
        }

        private final AlertDialog tipDialog;
    }

    /**
     * Tap action for merchant views; it opens package detail at index 0.
     */
    private final class MerchantDetailClickListener extends Lambda<Unit> implements Function0<Unit> {

        MerchantDetailClickListener() {
            super(0);
        }

        @Override
        public Unit invoke() {
            invokeAction();
            return Unit.INSTANCE;
        }

        public void invokeAction() {
            openPackageDetailAt(0);
        }
    }

    /**
     * Tap action for one recipient view; it opens package detail at the recipient's list index
     * captured when it was built.
     */
    private final class RecipientDetailClickListener extends Lambda<Unit> implements Function0<Unit> {
        @Override
        public Unit invoke() {
            invokeAction();
            return Unit.INSTANCE;
        }

        public void invokeAction() {
            openPackageDetailAt(index);
        }

        RecipientDetailClickListener(int index) {
            super(0);
            this.index = index;
        }

        private final int index;
    }
}
