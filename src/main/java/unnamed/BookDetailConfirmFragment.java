/*
 * Shows one booking's details (addresses, rate type, note, payment, flight info, added services,
 * tip and fare or promo) above a driver card that swaps between two layouts as a bottom sheet
 * expands and collapses. Each refresh re-reads the booking from the view model by bookId.
 * refreshBook binds the driver card, or asks the view model for driver data first, and then binds
 * the detail rows. Updates arrive through LiveData observers for driver info and tip results,
 * through bus events for note, destination and status changes, and through a reload on resume
 * after a pause. Views come from an id-keyed cache that must be cleared when the view is
 * destroyed.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gojo.customer.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mivitra.lib.ui.QUpBottomSheetBehavior;
import com.mivitra.lib.ui.TextView;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.transition.AutoTransition;
import androidx.transition.Scene;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Also acts as a one-shot layout listener on scene_root, so that the bottom sheet's peek height
 * can be set once the driver card has been measured.
 */
public final class BookDetailConfirmFragment extends BaseFragment<MyBookDetailViewModel>
        implements View.OnLayoutChangeListener {

    /**
     * Filled by injection. Every lookup in bookDetail passes this id to the view model, so it must
     * be set before the view is created; an id with no booking makes bookDetail finish the
     * activity.
     */
    @Inject
    public String bookId = "";

    /**
     * Set from outside the fragment and may be null; every use checks for null. It must be
     * assigned before onViewCreated, or the sheet never gets its callback, swipe setting or peek
     * height.
     */
    public QUpBottomSheetBehavior<?> bottomSheet;

    /**
     * Both scenes share scene_root as their root. mAScene holds the compact bookDriverInfo card
     * and mAnotherScene the expanded driverView, and TransitionManager.go swaps which one is
     * attached.
     */
    public Scene mAScene;
    public Scene mAnotherScene;
    /**
     * Lifecycle marker: -1 before the first resume, 3 while resumed, 4 after a pause. onResume
     * reads it to decide whether to reload, and onBookStatusChanged reads it to ignore events
     * unless the value is 3.
     */
    public int state = -1;
    public View bookDriverInfo;
    public View driverView;
    /**
     * True only for traveler type 1 when the view model's shouldHideFare is true. While it holds,
     * showPromo does nothing and bindBookDetails hides the promo row.
     */
    public boolean isBusinessTraveler;
    public boolean superHelper;
    /**
     * The tip sent to updateTip that is still waiting for a result. tip takes this value only when
     * the ETA observer gets non-null data, so a failed update leaves tip at its old value.
     */
    public int pendingTip;
    public int tip;
    /**
     * Kept so that both the cancel button and the ETA observer can close the latest tip dialog.
     * Each showTipDialog call replaces it.
     */
    public AlertDialog tipDialog;

    /**
     * Maps view ids to views under the fragment's root. Entries belong to one view hierarchy,
     * which is why onDestroyView clears it.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();


    @Inject
    public BookDetailConfirmFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both driver layouts are inflated unattached, with attachToRoot false, because
        // onViewCreated hands them to Scenes that attach one at a time under scene_root. Inflating
        // here, before the root exists, keeps them ready for that step.
        this.driverView = inflater.inflate(R.layout.book_driver_info_, container, false);
        this.bookDriverInfo = inflater.inflate(R.layout.book_driver_info, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marking the pause lets onResume tell a return from the background apart from the first
        // resume after onViewCreated.
        this.state = 4;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The old state is read before it is overwritten with 3. Only a resume that follows a
        // pause (4) reloads the booking; the first resume sees -1 and skips the reload, since
        // onViewCreated has already refreshed.
        int previousState = this.state;
        this.state = 3;
        if (previousState == 4) {
            Booking booking = bookDetail();
            if (booking == null) {
                return;
            }
            refreshBook(booking);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null booking means bookDetail has already asked the activity to finish, so no setup is
        // done: no scenes, observers, click handlers or sheet callback.
        Booking booking = bookDetail();
        if (booking == null) {
            return;
        }
        // Business travelers whose fleet hides corporate fares (shouldHideFare) never get the promo row from showPromo.
        isBusinessTraveler = booking.getTravelerType() == 1 && Objects.requireNonNull(getViewModel())
                .shouldHideFare();

        superHelper = booking.getSuperHelper();

        // Both scenes are built on the same root view. That root must exist in the fragment layout
        // before onViewCreated runs, because the cast and the Scene constructor need a real
        // FrameLayout.
        this.mAScene = new Scene((FrameLayout) findCachedViewById(ViewIds.scene_root), bookDriverInfo);
        this.mAnotherScene = new Scene((FrameLayout) findCachedViewById(ViewIds.scene_root), driverView);

        // initial state
        TransitionManager.go(mAScene, new AutoTransition());

        // A null tip leaves the field at 0, which the dialog then shows as an empty box.
        if (booking.getTip() != null) {
            this.tip = booking.getTip();
        }

        // viewmodel observable
        MyBookDetailViewModel viewModel = getViewModel();
        if (viewModel != null) {
            // Driver data requested by refreshBook comes back here and goes through
            // updateDriverFromEvent, which stores it on the booking and rebinds the driver card.
            viewModel.getDriverInfo().observe(getViewLifecycleOwner(), driver -> onDriverInfoChanged(driver));

            viewModel.getEtaEvent().observe(this.getViewLifecycleOwner(),
                    data -> {
                        // Null data means the tip update failed. The snackbar reports it, and tip,
                        // the booking and the dialog are left as they were, so the user can retry
                        // from the open dialog.
                        if (data == null) {
                            AppUtilsKt.showSnackbar(requireActivity(), R.string.error_update_tip, 0, () -> Unit.INSTANCE);
                            return;
                        }
                        // The label, the tip field and the booking all take the pending value
                        // before the ETA part runs. So the tip is committed even when the response
                        // carries no ETA.
                        showTipPercent(pendingTip);
                        tip = pendingTip;
                        booking.setTip(tip);
                        // Only a response with a body updates the fare. The booking is written
                        // back through updateBook before bindPromo redraws the fare row from its
                        // new ETA.
                        if (data.getResponse() != null) {
                            booking.setBookETA(data.getResponse().getEta().getFare());
                            Objects.requireNonNull(getViewModel()).updateBook(booking);
                            bindPromo(booking);
                        }
                        // The dialog closes only on success; on failure the early return keeps it
                        // open.
                        if (tipDialog != null) {
                            tipDialog.cancel();
                        }
                    }
            );
        }

        // cancel book
        AppUtilsKt.setClickLogger(findCachedViewById(ViewIds.btn_cancel), new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                // Each handler captures the booking read in onViewCreated and uses only its ids,
                // so later changes to other fields of that booking do not affect these calls.
                getViewModel().cancelBook(booking.getFleetId(), booking.getBookId());
                return Unit.INSTANCE;
            }
        });
        AppUtilsKt.setClickLogger(findCachedViewById(ViewIds.tvAddServices), new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                getViewModel().openAddServices(booking.getBookId());
                return Unit.INSTANCE;
            }
        });
        AppUtilsKt.setClickLogger(findCachedViewById(ViewIds.tvDestination), new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                getViewModel().editDestination(booking.getBookId());
                return Unit.INSTANCE;
            }
        });
        AppUtilsKt.setClickLogger(findCachedViewById(ViewIds.tvExtraDestination), new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                getViewModel().editExtraDestination(booking.getBookId());
                return Unit.INSTANCE;
            }
        });
        // Looked up on the inflated bookDriverInfo rather than through findCachedViewById, so the
        // lookup finds the button whichever scene is currently attached under scene_root.
        AppUtilsKt.setClickLogger(bookDriverInfo.findViewById(ViewIds.btnCall), new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                getViewModel().callDriver();
                return Unit.INSTANCE;
            }
        });
        AppUtilsKt.setClickLogger(bookDriverInfo.findViewById(ViewIds.btnChat), new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                getViewModel().chatWithDriver();
                return Unit.INSTANCE;
            }
        });
        AppUtilsKt.setClickLogger(findCachedViewById(ViewIds.tvNote), new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                getViewModel().editNote(booking.getBookId());
                return Unit.INSTANCE;
            }
        });
        AppUtilsKt.setClickLogger(findCachedViewById(ViewIds.tvTip), new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                showTipDialog();
                return Unit.INSTANCE;
            }
        });
        // Tip row visibility. Intercity bookings always hide it. Otherwise it shows only when
        // tipping is enabled and the ETA markup difference is exactly 0.0; a missing ETA counts as
        // 0.0. For example, with tipping on and a markup difference of 2.5, the row is hidden.
        BookEta bookETA = booking.getBookETA();
        double markupDifference = bookETA == null ? 0.0 : bookETA.getMarkupDifference();
        if (booking.isIntercity()) {
            AppUtilsKt.hideView(findCachedViewById(ViewIds.tvTip));
        } else if (Objects.requireNonNull(getViewModel()).isTipEnabled() && markupDifference == 0.0) {
            AppUtilsKt.showView(findCachedViewById(ViewIds.tvTip));
        } else {
            AppUtilsKt.hideView(findCachedViewById(ViewIds.tvTip));
        }
        AppUtilsKt.setClickLogger(bookDriverInfo.findViewById(ViewIds.btnTrack),
                new Function1<View, Unit>() {
                    @Override
                    public Unit invoke(View view) {
                        getViewModel().openTracking();
                        return Unit.INSTANCE;
                    }
                }
        );
        // Swiping is turned off before the callback is set, so the callback below reacts to state
        // changes made by code outside this fragment.
        if (bottomSheet != null) {
            bottomSheet.setSwipeEnabled(false);
        }
        if (bottomSheet != null) {
            bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // Callbacks can still arrive after the fragment is detached. The guard stops
                    // scene changes and view-model calls at that point.
                    if (!isAdded()) {
                        return;
                    }
                    switch (newState) {
                        case BottomSheetBehavior.STATE_EXPANDED: {
                            Transition transition = new AutoTransition();
                            transition.setDuration(500);

                            // Expanding swaps in the larger driverView card over 500 ms and tells
                            // the view model that the driver info is expanded.
                            TransitionManager.go(mAnotherScene, transition);

                            MyBookDetailViewModel viewModel = getViewModel();
                            if (viewModel != null) {
                                viewModel.setDriverInfoExpanded(true);
                            }
                            break;
                        }
                        // Collapsing restores the compact card with AutoTransition's default
                        // duration, matching the scene set up in onViewCreated.
                        case BottomSheetBehavior.STATE_COLLAPSED: { // initial
                            AutoTransition transition = new AutoTransition();
                            TransitionManager.go(mAScene, transition);

                            MyBookDetailViewModel viewModel = getViewModel();
                            if (viewModel != null) {
                                viewModel.setDriverInfoExpanded(false);
                            }
                            break;
                        }
                    }
                }

                @Override
                public void onSlide(View view, float v) {
                    if (!isAdded()) {
                        return;
                    }
                    // Past 30% of the slide the expanded card is shown early, before the sheet
                    // settles. Sliding back below 0.3 does not revert it; only STATE_COLLAPSED
                    // brings the compact card back.
                    if (v > 0.3) {

                        Transition transition = new AutoTransition();
                        transition.setDuration(500);

                        TransitionManager.go(mAnotherScene, transition);

                        MyBookDetailViewModel viewModel = getViewModel();
                        if (viewModel != null) {
                            viewModel.setDriverInfoExpanded(true);
                        }
                    }
                }
            });
        }
        // This first full bind runs after the scenes, observers and sheet are ready; later rebinds
        // come from onResume, bus events and observers.
        refreshBook(booking);
    }



    /**
     * Returns null when the view model has no booking for bookId and, in that case, finishes the
     * host activity if one is attached. Every caller returns early on null, so a missing booking
     * ends the screen rather than drawing empty rows.
     */
    public final Booking bookDetail() {
        Booking booking = Objects.requireNonNull(getViewModel()).findBook(this.bookId);
        if (booking == null) {
            Activity activity = this.getActivity();

            if (activity != null) {
                activity.finish();
            }
        }
        return booking;
    }

    /**
     * Used when there is no vehicle image, so the avatar sits at a vertical bias of 0.5 in its
     * ConstraintLayout. Params of any other type are left as they are.
     */
    public final void centerDriverAvatar() {
        View view = bookDriverInfo.findViewById(ViewIds.imvDriverAvatar);
        ViewGroup.LayoutParams cLayout = view == null ? null : view.getLayoutParams();
        if (cLayout instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) cLayout;
            params.verticalBias = 0.5f;
            View avatar = bookDriverInfo.findViewById(ViewIds.imvDriverAvatar);
            if (avatar != null) {
                avatar.setLayoutParams(params);
            }
        }
    }

    /**
     * Both rate-type views are shown first, so any of the three known types leaves them visible.
     * An unknown value hides them again in the final branch.
     */
    public final void bindRateType(int rateType) {
        AppUtilsKt.showView(findCachedViewById(ViewIds.v8));
        AppUtilsKt.showView(findCachedViewById(ViewIds.tv_type_rate));

        TextView typeRate = (TextView) findCachedViewById(ViewIds.tv_type_rate);
        // fromValue maps the stored int to the enum; values outside the three handled types fall
        // through to the hiding branch.
        Booking.RateType type = Booking.RateType.Companion.fromValue(rateType);
        if (type == Booking.RateType.ROUND_TRIP) {
            typeRate.setText(getText(R.string.round_trip));
            ClickBinder.setDrawable(typeRate, R.drawable.ic_flat_rate, 0, 0, 0);

        } else if (type == Booking.RateType.HOURLY) {
            typeRate.setText(getText(R.string.duration));
            ClickBinder.setDrawable(typeRate, R.drawable.ic_duration, 0, 0, 0);

        } else if (type == Booking.RateType.FLAT_RATE) {
            typeRate.setText(getText(R.string.flat_rate));
            ClickBinder.setDrawable(typeRate, R.drawable.ic_flat_rate, 0, 0, 0);

        } else {
            AppUtilsKt.hideView(typeRate);
            AppUtilsKt.hideView(findCachedViewById(ViewIds.v8));
        }
    }

    /**
     * Builds a new tip dialog on each call. Save only sends the request; the result is handled by
     * the ETA observer set up in onViewCreated.
     */
    @SuppressLint({"InflateParams"})
    public final void showTipDialog() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        AlertDialog.Builder builder = AppUtilsKt.createLoadingDialogBuilder(activity);
        View dialogLayout = getLayoutInflater().inflate(R.layout.set_tip_dialog, null);
        EditText edtTip = dialogLayout.findViewById(R.id.edtTipValue);
        Button btnSave = dialogLayout.findViewById(R.id.btnSave);
        Button btnCancel = dialogLayout.findViewById(R.id.btnCancel);

        builder.setView(dialogLayout);
        tipDialog = builder.create();

        // A tip of 0 shows as an empty box, and the cursor is moved to the end of any prefilled
        // value.
        edtTip.setText(tip == 0 ? "" : String.valueOf(tip));
        edtTip.setSelection(edtTip.getText().length());
        // TipInputListener receives the save button, the field and this fragment, so it can react
        // to each edit of the entered value.
        AppUtilsKt.addTextWatcher(edtTip, new TipInputListener(btnSave, edtTip, this));

        AppUtilsKt.setClickLogger(btnSave, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                // The entered text is parsed into pendingTip and sent to the view model. tip
                // itself changes only when the ETA observer gets a non-null result.
                pendingTip = Integer.parseInt(edtTip.getText().toString());
                getViewModel().updateTip(bookId, pendingTip);
                return Unit.INSTANCE;
            }
        });
        AppUtilsKt.setClickLogger(btnCancel, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                hideKeyboard();
                if (tipDialog != null) {
                    tipDialog.cancel();
                }
                return Unit.INSTANCE;
            }
        });
        // The keyboard is requested for the tip field before the dialog is shown.
        showKeyboard(edtTip);
        if (tipDialog != null) {
            tipDialog.show();
        }
    }

    private void onDriverInfoChanged(DriverInfo driver) {
        updateDriverFromEvent(driver);
    }

    /**
     * Driver fields are copied onto the booking and saved through updateBook only when driver data
     * is present. A null driver still triggers bindDriverInfo with what the booking already holds.
     */
    public final void updateDriverFromEvent(DriverInfo driver) {
        Booking booking = bookDetail();
        if (booking == null) {
            return;
        }

        if (driver != null) {
            booking.setPlateNumber(driver.getPlateNumber());
            booking.setLiked(driver.getLiked());
            booking.setDriverFirstName(driver.getFirstName());
            booking.setDriverLastName(driver.getLastName());
            booking.setDriverAvatar(driver.getAvatar());
            booking.setDriverPhone(driver.getPhone());
            booking.setVhcId(driver.getVhcId());
            booking.setCompanyName(driver.getCompanyName());
            booking.setDriverEvpNumber(driver.getEvpNumber());
            booking.setDriverEvpExpiryDate(driver.getEvpExpiryDate());

            Objects.requireNonNull(getViewModel()).updateBook(booking);
        }
        bindDriverInfo(booking);
    }

    /**
     * Showing depends on isBusinessTraveler, while hidePromo always hides. A business traveler
     * with hidden fares can therefore never see the promo row come back.
     */
    public final void showPromo() {
        if (!isBusinessTraveler) {
            AppUtilsKt.showView(findCachedViewById(ViewIds.tvPromo));
            AppUtilsKt.showView(findCachedViewById(ViewIds.v5));
        }
    }

    public final void hidePromo() {
        AppUtilsKt.hideView(findCachedViewById(ViewIds.tvPromo));
        AppUtilsKt.hideView(findCachedViewById(ViewIds.v5));
    }

    /**
     * Adds the one-shot layout listener again on each bind, so the peek height is recomputed after
     * every refresh changes the card's size.
     */
    public final void bindBookDetails(Booking booking) {
        ((FrameLayout) findCachedViewById(ViewIds.scene_root)).addOnLayoutChangeListener(this);

        ((TextView) findCachedViewById(ViewIds.tvCarTypeName)).setText(booking.getVehicleTypeRequest());
        ((TextView) findCachedViewById(ViewIds.tvPickUp)).setText(AddressUtilsKt.address(booking.getPickup()));
        if (booking.getDestination() != null) {
            ((TextView) findCachedViewById(ViewIds.tvDestination))
                    .setText(AddressUtilsKt.address(booking.getDestination()));
        }

        List<Location2> extraDestinations = booking.getExtraDestinations();
        // The rate-type row appears only when there are no extra destinations. With extra
        // destinations, only the first one is shown, the main destination gets the second
        // destination icon and the rate row is hidden.
        if (extraDestinations == null || extraDestinations.isEmpty()) {
            bindRateType(booking.getEtaTypeRate());
            AppUtilsKt.hideView(findCachedViewById(ViewIds.vExtra));
            AppUtilsKt.hideView(findCachedViewById(ViewIds.tvExtraDestination));
        } else {
            AppUtilsKt.showView(findCachedViewById(ViewIds.tvExtraDestination));
            AppUtilsKt.showView(findCachedViewById(ViewIds.vExtra));
            ((TextView) findCachedViewById(ViewIds.tvExtraDestination))
                    .setText(AddressUtilsKt.address(extraDestinations.get(0)));
            ClickBinder.setDrawable((TextView) findCachedViewById(ViewIds.tvDestination), R.drawable.ic_des_2,
                    0, 0, 0);
            AppUtilsKt.hideView(findCachedViewById(ViewIds.v8));
            AppUtilsKt.hideView(findCachedViewById(ViewIds.tv_type_rate));
        }

        TextView tvNote = (TextView) findCachedViewById(ViewIds.tvNote);
        // For bookings flagged superHelper the note row shows the booking's instructions, with the
        // items-to-get hint; otherwise it shows the plain note. In both cases empty text leaves
        // the row untouched.
        if (superHelper) {
            Instructions instruction = booking.getInstructions();
            tvNote.setHint(getString(R.string.items_to_get));
            if (instruction != null && !(instruction.getContent() == null || instruction.getContent().length() == 0)) {
                tvNote.setText(instruction.getContent());
            }
        } else {
            CharSequence note = booking.getNote();
            if (!(note == null || note.length() == 0)) {
                tvNote.setText(booking.getNote());
            }
        }

        // Number of pax and number of luggage
        if (booking.getPaxNumber() == null || booking.getLuggageNumber() == null) {
            AppUtilsKt.hideView(findCachedViewById(ViewIds.tv_pax_luggage));
        } else {
            AppUtilsKt.showView(findCachedViewById(ViewIds.tv_pax_luggage));
            ((TextView) findCachedViewById(ViewIds.tv_pax_luggage)).setText(getString(R.string.pax_luggage_number,
                    String.valueOf(booking.getPaxNumber()),
                    String.valueOf(booking.getLuggageNumber())));
        }
        // The fare or promo row is bound before the traveler-type check further down, which may
        // hide it again for business travelers.
        bindPromo(booking);

        // The wallet flag is passed to getCardIcon as its second argument, together with the
        // payment type and card type, to choose the fallback payment icon.
        boolean isIntercityCard = Objects.requireNonNull(getViewModel()).getCustomizeWallet();

        TextView tvPaymentMethod = (TextView) findCachedViewById(ViewIds.tvPaymentMethod);
        tvPaymentMethod.setText(PaymentFormatter.getPaymentMethodName(requireContext(),
                booking.getPaymentType(), booking.getWalletName(), booking.getCardMask()));

        AppUtilsKt.loadCardTextDrawable(tvPaymentMethod, Objects.requireNonNull(getViewModel()).imageBaseUrl(),
                booking.getIconUrl(),
                BookingReceipt.getCardIcon(booking.getPaymentType(), isIntercityCard, booking.getCardType()),
                0);

        // Button visibility by booking status. Status 2 hides cancel, status 5 shows cancel and
        // call, and any other status shows cancel. Checks further down, for third-party dispatch
        // and for the call permissions, can still hide call and chat after this switch.
        switch (booking.getStatus()) {
            case 2:

                if (booking.getSuperHelper()) {
                    AppUtilsKt.showView(bookDriverInfo.findViewById(ViewIds.btnCall));

                    // Within status 2 with superHelper, bookings whose bookFrom is exactly "CC"
                    // get call but no chat.
                    if ("CC".equals(booking.getBookFrom())) {
                        AppUtilsKt.hideView(bookDriverInfo.findViewById(ViewIds.btnChat));
                    } else {
                        AppUtilsKt.showView(bookDriverInfo.findViewById(ViewIds.btnChat));
                    }
                } else {
                    AppUtilsKt.hideView(bookDriverInfo.findViewById(ViewIds.btnCall));
                    AppUtilsKt.hideView(bookDriverInfo.findViewById(ViewIds.btnChat));
                }
                AppUtilsKt.hideView(findCachedViewById(ViewIds.btn_cancel));

                if (Objects.requireNonNull(getViewModel()).isTrackingEnabled()) {
                    AppUtilsKt.showView(bookDriverInfo.findViewById(ViewIds.btnTrack));
                } else {
                    AppUtilsKt.hideView(bookDriverInfo.findViewById(ViewIds.btnTrack));
                }

                // For non-superHelper bookings in status 2, the note row's click handler is set to
                // null and it gets the plain note icon.
                if (!superHelper) {
                    AppUtilsKt.setClickLogger(tvNote, null);
                    ClickBinder.setDrawable(tvNote, R.drawable.ic_note, 0, 0, 0);
                }
                break;

            // Status 5 never shows chat or tracking, whatever the tracking setting says.
            case 5:
                AppUtilsKt.showView(bookDriverInfo.findViewById(ViewIds.btnCall));
                AppUtilsKt.showView(findCachedViewById(ViewIds.btn_cancel));

                AppUtilsKt.hideView(bookDriverInfo.findViewById(ViewIds.btnChat));

                AppUtilsKt.hideView(bookDriverInfo.findViewById(ViewIds.btnTrack));
                break;

            // Call and chat depend only on third-party dispatch here, but the permission check at
            // the end of the method can still hide call.
            default:
                if (!booking.getDispatch3rd()) {
                    AppUtilsKt.showView(bookDriverInfo.findViewById(ViewIds.btnCall));
                    AppUtilsKt.showView(bookDriverInfo.findViewById(ViewIds.btnChat));
                } else {
                    AppUtilsKt.hideView(bookDriverInfo.findViewById(ViewIds.btnCall));
                    AppUtilsKt.hideView(bookDriverInfo.findViewById(ViewIds.btnChat));
                }
                AppUtilsKt.showView(findCachedViewById(ViewIds.btn_cancel));

                if (Objects.requireNonNull(getViewModel()).isTrackingEnabled()) {
                    AppUtilsKt.showView(bookDriverInfo.findViewById(ViewIds.btnTrack));
                } else {
                    AppUtilsKt.hideView(bookDriverInfo.findViewById(ViewIds.btnTrack));
                }
                break;
        }

        // The pickup time is formatted in the pickup's own time zone, using the view model's
        // timeFormat flag.
        String timeZone = booking.getPickup().getTimezone();
        boolean timeFormat = Objects.requireNonNull(getViewModel()).timeFormat();
        ((TextView) findCachedViewById(ViewIds.tvTimePickup))
                .setText(DateFormatter.instance.formatPickupTime(booking.getPickUpTime(), timeZone, timeFormat));

        ArrayList<AddService> bookAddServices = booking.getBookAddServices();

        double fee1 = 0.0;

        // Only active services count toward the total. For example, active fees of 5.0 and 3.5
        // plus an inactive 2.0 give 8.5, shown as the label followed by the formatted amount in
        // brackets. A null or empty list hides the row and its divider.
        if (bookAddServices != null && !bookAddServices.isEmpty()) {
            Iterator<AddService> iterator = bookAddServices.iterator();

            while (iterator.hasNext()) {
                AddService addService = iterator.next();

                if (addService.getActive()) {
                    fee1 += addService.getFee();
                }
            }

            String label = this.getString(R.string.additional_services);
            String fee = PriceFormatter.instance.formatCurrency(booking.getCurrencyISO(), fee1);
            ((TextView) findCachedViewById(ViewIds.tvAddServices))
                    .setText(String.format(Locale.US, "%s (%s)", label, fee));
            AppUtilsKt.showView(findCachedViewById(ViewIds.tvAddServices));
            AppUtilsKt.showView(findCachedViewById(ViewIds.v11));
        } else {
            AppUtilsKt.hideView(findCachedViewById(ViewIds.tvAddServices));
            AppUtilsKt.hideView(findCachedViewById(ViewIds.v11));
        }

        // Traveler type 1 gets the business label. If fares are hidden for it, the promo row is
        // hidden even though bindPromo may have just shown it.
        TextView tvBookType = (TextView) findCachedViewById(ViewIds.tvBookType);
        if (booking.getTravelerType() == 1) {
            tvBookType.setText(this.getString(R.string.business));
            ClickBinder.setDrawable(tvBookType, R.drawable.ic_corporate_info, 0, 0, 0);
            if (isBusinessTraveler) {
                hidePromo();
            }
        } else {
            tvBookType.setText(this.getString(R.string.personal));
            ClickBinder.setDrawable(tvBookType, R.drawable.ic_name, 0, 0, 0);
        }

        // Type -1 shows the flight number alone, or hides the flight rows when it is empty. Other
        // types show a pickup option, on-curb for type 0 and meet-and-greet otherwise, with its
        // fee or the no-charge text, plus the IATA code joined to the flight number.
        if (booking.getType() == -1) {
            if (booking.getFlightNumber().length() > 0) {
                ((TextView) findCachedViewById(ViewIds.tv_flight_info)).setText(booking.getFlightNumber());
            } else {
                AppUtilsKt.hideView(findCachedViewById(ViewIds.tv_flight_info));
                AppUtilsKt.hideView(findCachedViewById(ViewIds.tv_flight_number));
                AppUtilsKt.hideView(findCachedViewById(ViewIds.v9));
            }
        } else {
            String amount;
            // A fee of exactly 0.0 or less shows the no-charge text instead of a currency amount.
            if (booking.getMeetDriverFee() > 0.0) {
                amount = PriceFormatter.instance.formatCurrency(booking.getCurrencyISO(), booking.getMeetDriverFee());
            } else {
                amount = this.getString(R.string.no_charge);
            }

            ((TextView) findCachedViewById(ViewIds.tv_flight_info)).setText(booking.getType() == 0
                    ? String.format("%s = %s", this.getString(R.string.on_curb), amount)
                    : String.format("%s = %s", this.getString(R.string.meet_greet), amount));

            ((TextView) findCachedViewById(ViewIds.tv_flight_number)).setText(
                    String.format("%s%s", booking.getIata(), booking.getFlightNumber()));
        }

        if (!booking.getRideSharing()) {
            AppUtilsKt.hideView(findCachedViewById(ViewIds.tv_ride_sharing));
            AppUtilsKt.hideView(findCachedViewById(ViewIds.v10));
        } else {
            AppUtilsKt.showView(findCachedViewById(ViewIds.tv_ride_sharing));
            AppUtilsKt.showView(findCachedViewById(ViewIds.v10));
        }

        // Runs after the status switch so that third-party dispatch hides chat even where the
        // switch showed it.
        if (booking.getDispatch3rd()) {
            AppUtilsKt.hideView(bookDriverInfo.findViewById(ViewIds.btnChat));
        }
        // A null tip keeps whatever the tip label already shows.
        if (booking.getTip() != null) {
            showTipPercent(booking.getTip());
        }

        // Call is hidden unless at least one of the two call permissions is set. Because this runs
        // last, it overrides every earlier branch that showed the call button.
        if (!(Objects.requireNonNull(getViewModel()).getCanCallDriverMobile()
                || (Objects.requireNonNull(getViewModel()).getCanCallCustomerMobile()))) {
            AppUtilsKt.hideView(bookDriverInfo.findViewById(ViewIds.btnCall));
        }
    }

    /**
     * Three cases. With an ETA, the row shows the fare (a null fare counts as 0.0), followed by
     * the promo text when there is any. With no ETA and no promo text, the row is hidden. With
     * promo text only, the row shows it with the promo icon.
     */
    public final void bindPromo(Booking booking) {
        PromoInfo promo = booking.getPromoInfo();
        CharSequence promoText = promo == null ? null : PromoFormatter.format(promo);

        BookEta eta = booking.getBookETA();
        TextView tvPromo = (TextView) findCachedViewById(ViewIds.tvPromo);
        if (eta != null) {
            showPromo();
            ClickBinder.setDrawable(tvPromo, R.drawable.ic_amount, 0, 0, 0);
            Double etaFare = eta.getEtaFare();
            double fare = etaFare == null ? 0.0 : etaFare;
            if (promoText == null || promoText.length() == 0) {
                tvPromo.setText(
                        PriceFormatter.instance.formatCurrency(booking.getCurrencyISO(), fare));
            } else {
                tvPromo.setText(getString(
                        R.string.total_amount_promo,
                        PriceFormatter.instance.formatCurrency(booking.getCurrencyISO(), fare),
                        promoText
                ));
            }
        } else if (promoText == null || promoText.length() == 0) {
            // A missing PromoInfo and a promo that formats to empty text are treated the same way.
            hidePromo();
        } else {
            showPromo();
            ClickBinder.setDrawable(tvPromo, R.drawable.ic_promo, 0, 0, 0);
            tvPromo.setText(promoText);
        }
    }

    /**
     * For example, a tip of 10 produces the tip string followed by " (10%)". The number is shown
     * as given, without formatting.
     */
    public final void showTipPercent(int tip) {
        ((TextView) findCachedViewById(ViewIds.tvTip)).setText(getString(R.string.tip) + " (" + tip + "%)");
    }

    /**
     * Does nothing once the fragment is detached. The status text is set first on the compact
     * card.
     */
    public final void refreshBook(Booking booking) {
        if (!isAdded()) {
            return;
        }

        ((TextView) bookDriverInfo.findViewById(ViewIds.tvStatus))
                .setText(HtmlText.fromHtml(getString(booking.getStatusString())));
        // With no plate number, the driver is fetched and bound later through the getDriverInfo
        // observer. Otherwise the stored driver data is bound right away. The detail rows are
        // bound in both cases.
        if (booking.getPlateNumber() == null || booking.getPlateNumber().length() == 0) {
            Objects.requireNonNull(getViewModel()).requestDriverInfo(booking.getDriverUserId());
        } else {
            bindDriverInfo(booking);
        }
        bindBookDetails(booking);
    }

    /**
     * Bus handler. Bookings flagged superHelper show instructions in the note row, so their note
     * events are ignored.
     */
    @Subscribe
    public final void onNoteChanged(NoteEvent response) {
        if (!this.superHelper) {
            ((TextView) findCachedViewById(ViewIds.tvNote)).setText(response.getNote());
        }
    }

    @Subscribe
    public final void onDestinationChanged(DestinationEvent response) {
        // Only events whose editDestination flag is false are acted on. The destination rows are
        // hidden when the booking has no destination, and both destination rows get a null click
        // handler.
        if (!response.getEditDestination()) {
            Booking booking = bookDetail();
            if (booking == null) {
                return;
            }

            if (booking.getDestination() == null) {
                AppUtilsKt.hideView(findCachedViewById(ViewIds.tvExtraDestination));
                AppUtilsKt.hideView(findCachedViewById(ViewIds.vExtra));
                AppUtilsKt.hideView(findCachedViewById(ViewIds.tvDestination));
            }
            AppUtilsKt.setClickLogger(findCachedViewById(ViewIds.tvDestination), null);
            AppUtilsKt.setClickLogger(findCachedViewById(ViewIds.tvExtraDestination), null);
        }
    }

    /**
     * Bus handler. Events that arrive outside the resumed state (3) are dropped; onResume reloads
     * the booking after a pause anyway.
     */
    @Subscribe
    public final void onBookStatusChanged(BookUpdateEvent event) {
        if (this.state != 3) {
            return;
        }

        // Only events for this booking's id, and only those whose update status is not -1, lead to
        // a reload and a full refresh.
        if (Objects.equals(this.bookId, event.getBooking().getBookId())) {
            int update = event.getBooking().getUpdateStatus();
            if (update != -1) {
                Booking booking = bookDetail();
                if (booking == null) {
                    return;
                }

                refreshBook(booking);
            }
        }
    }

    /**
     * Fills both driver layouts, the compact bookDriverInfo and the expanded driverView, so
     * whichever scene is attached shows the same data. Lookups on driverView are null-checked
     * because that layout may lack some of the views.
     */
    public final void bindDriverInfo(Booking booking) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AppUtilsKt.loadBitmap(activity,
                Objects.requireNonNull(getViewModel()).imageBaseUrl(),
                booking.getDriverAvatar(),
                new Function1<Bitmap, Unit>() {
                    @Override
                    public Unit invoke(Bitmap bitmap) {
                        // The avatar loads asynchronously. A null bitmap falls back to the default
                        // avatar on both layouts.
                        if (bitmap != null) {
                            CircleImageView avatar = bookDriverInfo.findViewById(ViewIds.imvDriverAvatar);
                            if (avatar != null) {
                                avatar.setImageBitmap(bitmap);
                            }
                            ImageView driverAvatar = driverView.findViewById(R.id.imvDriverAvatar);
                            if (driverAvatar != null) {
                                driverAvatar.setImageBitmap(bitmap);
                            }
                        } else {
                            CircleImageView avatar = bookDriverInfo.findViewById(ViewIds.imvDriverAvatar);
                            if (avatar != null) {
                                avatar.setImageResource(R.drawable.driver_avatar_default);
                            }
                            ImageView driverAvatar = driverView.findViewById(R.id.imvDriverAvatar);
                            if (driverAvatar != null) {
                                driverAvatar.setImageResource(R.drawable.driver_avatar_default);
                            }
                        }
                        return Unit.INSTANCE;
                    }
                }
            );
        }

        // Without a vehicle image the avatar is centered right away. If a vehicle image URL is
        // present but fails to load, the avatar is centered in the callback instead.
        if (booking.getVehicleAvatar() == null || booking.getVehicleAvatar().length() == 0) {
            centerDriverAvatar();
        } else {
            FragmentActivity activity1 = this.getActivity();
            if (activity1 != null) {
                AppUtilsKt.loadBitmap(
                    activity1,
                    Objects.requireNonNull(getViewModel()).imageBaseUrl(),
                    booking.getVehicleAvatar(),
                    new Function1<Bitmap, Unit>() {
                        @Override
                        public Unit invoke(Bitmap bitmap) {
                            if (bitmap != null) {
                                ImageView vehicleImage = bookDriverInfo.findViewById(ViewIds.imvVehicle);
                                if (vehicleImage != null) {
                                    vehicleImage.setImageBitmap(bitmap);
                                }
                            } else {
                                centerDriverAvatar();
                            }
                            return Unit.INSTANCE;
                        }
                    }
                );
            }
        }

        // An empty or missing case number hides the row on both layouts.
        if (booking.getCaseNumber() == null || booking.getCaseNumber().length() == 0) {
            TextView caseNumber = bookDriverInfo.findViewById(ViewIds.tvCaseNumber);

            AppUtilsKt.hideView(caseNumber);
            View driverCase = driverView.findViewById(R.id.tvCaseNumber);
            if (driverCase != null) {
                AppUtilsKt.hideView(driverCase);
            }
        } else {
            TextView caseNumber = bookDriverInfo.findViewById(ViewIds.tvCaseNumber);
            caseNumber.setText(booking.getCaseNumber());

            android.widget.TextView driverCase = driverView.findViewById(R.id.tvCaseNumber);
            if (driverCase != null) {
                driverCase.setText(booking.getCaseNumber());
            }
        }

        // The vehicle line is built as make and model, a bullet and the plate, then the color in
        // brackets when present. For example "Sedan", "AB123" and "Red" give "Sedan • AB123
        // (Red)", and an empty make and model gives "AB123 (Red)".
        String conditionsForEmpty = booking.getVehicleModeAndMake();

        String vehicle;
        if ((conditionsForEmpty == null || conditionsForEmpty.length() == 0)) {
            vehicle = booking.getPlateNumber();
        } else {
            vehicle = String.format("%s \u2022 %s",
                    booking.getVehicleModeAndMake(),
                    booking.getPlateNumber());
        }

        conditionsForEmpty = booking.getVhcColor();
        if (!(conditionsForEmpty == null || conditionsForEmpty.length() == 0)) {
            vehicle = vehicle + " (" +  booking.getVhcColor() + ")";
        }

        TextView carType = bookDriverInfo.findViewById(ViewIds.tvCarType);
        carType.setText(vehicle);

        // When the vehicle line is empty, the expanded card's row is made invisible rather than
        // hidden, so that card's layout keeps its space.
        if (vehicle == null || vehicle.length() == 0) {
            android.widget.TextView driverCar = driverView.findViewById(R.id.tvCarType);
            if (driverCar != null) {
                AppUtilsKt.setViewInvisible(driverCar);
            }
        } else {
            android.widget.TextView driverCar = driverView.findViewById(R.id.tvCarType);
            if (driverCar != null) {
                AppUtilsKt.showView(driverCar);
            }
            driverCar = driverView.findViewById(R.id.tvCarType);
            if (driverCar != null) {
                driverCar.setText(vehicle);
            }
        }

        // The EVP row is hidden only when both the number and the expiry are empty. With no
        // expiry, the suffix is empty; otherwise it is " - " followed by the formatted date.
        if ((booking.getDriverEvpNumber() == null || booking.getDriverEvpNumber().length() == 0)
                && (booking.getDriverEvpExpiryDate() == null || booking.getDriverEvpExpiryDate().length() == 0)) {
            TextView evp = bookDriverInfo.findViewById(ViewIds.tvEVP);
            AppUtilsKt.hideView(evp);
        } else {
            TextView evp = bookDriverInfo.findViewById(ViewIds.tvEVP);
            AppUtilsKt.showView(evp);

            String evpNumber = booking.getDriverEvpNumber();
            String evpExpiryDate;
            if (booking.getDriverEvpExpiryDate() == null || booking.getDriverEvpExpiryDate().length() == 0) {
                evpExpiryDate = "";
            } else {
                evpExpiryDate = " - " + DateFormatter.instance.formatDate(booking.getDriverEvpExpiryDate());
            }

            TextView driverEvp = bookDriverInfo.findViewById(ViewIds.tvEVP);
            driverEvp.setText(
                    HtmlText.fromHtml(getString(R.string.evp, evpNumber, evpExpiryDate), 63));
        }

        // The booking id is shown with a leading "#" and is taken from the field, not from the
        // booking.
        TextView driverId = this.bookDriverInfo.findViewById(ViewIds.tvBookID);
        driverId.setText(String.format("#%s", this.bookId));

        Booking.OrderRating rating = booking.getRating();
        // A missing rating, zero stars or no rating count shows "5.0". Otherwise the average is
        // stars divided by times, rounded to one decimal; for example 47 stars over 10 ratings
        // shows 4.7.
        if (rating == null || rating.getStars() == 0 || rating.getTimes() <= 0) {
            TextView starsView = bookDriverInfo.findViewById(ViewIds.tvStars);
            starsView.setText("5.0");

            android.widget.TextView view = driverView.findViewById(R.id.tvStars);
            if (view != null) {
                view.setText("5.0");
            }
        } else {
            String formattedRating = String.valueOf(
                    PriceFormatter.instance.roundTo((double) rating.getStars() / rating.getTimes(), 1));

            TextView starsView = bookDriverInfo.findViewById(ViewIds.tvStars);
            starsView.setText(formattedRating);

            android.widget.TextView view = driverView.findViewById(R.id.tvStars);
            if (view != null) {
                view.setText(formattedRating);
            }
        }
        // Only the expanded card shows the company name, and only when the view model allows it.
        if (Objects.requireNonNull(getViewModel()).isShowCompanyName()) {
            android.widget.TextView company = driverView.findViewById(R.id.tvCompany);
            if (company != null) {
                company.setText(booking.getCompanyName());
                AppUtilsKt.showView(company);
            }
        } else {
            android.widget.TextView company = driverView.findViewById(R.id.tvCompany);
            if (company != null) {
                AppUtilsKt.hideView(company);
            }
        }

        // An empty name leaves the expanded card's name text as it was.
        String driverName = booking.getDriverFirstOrFullName();
        if (!(driverName == null || driverName.length() == 0)) {
            android.widget.TextView view = driverView.findViewById(R.id.tvDriverName);
            if (view != null) {
                view.setText(driverName);
            }
        }

        // Third-party dispatch: hide call, chat and rating
        if (booking.getDispatch3rd()) {
            AppUtilsKt.hideView(bookDriverInfo.findViewById(ViewIds.btnCall));
            AppUtilsKt.hideView(bookDriverInfo.findViewById(ViewIds.btnChat));
            AppUtilsKt.hideView(bookDriverInfo.findViewById(ViewIds.tvStars));

            android.widget.TextView driverStar = driverView.findViewById(R.id.tvStars);
            if (driverStar != null) {
                AppUtilsKt.hideView(driverStar);
            }

        }
    }

    /**
     * Peek height is the compact card's height plus view30's height plus the pad_8 dimension in
     * pixels, truncated to int. For example, 200 + 40 + 16 gives 256. The listener then removes
     * itself, so it runs once per bindBookDetails call.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottomSheet != null) {
            bottomSheet.setPeekHeight(bookDriverInfo.getHeight()
                    + (findCachedViewById(ViewIds.view30).getHeight()
                    + (int) getResources().getDimension(R.dimen.pad_8)));
        }
        ((FrameLayout) findCachedViewById(ViewIds.scene_root)).removeOnLayoutChangeListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.book_detail_confirm_frag;
    }

    // Looks a view up under the fragment's root view and caches it once found
    public View findCachedViewById(int id) {
        // Both a null root and an id that cannot be found return null without being cached, so
        // later calls try the lookup again.
        View view = this.viewCache.get(id);
        if (view == null) {
            View rootView = getView();
            if (rootView == null || (view = rootView.findViewById(id)) == null) {
                return null;

            } else {
                // Found views are kept for the life of this view hierarchy; onDestroyView must
                // clear them before a new hierarchy is created.
                this.viewCache.put(id, view);
                return view;
            }
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public void onDestroyView() {
        // Clearing after super.onDestroyView drops views from the destroyed hierarchy, so a
        // recreated view does not receive stale cached views.
        super.onDestroyView();
        this.clearViewCache();
    }

}
