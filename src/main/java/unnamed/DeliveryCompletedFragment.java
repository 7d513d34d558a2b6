/*
 * Drives the screen shown after a booking ends. It renders either the locally stored booking's
 * estimate in a waiting state or, when no booking is stored, a receipt fetched through the
 * presenter, and then collects a driver rating and an optional tip. onViewCreated wires
 * everything: it reads the injected args, registers observers for the receipt, the close event and
 * the emergency contacts, and picks the booking or the receipt path. Choosing a rating or a tip
 * hands a RatingModel to RatingActivity under request code 11, and onActivityResult either leaves
 * for the home screen or resets the controls. An SOS menu item opens a dialog that reports the
 * location and dials an emergency number, and every view lookup goes through findCachedView, whose
 * map is emptied in onDestroyView.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.appevents.AppEventsLogger;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.model.LatLng;
import com.ralvalix.pegasus.Header;
import com.ralvalix.pegasus.ui.home.HomeActivity;
import com.ralvalix.pegasus.ui.payment_completed.PaymentCompletedActivity;
import com.ralvalix.pegasus.ui.rating.RatingActivity;
import com.mivitra.lib.ui.CustomLayoutManager;
import com.mivitra.lib.ui.TextView;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Represents the logic for the delivery completed fragment
 */
public final class DeliveryCompletedFragment extends BaseFragment<DeliveryCompletedPresenter> {
    /**
     * Injected screen arguments. onViewCreated finishes the activity when this is null and takes
     * bookId from it; onTripUpdated overwrites its message and data, and showReceiptDetails shows
     * that message as a toast.
     */
    @Inject
    public PaymentCompletedActivity.Payment args;
    /**
     * Set only by onReceiptResult from a non-null response. While it is null, isTipEligible
     * returns false, showReceiptDetails returns without rendering, and openRatingScreen passes the
     * null on inside the RatingModel.
     */
    public BookingReceipt receipt;
    public String bookId;
    /**
     * Currency ISO code taken from the stored booking or from the receipt.
     * findMatchingCurrencyRate compares tip values against it, and the receipt promo line is
     * formatted with it.
     */
    public String currencyCode;
    /**
     * Set when RatingActivity returns without success. Resetting the rating bar there can fire its
     * listener, and this flag makes the next openRatingScreen or "more" tip choice skip its
     * action. Both of those paths clear the flag again, so it suppresses a single action.
     */
    public boolean ratingCancelled;
    public RecyclerView emergenciesRecycler;
    public AlertDialog dialog;
    /**
     * Amounts behind the first three tip radio buttons, filled by showTipOptions from the first
     * three tip items in position order. An item without a positive matching value leaves its
     * amount at 0.0.
     */
    public double tipOption5;
    public double tipOption10;
    public double tipOption15;
    /**
     * True once a receipt arrives, and set false on the booking-only path. onBackPressed checks it
     * to decide whether to remove the booking through the presenter before going home.
     */
    public boolean isReceiptFetched;
    public final List<EmergencyContact> emergencyContacts = new ArrayList<>();
    /**
     * Holds the emergency number read in onViewCreated, or the fallback number when the first is
     * an empty string. showSosDialog only checks whether it is empty, to choose the call button
     * label.
     */
    public String emergencyMessage = "";
    /**
     * Selected tip amount, where -1.0 means no tip. applyTip sets it and a cleared tip group
     * resets it; openRatingScreen passes it to RatingActivity and reads a null as -1.0.
     */
    public Double tipValue = -1.0;
    /**
     * Filled by findCachedView and emptied in onDestroyView, so views from a destroyed layout are
     * not handed out later.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Inject
    public DeliveryCompletedFragment() {}

    @Override
    public int getLayoutId() {
        return com.gojo.customer.R.layout.delivery_completed_fragment;
    }

    /**
     * Click handler for an emergency contact row in the SOS dialog. It reports the SOS and the
     * location first, then hands the contact's full number to callNumber. callNumber closes the
     * dialog held in the dialog field, and showSosDialog assigns that field before the dialog is
     * shown.
     */
    public final class EmergencyContactClick implements Function1<EmergencyContact, Unit> {

        @Override
        public Unit invoke(EmergencyContact it) {
            shareCurrentLocation();
            callNumber(it.getPhone().getFull());
            return Unit.INSTANCE;
        }
    }

    /**
     * Picks the number to dial. A given number is used as is; null falls back to the presenter's
     * emergency number and, when that is null or empty, to the presenter's fallback number.
     * Example: a null phone with an empty emergency number dials the fallback. If the result is
     * still null or empty, nothing happens; otherwise the SOS dialog is cancelled before dialing.
     * The dialog field is used without a null check, so callers come from the dialog built by
     * showSosDialog.
     */
    public final void callNumber(String phone) {
        String phoneNumber = phone;
        if (phoneNumber == null) {
            DeliveryCompletedPresenter p = getPresenter();
            String offlineNumber = p.getEmergencyNumber();
            // True when the presenter's emergency number is non-null and non-empty, in which case
            // the fallback lookup is skipped.
            boolean offline = !(offlineNumber == null || offlineNumber.length() == 0);
            if (!offline) {
                DeliveryCompletedPresenter p2 = getPresenter();
                offlineNumber = p2.getFallbackEmergencyNumber();
            }
            phoneNumber = offlineNumber;
        }

        // An empty string counts as no number, so a contact whose full phone is empty neither
        // closes the dialog nor dials.
        boolean number = !(phoneNumber == null || phoneNumber.length() == 0);
        if (number) {
            Dialog el = dialog;
            el.cancel();
            callPhone(phoneNumber);
        }
    }

    /**
     * Hides both sets of points views, the camelCase ids and the snake_case ids with their
     * separator views. showReceiptDetails writes the points text into both sets, so both must go
     * together. Used by the waiting state and when no points were earned.
     */
    public final void hidePointsViews() {
        View v13 = findCachedView(ViewIds.v13);
        AppUtilsKt.hide(v13);
        android.widget.TextView tvPoint = (android.widget.TextView) findCachedView(ViewIds.tvPoint);
        AppUtilsKt.hide(tvPoint);
        android.widget.TextView tvPointValue = (android.widget.TextView) findCachedView(ViewIds.tvPointValue);
        AppUtilsKt.hide(tvPointValue);
        View view5 = findCachedView(ViewIds.view5);
        AppUtilsKt.hide(view5);
        android.widget.TextView tv_point = (android.widget.TextView) findCachedView(ViewIds.tv_point);
        AppUtilsKt.hide(tv_point);
        android.widget.TextView tv_point_value = (android.widget.TextView) findCachedView(ViewIds.tv_point_value);
        AppUtilsKt.hide(tv_point_value);
    }

    /**
     * Decides whether the receipt allows tipping. It needs a receipt whose tip is exactly 0.0, tip
     * settings from the presenter and a transaction status. The status is lowercased and mapped to
     * one flag of the settings; for example "CorporateCard" becomes "corporatecard" and uses the
     * credit flag. Any other status, or a tip already on the receipt, gives false.
     */
    public final boolean isTipEligible() {
        BookingReceipt bookingReceipt = receipt;
        if (bookingReceipt == null || bookingReceipt.getTip() != 0.0) {
            return false;
        }

        PaymentCard card = getPresenter().getTipSettings();
        if (card == null) {
            return false;
        }

        String paymentType = null;
        BookingReceipt current = receipt;
        if (current != null) {
            String transactionStatus = current.getTransactionStatus();
            if (transactionStatus != null) {
                paymentType = transactionStatus.toLowerCase(Locale.US);
            }
        }

        if (paymentType == null) {
            return false;
        }

        // Lowercasing with Locale.US keeps the match independent of the device language and of the
        // casing the status arrives in.
        switch (paymentType) {
            case "credit":
            case "corporatecard":
                Boolean credit = card.getCredit();
                return credit;
            case "paxwallet":
                Boolean wallet = card.getWallet();
                return wallet;
            case "tngewallet":
                Boolean tngeWallet = card.getTnGeWallet();
                return tngeWallet;
            default:
                return false;
        }
    }

    /**
     * Any rating change opens the rating screen. The value passed here is ignored because
     * openRatingScreen reads the rating back from the bar. A reset through setRating in
     * onActivityResult can also land here, and ratingCancelled covers that case.
     */
    public final void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
        openRatingScreen();
    }

    /**
     * Maps the checked tip button to an action. Each preset stores the amount set by
     * showTipOptions and goes straight to the rating screen through applyTip. The "more" button
     * opens the custom amount dialog unless a rating cancel is pending, and then clears that flag.
     * -1 is what RadioGroup reports when the selection is cleared, as check(-1) in
     * onActivityResult does; it drops the tip back to -1.0 and hides tvTipChooses.
     */
    public final void onTipOptionChecked(RadioGroup radioGroup, int optionId) {
        switch (optionId) {
            case com.gojo.customer.R.id.rdb5: {
                applyTip(tipOption5);

                return;
            }
            case com.gojo.customer.R.id.rdb10: {
                applyTip(tipOption10);

                return;
            }
            case com.gojo.customer.R.id.rdb15: {
                applyTip(tipOption15);

                return;
            }
            case com.gojo.customer.R.id.rdbMore: {
                if (!ratingCancelled) {
                    showTipDialog();
                }
                ratingCancelled = false;

                return;
            }
            case -1: {
                tipValue = -1.0;
                TextView tvTipChooses = (TextView) findCachedView(ViewIds.tvTipChooses);
                AppUtilsKt.hide(tvTipChooses);

                return;
            }
            default:

                return;
        }
    }

    /**
     * Booking-path counterpart of isTipEligible, used before any receipt exists; it reads the
     * stored booking's numeric payment type. Types 2 and 4 share the credit flag, 13 uses the
     * wallet flag and 14 the TnGe wallet flag. Any other type, or missing tip settings, gives
     * false. Unlike isTipEligible, it does not look at an existing tip amount.
     */
    public final boolean isTipPayment(Booking booking) {
        DeliveryCompletedPresenter p = getPresenter();
        PaymentCard paymentCard = p.getTipSettings();
        if (paymentCard == null) {
            return false;
        }

        int paymentType = booking.getPaymentType();
        switch (paymentType) {
            case 2:
            case 4:
                Boolean credit = paymentCard.getCredit();
                return credit;
            case 13:
                Boolean wallet = paymentCard.getWallet();
                return wallet;
            case 14:
                Boolean tnGeWallet = paymentCard.getTnGeWallet();
                return tnGeWallet;
            default:

                return false;
        }
    }

    /**
     * Launches RatingActivity with a RatingModel holding the receipt (null on the booking-only
     * path), the current rating (0 if the bar is missing), the tip amount (-1.0 for none) and the
     * checked tip button id (-1 for none). Request code 11 is the one onActivityResult handles.
     * When ratingCancelled is set, the launch is skipped; the flag is cleared in both cases.
     */
    public final void openRatingScreen() {
        if (!ratingCancelled) {
            RatingBar ratingBar = (RatingBar) findCachedView(ViewIds.rtbDriver);
            float v = ratingBar == null ? 0.0F : ratingBar.getRating();
            Double currentTip = tipValue;
            double i = currentTip == null ? -1.0 : currentTip;
            int checkedId = ((RadioGroup) findCachedView(ViewIds.rdgTips)).getCheckedRadioButtonId();

            RatingModel model = new RatingModel(receipt, v, i, checkedId);

            startActivityForResult(new Intent(getActivity(), RatingActivity.class).putExtra("MODEL", model), 11);
        }
        ratingCancelled = false;
    }

    /**
     * Observer target for the presenter's receipt. All handling, including a null response,
     * happens in onReceiptResult.
     */
    public final void observeReceipt(ReceiptResponse response) {
        onReceiptResult(response);
    }

    /**
     * Observer target for the presenter's close event. It posts ReceiptClosedEvent on the bus for
     * other subscribers, then leaves through onBackPressed, which picks the destination from
     * isReceiptFetched.
     */
    public final void onPaymentCompleted(Object event) {
        getBus().post(new ReceiptClosedEvent());
        onBackPressed();
    }

    /**
     * Observes emergency contacts
     */
    public final void onEmergencyContactsChanged(List<EmergencyContact> contacts) {
        // Non-null contacts refill the existing final list in place, so showSosDialog hands the
        // current contacts to its adapter. A null list hides the recycler, which is non-null only
        // once the SOS dialog has been built.
        if (contacts != null) {
            emergencyContacts.clear();
            emergencyContacts.addAll(contacts);
        } else {
            RecyclerView recyclerView = emergenciesRecycler;
            if (recyclerView != null) {
                AppUtilsKt.hide(recyclerView);
            }
        }
    }

    /**
     * Stores the tip and moves on to rating at once, so choosing any tip also opens the rating
     * screen with the current rating.
     */
    public final void applyTip(double myTipValue) {
        tipValue = myTipValue;
        openRatingScreen();
    }

    /**
     * Builds and shows the custom tip dialog. The currency symbol comes from the receipt's
     * currency, or from a null code on the booking-only path. ButtonEnableListener enables Apply
     * only while the amount field has text. The dialog ignores outside touches, and the keyboard
     * is requested before the dialog is shown.
     */
    @SuppressLint("InflateParams")
    public final void showTipDialog() {
        FragmentActivity it = getActivity();
        if (it == null) return;

        AlertDialog.Builder builder = ClickBinder.createDialogBuilder(it);

        View dialogView = getLayoutInflater().inflate(com.gojo.customer.R.layout.set_tip_dialog, null);
        final EditText edtTipAmount = (EditText) dialogView.findViewById(com.gojo.customer.R.id.edtTipValue);
        Button btnSave = (Button) dialogView.findViewById(com.gojo.customer.R.id.btnSave);
        android.widget.TextView tvType = (android.widget.TextView) dialogView.findViewById(com.gojo.customer.R.id.tvType);
        BookingReceipt bookingReceipt = receipt;
        tvType.setText(PriceFormatter.instance.getCurrency2(bookingReceipt != null ? bookingReceipt.getCurrencyISO() : null).getSymbol());

        btnSave.setText(com.gojo.customer.R.string.apply);
        Button btnCancel = (Button) dialogView.findViewById(com.gojo.customer.R.id.btnCancel);
        builder.setView(dialogView);
        final AlertDialog tipDialog = builder.create();
        tipDialog.setCanceledOnTouchOutside(false);

        AppUtilsKt.addTextWatcher(edtTipAmount, new ButtonEnableListener(btnSave));

        final class ApplyTipClick implements Function1<View, Unit> {

            @Override
            public Unit invoke(View view) {
                double myTipValue;
                try {
                    // Text that does not parse as a number, such as a lone ".", throws here and
                    // leaves the dialog open with nothing applied. "5" gives 5.0, which applyTip
                    // uses before the keyboard is hidden and the dialog closed.
                    myTipValue = Double.parseDouble(edtTipAmount.getText().toString());
                } catch (NumberFormatException e) {
                    return Unit.INSTANCE;
                }
                applyTip(myTipValue);
                hideKeyboard();
                tipDialog.cancel();
                return Unit.INSTANCE;
            }
        }

        ClickBinder.setOnClick(btnSave, new ApplyTipClick());

        final class CancelTipClick implements Function1<View, Unit> {

            @Override
            public Unit invoke(View view) {
                // Cancel closes the dialog without touching tipValue, so the "more" button stays
                // checked while the previous amount is kept.
                hideKeyboard();
                tipDialog.cancel();
                return Unit.INSTANCE;
            }
        }

        ClickBinder.setOnClick(btnCancel, new CancelTipClick());

        showKeyboard(edtTipAmount);
        tipDialog.show();
    }

    /**
     * Handles leaving the screen and returns true so the back press counts as consumed. The
     * presenter's onExit runs first in both branches. After a receipt was fetched, the booking is
     * removed through the presenter and the home screen opens. Otherwise the home screen opens
     * with extra "from" set to 1 and nothing is removed. The activity finishes in both branches.
     */
    @Override
    public boolean onBackPressed() {
        DeliveryCompletedPresenter p = getPresenter();
        p.onExit();
        if (isReceiptFetched) {
            p = getPresenter();
            p.removeBooking(bookId);
            startActivity(new Intent(getActivity(), HomeActivity.class));
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.startActivity(new Intent(getActivity(), HomeActivity.class).putExtra("from", 1));
            }
            Activity current = getActivity();
            if (current != null) {
                current.finish();
            }
        }

        return true;
    }

    /**
     * Builds the SOS dialog. The command-center button stays visible when either hasCommandCenter
     * or isSignalCommandCenter is true. The contacts list gets a new adapter over
     * emergencyContacts and is kept in emergenciesRecycler so later contact updates can hide it.
     * The dialog is stored in the dialog field, because callNumber and CancelClick close it
     * through that field. setCancelable(false) keeps back presses and outside touches from
     * dismissing it.
     */
    @SuppressLint("InflateParams")
    public final void showSosDialog() {
        FragmentActivity it = getActivity();
        if (it == null) return;

        AlertDialog.Builder builder = ClickBinder.createDialogBuilder(it);

        View dialogView = getLayoutInflater().inflate(com.gojo.customer.R.layout.sos_dialog, null);

        Button btnCall = (Button) dialogView.findViewById(com.gojo.customer.R.id.btnCallPolice);
        Button btnCancel = (Button) dialogView.findViewById(com.gojo.customer.R.id.btnCancel);
        Button btnCommandCenter = (Button) dialogView.findViewById(com.gojo.customer.R.id.btnCommandCenter);
        DeliveryCompletedPresenter p = getPresenter();
        if (!p.hasCommandCenter()) {
            DeliveryCompletedPresenter p2 = getPresenter();
            if (!p2.isSignalCommandCenter()) {
                AppUtilsKt.hide(btnCommandCenter);
            }
        }
        // Opens the help centre with the command center id, the command and the signal flag, all
        // read from the presenter at click time rather than when the dialog is built.
        final class CommandCenterClick implements Function1<View, Unit> {

            @Override
            public Unit invoke(View view) {
                DeliveryCompletedFragment deliveryCompletedFragment = DeliveryCompletedFragment.this;
                DeliveryCompletedPresenter p = deliveryCompletedFragment.getPresenter();
                String cmdCenterId = p.getCommandCenterId();
                p = getPresenter();
                String command = p.getCommand();
                String title = getString(com.gojo.customer.R.string.help_centre);
                p = getPresenter();
                boolean signalCmdCenter = p.isSignalCommandCenter();

                deliveryCompletedFragment.openCommandCenter(cmdCenterId, command, title, signalCmdCenter);
                return Unit.INSTANCE;
            }
        }

        ClickBinder.setOnClick(btnCommandCenter, new CommandCenterClick());

        // Assigned before the null check, so a layout without the list leaves emergenciesRecycler
        // null and the later show and hide calls are skipped.
        RecyclerView recycler = (RecyclerView) dialogView.findViewById(com.gojo.customer.R.id.rvEmergenciesContact);
        emergenciesRecycler = recycler;
        if (recycler != null) {
            Context context = recycler.getContext();
            recycler.setLayoutManager(new CustomLayoutManager(context));
            EmergencyContactClick emergencyContactClick = new EmergencyContactClick();

            EmergencyContactAdapter adapter = new EmergencyContactAdapter(true, emergencyContactClick);
            adapter.setItems(this.emergencyContacts);
            adapter.notifyDataSetChanged();
            recycler.setAdapter(adapter);
        }

        RecyclerView recyclerView = emergenciesRecycler;
        if (recyclerView != null) {
            AppUtilsKt.show(recyclerView);
        }

        String emergencyMessage = this.emergencyMessage;
        // message is true when no number is stored. A non-empty emergencyMessage labels the button
        // as the police call, and an empty or null one as notifying the command center. Either
        // way, the click goes through callNumber(null).
        boolean message = (emergencyMessage == null || emergencyMessage.length() <= 0);
        if (!message) {
            btnCall.setText(getString(com.gojo.customer.R.string.police));
        } else {
            btnCall.setText(getString(com.gojo.customer.R.string.notify_command_center));
        }

        /* Set Dialog Builder's customized view */
        builder.setView(dialogView);
        builder.setCancelable(false);
        dialog = builder.create();
        // Reports the SOS and the location, then passes null so callNumber resolves the
        // presenter's emergency or fallback number at click time.
        final class CallClick implements Function1<View, Unit> {

            @Override
            public Unit invoke(View view) {
                DeliveryCompletedFragment deliveryCompletedFragment = DeliveryCompletedFragment.this;
                deliveryCompletedFragment.shareCurrentLocation();
                deliveryCompletedFragment.callNumber(null);
                return Unit.INSTANCE;
            }
        }

        ClickBinder.setOnClick(btnCall, new CallClick());

        final class CancelClick implements Function1<View, Unit> {

            @Override
            public Unit invoke(View view) {
                Dialog el = dialog;
                if (el != null) {
                    el.cancel();
                }
                return Unit.INSTANCE;
            }
        }

        ClickBinder.setOnClick(btnCancel, new CancelClick());

        Dialog el = dialog;
        if (el != null) {
            el.show();
        }
    }

    /**
     * Sends the SOS for bookId right away, then asks for the device location. The location is sent
     * only when one arrives and the fragment is still added, so a callback that comes after
     * leaving never reaches the presenter. A null location sends nothing further.
     */
    public final void shareCurrentLocation() {
        DeliveryCompletedPresenter p = getPresenter();
        p.sendSos(bookId);

        final class LocationCallback implements Function1<Location, Unit> {

            @Override
            public Unit invoke(Location location) {
                if (location != null) {
                    if (!isAdded()) {
                        return Unit.INSTANCE;
                    }
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    DeliveryCompletedPresenter presenter = getPresenter();
                    if (presenter != null) {
                        presenter.sendLocation(latLng, bookId);
                    }
                }
                return Unit.INSTANCE;
            }
        }
        requestLocation(new LocationCallback());
    }

    /**
     * Handles the rating result for request code 11. A result of -1 is Activity.RESULT_OK: a
     * completion event is logged, any analytics error is swallowed, the home screen opens and the
     * activity finishes. Any other result resets the rating bar to 0 and clears the tip group.
     * ratingCancelled is set first so the rating reset cannot relaunch RatingActivity, and the
     * cleared group resets the tip through the -1 case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 11) {
            if (resultCode == -1) {
                try {
                    Context context = requireContext();
                    AppEventsLogger.newLogger(context).logEvent("Android - Complete ride");
                } catch (Throwable ignored) {
                    // analytics failures must not block leaving the screen
                }
                startActivity(new Intent(getActivity(), HomeActivity.class));
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            } else {
                ratingCancelled = true;
                ((RatingBar) findCachedView(ViewIds.rtbDriver)).setRating(0.0F);
                ((RadioGroup) findCachedView(ViewIds.rdgTips)).check(-1);
            }
        }
    }

    /**
     * Adds the SOS action only for a locally stored booking whose status is 8, and only when the
     * presenter reports SOS enabled. With no stored booking, it returns before calling super.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        DeliveryCompletedPresenter p = getPresenter();
        Booking booking = p.getBooking(bookId);
        if (booking == null) {
            return;
        }
        if (booking.getStatus() == 8) {
            DeliveryCompletedPresenter p2 = getPresenter();
            if (p2.isSosEnabled()) {
                inflater.inflate(com.gojo.customer.R.menu.action_sos, menu);
                menu.findItem(com.gojo.customer.R.id.actionSOS);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only the SOS action is handled here; every item is still passed to super and its result
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.gojo.customer.R.id.actionSOS) {
            showSosDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes this booking's notification once the screen is visible. The cancel matches only a
     * notification posted under tag "direct_tag" with an id equal to bookId.hashCode().
     * "notification" is the value of Context.NOTIFICATION_SERVICE, and a null or empty bookId
     * skips the call.
     */
    @Override
    public void onResume() {
        super.onResume();
        String currentBookId = bookId;
        if (currentBookId != null && currentBookId.length() > 0) {
            Activity activity = getActivity();
            Object service = activity == null ? null : activity.getSystemService("notification");
            NotificationManager manager = service instanceof NotificationManager ? (NotificationManager) service : null;
            if (manager != null) {
                manager.cancel("direct_tag", bookId.hashCode());
            }
        }
    }

    /**
     * Sets up the screen in a fixed order. The header and options menu come first, then an early
     * finish when args is missing, before any presenter call. Observers use the view lifecycle
     * owner so they stop with the view. The tip group listener is attached last, after the booking
     * or receipt path has started.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Header header = (Header) findCachedView(ViewIds.header);
        setupHeader(header);
        setHasOptionsMenu(true);
        if (args == null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        DeliveryCompletedPresenter p = getPresenter();
        String number = p.getEmergencyNumber();
        emergencyMessage = number;
        // Only an empty string triggers the fallback; a null number stays null, so the SOS call
        // button later shows the command center label.
        if (number != null && number.length() == 0) {
            DeliveryCompletedPresenter p1 = getPresenter();
            emergencyMessage = p1.getFallbackEmergencyNumber();
        }
        bookId = args.getBookId();
        // The toolbar shows the booking id after "#", for example "#123" for book id "123".
        setToolbarTitle(String.format("#%s", bookId));
        ((RatingBar) findCachedView(ViewIds.rtbDriver)).setIsIndicator(false);
        ((RatingBar) findCachedView(ViewIds.rtbDriver))
                .setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> onRatingChanged(ratingBar, rating, fromUser));
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        DeliveryCompletedPresenter presenter = getPresenter();
        // Receipt results from both the initial fetch and later retries arrive here and are
        // handled by onReceiptResult.
        presenter.getReceipt().observe(viewLifecycleOwner, response -> observeReceipt(response));
        presenter.getCloseEvent().observe(viewLifecycleOwner, event -> onPaymentCompleted(event));
        presenter.getEmergencyContacts().observe(viewLifecycleOwner, contacts -> onEmergencyContactsChanged(contacts));
        presenter.loadEmergencyContacts();
        DeliveryCompletedPresenter p2 = getPresenter();
        Booking booking = p2.getBooking(bookId);
        // A locally stored booking means no receipt yet. The estimate is shown, then the waiting
        // state hides the tip and rating views that showBookingDetails may have shown. Without a
        // stored booking, a receipt fetch starts and its result comes back through the receipt
        // observer.
        if (booking != null) {
            isReceiptFetched = false;
            currencyCode = booking.getCurrencyISO();
            showBookingDetails(booking);
            showWaitingState();
        } else {
            DeliveryCompletedPresenter p3 = getPresenter();
            p3.fetchReceipt(bookId);
        }
        ((RadioGroup) findCachedView(ViewIds.rdgTips)).setOnCheckedChangeListener((group, checkedId) -> onTipOptionChecked(group, checkedId));
    }

    /**
     * Fills the three preset tip buttons from the presenter's tip items. For each item,
     * findMatchingCurrencyRate picks the value in the current currency, and only a positive amount
     * is written. The position counter still advances for every item, so a skipped first item
     * leaves rdb5 unchanged and tipOption5 at 0.0. Items past the third are ignored. Example:
     * matching values 2.0, 5.0 and 10.0 set tipOption5, tipOption10 and tipOption15 with
     * short-formatted labels. A null or empty list hides the whole add-tip section.
     */
    public final void showTipOptions() {

        DeliveryCompletedPresenter p = getPresenter();
        List<FleetInfo3.FeeGroupItem> tipItems = p == null ? null : p.getTipItems();

        boolean empty = tipItems == null || tipItems.isEmpty();
        if (!empty) {
            int index = 0;
            for (FleetInfo3.FeeGroupItem item : tipItems) {
                ArrayList<CurrencyValue> values = item.getValues();
                CurrencyValue value = findMatchingCurrencyRate(values);
                Double amount = value == null ? null : value.getValue();
                if (amount != null && amount > 0.0) {
                    String text = PriceFormatter.instance.formatShort(amount);
                    if (index == 0) {
                        ((RadioButton) findCachedView(ViewIds.rdb5)).setText(text);
                        tipOption5 = amount;
                    } else if (index == 1) {
                        ((RadioButton) findCachedView(ViewIds.rdb10)).setText(text);
                        tipOption10 = amount;
                    } else if (index == 2) {
                        ((RadioButton) findCachedView(ViewIds.rdb15)).setText(text);
                        tipOption15 = amount;
                    }
                }
                index++;
            }
        } else {
            View cachedView = findCachedView(ViewIds.viewAddTip);
            AppUtilsKt.hide(cachedView);
        }
    }

    /**
     * Callback for on receipt result
     */
    public final void onReceiptResult(ReceiptResponse receiptResponse) {
        // A non-null response is stored with its currency, marks the receipt as fetched and is
        // rendered by showReceiptDetails. A null response or null body shows a connection-error
        // snackbar. Its cancel action leaves through onBackPressed, and its retry calls
        // fetchReceipt again, whose result returns through the same observer. Without an activity,
        // nothing is shown.
        BookingReceipt response = receiptResponse == null ? null : receiptResponse.getResponse();

        if (response != null) {
            receipt = response;
            currencyCode = response.getCurrencyISO();
            isReceiptFetched = true;
            showReceiptDetails();
        } else {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                final class CancelAction implements Function0<Unit> {

                    @Override
                    public Unit invoke() {
                        onBackPressed();
                        return Unit.INSTANCE;
                    }
                }
                final class RetryAction implements Function0<Unit> {

                    @Override
                    public Unit invoke() {
                        DeliveryCompletedPresenter p = getPresenter();
                        p.fetchReceipt(bookId);
                        return Unit.INSTANCE;
                    }
                }
                AppUtilsKt.showSnackbarTwoActions(activity, com.gojo.customer.R.string.error_connection, com.gojo.customer.R.string.cancel,
                        com.gojo.customer.R.string.try_again, false, new CancelAction(), new RetryAction());
            }
        }
    }

    /**
     * Returns the first value whose currency ISO equals currencyCode; a null code matches only
     * null entries, and no match or an empty list gives null. Each outer pass rescans the whole
     * list and the last pass wins, which still yields that first match. Example: with currencyCode
     * "USD" and values [EUR 1.0, USD 3.0, USD 5.0], the result is USD 3.0.
     */
    public final CurrencyValue findMatchingCurrencyRate(ArrayList<CurrencyValue> currencyValues) {
        CurrencyValue result = null;
        for (CurrencyValue value : currencyValues) {
            ArrayList<CurrencyValue> rates = new ArrayList<>();
            Iterator<CurrencyValue> iterator = currencyValues.iterator();
            while (iterator.hasNext()) {
                CurrencyValue it = iterator.next();
                if (currencyCode == null ? it.getCurrencyISO() == null : currencyCode.equals(it.getCurrencyISO())) {
                    rates.add(it);
                }
            }
            result = rates.isEmpty() ? null : rates.get(0);
        }
        return result;
    }

    /**
     * Switches from waiting to rating by showing the add-tip block, the rating bar and its label
     * and hiding the waiting text. showReceiptDetails then decides separately whether the inner
     * tip view is shown.
     */
    public final void showRatingState() {
        View viewAddTip = findCachedView(ViewIds.viewAddTip);
        AppUtilsKt.show(viewAddTip);
        android.widget.TextView tv_watting = (android.widget.TextView) findCachedView(ViewIds.tv_watting);
        AppUtilsKt.hide(tv_watting);
        RatingBar rtbDriver = (RatingBar) findCachedView(ViewIds.rtbDriver);
        AppUtilsKt.show(rtbDriver);
        TextView textView4 = (TextView) findCachedView(ViewIds.textView4);
        AppUtilsKt.show(textView4);
    }

    /**
     * State for the booking-only path: the rating bar, its label, the tip view and the points rows
     * are hidden and the waiting text is shown. showRatingState turns the rating views back on
     * once a receipt exists.
     */
    public final void showWaitingState() {
        RatingBar rtbDriver = (RatingBar) findCachedView(ViewIds.rtbDriver);
        AppUtilsKt.hide(rtbDriver);
        TextView textView4 = (TextView) findCachedView(ViewIds.textView4);
        AppUtilsKt.hide(textView4);
        ConstraintLayout viewTip = (ConstraintLayout) findCachedView(ViewIds.viewTip);
        AppUtilsKt.hide(viewTip);
        android.widget.TextView tv_watting = (android.widget.TextView) findCachedView(ViewIds.tv_watting);
        AppUtilsKt.show(tv_watting);
        hidePointsViews();
    }

    /**
     * Callback for trip received update event from bus
     */
    @Subscribe
    public final void onTripUpdated(BookUpdateEvent event) {
        // Bus subscriber for booking updates; updates for other bookings are dropped, and bookId
        // must already be set by onViewCreated. The message is copied into args, where a later
        // showReceiptDetails can toast it. Status -5 clears the args data and fetches the receipt
        // again. Status -1 shows the message in a snackbar whose action opens the home screen and
        // finishes the activity. Other statuses do nothing more.
        Booking booking = event.getBooking();
        if (!bookId.equals(booking.getBookId())) {
            return;
        }

        args.setMsg(booking.getMsg());
        switch (booking.getUpdateStatus()) {
            case -5: {
                args.setData(null);
                DeliveryCompletedPresenter p = getPresenter();
                p.fetchReceipt(bookId);
                break;
            }

            case -1: {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    final class NavigateHomeAction implements Function0<Unit> {

                        @Override
                        public Unit invoke() {
                            startActivity(new Intent(getActivity(), HomeActivity.class));
                            Activity current = getActivity();
                            if (current != null) {
                                current.finish();
                            }
                            return Unit.INSTANCE;
                        }
                    }
                    AppUtilsKt.showSnackbarMessages(activity, booking.getMsg(), 0, false, new NavigateHomeAction());
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Renders a fetched receipt and returns at once without one. The order is: rating state,
     * driver name, pending-payment snackbar, tip section from isTipEligible, then either a
     * partial-payment snackbar or a toast of the args message, the fare rows, the tip title,
     * points and the driver avatar.
     */
    public final void showReceiptDetails() {
        String driverImage = null;

        BookingReceipt bookingReceipt = receipt;
        if (bookingReceipt == null) {
            return;
        }

        showRatingState();

        String driverName = bookingReceipt.getDriverFirstOrFullName();

        if (!(driverName == null || driverName.length() == 0)) {
            android.widget.TextView tv_driver_name = (android.widget.TextView) findCachedView(ViewIds.tv_driver_name);
            AppUtilsKt.show(tv_driver_name);
            ((android.widget.TextView) findCachedView(ViewIds.tv_driver_name)).setText(driverName);
        }

        if (bookingReceipt.isPending()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                String string = getString(com.gojo.customer.R.string.book_payment_pending_pax, bookingReceipt.getBookId());
                AppUtilsKt.showSnackbarMessages(activity, string, 0, false);
            }
        }

        if (isTipEligible()) {
            ConstraintLayout viewTip = (ConstraintLayout) findCachedView(ViewIds.viewTip);
            AppUtilsKt.show(viewTip);
            showTipOptions();
        } else {
            ConstraintLayout viewTip = (ConstraintLayout) findCachedView(ViewIds.viewTip);
            AppUtilsKt.hide(viewTip);
        }

        String status = bookingReceipt.getPaymentStatus();
        // A "partial" payment status, in any casing, shows the charged amount against the total in
        // a snackbar instead of the args message toast; for example, charged 10 of 15 shows both
        // amounts formatted in the receipt currency.
        boolean partial = "partial".equalsIgnoreCase(status);

        if (partial) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                String string = getString(com.gojo.customer.R.string.pre_auth_pax_paid,
                        PriceFormatter.instance.formatCurrency(bookingReceipt.getCurrencyISO(), bookingReceipt.getTotalCharged()),
                        PriceFormatter.instance.formatCurrency(bookingReceipt.getCurrencyISO(), bookingReceipt.getTotal()));
                AppUtilsKt.showSnackbarMessages(activity, string, 0, false);
            }
        } else {
            String message = args.getMsg();
            boolean messageEmpty = message == null || message.length() == 0;
            if (!messageEmpty) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    AppUtilsKt.showToast(activity, message, false);
                }
            }
        }

        boolean isFood = bookingReceipt.isFood();
        String paymentType = null;
        if (isFood) {
            ConstraintLayout ctlFareDetailFood = (ConstraintLayout) findCachedView(ViewIds.ctlFareDetailFood);
            AppUtilsKt.show(ctlFareDetailFood);
            ConstraintLayout ctlFareDetail = (ConstraintLayout) findCachedView(ViewIds.ctlFareDetail);
            AppUtilsKt.hide(ctlFareDetail);
            ((android.widget.TextView) findCachedView(ViewIds.tvTotalValue)).setText(PriceFormatter.instance.formatCurrency(bookingReceipt.getCurrencyISO(), bookingReceipt.getTotalOrder()));
            String now = bookingReceipt.getTransactionStatus();
            if (now != null) {
                paymentType = now.toLowerCase(Locale.US);
            }

            // A null status maps to an empty string and takes the default branch. For "noshow",
            // "canceled" and "incident", the field shows the first requested payment type; every
            // other status shows the label from getStatusLabel.
            switch (paymentType == null ? "" : paymentType) {
                case "noshow":
                case "canceled":
                case "incident": {
                    Context context = requireContext();
                    ((android.widget.TextView) findCachedView(ViewIds.tvPaymentMethodValue)).setText(PaymentFormatter.format(context, bookingReceipt.getFirstRqPaymentType(), bookingReceipt.getWalletName()));
                    break;
                }
                default: {
                    Context context = requireContext();
                    ((android.widget.TextView) findCachedView(ViewIds.tvPaymentMethodValue)).setText(BookingReceipt.Companion.getStatusLabel(context, bookingReceipt.getTransactionStatus(), bookingReceipt.getCanceller(), bookingReceipt.getWalletName(), null));
                    break;
                }
            }
        } else {
            ConstraintLayout ctlFareDetailFood = (ConstraintLayout) findCachedView(ViewIds.ctlFareDetailFood);
            AppUtilsKt.hide(ctlFareDetailFood);
            ConstraintLayout ctlFareDetail = (ConstraintLayout) findCachedView(ViewIds.ctlFareDetail);
            AppUtilsKt.show(ctlFareDetail);
            ((android.widget.TextView) findCachedView(ViewIds.tv_fare_value)).setText(PriceFormatter.instance.formatCurrency(bookingReceipt.getCurrencyISO(), bookingReceipt.getTotal()));
            ((android.widget.TextView) findCachedView(ViewIds.tv_sub_total_value)).setText(PriceFormatter.instance.formatCurrency(bookingReceipt.getCurrencyISO(), bookingReceipt.getSubTotal()));
            // The tech fee, tax and promo rows each show only for a positive amount. Otherwise the
            // value, its caption and a separator view are hidden together.
            if (bookingReceipt.getTechFeeValue() > 0.0) {
                ((android.widget.TextView) findCachedView(ViewIds.tv_tech_fee_value)).setText(PriceFormatter.instance.formatCurrency(bookingReceipt.getCurrencyISO(), bookingReceipt.getTechFeeValue()));
            } else {
                android.widget.TextView tv_tech_fee_value = (android.widget.TextView) findCachedView(ViewIds.tv_tech_fee_value);
                AppUtilsKt.hide(tv_tech_fee_value);
                android.widget.TextView tv_tech_fee = (android.widget.TextView) findCachedView(ViewIds.tv_tech_fee);
                AppUtilsKt.hide(tv_tech_fee);
                View view2 = findCachedView(ViewIds.view2);
                AppUtilsKt.hide(view2);
            }
            if (bookingReceipt.getTax() > 0.0) {
                ((android.widget.TextView) findCachedView(ViewIds.tv_tax_value)).setText(PriceFormatter.instance.formatCurrency(bookingReceipt.getCurrencyISO(), bookingReceipt.getTax()));
            } else {
                android.widget.TextView tv_tax_value = (android.widget.TextView) findCachedView(ViewIds.tv_tax_value);
                AppUtilsKt.hide(tv_tax_value);
                android.widget.TextView tv_tax = (android.widget.TextView) findCachedView(ViewIds.tv_tax);
                AppUtilsKt.hide(tv_tax);
                View view3 = findCachedView(ViewIds.view3);
                AppUtilsKt.hide(view3);
            }
            if (bookingReceipt.getPromoAmount() > 0.0) {
                // The promo is shown as a negative: 2.5 becomes "-" followed by 2.5 formatted in
                // currencyCode, which onReceiptResult set from this same receipt.
                String result = String.format("-%s", PriceFormatter.instance.formatCurrency(currencyCode, bookingReceipt.getPromoAmount()));
                ((android.widget.TextView) findCachedView(ViewIds.tv_promo_value)).setText(result);
            } else {
                android.widget.TextView tv_promo = (android.widget.TextView) findCachedView(ViewIds.tv_promo);
                AppUtilsKt.hide(tv_promo);
                android.widget.TextView tv_promo_value = (android.widget.TextView) findCachedView(ViewIds.tv_promo_value);
                AppUtilsKt.hide(tv_promo_value);
                View view4 = findCachedView(ViewIds.view4);
                AppUtilsKt.hide(view4);
            }
        }

        String currency = getString(com.gojo.customer.R.string.question_ask_for_tip, PriceFormatter.instance.getCurrency2(bookingReceipt.getCurrencyISO()).getSymbol());
        ((android.widget.TextView) findCachedView(ViewIds.tvTitleAddTip)).setText(currency);

        // Both points labels get the same "+N" text, for example "+20" for 20 points. Zero or
        // fewer points hides both rows through hidePointsViews.
        if (bookingReceipt.getPointsEarned() > 0) {
            String points = getString(com.gojo.customer.R.string.points, "+" + bookingReceipt.getPointsEarned());
            ((android.widget.TextView) findCachedView(ViewIds.tv_point_value)).setText(points);
            ((android.widget.TextView) findCachedView(ViewIds.tvPointValue)).setText(points);
        } else {
            hidePointsViews();
        }

        // The avatar URL is built from the receipt avatar and the presenter's image server. A
        // missing or empty URL hides the spinner at once; otherwise the spinner is hidden when the
        // bitmap arrives. The callback looks the views up again, and its null checks cover a view
        // that is gone by then.
        String driverImage2 = bookingReceipt.getAvatar();
        if (driverImage2 != null) {
            DeliveryCompletedPresenter p = getPresenter();
            driverImage = AppUtilsKt.buildImageUrl(driverImage2, p.getImageServer());
        }

        boolean driverImageNull = driverImage == null || driverImage.length() == 0;

        if (!driverImageNull) {
            Glide.with(getActivity()).asBitmap().load(driverImage).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> animation) {
                    if (bitmap != null) {
                        CircleImageView imvDriverAvatar = (CircleImageView) findCachedView(ViewIds.imvDriverAvatar);
                        if (imvDriverAvatar != null) {
                            imvDriverAvatar.setImageBitmap(bitmap);
                        }
                        ProgressBar pgAvatarDriver = (ProgressBar) findCachedView(ViewIds.pgAvatarDriver);
                        if (pgAvatarDriver != null) {
                            AppUtilsKt.hide(pgAvatarDriver);
                        }
                    }
                }
            });
        } else {
            ProgressBar pgAvatarDriver = (ProgressBar) findCachedView(ViewIds.pgAvatarDriver);
            if (pgAvatarDriver != null) {
                AppUtilsKt.hide(pgAvatarDriver);
            }
        }
    }

    /**
     * This method loads the info about the booking
     */
    public final void showBookingDetails(Booking booking) {
        // Renders the estimate of a locally stored booking before any receipt exists. Every amount
        // comes from the booking's BookETA, and a missing ETA counts as 0.0, so the sub-total then
        // shows as zero in the booking currency. The tip section follows isTipPayment and gets its
        // title here, and isFood chooses between the food and normal fare blocks.
        if (isTipPayment(booking)) {
            ConstraintLayout viewTip = (ConstraintLayout) findCachedView(ViewIds.viewTip);
            AppUtilsKt.show(viewTip);
            showTipOptions();
            android.widget.TextView tvTitleAddTip = (android.widget.TextView) findCachedView(ViewIds.tvTitleAddTip);
            String currencySymbol = PriceFormatter.instance.getCurrency2(booking.getCurrencyISO()).getSymbol();
            tvTitleAddTip.setText(getString(com.gojo.customer.R.string.question_ask_for_tip, currencySymbol));
        } else {
            ConstraintLayout viewTip = (ConstraintLayout) findCachedView(ViewIds.viewTip);
            AppUtilsKt.hide(viewTip);
        }
        // Food bookings show the order total and a payment method name, built from payment type,
        // wallet name and card mask, in place of the fare breakdown.
        if (booking.isFood()) {
            ConstraintLayout ctlFareDetail = (ConstraintLayout) findCachedView(ViewIds.ctlFareDetailFood);
            AppUtilsKt.show(ctlFareDetail);
            ConstraintLayout ctlNormalFare = (ConstraintLayout) findCachedView(ViewIds.ctlFareDetail);
            AppUtilsKt.hide(ctlNormalFare);
            android.widget.TextView tvTotalValue = (android.widget.TextView) findCachedView(ViewIds.tvTotalValue);
            String currency = booking.getCurrencyISO();
            BookEta bookEta = booking.getBookETA();
            double totalOrder = bookEta == null ? 0.0 : bookEta.getTotalOrder();
            tvTotalValue.setText(PriceFormatter.instance.formatCurrency(currency, totalOrder));
            android.widget.TextView tvPaymentMethodValue = (android.widget.TextView) findCachedView(ViewIds.tvPaymentMethodValue);
            Context context = requireContext();
            tvPaymentMethodValue.setText(PaymentFormatter.getPaymentMethodName(context, Integer.valueOf(booking.getPaymentType()), booking.getWalletName(), booking.getCardMask()));
        } else {
            ConstraintLayout ctlFareDetail = (ConstraintLayout) findCachedView(ViewIds.ctlFareDetailFood);
            AppUtilsKt.hide(ctlFareDetail);
            ConstraintLayout ctlNormalFare = (ConstraintLayout) findCachedView(ViewIds.ctlFareDetail);
            AppUtilsKt.show(ctlNormalFare);
            android.widget.TextView tv_sub_total_value = (android.widget.TextView) findCachedView(ViewIds.tv_sub_total_value);
            String currencySubTotal = booking.getCurrencyISO();
            BookEta bookEta = booking.getBookETA();
            tv_sub_total_value.setText(PriceFormatter.instance.formatCurrency(currencySubTotal, bookEta == null ? 0.0 : bookEta.getSubTotal()));
            BookEta bookEta2 = booking.getBookETA();
            double temp = bookEta2 == null ? 0.0 : bookEta2.getTechFee();
            // As on the receipt path, the tech fee, tax and promo rows show only for positive
            // amounts and are otherwise hidden with their caption and separator view.
            if (temp > 0.0) {
                android.widget.TextView tv_tech_fee_value = (android.widget.TextView) findCachedView(ViewIds.tv_tech_fee_value);
                String currencyISO2 = booking.getCurrencyISO();
                BookEta bookEta3 = booking.getBookETA();
                String technicalFee = PriceFormatter.instance.formatCurrency(currencyISO2, bookEta3 == null ? 0.0 : bookEta3.getTechFee());
                tv_tech_fee_value.setText(technicalFee);
            } else {
                android.widget.TextView tv_tech_fee_value = (android.widget.TextView) findCachedView(ViewIds.tv_tech_fee_value);
                AppUtilsKt.hide(tv_tech_fee_value);
                android.widget.TextView tv_tech_fee = (android.widget.TextView) findCachedView(ViewIds.tv_tech_fee);
                AppUtilsKt.hide(tv_tech_fee);
                View view2 = findCachedView(ViewIds.view2);
                AppUtilsKt.hide(view2);
            }
            BookEta bookEta4 = booking.getBookETA();
            double temp2 = bookEta4 == null ? 0.0 : bookEta4.getTax();
            if (temp2 > 0.0) {
                android.widget.TextView tv_tax_value = (android.widget.TextView) findCachedView(ViewIds.tv_tax_value);
                String currencyISO3 = booking.getCurrencyISO();
                BookEta bookEta5 = booking.getBookETA();
                String taxTxt = PriceFormatter.instance.formatCurrency(currencyISO3, bookEta5 == null ? 0.0 : bookEta5.getTax());
                tv_tax_value.setText(taxTxt);
            } else {
                android.widget.TextView tv_tax_value = (android.widget.TextView) findCachedView(ViewIds.tv_tax_value);
                AppUtilsKt.hide(tv_tax_value);
                android.widget.TextView tv_tax = (android.widget.TextView) findCachedView(ViewIds.tv_tax);
                AppUtilsKt.hide(tv_tax);
                View view3 = findCachedView(ViewIds.view3);
                AppUtilsKt.hide(view3);
            }
            BookEta bookEta6 = booking.getBookETA();
            double promoAmount = bookEta6 == null ? 0.0 : bookEta6.getPromoAmount();
            if (promoAmount > 0.0) {
                android.widget.TextView tv_promo_value = (android.widget.TextView) findCachedView(ViewIds.tv_promo_value);
                BookEta bookEta7 = booking.getBookETA();
                String amount = PriceFormatter.instance.formatCurrency(booking.getCurrencyISO(), bookEta7 == null ? 0.0 : bookEta7.getPromoAmount());
                String result = String.format("-%s", amount);
                tv_promo_value.setText(result);
            } else {
                android.widget.TextView tv_promo = (android.widget.TextView) findCachedView(ViewIds.tv_promo);
                AppUtilsKt.hide(tv_promo);
                android.widget.TextView tv_promo_value = (android.widget.TextView) findCachedView(ViewIds.tv_promo_value);
                AppUtilsKt.hide(tv_promo_value);
                View view4 = findCachedView(ViewIds.view4);
                AppUtilsKt.hide(view4);
            }
        }

        android.widget.TextView tv_fare_value = (android.widget.TextView) findCachedView(ViewIds.tv_fare_value);
        String currencyIso = booking.getCurrencyISO();

        // The fare line uses the ETA fare, or 0.0 when the ETA or its fare is missing.
        BookEta eta = booking.getBookETA();
        double total = 0.0;
        if (eta != null) {
            Double etaFare = eta.getEtaFare();
            if (etaFare != null) {
                total = etaFare;
            }
        }
        tv_fare_value.setText(PriceFormatter.instance.formatCurrency(currencyIso, total));

        String driverAvatar = booking.getDriverAvatar();
        String driverImageUrl;
        if (driverAvatar == null) {
            driverImageUrl = null;
        } else {
            DeliveryCompletedPresenter p = getPresenter();
            driverImageUrl = AppUtilsKt.buildImageUrl(driverAvatar, p.getImageServer());
        }

        boolean empty = driverImageUrl == null || driverImageUrl.length() == 0;
        if (!empty) {
            // Unlike the receipt path, a failed image load here also hides the spinner, so it does
            // not keep spinning when the avatar cannot be fetched.
            Glide.with(getActivity()).asBitmap().load(driverImageUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    ProgressBar pgAvatarDriver = (ProgressBar) findCachedView(ViewIds.pgAvatarDriver);
                    if (pgAvatarDriver != null) {
                        AppUtilsKt.hide(pgAvatarDriver);
                    }
                }

                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> animation) {
                    if (bitmap != null) {
                        CircleImageView imvDriverAvatar = (CircleImageView) findCachedView(ViewIds.imvDriverAvatar);
                        if (imvDriverAvatar != null) {
                            imvDriverAvatar.setImageBitmap(bitmap);
                        }
                        ProgressBar pgAvatarDriver = (ProgressBar) findCachedView(ViewIds.pgAvatarDriver);
                        if (pgAvatarDriver != null) {
                            AppUtilsKt.hide(pgAvatarDriver);
                        }
                    }
                }
            });
        } else {
            ProgressBar pgAvatarDriver = (ProgressBar) findCachedView(ViewIds.pgAvatarDriver);
            if (pgAvatarDriver != null) {
                AppUtilsKt.hide(pgAvatarDriver);
            }
        }
        String name = booking.getDriverFirstOrFullName();
        if (!(name == null || name.length() == 0)) {
            android.widget.TextView tvDriverName = (android.widget.TextView) findCachedView(ViewIds.tv_driver_name);
            AppUtilsKt.show(tvDriverName);
            ((android.widget.TextView) findCachedView(ViewIds.tv_driver_name)).setText(name);
        }
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Returns the view for an id from the map, or else looks it up under the fragment's root view
     * and caches it. Misses are not cached, so an id that is absent, or asked for before the view
     * exists, returns null and is searched again on the next call.
     */
    public View findCachedView(int id) {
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

    /**
     * Clearing after super drops references to the destroyed layout, so findCachedView looks views
     * up afresh in the next one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

}
