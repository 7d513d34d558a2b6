/*
 * Screen for one delivery booking: it looks the booking up by bookId in the view model, fills the
 * time, order id, fare, promo code and payment views, and appends DeliveryPartyView rows for the
 * pickup, each merchant and each recipient. Two bottom sheets interact: the view model's expand
 * state collapses the package sheet, and the package sheet's state switches the toolbar title,
 * header elevation and share item visibility. Views are found through a map cache that
 * onDestroyView empties. Cancelling goes through a confirm dialog whose listeners open
 * CancelActivity, and tapping the expand icon or a party row opens package details at a parcel
 * position.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gojo.customer.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralvalix.pegasus.Header;
import com.ralvalix.pegasus.ui.package_info_detail.PackageInfoDetailActivity;
import com.mivitra.lib.ui.QUpBottomSheetBehavior;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DeliveryDetailFragment extends BaseFragment<MyBookDetailViewModel> {
    /**
     * Outer sheet given through setSheetBehavior; onViewCreated expands it and makes it
     * non-hideable only if it was set before then.
     */
    public BottomSheetBehavior<?> sheetBehavior;
    /**
     * Package info sheet taken from frPackageInfo in onViewCreated; the cast there throws
     * ClassCastException unless that layout's behavior is a QUpBottomSheetBehavior. It stays null
     * when setup stops early for a missing booking.
     */
    public QUpBottomSheetBehavior<?> packageSheetBehavior;
    /**
     * Assigned only when tracking is enabled in onCreateOptionsMenu, so every use checks for null.
     */
    public MenuItem shareMenuItem;
    /**
     * Key for every booking lookup and for the cancel intent; saved under "bookId" in
     * onSaveInstanceState.
     */
    @Inject
    public String bookId = "";
    /**
     * Views found under the current fragment root, keyed by id; cleared in onDestroyView so views
     * of a destroyed hierarchy are not handed out later.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Inject
    public DeliveryDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Static bridge used by the lambdas and local classes here to open package info at a given
     * parcel position.
     */
    public static void launch(DeliveryDetailFragment fragment, Booking book, int parcelPosition) {
        fragment.openPackageInfo(book, parcelPosition);
    }

    public static void showConfirmDialog(DeliveryDetailFragment fragment) {
        fragment.showCancelConfirmDialog();
    }

    /**
     * Only state 1 acts, showing viewBottom and collapsing the package sheet; null and every other
     * value are ignored.
     */
    public void onExpandStateChanged(Integer expandState) {
        if (expandState != null && expandState == 1) {
            AppUtilsKt.showView(findViewCached(ViewIds.viewBottom));
            if (packageSheetBehavior != null) {
                packageSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    /**
     * Returns null and finishes the host activity when the view model has no booking for bookId,
     * so each caller must stop on null.
     */
    public final Booking getCurrentBook() {
        Booking book = getViewModel().findBook(bookId);
        if (book == null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return null;
        }
        return book;
    }

    public final void openPackageInfo(Booking book, int parcelPosition) {
        // Opens package details for the booking at the given parcel position with request code 0.
        startActivityForResult(
                PackageInfoDetailActivity.Companion.newIntent(
                        requireActivity(),
                        book,
                        parcelPosition
                ), 0
        );
    }

    @Override
    @SuppressLint("NewApi")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        setupHeader((Header) findViewCached(ViewIds.header));
        // Expanding and locking the outer sheet is skipped when setSheetBehavior was not called
        // before the view was created.
        if (sheetBehavior != null) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        if (sheetBehavior != null) {
            sheetBehavior.setHideable(false);
        }
        // Observed with the view lifecycle owner so updates stop when this view is destroyed.
        getViewModel().getExpandState().observe(getViewLifecycleOwner(),
                (Observer<Integer>) state -> onExpandStateChanged(state));
        // With no booking the activity is finishing and the rest of setup is skipped, including
        // the package sheet and the binding of details.
        Booking book = getCurrentBook();
        if (book == null) {
            return;
        }
        getViewModel().setCurrentPage(1);
        // The expand icon always opens package info at parcel position 0.
        AppUtilsKt.setClickLogger(findViewCached(ViewIds.imv_expand), it -> {
            launch(this, book, 0);
            return Unit.INSTANCE;
        });
        if (!book.isShowCancel()) {
            AppUtilsKt.hideView(findViewCached(ViewIds.btn_cancel));
        } else {
            AppUtilsKt.showView(findViewCached(ViewIds.btn_cancel));
        }
        ((Button) findViewCached(ViewIds.btn_cancel)).setBackgroundTintList(
                ContextCompat.getColorStateList(requireActivity(), R.color.tint_button_cancel));
        // The cancel button only opens the confirm dialog; the cancellation itself starts from
        // that dialog's listener.
        AppUtilsKt.setClickLogger(
                findViewCached(ViewIds.btn_cancel), it -> {
                    showConfirmDialog(this);
                    return Unit.INSTANCE;
                });
        packageSheetBehavior =
                (QUpBottomSheetBehavior<?>) BottomSheetBehavior.from((FrameLayout) findViewCached(ViewIds.frPackageInfo));
        if (packageSheetBehavior != null) {
            // The user cannot drag the package sheet, so its state changes come from code such as
            // onExpandStateChanged.
            packageSheetBehavior.setDraggable(false);
        }
        if (packageSheetBehavior != null) {
            // The callback ignores newState and reads the behavior's current state; states other
            // than expanded and collapsed change nothing.
            AppUtilsKt.setBottomSheetStateListener(packageSheetBehavior, newState -> {
                Integer state = packageSheetBehavior == null ? null : packageSheetBehavior.getState();
                if (state != null && state == BottomSheetBehavior.STATE_EXPANDED) {
                    if (shareMenuItem != null) {
                        shareMenuItem.setVisible(false);
                    }
                    setToolbarTitle(getString(R.string.package_details));
                    ((Header) findViewCached(ViewIds.header)).setElevation(0f);
                } else if (state != null && state == BottomSheetBehavior.STATE_COLLAPSED) {
                    ((Header) findViewCached(ViewIds.header)).setElevation(getResources().getDimension(R.dimen.pad_4));
                    // Statuses 4, 0 and 5 hide the share item, so a booking with status 5 hides it
                    // and one with status 2 shows it; onCreateOptionsMenu uses the same list, so
                    // both must change together.
                    ArrayList<Integer> declineStatuses = new ArrayList<>(Arrays.asList(4, 0, 5));
                    if (shareMenuItem != null) {
                        // book is the booking captured when the view was created, not looked up
                        // again.
                        shareMenuItem.setVisible(!declineStatuses.contains(book.getStatus()));
                    }
                    setToolbarTitle(getString(R.string.order_details));
                }
                return Unit.INSTANCE;
            });
        }
        // Runs only after the sheets are configured and a booking was found.
        bindBookDetails(book);
    }

    @SuppressLint("InflateParams")
    public final void showCancelConfirmDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
        BottomSheetDialog mBottomSheetDialog = AppUtilsKt.createBottomSheetDialog(requireContext());

        TextView tvContent = dialogView.findViewById(R.id.tv_content_mess);
        Button btnYes = dialogView.findViewById(R.id.btnYes);
        Button btnNo = dialogView.findViewById(R.id.btnNo);

        tvContent.setText(getString(R.string.confirm_cancel_order));

        // The button with id btnYes is labelled no and only dismisses, while btnNo is labelled yes
        // and leads to cancellation, so labels and handlers must be changed together.
        btnYes.setText(R.string.no);
        AppUtilsKt.setClickLogger(btnYes, new CancelDialogListener(mBottomSheetDialog));
        btnNo.setText(R.string.yes);
        AppUtilsKt.setClickLogger(btnNo, new CancelBookListener(mBottomSheetDialog, this));

        mBottomSheetDialog.setContentView(dialogView);
        mBottomSheetDialog.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        ArrayList<Integer> declineStatuses = new ArrayList<>(Arrays.asList(4, 0, 5));

        // Without tracking, the share item is never inflated and shareMenuItem is not assigned
        // here.
        if (getViewModel().isTrackingEnabled()) {
            inflater.inflate(R.menu.action_share, menu);
            shareMenuItem = menu.findItem(R.id.actionShare);
        }

        // This lookup can also finish the activity when the booking is gone.
        Booking book = getCurrentBook();
        if (book == null) {
            return;
        }

        if (shareMenuItem != null) {
            shareMenuItem.setVisible(!declineStatuses.contains(book.getStatus()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Opening tracking does not consume the event; the superclass result is still returned.
        if (itemId == R.id.actionShare) {
            getViewModel().openTracking();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("bookId", bookId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the superclass call so a later onViewCreated starts with an empty cache.
        clearViewCache();
    }

    public final void bindBookDetails(Booking book) {
        // cal1 is "now" and cal2 is the pickup time. Today compares day, month and year; tomorrow
        // compares day and month.
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        // requireNonNull throws when the booking has no pickup time, before any view in this
        // method is filled.
        cal2.setTimeInMillis(
                DateFormatter.instance.parseDate(
                        Objects.requireNonNull(book.getPickUpTime())
                ).getTime());

        int today = cal1.get(Calendar.DATE);
        int todayMonth = cal1.get(Calendar.MONTH);
        int todayYear = cal1.get(Calendar.YEAR);

        // Calendar is lenient by default, so adding one through set rolls into the next month or
        // year; on the last day of a month DATE becomes 1 and MONTH moves on.
        cal1.set(Calendar.DATE, today + 1);

        int tomorrow = cal1.get(Calendar.DATE);

        int pickUpTime = cal2.get(Calendar.DATE);

        // All three branches show the same formatted time; only the today or tomorrow suffix
        // differs, and other days show the time alone.
        if (today == pickUpTime && todayMonth == cal2.get(Calendar.MONTH)
                && todayYear == cal2.get(Calendar.YEAR)) {
            String timeTxt = String.format(
                    "%s (%s)",
                    DateFormatter.instance.formatTime(
                            book.getPickUpTime() != null ? book.getPickUpTime() : "",
                            null,
                            getViewModel().timeFormat()
                    ),
                    getString(R.string.today)
            );
            ((TextView) findViewCached(ViewIds.tv_time)).setText(timeTxt);
        } else if (tomorrow == pickUpTime && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)) {
            String timeTxt = String.format(
                    "%s (%s)",
                    DateFormatter.instance.formatTime(
                            book.getPickUpTime() != null ? book.getPickUpTime() : "",
                            null,
                            getViewModel().timeFormat()
                    ),
                    getString(R.string.tomorrow)
            );
            ((TextView) findViewCached(ViewIds.tv_time)).setText(timeTxt);
        } else {
            ((TextView) findViewCached(ViewIds.tv_time)).setText(DateFormatter.instance.formatTime(
                    book.getPickUpTime() != null ? book.getPickUpTime() : "",
                    null,
                    getViewModel().timeFormat()
            ));
        }

        ((TextView) findViewCached(ViewIds.tv_order_id)).setText(String.format("#%s", book.getBookId()));

        // show bookETA info
        if (book.getBookETA() != null) {
            // Fare and promo views are set only when bookETA exists; a null fare is shown as 0.0
            // in the booking's currency.
            Double etaFare = book.getBookETA().getEtaFare();
            ((com.mivitra.lib.ui.TextView) findViewCached(ViewIds.tv_fare)).setText(
                    PriceFormatter.instance.formatCurrency(
                            book.getCurrencyISO(),
                            etaFare == null ? 0.0 : etaFare
                    ));
            CharSequence promoCode = book.getBookETA().getPromoCode();
            // Only a null or zero-length promo code hides the view, so text of spaces still shows
            // it.
            boolean isPromoEmpty = promoCode == null || promoCode.length() == 0;
            if (!isPromoEmpty) {
                AppUtilsKt.showView(findViewCached(ViewIds.tv_promo_code));
                ((com.mivitra.lib.ui.TextView) findViewCached(ViewIds.tv_promo_code))
                        .setText(book.getBookETA().getPromoCode());
            } else {
                AppUtilsKt.hideView(findViewCached(ViewIds.tv_promo_code));
            }
        }
        // show payment
        boolean isZTPaymentFlow = getViewModel().getCustomizeWallet();
        ((com.mivitra.lib.ui.TextView) findViewCached(ViewIds.tv_payment_method)).setText(
                PaymentFormatter.getPaymentMethodName(
                        requireContext(),
                        Integer.valueOf(book.getPaymentType()),
                        book.getWalletName(),
                        book.getCardMask()
                ));
        // Puts the payment icon on the same text view, choosing the card icon from payment type,
        // the custom wallet flag and card type.
        AppUtilsKt.loadCardTextDrawable(
                (com.mivitra.lib.ui.TextView) findViewCached(ViewIds.tv_payment_method),
                getViewModel().imageBaseUrl(),
                book.getIconUrl(),
                BookingReceipt.getCardIcon(book.getPaymentType(), isZTPaymentFlow, book.getCardType()),
                0
        );
        // Party rows are appended after every booking field is bound.
        addPersonalInfoViews(book);
    }

    public final void addPersonalInfoViews(Booking book) {
        // Recipient count, 0 when the list is null, passed unchanged to every row.
        int count = 0;
        DeliveryInfo deliveryInfo = book.getDeliveryInfo();
        // Without delivery info no party rows are added.
        if (deliveryInfo == null) {
            return;
        }

        if (deliveryInfo.getRecipients() != null) {
            count = deliveryInfo.getRecipients().size();
        }

        int canViewPickupInfo = getViewModel().getPickupInfoVisibility();

        // Only a shop-for-you booking with at least one merchant passes its first merchant to the
        // pickup row; otherwise null is passed.
        DeliveryInfo.DeliveryParty shopForYouMerchant = null;
        if (deliveryInfo.isShopForYou()) {
            if (deliveryInfo.getMerchants() != null && !deliveryInfo.getMerchants().isEmpty()) {
                shopForYouMerchant = deliveryInfo.getMerchants().get(0);
            }
        }

        // The third DeliveryPartyView argument is 0 for the pickup, 1 for every merchant and
        // counts up from 2 for recipients, so three recipients get 2, 3 and 4.
        int indexRecipient = 2;

        // The pickup row needs both a pickup and its address, and its action does nothing.
        if (deliveryInfo.getPickup() != null && deliveryInfo.getPickup().getAddress() != null) {
            ((LinearLayout) findViewCached(ViewIds.llPersonalInfo)).addView(
                    new DeliveryPartyView(
                            requireContext(),
                            deliveryInfo.getPickup(),
                            0,
                            canViewPickupInfo,
                            count,
                            shopForYouMerchant,
                            null,
                            NoOpAction.INSTANCE
                    )
            );
        }

        ArrayList<DeliveryInfo.DeliveryParty> merchants = deliveryInfo.getMerchants();
        if (merchants != null) {
            // Every merchant row opens package info at parcel position 0.
            for (DeliveryInfo.DeliveryParty merchant : merchants) {

                final class OpenBookAction extends Lambda implements Function0 {
                    OpenBookAction() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        launch(DeliveryDetailFragment.this, book, 0);
                        return Unit.INSTANCE;
                    }
                }

                OpenBookAction openBookAction = new OpenBookAction();

                ((LinearLayout) findViewCached(ViewIds.llPersonalInfo)).addView(
                        new DeliveryPartyView(
                                requireContext(),
                                merchant,
                                1,
                                canViewPickupInfo,
                                count,
                                null,
                                null,
                                openBookAction
                        )
                );
            }
        }

        ArrayList<DeliveryInfo.DeliveryParty> recipients = deliveryInfo.getRecipients();
        if (recipients != null) {
            // index is the recipient's place in the list and becomes the parcel position it opens,
            // apart from indexRecipient; the second recipient opens parcel 1 and gets row value 3.
            int index = 0;
            for (DeliveryInfo.DeliveryParty deliveryParty : recipients) {
                final class RecipientAction extends Lambda implements Function0 {
                    /**
                     * Copied at construction because a local class may capture only effectively
                     * final locals, so each row keeps its own position.
                     */
                    private final int index;

                    RecipientAction(int index) {
                        super(0);
                        this.index = index;
                    }

                    @Override
                    public Object invoke() {
                        launch(DeliveryDetailFragment.this, book, index);
                        return Unit.INSTANCE;
                    }
                }

                RecipientAction recipientAction = new RecipientAction(index);

                ((LinearLayout) findViewCached(ViewIds.llPersonalInfo)).addView(
                        new DeliveryPartyView(
                                requireContext(),
                                deliveryParty,
                                indexRecipient++,
                                canViewPickupInfo,
                                count,
                                null,
                                null,
                                recipientAction
                        )
                );
                // Incremented after the row is added so the first recipient opens parcel 0.
                index++;
            }
        }
    }

    @Subscribe
    public final void onEditDestinationResponse(DestinationEvent response) {
        // Acts only when the event's edit flag is false; a true flag leaves the destination views
        // as they are.
        if (!response.getEditDestination()) {
            Booking book = getCurrentBook();
            if (book == null) {
                return;
            }

            // Destination views are hidden only when the book has no destination. Both destination
            // rows lose their click handling either way.
            if (book.getDestination() == null) {
                AppUtilsKt.hideView(findViewCached(ViewIds.tvExtraDestination));
                AppUtilsKt.hideView(findViewCached(ViewIds.vExtra));
                AppUtilsKt.hideView(findViewCached(ViewIds.tvDestination));
            }

            AppUtilsKt.setClickLogger(findViewCached(ViewIds.tvDestination), null);
            AppUtilsKt.setClickLogger(findViewCached(ViewIds.tvExtraDestination), null);
        }
    }

    @Subscribe
    public final void onMessageResponse(NoteEvent response) {
        // No action needed for this event.
    }

    /**
     * Must be called before onViewCreated for the sheet to be expanded and locked there.
     */
    public final void setSheetBehavior(BottomSheetBehavior<?> sheetBehavior) {
        this.sheetBehavior = sheetBehavior;
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    @Override
    public int getLayoutId() {
        return R.layout.delivery_detail_frag;
    }

    /**
     * Returns the cached view, else searches the fragment root and caches only a view it found; it
     * returns null with no root or no match, and such misses are searched again on the next call.
     */
    public View findViewCached(int viewId) {
        Map<Integer, View> viewCache = this.viewCache;
        View view = viewCache.get(viewId);
        if (view == null) {
            View root = getView();
            if (root != null) {
                view = root.findViewById(viewId);
                if (view != null) {
                    viewCache.put(viewId, view);
                    return view;
                }
            }
            view = null;
        }
        return view;
    }
}
