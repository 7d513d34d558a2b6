/*
 * Shows the receipt of a finished delivery booking and lets the customer rate the driver, tip,
 * email the receipt and report an issue. onViewCreated subscribes to three presenter streams, sets
 * the header and which sections show, attaches the rating and tip listeners, asks for the first
 * merchant's menu and then calls bindOrderDetails. That method fills the receipt and goes on
 * through renderDeliveryStops, bindTipOptions, bindPaymentStatus and showDriverInfo. Choosing a
 * tip or touching the driver rating leads through setTip or openRating to the rating screen
 * (request 11), and onActivityResult resets both controls under the ratingDone guard. All view
 * lookups go through findCachedView, whose cache onDestroyView empties.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gojo.customer.R;
import com.ralvalix.pegasus.Header;
import com.ralvalix.pegasus.ui.home.HomeActivity;
import com.ralvalix.pegasus.ui.rating.RatingActivity;
import com.mivitra.lib.ui.TextView;
import com.squareup.otto.Subscribe;
import com.stripe.android.Stripe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Unchecked warnings are silenced for the raw Iterable and Pair casts made further down.
 */
@SuppressWarnings("unchecked")
public final class TipDetailsFragment
        extends BaseFragment<ReceiptPresenter> {

    /**
     * A tip of -1.0 is the "no tip chosen" value, the same value that openRating sends when tip is
     * null and that the tip group sets when it is cleared.
     */
    @Inject
    public TipDetailsFragment() {
        // tipping and rating stay open for three days after completion
        ratingWindowMillis = 3 * 24 * 60 * 60 * 1000;
        tip = -1.0;
        viewCache = new LinkedHashMap<>();
    }

    /**
     * Field-injected booking. Most methods null-check it, but onViewCreated stops early when it is
     * null, so the code after that check and the bind methods it calls can read it directly.
     */
    @Inject
    public BookingReceipt booking;
    /**
     * Preset tip amounts for the three radio buttons. They are filled by bindTipOptions only for
     * groups with a positive amount in the booking's currency, and otherwise keep the default of
     * 0.0.
     */
    public double tip5;
    public double tip10;
    public double tip15;
    /**
     * Holds the last trimmed address passed to sendReceipt, which onReceiptSentResult puts into
     * the success message.
     */
    public String email;
    public Stripe stripe;
    /**
     * One-shot flag. It is set when the rating screen returns, so that the control resets which
     * follow do not open rating or the tip dialog again. It is cleared once those resets have run.
     */
    public boolean ratingDone;
    /**
     * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which still fits in an int. shouldShowAddTip
     * compares the time elapsed since completion against it.
     */
    public final int ratingWindowMillis;
    /**
     * Boxed tip amount for the rating screen. setTip stores the chosen amount here, and clearing
     * the tip group stores -1.0.
     */
    public Double tip;
    /**
     * Maps view ids to views already found, so repeated findCachedView calls skip findViewById. It
     * is only valid for the current view hierarchy.
     */
    public Map<Integer, View> viewCache;

    /**
     * Runs when the report-issues stream emits; the Boolean value itself is not read. It builds an
     * issues dialog with a subject made from the driver name and booking id, plus device, app and
     * customer details from the presenter, then shows it as a child fragment so the fragment can
     * act as its caller.
     */
    public static final void onReportIssuesRequested(TipDetailsFragment fragment, Boolean value) {
        Object[] subjectArgs = new Object[2];
        subjectArgs[0] = fragment.getViewModel().getDriverName();
        BookingReceipt receipt = fragment.booking;
        subjectArgs[1] = receipt == null ? null : receipt.getBookId();
        // If no booking is set, the second format argument is null instead of an id.
        String subject = fragment.getString(R.string.report_issues_subject, subjectArgs);
        IssuesDialogFragment issuesDialog = new IssuesDialogFragment();
        issuesDialog.setSubject(subject);
        issuesDialog.setDeviceInfo(fragment.getViewModel().getDeviceInfo());
        issuesDialog.setAppVersion(fragment.getViewModel().getAppVersion());
        issuesDialog.setPlatform(fragment.getViewModel().getPlatform());
        issuesDialog.setOsVersion(fragment.getViewModel().getOsVersion());
        issuesDialog.setCaller(fragment);
        issuesDialog.setCustomerId(fragment.getViewModel().getCustomerId());
        issuesDialog.setBookingTime(fragment.getViewModel().getBookingTime());
        issuesDialog.show(fragment.getChildFragmentManager(), "IssuesDialogFragment");
    }

    /**
     * requireNonNull throws if the send-receipt stream ever emits null, instead of passing null
     * into onReceiptSentResult.
     */
    public static final void onReceiptSent(TipDetailsFragment fragment, ReceiptSendResponse response) {
        fragment.onReceiptSentResult(Objects.requireNonNull(response));
    }

    public static final void onOrdersLoaded(TipDetailsFragment fragment, MenuDetail menuDetail) {
        fragment.renderOrders(menuDetail);
    }

    /**
     * Every change of the driver rating bar opens the rating screen, whether the user made it or
     * code did, and whatever the new value is. The rating and fromUser arguments are ignored.
     */
    public static final void onDriverRatingChanged(TipDetailsFragment fragment, RatingBar ratingBar, float rating, boolean fromUser) {
        fragment.openRating();
    }

    /**
     * Maps the checked radio id to a tip action. A preset button stores its amount through setTip,
     * which opens the rating screen. "More" opens the free-amount dialog. -1 means the group was
     * cleared, and any other id does nothing.
     */
    public static final void onTipOptionChecked(TipDetailsFragment fragment, RadioGroup group, int checkedId) {
        if (checkedId != -1) {
            if (checkedId != R.id.rdbMore) {
                switch (checkedId) {
                    case R.id.rdb10:
                        fragment.setTip(fragment.tip10);
                        break;
                    case R.id.rdb15:
                        fragment.setTip(fragment.tip15);
                        break;
                    case R.id.rdb5:
                        fragment.setTip(fragment.tip5);
                        break;
                    default:
                        break;
                }
            } else {
                // While onActivityResult is resetting the controls, ratingDone is set, so no
                // dialog opens. The flag is cleared here whether or not the dialog was shown.
                if (!fragment.ratingDone) {
                    fragment.showSetTipDialog();
                }
                fragment.ratingDone = false;
            }
        } else {
            // Cleared selection, for example from check(-1) after the rating screen returns: the
            // tip goes back to the no-tip value and the chosen-tip text is hidden.
            fragment.tip = -1.0;
            TextView tvTipChooses = (TextView) fragment.findCachedView(ViewIds.tvTipChooses);
            AppUtilsKt.hideView(tvTipChooses);
        }
    }

    /**
     * Reuses the partial-payment text view as a green "completed" status line.
     */
    public final void showPaidStatus() {
        android.widget.TextView tvPartialPayment = (android.widget.TextView) findCachedView(ViewIds.tv_partial_payment);
        AppUtilsKt.showView(tvPartialPayment);
        tvPartialPayment.setText(getString(R.string.status_completed));
        tvPartialPayment.setTextColor(ContextCompat.getColor(tvPartialPayment.getContext(), R.color.green_book));
    }

    /**
     * The add-tip section is offered only when all of these hold: the status is not incident,
     * canceled or noshow (in any letter case); a booking exists and its after-completion tip is
     * exactly 0; the driver has not been rated; and completion was less than ratingWindowMillis
     * ago.
     */
    public final boolean shouldShowAddTip() {
        ArrayList<String> closedStatuses = new ArrayList<>(Arrays.asList("incident", "canceled", "noshow"));
        BookingReceipt receipt = this.booking;
        String status;
        String transactionStatus;
        if (receipt != null && (transactionStatus = receipt.getTransactionStatus()) != null) {
            status = transactionStatus.toLowerCase(Locale.US);
        } else {
            status = null;
        }

        // A null status, from a missing booking or status, is not in the list, so it falls through
        // to the later checks.
        if (closedStatuses.contains(status)) {
            return false;
        }
        BookingReceipt tipReceipt = this.booking;
        Double tipAfterCompleted = tipReceipt != null ? Double.valueOf(tipReceipt.getTipAfterCompleted()) : null;
        // With no booking this returns false, so from the next step on booking is known to be
        // non-null.
        if (tipAfterCompleted == null || tipAfterCompleted != 0.0) {
            return false;
        }
        if (this.booking.getDriverRate() != 0) {
            return false;
        }
        // requireNonNull throws if the booking has no completion time, because the window check
        // needs one.
        String completedTime = Objects.requireNonNull(this.booking.getCompletedTime());
        long completedAt = DateFormatter.instance.parseDate(completedTime).getTime();
        // Example: completed 2 days ago gives 172,800,000 < 259,200,000, so the result is true;
        // after 4 days (345,600,000) it is false.
        return System.currentTimeMillis() - completedAt < this.ratingWindowMillis;
    }

    /**
     * Back first starts the home screen when this activity was not opened for a result, then
     * reports false.
     */
    @Override
    public boolean onBackPressed() {
        this.openHome();
        return false;
    }

    /**
     * Event-bus handler. It acts only on ratings whose receipt id equals this booking's id. It
     * swaps the add-tip section for the rated section and shows the stars and comment.
     */
    @Subscribe
    public final void onReceiptRated(RatingEvent model) {
        BookingReceipt receipt = this.booking;
        if (Objects.equals(receipt == null ? null : receipt.getBookId(), model.getReceiptId())) {
            float stars = model.getStars();
            String comment = model.getComment();
            View viewAddTip = this.findCachedView(ViewIds.viewAddTip);
            AppUtilsKt.hideView(viewAddTip);
            ConstraintLayout viewRatted = (ConstraintLayout) this.findCachedView(ViewIds.viewRatted);
            AppUtilsKt.showView(viewRatted);
            this.showDriverRating(stars, comment);
        }
    }

    /**
     * Builds and shows the email-receipt dialog. Its buttons validate the address, send the
     * receipt through the presenter and close the dialog, and the clear button empties the field.
     */
    @SuppressLint("InflateParams")
    public final void showSendEmailDialog() {
        FragmentActivity activity = this.getActivity();
        // Both an activity, for the dialog, and a booking, for its id, are needed; without either,
        // nothing is shown.
        if (activity == null) {
            return;
        }
        BookingReceipt receipt = this.booking;
        if (receipt == null) {
            return;
        }
        AlertDialog.Builder dialogBuilder = AppUtilsKt.createLoadingDialogBuilder(activity);
        View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_send_email, null);
        EditText edtEmail = dialogView.findViewById(R.id.edtEmail);
        ImageButton imvClear = dialogView.findViewById(R.id.imv_clear);
        Button btnSendMail = dialogView.findViewById(R.id.btnSendEmail);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);

        // A saved address is put into the field with the cursor at its end, and Send is enabled
        // only if that address is valid.
        if (!TextUtils.isEmpty(this.getViewModel().getSavedEmail())) {
            edtEmail.setText(this.getViewModel().getSavedEmail());
            edtEmail.setSelection(this.getViewModel().getSavedEmail().length());
            btnSendMail.setEnabled(EmailValidator.instance.isValid(this.getViewModel().getSavedEmail()));
        }

        dialogBuilder.setView(dialogView);
        AlertDialog sendMailDialog = dialogBuilder.create();
        // From here on, each edit re-checks validity and toggles the clear button.
        AppUtilsKt.addTextWatcher(edtEmail, new EmailChangeListener(btnSendMail, imvClear));

        // Send handler that captures the field, booking, dialog and activity at the time the
        // dialog is built.
        final class SendEmailClick extends Lambda implements Function1 {
            public final EditText emailField;
            public final BookingReceipt receipt;
            public final AlertDialog dialog;
            public final FragmentActivity activity;

            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                // String.trim() strips the same characters (<= ' ') from both ends
                email = emailField.getText().toString().trim();
                // The trimmed address is checked again on click because the button state alone is
                // not relied on.
                if (EmailValidator.instance.isValid(email)) {
                    ReceiptPresenter presenter = getViewModel();
                    String bookId = Objects.requireNonNull(receipt.getBookId());
                    // The stored email field is read later by onReceiptSentResult, so it is
                    // assigned before this request is made.
                    presenter.sendReceipt(email, bookId, 6);
                    dialog.cancel();
                } else {
                    // On an invalid address an error toast is shown and the dialog stays open.
                    AppUtilsKt.showErrorToastRes(activity, R.string.invalidate_email, false);
                }
            }

            public SendEmailClick(EditText emailField, BookingReceipt receipt, AlertDialog dialog, FragmentActivity activity) {
                super(1);
                this.emailField = emailField;
                this.receipt = receipt;
                this.dialog = dialog;
                this.activity = activity;
            }
        }
        AppUtilsKt.setClickLogger(btnSendMail, new SendEmailClick(edtEmail, receipt, sendMailDialog, activity));

        // Cancel hides the soft keyboard that was opened for the email field before closing the
        // dialog.
        final class CancelEmailClick extends Lambda implements Function1 {
            public final AlertDialog dialog;

            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                hideKeyboard();
                dialog.cancel();
            }

            public CancelEmailClick(AlertDialog dialog) {
                super(1);
                this.dialog = dialog;
            }
        }
        AppUtilsKt.setClickLogger(btnCancel, new CancelEmailClick(sendMailDialog));
        AppUtilsKt.setClickLogger(imvClear, new ClearEmailClick(edtEmail));
        // The keyboard is requested for the email field before the dialog appears, so the user can
        // type at once.
        this.showKeyboard(edtEmail);
        sendMailDialog.show();
    }

    /**
     * Adds the mail action whose selection opens the email dialog.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_mail, menu);
        menu.findItem(R.id.actionMail);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only the mail item is handled here; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionMail) {
            this.showSendEmailDialog();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A return code of 200 counts as success and puts the stored email into the confirmation text;
     * any other code shows a generic error toast. requireActivity throws if the fragment is no
     * longer attached.
     */
    public final void onReceiptSentResult(ReceiptSendResponse response) {
        if (response.getReturnCode() == 200) {
            FragmentActivity activity = this.requireActivity();
            String format = this.getString(R.string.send_receipt_ok);
            String message = String.format(format, email);
            ClickBinder.showSuccessToast(activity, message, true);
        } else {
            FragmentActivity activity = this.requireActivity();
            AppUtilsKt.showErrorToastRes(activity, R.string.send_receipt_error, true);
        }
    }

    /**
     * All setup depends on the booking, so without one only the options menu is enabled. The order
     * matters: listeners are attached before bindOrderDetails runs, and the menu load only starts
     * the presenter request, whose result arrives through the orders stream.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setHasOptionsMenu(true);
        // Returning here also skips the observers, so no presenter results are delivered to a
        // fragment that has no booking.
        if (this.booking == null) {
            return;
        }
        ReceiptPresenter presenter = this.getViewModel();
        if (presenter != null) {
            LiveEvent reportIssuesLive = presenter.getReportIssuesLive();
            if (reportIssuesLive != null) {
                // Observers are tied to the view lifecycle owner, so they stop when the view is
                // destroyed and are added again on the next onViewCreated.
                reportIssuesLive.observe(this.getViewLifecycleOwner(),
                        (Observer<Boolean>) value -> onReportIssuesRequested(this, value));
            }
        }

        this.getViewModel().getSendReceiptLive().observe(this.getViewLifecycleOwner(),
                (Observer<ReceiptSendResponse>) response -> onReceiptSent(this, response));

        this.getViewModel().getOrdersLive().observe(this.getViewLifecycleOwner(),
                (Observer<MenuDetail>) menuDetail -> onOrdersLoaded(this, menuDetail));

        BookingReceipt receipt = this.booking;
        // A "mart" service gets the mart title. Any other value, including null, gets the food
        // title. Each falls back to a string resource when the presenter has no localized name.
        if (Objects.equals(receipt == null ? null : receipt.getCarTypeService(), "mart")) {
            ReceiptPresenter titlePresenter = this.getViewModel();
            String title;
            if (titlePresenter == null) {
                title = null;
            } else {
                title = titlePresenter.getLocalizedName("mart");
            }
            if (title == null) {
                title = this.getString(R.string.book_mart);
            }
            this.setHeaderTitle(title);
        } else {
            ReceiptPresenter titlePresenter = this.getViewModel();
            String title;
            if (titlePresenter == null) {
                title = null;
            } else {
                title = titlePresenter.getLocalizedName("food");
            }
            if (title == null) {
                title = this.getString(R.string.book_food);
            }
            this.setHeaderTitle(title);
        }

        // Hides the cancel button, header and avatar placeholders, and shows the rating summary.
        Button btnCancel = (Button) this.findCachedView(ViewIds.btn_cancel);
        AppUtilsKt.hideView(btnCancel);
        Header header = (Header) this.findCachedView(ViewIds.header);
        AppUtilsKt.hideView(header);
        LinearLayout viewRateSum = (LinearLayout) this.findCachedView(ViewIds.viewRateSum);
        AppUtilsKt.showView(viewRateSum);
        ProgressBar pgAvatarDriver = (ProgressBar) this.findCachedView(ViewIds.pgAvatarDriver);
        AppUtilsKt.hideView(pgAvatarDriver);
        CircleImageView imvDriverAvatar = (CircleImageView) this.findCachedView(ViewIds.imvDriverAvatar);
        AppUtilsKt.hideView(imvDriverAvatar);
        // Inside the add-tip section, the preset tip row appears only when canTipByWallet allows
        // it.
        if (this.shouldShowAddTip()) {
            View viewAddTip = this.findCachedView(ViewIds.viewAddTip);
            AppUtilsKt.showView(viewAddTip);

            if (this.canTipByWallet()) {
                ConstraintLayout viewTip = (ConstraintLayout) this.findCachedView(ViewIds.viewTip);
                AppUtilsKt.showView(viewTip);
            } else {
                ConstraintLayout viewTip = (ConstraintLayout) this.findCachedView(ViewIds.viewTip);
                AppUtilsKt.hideView(viewTip);
            }
        } else {
            View viewAddTip = this.findCachedView(ViewIds.viewAddTip);
            AppUtilsKt.hideView(viewAddTip);
        }

        // When details are enabled, tapping the icon opens the fees dialog; otherwise the icon is
        // hidden.
        if (this.getViewModel().isDetailEnabled()) {
            ImageView imvDetail = (ImageView) this.findCachedView(ViewIds.imvDetail);

            final class DetailClick extends Lambda implements Function1 {
                @Override
                public Object invoke(Object o) {
                    invoke((View) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    showFeesDialog();
                }

                public DetailClick() {
                    super(1);
                }
            }
            AppUtilsKt.setClickLogger(imvDetail, new DetailClick());
        } else {
            ImageView imvDetail = (ImageView) this.findCachedView(ViewIds.imvDetail);
            AppUtilsKt.hideView(imvDetail);
        }

        ((RatingBar) this.findCachedView(ViewIds.rtbDriver)).setIsIndicator(false);
        ((RatingBar) this.findCachedView(ViewIds.rtbDriver)).setOnRatingBarChangeListener(
                (ratingBar, rating, fromUser) -> onDriverRatingChanged(this, ratingBar, rating, fromUser));
        ((RadioGroup) this.findCachedView(ViewIds.rdgTips)).setOnCheckedChangeListener(
                (group, checkedId) -> onTipOptionChecked(this, group, checkedId));

        // Only the first merchant's menu is requested. An empty or missing merchant list loads
        // nothing.
        ArrayList<DeliveryInfo.DeliveryParty> merchants = null;
        DeliveryInfo deliveryInfo = this.booking.getDeliveryInfo();
        if (deliveryInfo != null) {
            merchants = deliveryInfo.getMerchants();
        }

        // requireNonNull throws if that merchant has no menu data, and a missing currency is sent
        // as an empty string.
        if (merchants != null && merchants.size() > 0) {
            ReceiptPresenter menuPresenter = this.getViewModel();
            DeliveryInfo.MenuData menuData = Objects.requireNonNull(merchants.get(0).getMenuData());
            String currencyISO = this.booking.getCurrencyISO();
            menuPresenter.loadMenu(menuData, currencyISO == null ? "" : currencyISO);
        }

        // Runs last, after the listeners are attached.
        this.bindOrderDetails();
    }

    /**
     * Picking any tip, preset or typed, opens the rating screen at once with that amount.
     */
    public final void setTip(double tip) {
        this.tip = tip;
        this.openRating();
    }

    /**
     * Home is opened with extra "from" = 1 only when getCallingActivity is null, that is when this
     * activity was not started for a result.
     */
    public final void openHome() {
        Activity activity = this.getActivity();
        if ((activity == null ? null : activity.getCallingActivity()) == null) {
            Activity current = this.getActivity();
            if (current != null) {
                current.startActivity((new Intent(this.getActivity(), HomeActivity.class)).putExtra("from", 1));
            }
        }
    }

    /**
     * Fills the applicable-fees dialog from the booking. Each optional row (tech fee, tax, promo)
     * is hidden together with its title when it does not apply. The dialog can only be closed by
     * its button.
     */
    @SuppressLint({"InflateParams", "SetTextI18n"})
    public final void showFeesDialog() {
        FragmentActivity activity = this.getActivity();
        AlertDialog.Builder dialogBuilder;
        // Without an activity there is no builder, so the view is still inflated and filled but no
        // dialog is created or shown.
        if (activity == null) {
            dialogBuilder = null;
        } else {
            dialogBuilder = AppUtilsKt.createLoadingDialogBuilder(activity);
        }

        View alertViewFees = this.getLayoutInflater().inflate(R.layout.applicable_fees_dialog, null, false);
        Button btnClose = alertViewFees.findViewById(R.id.btnClose);
        android.widget.TextView tvFees = alertViewFees.findViewById(R.id.tvDeliveryFee);
        android.widget.TextView tvTechFee = alertViewFees.findViewById(R.id.tvTechFee);
        android.widget.TextView tvTechfeeTitle = alertViewFees.findViewById(R.id.tvTitleTechFee);
        android.widget.TextView tvPromoTitle = alertViewFees.findViewById(R.id.tvTitlePromo);
        android.widget.TextView tvTax = alertViewFees.findViewById(R.id.tvTax);
        android.widget.TextView tvTaxTitle = alertViewFees.findViewById(R.id.tvTitleTax);
        android.widget.TextView tvPromoDiscount = alertViewFees.findViewById(R.id.tvPromo);
        android.widget.TextView tvApplicableFee = alertViewFees.findViewById(R.id.tvApplicableFee);
        BookingReceipt receipt = this.booking;
        if (receipt != null) {
            tvFees.setText(PriceFormatter.instance.formatCurrency(receipt.getCurrencyISO(), receipt.getSubTotal()));
            if (receipt.getTechFeeActive()) {
                tvTechFee.setText(PriceFormatter.instance.formatCurrency(receipt.getCurrencyISO(), receipt.getTechFee()));
            } else {
                AppUtilsKt.hideView(tvTechFee);
                AppUtilsKt.hideView(tvTechfeeTitle);
            }

            if (receipt.getTaxActive()) {
                tvTax.setText(PriceFormatter.instance.formatCurrency(receipt.getCurrencyISO(), receipt.getTax()));
            } else {
                AppUtilsKt.hideView(tvTax);
                AppUtilsKt.hideView(tvTaxTitle);
            }

            // A promo is shown only when positive, as a negative amount: 2.5 becomes "-" followed
            // by the formatted 2.5.
            if (receipt.getPromoAmount() > 0.0) {
                tvPromoDiscount.setText("-" + PriceFormatter.instance.formatCurrency(receipt.getCurrencyISO(), receipt.getPromoAmount()));
            } else {
                AppUtilsKt.hideView(tvPromoTitle);
                AppUtilsKt.hideView(tvPromoDiscount);
            }

            tvApplicableFee.setText(PriceFormatter.instance.formatCurrency(receipt.getCurrencyISO(), receipt.getTotal()));
        }

        if (dialogBuilder != null) {
            dialogBuilder.setView(alertViewFees);
        }

        AlertDialog dialog;
        if (dialogBuilder == null) {
            dialog = null;
        } else {
            dialog = dialogBuilder.create();
        }

        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }

        // The close handler gets the possibly null dialog and checks it itself.
        AppUtilsKt.setClickLogger(btnClose, new DismissFeesDialogClick(dialog));
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Appends one party view per delivery stop to llPersonalInfo: the pickup if it has an address,
     * then each merchant, then each recipient. Each view gets the party count and recipient count.
     * Views are added without clearing existing children first.
     */
    public final void renderDeliveryStops(BookingReceipt receipt) {
        DeliveryInfo deliveryInfo = receipt.getDeliveryInfo();
        if (deliveryInfo == null) {
            return;
        }
        ArrayList<DeliveryInfo.DeliveryParty> recipients = receipt.getDeliveryInfo().getRecipients();
        int totalRecipient;
        if (recipients == null) {
            totalRecipient = 0;
        } else {
            totalRecipient = recipients.size();
        }

        // The party size comes from the presenter and goes to every stop view.
        int totalPassenger = this.getViewModel().getPartySize();
        ArrayList<DeliveryInfo.DeliveryParty> shopMerchants;
        DeliveryInfo.DeliveryParty shopMerchant;
        // For shop-for-you deliveries the first merchant is handed to the pickup view; otherwise
        // the pickup view gets null.
        if (deliveryInfo.isShopForYou() && (shopMerchants = deliveryInfo.getMerchants()) != null) {
            shopMerchant = shopMerchants.get(0);
        } else {
            shopMerchant = null;
        }

        DeliveryInfo.DeliveryParty pickup = deliveryInfo.getPickup();
        // A pickup without an address gets no view.
        if ((pickup == null ? null : pickup.getAddress()) != null) {
            Context context = this.requireContext();
            DeliveryPartyView view = new DeliveryPartyView(context, deliveryInfo.getPickup(), 0, totalPassenger,
                    totalRecipient, shopMerchant, null, PickupNoOpAction.INSTANCE);
            ((LinearLayout) this.findCachedView(ViewIds.llPersonalInfo)).addView(view);
        }

        // Every merchant shares position 1 and gets the service type, using "" when it is missing.
        ArrayList<DeliveryInfo.DeliveryParty> merchants = deliveryInfo.getMerchants();
        if (merchants != null) {
            for (DeliveryInfo.DeliveryParty merchant : merchants) {
                Context context = this.requireContext();
                String carTypeService = receipt.getCarTypeService();
                String serviceType = carTypeService == null ? "" : carTypeService;
                DeliveryPartyView view = new DeliveryPartyView(context, merchant, 1, totalPassenger, totalRecipient,
                        null, serviceType, MerchantNoOpAction.INSTANCE);
                ((LinearLayout) this.findCachedView(ViewIds.llPersonalInfo)).addView(view);
            }
        }

        ArrayList<DeliveryInfo.DeliveryParty> recipientList = deliveryInfo.getRecipients();
        if (recipientList != null) {
            int index = 0;
            for (DeliveryInfo.DeliveryParty recipient : recipientList) {
                Context context = this.requireContext();
                // pickup uses 0 and merchants 1, recipients follow from 2
                int position = index + 2;
                String carTypeService = receipt.getCarTypeService();
                String serviceType = carTypeService == null ? "" : carTypeService;
                DeliveryPartyView view = new DeliveryPartyView(context, recipient, position, totalPassenger,
                        totalRecipient, null, serviceType, RecipientNoOpAction.INSTANCE);
                ((LinearLayout) this.findCachedView(ViewIds.llPersonalInfo)).addView(view);
                index++;
            }
        }
    }

    /**
     * Labels up to three tip presets from the presenter's fee groups, in order. Group 0 fills
     * rdb5/tip5, group 1 rdb10/tip10 and group 2 rdb15/tip15, and later groups are ignored.
     */
    public final void bindTipOptions() {
        ReceiptPresenter presenter = this.getViewModel();
        List<FleetInfo3.FeeGroupItem> groups;
        if (presenter == null) {
            groups = null;
        } else {
            groups = presenter.getFeeGroups();
        }

        // A null group list leaves the section as it is, but an empty list hides the whole add-tip
        // section.
        if (groups == null) {
            return;
        }
        if (!groups.isEmpty()) {
            int index = 0;
            for (FleetInfo3.FeeGroupItem group : groups) {
                ArrayList<CurrencyValue> values = Objects.requireNonNull(group.getValues());
                CurrencyValue value = this.findValueForCurrency(values);
                Double amount;
                if (value == null) {
                    amount = null;
                } else {
                    amount = value.getValue();
                }
                // A group with no value in the booking's currency, or with a value of 0 or less,
                // leaves its button text and preset unchanged. Example: amounts [2.0, 5.0, 0.0]
                // set tip5 = 2.0 and tip10 = 5.0, and skip rdb15.
                if (amount != null && amount > 0.0) {
                    String label = PriceFormatter.instance.formatShort(amount);
                    // The index advances for skipped groups too, so each group stays tied to its
                    // own button.
                    switch (index) {
                        case 0:
                            ((RadioButton) this.findCachedView(ViewIds.rdb5)).setText(label);
                            this.tip5 = amount;
                            break;
                        case 1:
                            ((RadioButton) this.findCachedView(ViewIds.rdb10)).setText(label);
                            this.tip10 = amount;
                            break;
                        case 2:
                            ((RadioButton) this.findCachedView(ViewIds.rdb15)).setText(label);
                            this.tip15 = amount;
                            break;
                    }
                }
                index++;
            }
        } else {
            View viewAddTip = this.findCachedView(ViewIds.viewAddTip);
            AppUtilsKt.hideView(viewAddTip);
        }
    }

    /**
     * Unless ratingDone is set, builds the rating model from the booking, the driver bar's rating
     * (0 if the bar is missing), the tip (-1.0 if null) and the checked tip id (-1 if none), and
     * starts the rating screen.
     */
    public final void openRating() {
        if (!this.ratingDone) {
            RatingBar ratingBar = (RatingBar) this.findCachedView(ViewIds.rtbDriver);
            Double currentTip = this.tip;
            RatingModel ratingModel = new RatingModel(this.booking,
                    ratingBar == null ? 0.0F : ratingBar.getRating(),
                    currentTip == null ? -1.0 : currentTip.doubleValue(),
                    ((RadioGroup) this.findCachedView(ViewIds.rdgTips)).getCheckedRadioButtonId());
            // Request code 11 is the one onActivityResult checks to reset the controls.
            this.startActivityForResult((new Intent(this.getActivity(), RatingActivity.class)).putExtra("MODEL", ratingModel), 11);
        }

        // Cleared on every call, so the flag suppresses at most one launch.
        this.ratingDone = false;
    }

    /**
     * Returns the first value whose currency code equals the booking's, or null when none matches
     * or the list is empty. Each pass of the outer loop rebuilds the same match list, so the
     * result depends only on the inner scan.
     */
    public final CurrencyValue findValueForCurrency(ArrayList<CurrencyValue> values) {
        CurrencyValue result = null;
        for (CurrencyValue ignored : values) {
            ArrayList<CurrencyValue> matching = new ArrayList<>();
            for (CurrencyValue value : values) {
                BookingReceipt receipt = this.booking;
                if (Objects.equals(receipt == null ? null : receipt.getCurrencyISO(), value.getCurrencyISO())) {
                    matching.add(value);
                }
            }
            result = matching.isEmpty() ? null : matching.get(0);
        }
        return result;
    }

    /**
     * Rebuilds the orders list from scratch each time the orders stream emits. A null detail
     * leaves the current list in place.
     */
    public final void renderOrders(MenuDetail menuDetail) {
        if (menuDetail == null) {
            return;
        }
        ((LinearLayout) this.findCachedView(ViewIds.viewOrders)).removeAllViews();
        // The data is iterated as FieldItem, and only items that report valid data get a view.
        Iterable data = menuDetail.getData();
        if (data != null) {
            for (FieldItem orderItem : (Iterable<FieldItem>) data) {
                // requireActivity throws if the fragment has been detached by the time orders
                // arrive.
                if (orderItem.getValidData()) {
                    FragmentActivity activity = this.requireActivity();
                    BaseFieldItem itemView = OrderItemViewFactory.create(orderItem, activity, true);
                    ((LinearLayout) this.findCachedView(ViewIds.viewOrders)).addView(itemView.getView());
                }
            }
        }
    }

    /**
     * Shows the driver block with name and plate. The plate row is hidden when the plate is empty.
     */
    public final void showDriverInfo(BookingReceipt receipt) {
        String driverName = receipt.getDriverFirstOrFullName();
        View viewDriverInfo = this.findCachedView(ViewIds.viewDriverInfo);
        AppUtilsKt.showView(viewDriverInfo);
        ((TextView) this.findCachedView(ViewIds.tvDriverNameHistory)).setText(driverName);
        CharSequence plateNumber = receipt.getPlateNumber();
        // The avatar is loaded only when a non-empty URL can be built from the avatar path and the
        // presenter's image base.
        if (plateNumber != null && plateNumber.length() != 0) {
            ((TextView) this.findCachedView(ViewIds.tvPlateHistory)).setText(receipt.getPlateNumber());
        } else {
            TextView tvPlateHistory = (TextView) this.findCachedView(ViewIds.tvPlateHistory);
            AppUtilsKt.hideView(tvPlateHistory);
        }

        String avatar = receipt.getAvatar();
        String avatarUrl;
        if (avatar == null) {
            avatarUrl = null;
        } else {
            avatarUrl = AppUtilsKt.buildImageUrl(avatar, this.getViewModel().getImageBase());
        }

        // Glide loads the image into the history avatar view, with a listener that leaves Glide's
        // normal handling in place.
        if (avatarUrl != null && avatarUrl.length() != 0) {
            RequestBuilder request = Glide.with(this.getActivity()).asBitmap().load(avatarUrl);
            request.listener(new AvatarLoadListener());
            request.into((CircleImageView) this.findCachedView(ViewIds.imvDriverAvatarHistory));
        }
    }

    /**
     * Fills the receipt body from the booking: time, notes, id, tip question, amounts, points and
     * rating. It then calls renderDeliveryStops, bindTipOptions and bindPaymentStatus, and calls
     * showDriverInfo only when there is a driver name.
     */
    public final void bindOrderDetails() {
        BookingReceipt receipt = this.booking;
        if (receipt == null) {
            return;
        }
        android.widget.TextView tvOrderTime = (android.widget.TextView) this.findCachedView(ViewIds.tvOderId);
        String completedTime = Objects.requireNonNull(receipt.getCompletedTime());
        String timeZone = receipt.getTimeZoneDestination();
        // The completion time is shown in the destination's time zone with the presenter's date
        // format. requireNonNull throws if the completion time is missing.
        tvOrderTime.setText(DateFormatter.instance.formatDate(completedTime, timeZone, this.getViewModel().getDateFormat()));

        CharSequence bookingNotes = receipt.getBookingNotes();
        // Non-empty notes are shown, and tapping the note icon repeats them in a snackbar. Empty
        // notes hide both the text and its row.
        if (bookingNotes != null && bookingNotes.length() != 0) {
            ((android.widget.TextView) this.findCachedView(ViewIds.tvNote)).setText(receipt.getBookingNotes());
            android.widget.TextView tvNote = (android.widget.TextView) this.findCachedView(ViewIds.tvNote);

            // The notes handler reads the booking's notes when tapped, and shows "" if they have
            // become null.
            final class NotesClick extends Lambda implements Function1 {
                public final BookingReceipt receipt;

                @Override
                public Object invoke(Object view) {
                    showNotes();
                    return Unit.INSTANCE;
                }

                public final void showNotes() {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        String notes = receipt.getBookingNotes();
                        AppUtilsKt.showSnackbarMessages(activity, notes == null ? "" : notes, 0, false, () -> Unit.INSTANCE);
                    }
                }

                public NotesClick(BookingReceipt receipt) {
                    super(1);
                    this.receipt = receipt;
                }
            }
            // The handler is bound to the note drawable inside the text view, not to the whole
            // view.
            ClickBinder.setDrawableClick(tvNote, R.drawable.ic_note, new NotesClick(receipt));
        } else {
            android.widget.TextView tvNote = (android.widget.TextView) this.findCachedView(ViewIds.tvNote);
            AppUtilsKt.hideView(tvNote);
            View viewNote = this.findCachedView(ViewIds.viewNote);
            AppUtilsKt.hideView(viewNote);
        }

        android.widget.TextView tvOrderId = (android.widget.TextView) this.findCachedView(ViewIds.tv_order_id);
        // The id is prefixed with "#", so book id A12 shows as "#A12".
        tvOrderId.setText(String.format("#%s", receipt.getBookId()));
        ((android.widget.TextView) this.findCachedView(ViewIds.tvTitleAddTip))
                .setText(this.getString(R.string.question_ask_for_tip,
                        PriceFormatter.instance.getCurrency2(receipt.getCurrencyISO()).getSymbol()));
        // These rows may not exist in the layout, so each is filled only when found: item value as
        // subtotal, total as applicable amount and total order as the final total.
        android.widget.TextView tvSubtotalValue = (android.widget.TextView) this.findCachedView(ViewIds.tvSubtotalValue);
        if (tvSubtotalValue != null) {
            tvSubtotalValue.setText(PriceFormatter.instance.formatCurrency(receipt.getCurrencyISO(), receipt.getItemValue()));
        }

        android.widget.TextView tvApplicableValue = (android.widget.TextView) this.findCachedView(ViewIds.tvApplicableValue);
        if (tvApplicableValue != null) {
            tvApplicableValue.setText(PriceFormatter.instance.formatCurrency(receipt.getCurrencyISO(), receipt.getTotal()));
        }

        android.widget.TextView tvTotalValue = (android.widget.TextView) this.findCachedView(ViewIds.tvTotalValue);
        if (tvTotalValue != null) {
            tvTotalValue.setText(PriceFormatter.instance.formatCurrency(receipt.getCurrencyISO(), receipt.getTotalOrder()));
        }

        // Positive points are shown with a plus sign, so 15 points become "+15" inside the points
        // string. Zero or fewer hides the value, its label and its row.
        if (receipt.getPointsEarned() > 0) {
            ((android.widget.TextView) this.findCachedView(ViewIds.tvPointValue))
                    .setText(this.getString(R.string.points, "+" + receipt.getPointsEarned()));
        } else {
            android.widget.TextView tvPointValue = (android.widget.TextView) this.findCachedView(ViewIds.tvPointValue);
            AppUtilsKt.hideView(tvPointValue);
            android.widget.TextView tvPoint = (android.widget.TextView) this.findCachedView(ViewIds.tvPoint);
            AppUtilsKt.hideView(tvPoint);
            View viewPoint = this.findCachedView(ViewIds.viewPoint);
            AppUtilsKt.hideView(viewPoint);
        }

        // A stored driver rating other than 0 shows the rated section with its stars and comment.
        if (receipt.getDriverRate() != 0) {
            ConstraintLayout viewRatted = (ConstraintLayout) this.findCachedView(ViewIds.viewRatted);
            AppUtilsKt.showView(viewRatted);
            this.showDriverRating(receipt.getDriverRate(), receipt.getRatingComment());
        } else {
            ConstraintLayout viewRatted = (ConstraintLayout) this.findCachedView(ViewIds.viewRatted);
            AppUtilsKt.hideView(viewRatted);
        }

        // These run after the fields above are filled. bindTipOptions may hide the add-tip section
        // that onViewCreated just made visible.
        this.renderDeliveryStops(receipt);
        this.bindTipOptions();
        this.bindPaymentStatus();
        BookingReceipt current = this.booking;
        CharSequence driverName;
        if (current == null) {
            driverName = null;
        } else {
            driverName = current.getDriverFirstOrFullName();
        }

        // Both null and empty names skip the driver block.
        if (!(driverName == null || driverName.length() == 0)) {
            this.showDriverInfo(Objects.requireNonNull(this.booking));
        }
    }

    /**
     * Chooses the payment-status text by the booking's payment status. "pending" gets a pending
     * label and the payment method. "partial" gets an HTML line with the charged amount, the total
     * and the status label, plus the method. Any other payment status falls through to the
     * transaction-status check below.
     */
    public final void bindPaymentStatus() {
        BookingReceipt receipt = this.booking;
        if (receipt == null) {
            return;
        }
        String paymentStatus = receipt.getPaymentStatus();
        // The payment status is matched by exact, case-sensitive text.
        if (Objects.equals(paymentStatus, "pending")) {
            android.widget.TextView tvPartialPayment = (android.widget.TextView) this.findCachedView(ViewIds.tv_partial_payment);
            AppUtilsKt.showView(tvPartialPayment);
            ((android.widget.TextView) this.findCachedView(ViewIds.tv_partial_payment)).setText(R.string.pending_payment);
            android.widget.TextView tvPaymentMethod = (android.widget.TextView) this.findCachedView(ViewIds.tvPaymentMethod);
            PaymentFormatter formatter = PaymentFormatter.INSTANCE;
            Context context = this.requireContext();
            tvPaymentMethod.setText(formatter.format(context, receipt.getFirstRqPaymentType(), receipt.getWalletName()));
        } else if (Objects.equals(paymentStatus, "partial")) {
            android.widget.TextView tvPartialPayment = (android.widget.TextView) this.findCachedView(ViewIds.tv_partial_payment);
            AppUtilsKt.showView(tvPartialPayment);
            String charged = PriceFormatter.instance.formatCurrency(receipt.getCurrencyISO(), receipt.getTotalCharged());
            String total = PriceFormatter.instance.formatCurrency(receipt.getCurrencyISO(), receipt.getTotal());
            BookingReceipt.Companion display = BookingReceipt.Companion;
            Context context = this.requireContext();
            String statusLabel = display.getStatusLabel(context, receipt.getTransactionStatus(),
                    receipt.getCanceller(), receipt.getWalletName(), null);
            ((android.widget.TextView) this.findCachedView(ViewIds.tv_partial_payment))
                    .setText(HtmlCompat.fromHtml(this.getString(R.string.partail_payment_message, charged, total, statusLabel), 63));
            android.widget.TextView tvPaymentMethod = (android.widget.TextView) this.findCachedView(ViewIds.tvPaymentMethod);
            PaymentFormatter formatter = PaymentFormatter.INSTANCE;
            Context methodContext = this.requireContext();
            tvPaymentMethod.setText(formatter.format(methodContext, receipt.getFirstRqPaymentType(), receipt.getWalletName()));
        } else {
            String transactionStatus = receipt.getTransactionStatus();
            String status;
            if (transactionStatus == null) {
                status = null;
            } else {
                status = transactionStatus.toLowerCase(Locale.US);
            }
            // The same three closed statuses as in shouldShowAddTip, compared after lowercasing:
            // the status label replaces the payment line, and the whole payment-method row is
            // hidden.
            if (status != null
                    && (status.equals("noshow") || status.equals("canceled") || status.equals("incident"))) {
                android.widget.TextView tvPartialPayment = (android.widget.TextView) this.findCachedView(ViewIds.tv_partial_payment);
                AppUtilsKt.showView(tvPartialPayment);
                android.widget.TextView tvStatus = Objects.requireNonNull(
                        (android.widget.TextView) this.findCachedView(ViewIds.tv_partial_payment));
                BookingReceipt.Companion display = BookingReceipt.Companion;
                Context context = this.requireContext();
                tvStatus.setText(display.getStatusLabel(context, receipt.getTransactionStatus(),
                    receipt.getCanceller(), receipt.getWalletName(), null));
                android.widget.TextView tvPaymentMethod = (android.widget.TextView) this.findCachedView(ViewIds.tvPaymentMethod);
                AppUtilsKt.hideView(tvPaymentMethod);
                android.widget.TextView tvTitlePaymentMethod = (android.widget.TextView) this.findCachedView(ViewIds.tvTitlePaymentMethod);
                AppUtilsKt.hideView(tvTitlePaymentMethod);
                View viewMethod = this.findCachedView(ViewIds.viewMethod);
                AppUtilsKt.hideView(viewMethod);
                // Returns before showPaidStatus, so a closed booking is not shown as completed.
                return;
            }
            // Every other case is shown as completed in green, and the payment-method text gets
            // the status label.
            this.showPaidStatus();
            android.widget.TextView tvPaymentMethod = (android.widget.TextView) this.findCachedView(ViewIds.tvPaymentMethod);
            BookingReceipt.Companion display = BookingReceipt.Companion;
            Context context = this.requireContext();
            tvPaymentMethod.setText(display.getStatusLabel(context, receipt.getTransactionStatus(),
                    receipt.getCanceller(), receipt.getWalletName(), null));
        }
    }

    /**
     * Wallet tipping needs three things: a booking tip of exactly 0, a payment card from the
     * presenter, and a lowercased transaction status that maps to one of that card's flags. Any
     * missing piece, or an unlisted status, gives false.
     */
    public final boolean canTipByWallet() {
        BookingReceipt receipt = this.booking;
        Double currentTip = receipt == null ? null : Double.valueOf(receipt.getTip());
        // With no booking the tip is null, which also ends in false.
        if (currentTip == null || currentTip != 0.0) {
            return false;
        }
        PaymentCard paymentCard = this.getViewModel().getPaymentCard();
        if (paymentCard == null) {
            return false;
        }
        BookingReceipt statusReceipt = this.booking;
        String status = null;
        if (statusReceipt != null) {
            String transactionStatus = statusReceipt.getTransactionStatus();
            if (transactionStatus != null) {
                status = transactionStatus.toLowerCase(Locale.US);
            }
        }

        // "credit" and "corporatecard" share the credit flag, and each other listed status reads
        // its own flag. requireNonNull throws if the selected flag is null.
        if (status != null) {
            switch (status) {
                case "credit":
                case "corporatecard":
                    return Objects.requireNonNull(paymentCard.getCredit());
                case "vippsewallet":
                    return Objects.requireNonNull(paymentCard.getVipps());
                case "paxwallet":
                    return Objects.requireNonNull(paymentCard.getWallet());
                case "tngewallet":
                    return Objects.requireNonNull(paymentCard.getTnGeWallet());
                default:
                    return false;
            }
        }

        return false;
    }

    /**
     * Shows the free-amount tip dialog with the booking's currency symbol. Apply parses the text
     * and passes it to setTip, and Cancel just closes the dialog.
     */
    @SuppressLint({"InflateParams"})
    public final void showSetTipDialog() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        AlertDialog.Builder dialogBuilder = AppUtilsKt.createLoadingDialogBuilder(activity);
        View dialogView = this.getLayoutInflater().inflate(R.layout.set_tip_dialog, null);
        EditText edtTipAmount = dialogView.findViewById(R.id.edtTipValue);
        Button btnSetTip = dialogView.findViewById(R.id.btnSave);
        android.widget.TextView tvType = dialogView.findViewById(R.id.tvType);
        BookingReceipt receipt = this.booking;
        tvType.setText(PriceFormatter.instance.getCurrency2(receipt != null ? receipt.getCurrencyISO() : null).getSymbol());
        btnSetTip.setText(R.string.apply);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        dialogBuilder.setView(dialogView);
        AlertDialog tipDialog = dialogBuilder.create();
        // Touches outside do not close the dialog, so it ends only through Apply or Cancel.
        tipDialog.setCanceledOnTouchOutside(false);
        // Built with only the button, the listener enables Apply on any non-empty text.
        AppUtilsKt.addTextWatcher(edtTipAmount, new TipInputListener(btnSetTip));

        final class ApplyTipClick extends Lambda implements Function1 {
            public final EditText tipField;
            public final AlertDialog dialog;

            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            /**
             * Text that does not parse, such as "abc", makes Apply do nothing and the dialog stays
             * open. "3.5" stores 3.5 through setTip, which also opens the rating screen before the
             * dialog closes.
             */
            public final void invoke(View it) {
                double value;
                try {
                    value = Double.parseDouble(tipField.getText().toString());
                } catch (NumberFormatException e) {
                    // Returning here also skips hiding the keyboard and closing the dialog.
                    return;
                }
                setTip(value);
                hideKeyboard();
                dialog.cancel();
            }

            public ApplyTipClick(EditText tipField, AlertDialog dialog) {
                super(1);
                this.tipField = tipField;
                this.dialog = dialog;
            }
        }
        AppUtilsKt.setClickLogger(btnSetTip, new ApplyTipClick(edtTipAmount, tipDialog));

        final class CancelTipClick extends Lambda implements Function1 {
            public final AlertDialog dialog;

            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                hideKeyboard();
                dialog.cancel();
            }

            public CancelTipClick(AlertDialog dialog) {
                super(1);
                this.dialog = dialog;
            }
        }
        AppUtilsKt.setClickLogger(btnCancel, new CancelTipClick(tipDialog));
        this.showKeyboard(edtTipAmount);
        tipDialog.show();
    }

    /**
     * Shows a read-only rating in the second rating bar, a rank word taken from the whole-star
     * part, and the comment if there is one.
     */
    public final void showDriverRating(float rating, String comment) {
        ((RatingBar) this.findCachedView(ViewIds.rtbDriver2)).setIsIndicator(true);
        ((RatingBar) this.findCachedView(ViewIds.rtbDriver2)).setRating(rating);
        android.widget.TextView tvRank = (TextView) this.findCachedView(ViewIds.tvRank);
        String rankLabel;
        // The cast drops the fraction, so 4.7 gives 4 and near_perfect. Values below 1, such as
        // 0.5, give "" and so does anything above 5.
        switch ((int) rating) {
            case 1:
                rankLabel = this.getString(R.string.terrible);
                break;
            case 2:
                rankLabel = this.getString(R.string.poor);
                break;
            case 3:
                rankLabel = this.getString(R.string.rating_ok);
                break;
            case 4:
                rankLabel = this.getString(R.string.near_perfect);
                break;
            case 5:
                rankLabel = this.getString(R.string.perfect);
                break;
            default:
                rankLabel = "";
        }
        tvRank.setText(rankLabel);

        // An empty or null comment hides the comment view.
        if (comment != null && comment.length() != 0) {
            ((android.widget.TextView) this.findCachedView(ViewIds.tvComment)).setText(comment);
        } else {
            android.widget.TextView tvComment = (android.widget.TextView) this.findCachedView(ViewIds.tvComment);
            AppUtilsKt.hideView(tvComment);
        }
    }

    /**
     * Resets the rating and tip controls after the rating screen returns, then gives every result,
     * whatever its request code, to the Stripe helper if one is set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the RatingActivity started from openRating()
        if (requestCode == 11) {
            // Trace: setRating(0) can reach openRating through the bar listener, which sees the
            // flag, skips the launch and clears the flag. check(-1) then reaches the cleared
            // branch of onTipOptionChecked, which sets tip back to -1.0 and hides the tip summary.
            this.ratingDone = true;
            ((RatingBar) this.findCachedView(ViewIds.rtbDriver)).setRating(0.0F);
            ((RadioGroup) this.findCachedView(ViewIds.rdgTips)).check(-1);
            // The flag is cleared again here for the case where the bar reset never reached
            // openRating.
            this.ratingDone = false;
        }

        // The copy in a local means the same instance is checked and used below.
        Stripe stripe = this.stripe;
        if (stripe != null) {
            final class ActivityResultCallback extends Lambda implements Function1 {
                @Override
                public Object invoke(Object o) {
                    invoke((Pair<Integer, String>) o);
                    return Unit.INSTANCE;
                }

                /**
                 * Only a non-empty message in the pair's second element is shown, as an error
                 * toast, and only while an activity is attached.
                 */
                public final void invoke(Pair<Integer, String> result) {
                    String message = result.getSecond();
                    if (message != null && message.length() != 0) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            AppUtilsKt.showErrorToast(activity, message, false);
                        }
                    }
                }

                public ActivityResultCallback() {
                    super(1);
                }
            }
            PendingFlags.handleActivityResult(stripe, requestCode, data, new ActivityResultCallback());
        }
    }

    /**
     * Layout resource for this fragment's content.
     */
    @Override
    public int getLayoutResId() {
        return R.layout.history_food_detail_frag;
    }

    /**
     * Returns the cached view for an id. Otherwise it looks the id up in the current root and
     * caches any hit. It returns null before a view exists or when the id is absent, and misses
     * are not cached, so a later call tries again.
     */
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root != null) {
                view = root.findViewById(id);
                // Only views actually found are stored, so a null never occupies the cache.
                if (view != null) {
                    cache.put(id, view);
                    return view;
                }
            }
            // Reached when the root is null or has no view with this id.
            view = null;
        }
        return view;
    }

    /**
     * The cache is cleared once the view is gone, so views from the old hierarchy are not returned
     * after the view is recreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }
}
