/*
 * Shows one transport booking in a bottom sheet and lets the user edit the note, pickup,
 * destination and additional services, and cancel, call, chat or open tracking. The booking is
 * never kept here: each bind reads it again from the view model by bookId through getCurrentBook,
 * which finishes the host activity when the id is unknown. onViewCreated restores bookId, sets the
 * sheet peek height, runs bindBookInfo, attaches the click listeners and observes four LiveData
 * streams whose handlers redraw parts of the screen. Otto events and activity results feed the
 * same bind and update methods. Every view lookup goes through findCachedView, whose id-to-view
 * cache is emptied in onDestroyView.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.gojo.customer.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralvalix.pegasus.ui.location.LocationActivity;
import com.mivitra.lib.ui.ImageView;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.StringCompanionObject;

/**
 * Typed on MyBookDetailViewModel, yet each getViewModel result is still asserted non-null and cast
 * to that type before use, so every view model call here needs a view model to exist.
 */
public final class BookTransportFragment extends BaseFragment<MyBookDetailViewModel> {

    /**
     * Behavior of the bottom sheet this content sits in, supplied through setBehavior. It may stay
     * null, in which case onViewCreated sets no peek height and onResume expands nothing.
     */
    public BottomSheetBehavior<?> sheetBehavior;

    /**
     * Replaced by every showNoteDialog call; the cancel and done callbacks read it when tapped, so
     * they dismiss whichever dialog it holds at that moment.
     */
    public BottomSheetDialog noteDialog;
    /**
     * Key for every findBook lookup and every update sent to the view model. It is saved under
     * "bookId" in onSaveInstanceState and restored in onViewCreated before the first lookup.
     */
    @Inject
    public String bookId = "";

    /**
     * Set by updateDriverPhones; while it is empty, callDriver shows a toast instead of calling.
     */
    public String driverPhone = "";
    /**
     * Number that callDriver prefers over driverPhone whenever it is non-empty.
     */
    public String vhcPhone = "";
    /**
     * Multiplier applied to route durations in showEta and replaced by each DestinationEvent; the
     * starting value 1 leaves durations unchanged until such an event arrives.
     */
    public float fareRatio = 1;
    /**
     * Memo used by findCachedView, keyed by view id. It is cleared in onDestroyView so views from
     * a destroyed layout are not handed back to later binds.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    static {
        Companion companion = new Companion((DefaultConstructorMarker) null);
    }

    /**
     * Does no setup of its own; all state starts from the field initializers above.
     */
    @Inject
    public BookTransportFragment() {
    }

    /**
     * For the peek height to be applied, this must run before onViewCreated; onResume reads the
     * field again on every resume.
     */
    public final void setBehavior(BottomSheetBehavior<?> behavior) {
        this.sheetBehavior = behavior;
    }

    /**
     * Builds a fresh bottom-sheet dialog for the note and shows it with the keyboard up. A
     * non-empty note is prefilled with the cursor at its end and a counter such as "12/1000" for
     * 12 characters. The layout is inflated with a null root, which is why the lint warning is
     * suppressed; it gets its parent only when setContentView puts it in the dialog.
     */
    @SuppressLint({"InflateParams"})
    public final void showNoteDialog(String note) {
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        this.noteDialog = AppUtilsKt.createBottomSheetDialog(requireContext);
        View view = getLayoutInflater().inflate(R.layout.intercity_note_view, null);
        BottomSheetDialog contentDialog = this.noteDialog;
        if (contentDialog != null) {
            contentDialog.setContentView(view);
        }
        EditText edtNote = view.findViewById(R.id.edtNote);
        TextView btnCancel = view.findViewById(R.id.tvCancel);
        TextView btnDone = view.findViewById(R.id.tvDone);
        TextView tvLength = view.findViewById(R.id.tvLength);
        // A null or empty note leaves both the field and the counter as the layout defines them.
        if (!(note == null || note.length() == 0)) {
            edtNote.setText(note);
            int length = edtNote.getText().length();
            // Moving the selection to the text length puts the cursor after the last character, so
            // typing appends to the existing note.
            edtNote.setSelection(length);
            StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
            String format = String.format("%s/1000", Arrays.copyOf(new Object[]{Integer.valueOf(length)}, 1));
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
            tvLength.setText(format);
        }
        Intrinsics.checkNotNullExpressionValue(btnCancel, "btnCancel");
        // Callback for the cancel link. It discards the typed text and dismisses the dialog held
        // in noteDialog at tap time; nothing is sent to the view model.
        final class CancelNoteListener extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                // Bridge from the erased Function1 signature to the typed overload; it returns
                // Unit as Kotlin callers of Function1 expect. The other callbacks in this class
                // use the same bridge.
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                AppCompatDialog dialog = BookTransportFragment.this.noteDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            public CancelNoteListener() {
                super(1);
            }
        }
        AppUtilsKt.setClickLogger(btnCancel, new CancelNoteListener());
        Intrinsics.checkNotNullExpressionValue(btnDone, "btnDone");
        // The done link copies the text to the note card and sends it to the view model; see
        // NoteDoneListener.
        AppUtilsKt.setClickLogger(btnDone, new NoteDoneListener(edtNote, this));
        Intrinsics.checkNotNullExpressionValue(edtNote, "edtNote");
        // The counter is rewritten after every text change by NoteLengthListener.
        AppUtilsKt.addTextWatcher(edtNote, new NoteLengthListener(tvLength, edtNote));
        Dialog dialog = this.noteDialog;
        if (dialog != null) {
            // Expansion waits for the show callback, because only then is the content view
            // attached inside the sheet container that expandDialogSheet looks up.
            dialog.setOnShowListener(dialogInterface -> expandDialogSheet(view, dialogInterface));
        }
        Dialog dialog2 = this.noteDialog;
        if (dialog2 != null) {
            dialog2.show();
        }
        // Runs after show, once the edit field belongs to a visible window.
        showKeyboard(edtNote);
    }

    /**
     * Treats the parent of the dialog content view as the bottom sheet and sets it to state 3,
     * BottomSheetBehavior.STATE_EXPANDED, so the whole note form is visible at once. It returns
     * quietly when the view or its parent is null; BottomSheetBehavior.from throws if that parent
     * carries no bottom sheet behavior.
     */
    public static final void expandDialogSheet(View view, DialogInterface dialogInterface) {
        ViewParent parent;
        if (view == null) {
            parent = null;
        } else {
            parent = view.getParent();
        }
        if (parent == null) {
            return;
        }
        BottomSheetBehavior t = BottomSheetBehavior.from((View) parent);
        Intrinsics.checkNotNullExpressionValue(t, "from(v as View)");
        t.setState(3);
    }

    /**
     * Writes an arrival time into tvTime only while the booking status is 1; a null route, a
     * missing booking or any other status leaves tvTime untouched. The route duration is scaled by
     * fareRatio and truncated to a long before formatting. For example, 600 with a ratio of 1.5
     * gives 900, and 7 with 1.5 gives 10.5, which becomes 10.
     */
    public final void showEta(RouteState route) {
        if (route != null) {
            Booking book = getCurrentBook();
            if (book != null) {
                if (book.getStatus() == 1) {
                    float fareTime = route.getDuration() * this.fareRatio;
                    DateFormatter instance = DateFormatter.instance;
                    Context requireContext = requireContext();
                    Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                    String driverETA = instance.formatDuration((long) fareTime, 60L, requireContext);
                    TextView textView = (TextView) findCachedView(ViewIds.tvTime);
                    Intrinsics.checkNotNullExpressionValue(textView, "tvTime");
                    AppUtilsKt.showView(textView);
                    ((TextView) findCachedView(ViewIds.tvTime)).setTypeface(Typeface.DEFAULT_BOLD);
                    ((TextView) findCachedView(ViewIds.tvTime)).setText(driverETA);
                }
            }
        }
    }

    /**
     * Fills the driver card from the current booking. Both pictures load asynchronously. The
     * vehicle line, permit line, rating, company and name are set at once, and the contact
     * controls are hidden for dispatch3rd bookings. It is reached from bindBookInfo when a plate
     * is known and from updateDriverInfo after driver details arrive.
     */
    public final void bindDriverInfo() {
        String str;
        String str2;
        String str3;
        Booking book = getCurrentBook();
        if (book == null) {
            return;
        }
        // The card is made visible first; the remaining steps only fill its content.
        View cardView = findCachedView(ViewIds.cardDriverInfo);
        Intrinsics.checkNotNullExpressionValue(cardView, "cardDriverInfo");
        AppUtilsKt.showView(cardView);
        AppViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        String baseUrl = ((MyBookDetailViewModel) viewModel).imageBaseUrl();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Callback for loadBitmap; a null bitmap falls back to the default avatar drawable.
            // The image view is looked up when the bitmap arrives and may be null if the fragment
            // view is gone by then, which is why both branches check it.
            final class DriverAvatarLoaded extends Lambda implements Function1 {
                @Override
                public Object invoke(Object o) {
                    invoke((Bitmap) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(Bitmap bitmap) {
                    if (bitmap != null) {
                        CircleImageView view = (CircleImageView) BookTransportFragment.this.findCachedView(ViewIds.imvDriverAvatar);
                        if (view != null) {
                            view.setImageBitmap(bitmap);
                        }
                    } else {
                        CircleImageView view = (CircleImageView) BookTransportFragment.this.findCachedView(ViewIds.imvDriverAvatar);
                        if (view != null) {
                            view.setImageResource(R.drawable.driver_avatar_default);
                        }
                    }
                }

                public DriverAvatarLoaded() {
                    super(1);
                }
            }
            AppUtilsKt.loadBitmap(activity, baseUrl, book.getDriverAvatar(), new DriverAvatarLoaded());
        }
        String vhcAvatar = book.getVehicleAvatar();
        FragmentActivity activity2 = getActivity();
        if (activity2 != null) {
            // Same pattern for the vehicle picture, wrapped in a BitmapDrawable with the
            // fragment's resources. The fallback branch calls requireActivity, so it needs the
            // fragment still attached when the callback runs.
            final class VehicleAvatarLoaded extends Lambda implements Function1 {
                @Override
                public Object invoke(Object o) {
                    invoke((Bitmap) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(Bitmap bitmap) {
                    if (bitmap != null) {
                        CircleImageView view = (CircleImageView) BookTransportFragment.this.findCachedView(ViewIds.imvVehicle);
                        if (view != null) {
                            view.setImageDrawable(new BitmapDrawable(BookTransportFragment.this.getResources(), bitmap));
                        }
                    } else {
                        CircleImageView view = (CircleImageView) BookTransportFragment.this.findCachedView(ViewIds.imvVehicle);
                        if (view != null) {
                            view.setImageDrawable(ContextCompat.getDrawable(BookTransportFragment.this.requireActivity(),
                                    R.drawable.ic_intercity_default));
                        }
                    }
                }

                public VehicleAvatarLoaded() {
                    super(1);
                }
            }
            AppUtilsKt.loadBitmap(activity2, baseUrl, vhcAvatar, new VehicleAvatarLoaded());
        }
        // The colour is wrapped in parentheses only when present, so "White" becomes "(White)" and
        // a missing colour becomes an empty string.
        CharSequence vhcColor = book.getVhcColor();
        if (vhcColor == null || vhcColor.length() == 0) {
            str = "";
        } else {
            StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
            String format = String.format("(%s)", Arrays.copyOf(new Object[]{book.getVhcColor()}, 1));
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
            str = format;
        }
        CharSequence vehicleModeAndMake = book.getVehicleModeAndMake();
        if (vehicleModeAndMake == null || vehicleModeAndMake.length() == 0) {
            str2 = "";
        } else {
            str2 = book.getVehicleModeAndMake();
            Intrinsics.checkNotNull(str2);
        }
        CharSequence plateNumber = book.getPlateNumber();
        if (plateNumber == null || plateNumber.length() == 0) {
            str3 = "";
        } else {
            str3 = book.getPlateNumber();
            Intrinsics.checkNotNull(str3);
        }
        TextView textView = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_car_make_model_plate);
        StringCompanionObject stringCompanionObject2 = StringCompanionObject.INSTANCE;
        // Joined as model, colour, then " - " and plate, for example "Camry (White) - 51A-12345".
        // Missing parts become empty strings, so a booking with only a plate shows two spaces, a
        // dash and the plate.
        String format2 = String.format("%s %s - %s", Arrays.copyOf(new Object[]{str2, str, str3}, 3));
        Intrinsics.checkNotNullExpressionValue(format2, "format(format, *args)");
        textView.setText(format2);
        CharSequence driverEvpNumber = book.getDriverEvpNumber();
        CharSequence driverEvpExpiryDate = book.getDriverEvpExpiryDate();
        // The permit line is hidden only when both the number and the expiry are empty; either one
        // alone shows it.
        if ((driverEvpNumber == null || driverEvpNumber.length() == 0)
                && (driverEvpExpiryDate == null || driverEvpExpiryDate.length() == 0)) {
            com.mivitra.lib.ui.TextView textView2 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_evp);
            Intrinsics.checkNotNullExpressionValue(textView2, "tv_evp");
            AppUtilsKt.hideView(textView2);
        } else {
            com.mivitra.lib.ui.TextView textView3 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_evp);
            Intrinsics.checkNotNullExpressionValue(textView3, "tv_evp");
            AppUtilsKt.showView(textView3);
            // The evp string resource receives the number and an expiry suffix, and the result is
            // parsed as HTML with flag 63, HtmlCompat.FROM_HTML_MODE_COMPACT, so markup in the
            // resource is rendered.
            String driverEvpNumber2 = book.getDriverEvpNumber();
            CharSequence driverEvpExpiryDate2 = book.getDriverEvpExpiryDate();
            String str5;
            // With an expiry, the suffix is " - " plus the formatted date; without one, the suffix
            // is empty and only the number shows.
            if (!(driverEvpExpiryDate2 == null || driverEvpExpiryDate2.length() == 0)) {
                DateFormatter dateFormatter = DateFormatter.instance;
                String driverEvpExpiryDate3 = book.getDriverEvpExpiryDate();
                Intrinsics.checkNotNull(driverEvpExpiryDate3);
                str5 = Intrinsics.stringPlus(" - ", dateFormatter.formatDate(driverEvpExpiryDate3));
            } else {
                str5 = "";
            }
            ((com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_evp))
                    .setText(HtmlCompat.fromHtml(getString(R.string.evp, driverEvpNumber2, str5), 63));
        }
        // The average is stars divided by times, rounded to one decimal by roundTo; for example,
        // 47 stars over 10 ratings shows 4.7. A null rating, zero stars or a non-positive count
        // shows "5.0" instead, which also keeps the division from running with a zero count.
        Booking.OrderRating rating = book.getRating();
        if (rating != null && rating.getStars() != 0 && rating.getTimes() > 0) {
            String driverRating = String.valueOf(PriceFormatter.instance.roundTo(((double) rating.getStars()) / rating.getTimes(), 1));
            ((com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvStars)).setText(driverRating);
        } else {
            ((com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvStars)).setText("5.0");
        }
        AppViewModel viewModel1 = getViewModel();
        Intrinsics.checkNotNull(viewModel1);
        // The company name appears only for company accounts with a non-empty name; every other
        // case hides the row.
        if (((MyBookDetailViewModel) viewModel1).isCompanyAccount()) {
            CharSequence companyName = book.getCompanyName();
            if (companyName == null || companyName.length() == 0) {
                com.mivitra.lib.ui.TextView textView4 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_company);
                Intrinsics.checkNotNullExpressionValue(textView4, "tv_company");
                AppUtilsKt.hideView(textView4);
            } else {
                TextView tvCompany = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_company);
                tvCompany.setText(book.getCompanyName());
                Intrinsics.checkNotNullExpressionValue(tvCompany, "");
                AppUtilsKt.showView(tvCompany);
            }
        } else {
            com.mivitra.lib.ui.TextView textView5 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_company);
            Intrinsics.checkNotNullExpressionValue(textView5, "tv_company");
            AppUtilsKt.hideView(textView5);
        }
        // An empty name keeps whatever text tvDriverName already holds.
        CharSequence driverName = book.getDriverFirstOrFullName();
        if (!(driverName == null || driverName.length() == 0)) {
            ((TextView) findCachedView(ViewIds.tvDriverName)).setText(driverName);
        }
        // For dispatch3rd bookings the call and chat icons, their divider line2 and the rating are
        // hidden. This method never shows them again; during a bindBookInfo pass, its status
        // switch runs later and sets call and chat visibility once more.
        if (book.getDispatch3rd()) {
            ImageView imageView = (ImageView) findCachedView(ViewIds.imv_call);
            Intrinsics.checkNotNullExpressionValue(imageView, "imv_call");
            AppUtilsKt.hideView(imageView);
            ImageView imageView2 = (ImageView) findCachedView(ViewIds.imv_chat);
            Intrinsics.checkNotNullExpressionValue(imageView2, "imv_chat");
            AppUtilsKt.hideView(imageView2);
            View line2 = findCachedView(ViewIds.line2);
            Intrinsics.checkNotNullExpressionValue(line2, "line2");
            AppUtilsKt.hideView(line2);
            com.mivitra.lib.ui.TextView textView6 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvStars);
            Intrinsics.checkNotNullExpressionValue(textView6, "tvStars");
            AppUtilsKt.hideView(textView6);
        }
    }

    /**
     * Sets the status headline and the sub-status line from book.getStatus(). Colour, start
     * gravity (8388611 is Gravity.START) and a visible sub-status are reset on every call, because
     * some cases hide the sub-status or the pickup time and views keep that state between binds.
     */
    public final void bindStatus(Booking book) {
        boolean z;
        ((TextView) findCachedView(ViewIds.tvCardStatus)).setTextColor(ContextCompat.getColor(requireActivity(), R.color.green_book));
        ((com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvSubStatus)).setGravity(8388611);
        ((TextView) findCachedView(ViewIds.tvCardStatus)).setGravity(8388611);
        com.mivitra.lib.ui.TextView textView = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvSubStatus);
        Intrinsics.checkNotNullExpressionValue(textView, "tvSubStatus");
        AppUtilsKt.showView(textView);
        switch (book.getStatus()) {
            // For statuses 0 and 4 the booking's own status string resource wins. When it is 0,
            // meaning no resource, the view model's status text is used, and if that is null or
            // empty the order-accepted string is shown.
            case 0:
            case 4:
                TextView textView2 = (TextView) findCachedView(ViewIds.tvPickupTime);
                Intrinsics.checkNotNullExpressionValue(textView2, "tvPickupTime");
                AppUtilsKt.hideView(textView2);
                int statusString = book.getStatusString();
                if (statusString != 0) {
                    ((TextView) findCachedView(ViewIds.tvCardStatus)).setText(getString(statusString));
                } else {
                    AppViewModel viewModel = getViewModel();
                    Intrinsics.checkNotNull(viewModel);
                    CharSequence bookStatus = ((MyBookDetailViewModel) viewModel).getStatusText();
                    if (bookStatus == null) {
                        bookStatus = "";
                    }
                    if (bookStatus.length() > 0) {
                        z = true;
                    } else {
                        z = false;
                    }
                    TextView tvCardStatus = (TextView) findCachedView(ViewIds.tvCardStatus);
                    if (z) {
                        tvCardStatus.setText(bookStatus);
                    } else {
                        tvCardStatus.setText(getString(R.string.status_order_accepted));
                    }
                }
                com.mivitra.lib.ui.TextView subStatus = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvSubStatus);
                subStatus.setText(getText(R.string.driver_assigned_soon_2));
                break;
            // For status 5 the pickup time is formatted in the pickup location's timezone with the
            // view model's time format. Pickup time and pickup are asserted non-null, so a booking
            // without them throws here.
            case 5:
                DateFormatter instance = DateFormatter.instance;
                String pickUpTime = book.getPickUpTime();
                Intrinsics.checkNotNull(pickUpTime);
                Location2 it = book.getPickup();
                Intrinsics.checkNotNull(it);
                String timezone = it.getTimezone();
                AppViewModel viewModel2 = getViewModel();
                Intrinsics.checkNotNull(viewModel2);
                String formatPickupTime = instance.formatPickupTime(pickUpTime, timezone, ((MyBookDetailViewModel) viewModel2).timeFormat());
                TextView tvPickupTime = (TextView) findCachedView(ViewIds.tvPickupTime);
                Intrinsics.checkNotNullExpressionValue(tvPickupTime, "tvPickupTime");
                AppUtilsKt.showView(tvPickupTime);
                ((TextView) findCachedView(ViewIds.tvPickupTime)).setText(formatPickupTime);
                IntercityInfo intercityInfo = book.getIntercityInfo();
                Integer intercityStatus;
                if (intercityInfo == null) {
                    intercityStatus = null;
                } else {
                    intercityStatus = intercityInfo.getStatus();
                }
                // An intercity status of exactly 0 shows order accepted with the driver-soon hint.
                // Any other value, or no intercity info at all, shows the reservation-confirmed
                // headline and hides the sub-status.
                if (intercityStatus == null || intercityStatus.intValue() != 0) {
                    ((TextView) findCachedView(ViewIds.tvCardStatus)).setText(getString(R.string.status_confirm_reservation));
                    com.mivitra.lib.ui.TextView textView3 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvSubStatus);
                    Intrinsics.checkNotNullExpressionValue(textView3, "tvSubStatus");
                    AppUtilsKt.hideView(textView3);
                } else {
                    ((TextView) findCachedView(ViewIds.tvCardStatus)).setText(getString(R.string.status_order_accepted));
                    com.mivitra.lib.ui.TextView subStatus2 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvSubStatus);
                    subStatus2.setText(getText(R.string.driver_assigned_soon_2));
                }
                break;
            // Statuses 1 and 6 leave tvPickupTime as the previous bind left it.
            case 1:
                ((TextView) findCachedView(ViewIds.tvCardStatus)).setText(getString(R.string.status_confirm));
                com.mivitra.lib.ui.TextView subStatus3 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvSubStatus);
                subStatus3.setText(getText(R.string.check_correct_license_plate));
                break;
            case 2:
                TextView textView4 = (TextView) findCachedView(ViewIds.tvPickupTime);
                Intrinsics.checkNotNullExpressionValue(textView4, "tvPickupTime");
                AppUtilsKt.hideView(textView4);
                ((TextView) findCachedView(ViewIds.tvCardStatus)).setText(getString(R.string.status_pickup));
                com.mivitra.lib.ui.TextView subStatus4 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvSubStatus);
                subStatus4.setText(getText(R.string.check_belongings_before_leave));
                break;
            case 6:
                ((TextView) findCachedView(ViewIds.tvCardStatus)).setText(getString(R.string.status_arrived_waiting));
                com.mivitra.lib.ui.TextView subStatus5 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvSubStatus);
                subStatus5.setText(getText(R.string.check_correct_license_plate));
                break;
            // Any other status, unknown codes included, shows the searching-for-driver texts and
            // hides the pickup time.
            default:
                TextView textView5 = (TextView) findCachedView(ViewIds.tvPickupTime);
                Intrinsics.checkNotNullExpressionValue(textView5, "tvPickupTime");
                AppUtilsKt.hideView(textView5);
                ((TextView) findCachedView(ViewIds.tvCardStatus)).setText(getString(R.string.searching_for_driver));
                com.mivitra.lib.ui.TextView subStatus6 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvSubStatus);
                subStatus6.setText(getText(R.string.give_drivers_time_accept));
                break;
        }
    }

    /**
     * The promo row is shown only when PromoFormatter returns non-empty text. The fare comes from
     * the booking ETA, and a missing amount is shown as 0.0 in the booking currency. Without an
     * ETA, both fare views are hidden. The ETA branch sets only the amount text and does not
     * change visibility.
     */
    public final void bindPromoAndFare(Booking book) {
        CharSequence it;
        PromoInfo promo = book.getPromoInfo();
        boolean z = true;
        if (promo == null) {
            it = null;
        } else {
            it = PromoFormatter.format(promo);
        }
        if (it == null || it.length() == 0) {
            z = false;
        }
        if (!z) {
            hidePromoViews();
        } else {
            showPromoViews();
            ((com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_promo_value)).setText(it);
        }
        if (book.getBookETA() != null) {
            TextView tvFareValue = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_fare_value);
            PriceFormatter instance = PriceFormatter.instance;
            String currencyISO = book.getCurrencyISO();
            BookEta bookEta = book.getBookETA();
            Intrinsics.checkNotNull(bookEta);
            Double etaFare = bookEta.getEtaFare();
            tvFareValue.setText(instance.formatCurrency(currencyISO, etaFare == null ? 0.0d : etaFare.doubleValue()));
            return;
        }
        com.mivitra.lib.ui.TextView textView = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_fare);
        Intrinsics.checkNotNullExpressionValue(textView, "tv_fare");
        AppUtilsKt.hideView(textView);
        com.mivitra.lib.ui.TextView textView2 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_fare_value);
        Intrinsics.checkNotNullExpressionValue(textView2, "tv_fare_value");
        AppUtilsKt.hideView(textView2);
    }

    /**
     * Turns a message from the view model into a toast. Exactly "OUT_ZONE" gets the out-of-zone
     * text; any other value, an empty string included, gets the generic server-unavailable text.
     */
    public final void showErrorMessage(String msg) {
        if (Intrinsics.areEqual(msg, "OUT_ZONE")) {
            FragmentActivity requireActivity = requireActivity();
            Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
            String string = getString(R.string.out_zone);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.out_zone)");
            AppUtilsKt.showErrorToast(requireActivity, string, false);
            return;
        }
        FragmentActivity requireActivity2 = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity2, "requireActivity()");
        String string2 = getString(R.string.error_server_unavailable);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.error_server_unavailable)");
        AppUtilsKt.showErrorToast(requireActivity2, string2, false);
    }

    /**
     * The label, value and divider v_promo change visibility together, so the promo row is never
     * partly shown.
     */
    public final void showPromoViews() {
        com.mivitra.lib.ui.TextView textView = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_promo);
        Intrinsics.checkNotNullExpressionValue(textView, "tv_promo");
        AppUtilsKt.showView(textView);
        com.mivitra.lib.ui.TextView textView2 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_promo_value);
        Intrinsics.checkNotNullExpressionValue(textView2, "tv_promo_value");
        AppUtilsKt.showView(textView2);
        View view = findCachedView(ViewIds.v_promo);
        Intrinsics.checkNotNullExpressionValue(view, "v_promo");
        AppUtilsKt.showView(view);
    }

    /**
     * Counterpart of showPromoViews for the same three views.
     */
    public final void hidePromoViews() {
        com.mivitra.lib.ui.TextView textView = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_promo);
        Intrinsics.checkNotNullExpressionValue(textView, "tv_promo");
        AppUtilsKt.hideView(textView);
        com.mivitra.lib.ui.TextView textView2 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_promo_value);
        Intrinsics.checkNotNullExpressionValue(textView2, "tv_promo_value");
        AppUtilsKt.hideView(textView2);
        View view = findCachedView(ViewIds.v_promo);
        Intrinsics.checkNotNullExpressionValue(view, "v_promo");
        AppUtilsKt.hideView(view);
    }

    /**
     * Static bridges called by the LiveData observers registered in onViewCreated, with the
     * fragment passed in as this$0.
     */
    public static final void handleDriverInfo(BookTransportFragment this$0, DriverInfo fc) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.updateDriverInfo(fc);
    }

    /**
     * Copies the fetched driver and vehicle fields onto the booking held by the view model, hands
     * it back through updateBook, then redraws the driver card. With a null DriverInfo nothing is
     * copied, but bindDriverInfo still runs and shows whatever the booking already holds. It is
     * reached through the driver-info LiveData observed in onViewCreated.
     */
    public final void updateDriverInfo(DriverInfo fc) {
        Booking book = getCurrentBook();
        if (book == null) {
            return;
        }
        if (fc != null) {
            book.setPlateNumber(fc.getPlateNumber());
            book.setLiked(fc.getLiked());
            book.setDriverFirstName(fc.getFirstName());
            book.setDriverLastName(fc.getLastName());
            book.setDriverAvatar(fc.getAvatar());
            book.setDriverPhone(fc.getPhone());
            book.setVhcId(fc.getVhcId());
            book.setCompanyName(fc.getCompanyName());
            book.setDriverEvpNumber(fc.getEvpNumber());
            book.setDriverEvpExpiryDate(fc.getEvpExpiryDate());
            AppViewModel viewModel = getViewModel();
            Intrinsics.checkNotNull(viewModel);
            ((MyBookDetailViewModel) viewModel).updateBook(book);
        }
        bindDriverInfo();
    }

    /**
     * A response counts as success only when its code equals Boolean.TRUE. A null response, false
     * or a null code shows the can-not-connect toast, skipped when there is no activity. On
     * success, the booking inside the response is bound directly; a null info throws.
     */
    public static final void handleUpdateResponse(BookTransportFragment this$0, UpdateResponse response) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (response == null || !Intrinsics.areEqual(response.getCode(), Boolean.TRUE)) {
            FragmentActivity activity = this$0.getActivity();
            if (activity != null) {
                AppUtilsKt.showErrorToastRes(activity, R.string.error_can_not_connect, false);
            }
        } else {
            Booking book = response.getInfo();
            Intrinsics.checkNotNull(book);
            this$0.bindBookInfo(book);
        }
    }

    /**
     * The message is asserted non-null before it is shown, so a null emission throws.
     */
    public static final void handleErrorMessage(BookTransportFragment this$0, String msg) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullExpressionValue(msg, "it");
        this$0.showErrorMessage(msg);
    }

    /**
     * A null route is passed on as is; showEta ignores it.
     */
    public static final void handleRouteState(BookTransportFragment this$0, RouteState it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.showEta(it);
    }

    /**
     * Opens LocationActivity on the FROM search with the booking's current pickup and destination;
     * the positional flags and nulls are passed in the order createIntent takes them. The result
     * comes back to onActivityResult under request code 1025, where pickup and destination are
     * read back. Nothing opens when the booking is missing.
     */
    public final void openLocationPicker() {
        Booking book = getCurrentBook();
        if (book != null) {
            FragmentActivity requireActivity = requireActivity();
            LocationActivity.SearchType searchLocationType = LocationActivity.SearchType.FROM;
            Location2 location = book.getPickup();
            Location2 destination = book.getDestination();
            Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
            startActivityForResult(LocationActivity.createIntent(requireActivity, searchLocationType, location, destination, null, null, true, true, false, true, null, false), 1025);
        }
    }

    /**
     * Redraws the whole sheet from one booking, and the order of steps matters. hideTipViews runs
     * first and resets rows, cardTrack among them, that later steps may show again. Driver info
     * and status follow, then addresses, note, seats, flight, luggage, promo and fare, payment,
     * the status-driven action buttons and additional services. updateDriverPhones runs last so
     * callDriver uses the numbers of this booking.
     */
    public final void bindBookInfo(Booking book) {
        boolean z;
        boolean z4;
        boolean z5;
        boolean z6;
        AppViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        // addressType sets how shortAddress renders both the pickup and the destination below.
        int formatAddress = ((MyBookDetailViewModel) viewModel).addressType();
        hideTipViews();
        IntercityInfo intercityInfo = book.getIntercityInfo();
        Integer intercityStatus;
        // Driver details are handled only when the intercity status is exactly 1. Without a plate
        // number they are requested from the view model instead of drawn now; with one, the card
        // is filled at once.
        if (intercityInfo != null && (intercityStatus = intercityInfo.getStatus()) != null && intercityStatus.intValue() == 1) {
            z = true;
        } else {
            z = false;
        }
        if (z) {
            CharSequence plateNumber = book.getPlateNumber();
            if (plateNumber == null || plateNumber.length() == 0) {
                AppViewModel viewModel1 = getViewModel();
                Intrinsics.checkNotNull(viewModel1);
                ((MyBookDetailViewModel) viewModel1).requestDriverInfo(book.getDriverUserId());
            } else {
                bindDriverInfo();
            }
        }
        bindStatus(book);
        // Pickup and destination are both asserted non-null, so a booking missing either throws
        // here.
        TextView textView = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvPickUp);
        Location2 location = book.getPickup();
        Intrinsics.checkNotNull(location);
        textView.setText(location.shortAddress(formatAddress));
        TextView textView2 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvDestinationTransport);
        Location2 location2 = book.getDestination();
        Intrinsics.checkNotNull(location2);
        textView2.setText(location2.shortAddress(formatAddress));
        // With a note, the card is shown with the text and a change action. Without one, the text
        // is cleared, the hint is set and the action reads add; the card's visibility is not
        // touched in that branch.
        CharSequence note = book.getNote();
        if (note == null || note.length() == 0) {
            z5 = false;
        } else {
            z5 = true;
        }
        if (z5) {
            View cardView = findCachedView(ViewIds.cardNote);
            Intrinsics.checkNotNullExpressionValue(cardView, "cardNote");
            AppUtilsKt.showView(cardView);
            ((com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvNote)).setText(book.getNote());
            ((com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvEditNote)).setText(getString(R.string.change));
        } else {
            ((com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvNote)).setText("");
            ((com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvNote)).setHint(getString(R.string.notes_to_driver));
            ((com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvEditNote)).setText(getString(R.string.add));
        }
        // The seat label, number and divider are shown together for a non-null count; a null count
        // hides all three.
        if (book.getPaxNumber() != null) {
            AppUtilsKt.showView(findCachedView(ViewIds.tv_seat));
            AppUtilsKt.showView(findCachedView(ViewIds.tv_seat_number));
            AppUtilsKt.showView(findCachedView(ViewIds.v_seat));
            ((com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_seat_number)).setText(String.valueOf(book.getPaxNumber()));
        } else {
            com.mivitra.lib.ui.TextView textView3 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_seat);
            Intrinsics.checkNotNullExpressionValue(textView3, "tv_seat");
            AppUtilsKt.hideView(textView3);
            com.mivitra.lib.ui.TextView textView4 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_seat_number);
            Intrinsics.checkNotNullExpressionValue(textView4, "tv_seat_number");
            AppUtilsKt.hideView(textView4);
            View view = findCachedView(ViewIds.v_seat);
            Intrinsics.checkNotNullExpressionValue(view, "v_seat");
            AppUtilsKt.hideView(view);
        }
        // getFlightNumber must return a non-null string here, since its length is read directly;
        // an empty value hides both flight rows.
        if (book.getFlightNumber().length() > 0) {
            z4 = true;
        } else {
            z4 = false;
        }
        if (z4) {
            com.mivitra.lib.ui.TextView textView5 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_flight_info);
            Intrinsics.checkNotNullExpressionValue(textView5, "tv_flight_info");
            AppUtilsKt.showView(textView5);
            com.mivitra.lib.ui.TextView textView6 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_flight_number);
            Intrinsics.checkNotNullExpressionValue(textView6, "tv_flight_number");
            AppUtilsKt.showView(textView6);
            ((com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_flight_number)).setText(book.getFlightNumber());
        } else {
            com.mivitra.lib.ui.TextView textView7 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_flight_info);
            Intrinsics.checkNotNullExpressionValue(textView7, "tv_flight_info");
            AppUtilsKt.hideView(textView7);
            com.mivitra.lib.ui.TextView textView8 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_flight_number);
            Intrinsics.checkNotNullExpressionValue(textView8, "tv_flight_number");
            AppUtilsKt.hideView(textView8);
        }
        // A luggage count updates only the number text; a null count hides the label, number and
        // v_luggage.
        if (book.getLuggageNumber() != null) {
            ((com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_luggage_number)).setText(String.valueOf(book.getLuggageNumber()));
        } else {
            com.mivitra.lib.ui.TextView textView9 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_luggage);
            Intrinsics.checkNotNullExpressionValue(textView9, "tv_luggage");
            AppUtilsKt.hideView(textView9);
            com.mivitra.lib.ui.TextView textView10 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_luggage_number);
            Intrinsics.checkNotNullExpressionValue(textView10, "tv_luggage_number");
            AppUtilsKt.hideView(textView10);
            View view2 = findCachedView(ViewIds.v_luggage);
            Intrinsics.checkNotNullExpressionValue(view2, "v_luggage");
            AppUtilsKt.hideView(view2);
        }
        bindPromoAndFare(book);
        AppViewModel viewModel2 = getViewModel();
        Intrinsics.checkNotNull(viewModel2);
        // The customize-wallet flag is used only to choose the card icon below.
        boolean isChargeable = ((MyBookDetailViewModel) viewModel2).getCustomizeWallet();
        TextView tvMethod = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvMethod);
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        // The payment name is built from the payment type, wallet name and card mask. The icon is
        // then loaded onto the same text view from the booking's icon URL, together with a
        // resource chosen by BookingReceipt.getCardIcon from payment type, wallet flag and card
        // type.
        tvMethod.setText(PaymentFormatter.getPaymentMethodName(context, Integer.valueOf(book.getPaymentType()), book.getWalletName(), book.getCardMask()));
        com.mivitra.lib.ui.TextView textView11 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvMethod);
        Intrinsics.checkNotNullExpressionValue(textView11, "tvMethod");
        AppViewModel viewModel3 = getViewModel();
        Intrinsics.checkNotNull(viewModel3);
        AppUtilsKt.loadCardTextDrawable(textView11, ((MyBookDetailViewModel) viewModel3).imageBaseUrl(), book.getIconUrl(), BookingReceipt.getCardIcon(book.getPaymentType(), isChargeable, book.getCardType()), 0);
        // Status decides the cancel button and contact icons. Statuses 0, 4 and 5 allow cancelling
        // and calling but hide chat and line2. Status 2 hides cancel, hides both icons and both
        // lines unless getAllowChatWhilePob is true, and shows tracking when enabled. Every other
        // status shows cancel and, when enabled, tracking, then shows call, chat and line2 unless
        // the booking is dispatch3rd, which hides them.
        switch (book.getStatus()) {
            case 0:
            case 4:
                TextView btnCancel = (TextView) findCachedView(ViewIds.btn_cancel_transport);
                Intrinsics.checkNotNullExpressionValue(btnCancel, "btn_cancel_transport");
                AppUtilsKt.showView(btnCancel);
                ImageView imageView = (ImageView) findCachedView(ViewIds.imv_call);
                Intrinsics.checkNotNullExpressionValue(imageView, "imv_call");
                AppUtilsKt.showView(imageView);
                ImageView imageView2 = (ImageView) findCachedView(ViewIds.imv_chat);
                Intrinsics.checkNotNullExpressionValue(imageView2, "imv_chat");
                AppUtilsKt.hideView(imageView2);
                View line2 = findCachedView(ViewIds.line2);
                Intrinsics.checkNotNullExpressionValue(line2, "line2");
                AppUtilsKt.hideView(line2);
                break;
            case 2:
                if (!book.getAllowChatWhilePob()) {
                    ImageView imageView3 = (ImageView) findCachedView(ViewIds.imv_call);
                    Intrinsics.checkNotNullExpressionValue(imageView3, "imv_call");
                    AppUtilsKt.hideView(imageView3);
                    ImageView imageView4 = (ImageView) findCachedView(ViewIds.imv_chat);
                    Intrinsics.checkNotNullExpressionValue(imageView4, "imv_chat");
                    AppUtilsKt.hideView(imageView4);
                    View line = findCachedView(ViewIds.line);
                    Intrinsics.checkNotNullExpressionValue(line, "line");
                    AppUtilsKt.hideView(line);
                    View line22 = findCachedView(ViewIds.line2);
                    Intrinsics.checkNotNullExpressionValue(line22, "line2");
                    AppUtilsKt.hideView(line22);
                }
                TextView btnCancel2 = (TextView) findCachedView(ViewIds.btn_cancel_transport);
                Intrinsics.checkNotNullExpressionValue(btnCancel2, "btn_cancel_transport");
                AppUtilsKt.hideView(btnCancel2);
                if (((MyBookDetailViewModel) getViewModel()).isTrackingEnabled()) {
                    View view3 = findCachedView(ViewIds.cardTrack);
                    Intrinsics.checkNotNullExpressionValue(view3, "cardTrack");
                    AppUtilsKt.showView(view3);
                    break;
                }
                break;
            case 5:
                TextView btnCancel3 = (TextView) findCachedView(ViewIds.btn_cancel_transport);
                Intrinsics.checkNotNullExpressionValue(btnCancel3, "btn_cancel_transport");
                AppUtilsKt.showView(btnCancel3);
                ImageView imageView5 = (ImageView) findCachedView(ViewIds.imv_call);
                Intrinsics.checkNotNullExpressionValue(imageView5, "imv_call");
                AppUtilsKt.showView(imageView5);
                ImageView imageView6 = (ImageView) findCachedView(ViewIds.imv_chat);
                Intrinsics.checkNotNullExpressionValue(imageView6, "imv_chat");
                AppUtilsKt.hideView(imageView6);
                View line23 = findCachedView(ViewIds.line2);
                Intrinsics.checkNotNullExpressionValue(line23, "line2");
                AppUtilsKt.hideView(line23);
                break;
            default:
                TextView btnCancel4 = (TextView) findCachedView(ViewIds.btn_cancel_transport);
                Intrinsics.checkNotNullExpressionValue(btnCancel4, "btn_cancel_transport");
                AppUtilsKt.showView(btnCancel4);
                if (((MyBookDetailViewModel) getViewModel()).isTrackingEnabled()) {
                    View view4 = findCachedView(ViewIds.cardTrack);
                    Intrinsics.checkNotNullExpressionValue(view4, "cardTrack");
                    AppUtilsKt.showView(view4);
                }
                if (!book.getDispatch3rd()) {
                    ImageView imageView7 = (ImageView) findCachedView(ViewIds.imv_call);
                    Intrinsics.checkNotNullExpressionValue(imageView7, "imv_call");
                    AppUtilsKt.showView(imageView7);
                    View line24 = findCachedView(ViewIds.line2);
                    Intrinsics.checkNotNullExpressionValue(line24, "line2");
                    AppUtilsKt.showView(line24);
                    ImageView imageView8 = (ImageView) findCachedView(ViewIds.imv_chat);
                    Intrinsics.checkNotNullExpressionValue(imageView8, "imv_chat");
                    AppUtilsKt.showView(imageView8);
                    break;
                } else {
                    ImageView imageView9 = (ImageView) findCachedView(ViewIds.imv_call);
                    Intrinsics.checkNotNullExpressionValue(imageView9, "imv_call");
                    AppUtilsKt.hideView(imageView9);
                    ImageView imageView10 = (ImageView) findCachedView(ViewIds.imv_chat);
                    Intrinsics.checkNotNullExpressionValue(imageView10, "imv_chat");
                    AppUtilsKt.hideView(imageView10);
                    View line25 = findCachedView(ViewIds.line2);
                    Intrinsics.checkNotNullExpressionValue(line25, "line2");
                    AppUtilsKt.hideView(line25);
                    break;
                }
        }
        // With no services, the label, its edit link and divider are hidden. Otherwise only active
        // services are summed: active fees 2.0 and 1.0 with an inactive 3.5 give 3.0, shown after
        // the label in the booking currency. Locale.US fixes the outer pattern, and PriceFormatter
        // produces the amount text.
        ArrayList<AddService> addSrvList = book.getBookAddServices();
        if (addSrvList == null || addSrvList.isEmpty()) {
            z6 = true;
        } else {
            z6 = false;
        }
        if (z6) {
            com.mivitra.lib.ui.TextView textView12 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvAddServices);
            Intrinsics.checkNotNullExpressionValue(textView12, "tvAddServices");
            AppUtilsKt.hideView(textView12);
            com.mivitra.lib.ui.TextView textView13 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvEditAddServices);
            Intrinsics.checkNotNullExpressionValue(textView13, "tvEditAddServices");
            AppUtilsKt.hideView(textView13);
            View view5 = findCachedView(ViewIds.v_addl_service);
            Intrinsics.checkNotNullExpressionValue(view5, "v_addl_service");
            AppUtilsKt.hideView(view5);
        } else {
            double sumFee = 0.0d;
            for (AddService service : addSrvList) {
                if (service.getActive()) {
                    sumFee += service.getFee();
                }
            }
            TextView textView14 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvAddServices);
            StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
            String format = String.format(Locale.US, "%s (%s)",
                    Arrays.copyOf(new Object[]{getString(R.string.additional_services),
                            PriceFormatter.instance.formatCurrency(book.getCurrencyISO(), sumFee)}, 2));
            Intrinsics.checkNotNullExpressionValue(format, "format(locale, format, *args)");
            textView14.setText(format);
        }
        // Runs last so the phone fields match the booking that was just bound.
        updateDriverPhones(book);
    }

    /**
     * Hides rows that nothing in this class shows again (tip, flight fee and mode, extra
     * destination and its edit link, rate type), plus cardTrack, which the status switch in
     * bindBookInfo may show again later in the same pass.
     */
    public final void hideTipViews() {
        com.mivitra.lib.ui.TextView textView = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_tip_value);
        Intrinsics.checkNotNullExpressionValue(textView, "tv_tip_value");
        AppUtilsKt.hideView(textView);
        View view = findCachedView(ViewIds.v_tip);
        Intrinsics.checkNotNullExpressionValue(view, "v_tip");
        AppUtilsKt.hideView(view);
        com.mivitra.lib.ui.TextView textView2 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_tip);
        Intrinsics.checkNotNullExpressionValue(textView2, "tv_tip");
        AppUtilsKt.hideView(textView2);
        com.mivitra.lib.ui.TextView textView3 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_flight_fee);
        Intrinsics.checkNotNullExpressionValue(textView3, "tv_flight_fee");
        AppUtilsKt.hideView(textView3);
        com.mivitra.lib.ui.TextView textView4 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_flight_info_mode);
        Intrinsics.checkNotNullExpressionValue(textView4, "tv_flight_info_mode");
        AppUtilsKt.hideView(textView4);
        View view2 = findCachedView(ViewIds.cardTrack);
        Intrinsics.checkNotNullExpressionValue(view2, "cardTrack");
        AppUtilsKt.hideView(view2);
        com.mivitra.lib.ui.TextView textView5 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvExDestination);
        Intrinsics.checkNotNullExpressionValue(textView5, "tvExDestination");
        AppUtilsKt.hideView(textView5);
        TextView textView6 = (TextView) findCachedView(ViewIds.tvEditExDestination);
        Intrinsics.checkNotNullExpressionValue(textView6, "tvEditExDestination");
        AppUtilsKt.hideView(textView6);
        com.mivitra.lib.ui.TextView textView7 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tv_type_rate);
        Intrinsics.checkNotNullExpressionValue(textView7, "tv_type_rate");
        AppUtilsKt.hideView(textView7);
        View view3 = findCachedView(ViewIds.v_type_rate);
        Intrinsics.checkNotNullExpressionValue(view3, "v_type_rate");
        AppUtilsKt.hideView(view3);
    }

    /**
     * vhcPhone and driverPhone start from the booking. If the view model's first driver phone is
     * non-empty, driverPhone is replaced by it, or at status 5 by the view model's getPhoneNumber.
     * An empty list or empty first entry keeps the booking's number. For example, booking number A
     * with list [B] gives B at status 2 and getPhoneNumber() at status 5.
     */
    public final void updateDriverPhones(Booking book) {
        this.vhcPhone = book.getVhcPhone();
        this.driverPhone = book.getDriverPhone();
        AppViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        ArrayList<String> phone = ((MyBookDetailViewModel) viewModel).getDriverPhones();
        if (!phone.isEmpty()) {
            Object obj = phone.get(0);
            Intrinsics.checkNotNullExpressionValue(obj, "phone[0]");
            String dr = (String) obj;
            if (dr.length() > 0) {
                String alternatePhone = dr;
                if (book.getStatus() == 5) {
                    AppViewModel viewModel1 = getViewModel();
                    Intrinsics.checkNotNull(viewModel1);
                    alternatePhone = ((MyBookDetailViewModel) viewModel1).getPhoneNumber();
                }
                this.driverPhone = alternatePhone;
            }
        }
    }

    /**
     * Refuses with a toast only when driverPhone is empty, even if vhcPhone holds a number. The
     * number used is vhcPhone when non-empty, otherwise driverPhone. Without VoIP it goes to
     * callPhone. With VoIP, the current booking is needed for the VoIP account and display name;
     * if the booking is gone, nothing is called.
     */
    public final void callDriver() {
        if (this.driverPhone.length() == 0) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                AppUtilsKt.showErrorToastRes(activity, R.string.none_phone, false);
            }
            return;
        }
        String bookPhone = !TextUtils.isEmpty(this.vhcPhone) ? this.vhcPhone : this.driverPhone;
        AppViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        if (!((MyBookDetailViewModel) viewModel).isVoipEnabled()) {
            callPhone(bookPhone);
            return;
        }
        Booking book = getCurrentBook();
        if (book != null) {
            String customerVoipAccount = book.getVoipAccount();
            String vhcName = book.getDriverFirstOrFullName();
            AppViewModel viewModel1 = getViewModel();
            Intrinsics.checkNotNull(viewModel1);
            // The flag from getCanCallDriverMobile is passed as the video-call argument of
            // startVoipCall.
            boolean isVideoCall = ((MyBookDetailViewModel) viewModel1).getCanCallDriverMobile();
            startVoipCall(customerVoipAccount, bookPhone, vhcName, isVideoCall, this.bookId);
        }
    }

    /**
     * Looks the booking up by bookId on every call instead of caching it, so each bind sees the
     * view model's latest copy. A missing booking finishes the host activity and returns null;
     * every caller treats null as a reason to stop.
     */
    public final Booking getCurrentBook() {
        AppViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        Booking it = ((MyBookDetailViewModel) viewModel).findBook(this.bookId);
        if (it == null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            it = null;
        }
        return it;
    }

    /**
     * Handles only RESULT_OK (-1). Request 1025 comes from the location picker with optional
     * Location2 extras, and an absent extra or one of another type becomes null before
     * updateBookDetails. Request 104 brings back an additional-service list, which is sent only
     * when it differs from the booking's list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1) {
            if (requestCode == 1025) {
                Object it = data == null ? null : data.getSerializableExtra("destination");
                Location2 destination = it instanceof Location2 ? (Location2) it : null;
                Object it2 = data == null ? null : data.getSerializableExtra("pickup");
                Location2 pickup = it2 instanceof Location2 ? (Location2) it2 : null;
                AppViewModel viewModel = getViewModel();
                Intrinsics.checkNotNull(viewModel);
                ((MyBookDetailViewModel) viewModel).updateBookDetails(this.bookId, null, pickup, destination, null);
            }
            if (requestCode == 104) {
                Object it3 = null;
                Object it4 = data == null ? null : data.getSerializableExtra("additionalService");
                if (it4 instanceof ArrayList) {
                    it3 = it4;
                }
                ArrayList<AddService> addSrvList = (ArrayList) it3;
                Booking book2 = getCurrentBook();
                if (book2 == null) {
                    return;
                }
                ArrayList<AddService> originalList = book2.getBookAddServices();
                // A null list on either side sends nothing.
                if (originalList != null && addSrvList != null) {
                    // Only send an update when some service was switched on or off
                    boolean changed = false;
                    // zip pairs items by position and stops at the shorter list. A pair counts
                    // only when both items share an id and differ in active. For example, new [A
                    // on, B off] against old [A on, B on] sends the update, while items whose ids
                    // differ at the same position are never compared.
                    List pairs = CollectionsKt.zip(addSrvList, originalList);
                    for (Object item : pairs) {
                        Pair pair = (Pair) item;
                        AddService addl1 = (AddService) pair.component1();
                        AddService addl2 = (AddService) pair.component2();
                        if (Intrinsics.areEqual(addl1.getId(), addl2.getId()) && addl1.getActive() != addl2.getActive()) {
                            changed = true;
                            break;
                        }
                    }
                    if (changed) {
                        AppViewModel viewModel2 = getViewModel();
                        Intrinsics.checkNotNull(viewModel2);
                        ((MyBookDetailViewModel) viewModel2).updateBookDetails(this.bookId, null, null, null, addSrvList);
                    }
                }
            }
        }
    }

    /**
     * Expands the sheet when it is in any state other than STATE_COLLAPSED (4) or STATE_EXPANDED
     * (3). Collapsed or expanded sheets are left as they are, and a null behavior does nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        BottomSheetBehavior behavior = this.sheetBehavior;
        Integer valueOf = behavior == null ? null : Integer.valueOf(behavior.getState());
        if ((valueOf == null || valueOf.intValue() != 4) && (valueOf == null || valueOf.intValue() != 3)) {
            BottomSheetBehavior behavior2 = this.sheetBehavior;
            if (behavior2 != null) {
                behavior2.setState(3);
            }
        }
    }

    /**
     * bookId is stored before super so the bundle holds it for the restore in onViewCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        outState.putString("bookId", this.bookId);
        super.onSaveInstanceState(outState);
    }

    /**
     * bookId is restored from saved state before anything else, because getCurrentBook looks up by
     * that id; a saved bundle without the key throws. When the booking is missing, the method
     * returns before binding, adding listeners or observing, and the activity is then being
     * finished.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            String string = savedInstanceState.getString("bookId");
            Intrinsics.checkNotNull(string);
            Intrinsics.checkNotNullExpressionValue(string, "savedInstanceState.getString(\"bookId\")!!");
            this.bookId = string;
        }
        Booking book = getCurrentBook();
        if (book == null) {
            return;
        }
        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        // The peek height is the screen height divided by 2.5 and truncated, so 2000 px gives 800.
        int screenHeight = AppUtilsKt.getScreenHeight(requireActivity);
        BottomSheetBehavior<?> behavior = this.sheetBehavior;
        if (behavior != null) {
            behavior.setPeekHeight((int) (screenHeight / 2.5));
        }
        bindBookInfo(book);
        View cardNote = findCachedView(ViewIds.cardNote);
        Intrinsics.checkNotNullExpressionValue(cardNote, "cardNote");
        // Opens the note dialog with the text currently on the card rather than the booking's
        // stored note. A note saved through the dialog therefore shows up there even before the
        // booking reloads, and an empty card, which only shows a hint, opens an empty field.
        final class NoteCardListener extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                BookTransportFragment fragment = BookTransportFragment.this;
                fragment.showNoteDialog(((com.mivitra.lib.ui.TextView) fragment.findCachedView(ViewIds.tvNote)).getText().toString());
            }

            public NoteCardListener() {
                super(1);
            }
        }
        AppUtilsKt.setClickLogger(cardNote, new NoteCardListener());
        TextView btnCancelTransport = (TextView) findCachedView(ViewIds.btn_cancel_transport);
        Intrinsics.checkNotNullExpressionValue(btnCancelTransport, "btn_cancel_transport");
        // Holds the booking found when the view was created; the fleet and booking ids sent to
        // cancelBook come from that instance, not from a fresh lookup.
        final class CancelBookingListener extends Lambda implements Function1 {
            public final Booking $book;

            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                AppViewModel viewModel = BookTransportFragment.this.getViewModel();
                Intrinsics.checkNotNull(viewModel);
                ((MyBookDetailViewModel) viewModel).cancelBook($book.getFleetId(), $book.getBookId());
            }

            public CancelBookingListener(Booking book) {
                super(1);
                $book = book;
            }
        }
        AppUtilsKt.setClickLogger(btnCancelTransport, new CancelBookingListener(book));
        ((com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvEditAddServices)).setText(getString(R.string.action_view));
        // The additional-services link always reads view, and its callback passes the booking id
        // captured at view creation to openAddServices.
        com.mivitra.lib.ui.TextView tvEditAddServices = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvEditAddServices);
        Intrinsics.checkNotNullExpressionValue(tvEditAddServices, "tvEditAddServices");
        final class AddServicesListener extends Lambda implements Function1 {
            public final Booking $book;

            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                AppViewModel viewModel = BookTransportFragment.this.getViewModel();
                Intrinsics.checkNotNull(viewModel);
                ((MyBookDetailViewModel) viewModel).openAddServices($book.getBookId());
            }

            public AddServicesListener(Booking book) {
                super(1);
                $book = book;
            }
        }
        AppUtilsKt.setClickLogger(tvEditAddServices, new AddServicesListener(book));
        TextView tvEditDestination = (TextView) findCachedView(ViewIds.tvEditDestination);
        Intrinsics.checkNotNullExpressionValue(tvEditDestination, "tvEditDestination");
        // Opens the location picker; onEditDestinationEvent may later pass this link to
        // setViewClickable with a null listener.
        final class EditDestinationListener extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                BookTransportFragment.this.openLocationPicker();
            }

            public EditDestinationListener() {
                super(1);
            }
        }
        AppUtilsKt.setClickLogger(tvEditDestination, new EditDestinationListener());
        ImageView imvCall = (ImageView) findCachedView(ViewIds.imv_call);
        Intrinsics.checkNotNullExpressionValue(imvCall, "imv_call");
        // Every tap goes through callDriver, which picks the number and the call route.
        final class CallDriverListener extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                BookTransportFragment.this.callDriver();
            }

            public CallDriverListener() {
                super(1);
            }
        }
        AppUtilsKt.setClickLogger(imvCall, new CallDriverListener());
        com.mivitra.lib.ui.TextView tvShare = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvShare);
        Intrinsics.checkNotNullExpressionValue(tvShare, "tvShare");
        // The share link hands off to the view model's openTracking.
        final class ShareListener extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                AppViewModel viewModel = BookTransportFragment.this.getViewModel();
                Intrinsics.checkNotNull(viewModel);
                ((MyBookDetailViewModel) viewModel).openTracking();
            }

            public ShareListener() {
                super(1);
            }
        }
        AppUtilsKt.setClickLogger(tvShare, new ShareListener());
        ImageView imvChat = (ImageView) findCachedView(ViewIds.imv_chat);
        Intrinsics.checkNotNullExpressionValue(imvChat, "imv_chat");
        // The chat icon hands off to the view model's chatWithDriver; its visibility is set by
        // bindBookInfo and bindDriverInfo.
        final class ChatListener extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                AppViewModel viewModel = BookTransportFragment.this.getViewModel();
                Intrinsics.checkNotNull(viewModel);
                ((MyBookDetailViewModel) viewModel).chatWithDriver();
            }

            public ChatListener() {
                super(1);
            }
        }
        AppUtilsKt.setClickLogger(imvChat, new ChatListener());
        // All four streams are observed with getViewLifecycleOwner, so their lifetime follows this
        // view, the same span in which findCachedView's cache is valid. Driver info leads to
        // updateDriverInfo, update responses to bindBookInfo, note messages to a toast and route
        // states to showEta.
        AppViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        MyBookDetailViewModel bookViewModel = (MyBookDetailViewModel) viewModel;
        LiveData2 driverInfoLiveData = bookViewModel.getDriverInfo();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
        driverInfoLiveData.observe(viewLifecycleOwner, (Observer<DriverInfo>) driverInfo -> handleDriverInfo(this, driverInfo));
        LiveData2 bookUpdateLiveData = bookViewModel.getUpdateResponse();
        LifecycleOwner viewLifecycleOwner1 = getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner1, "viewLifecycleOwner");
        bookUpdateLiveData.observe(viewLifecycleOwner1, (Observer<UpdateResponse>) response -> handleUpdateResponse(this, response));
        LiveData2 noteLiveData = bookViewModel.getNoteMessage();
        LifecycleOwner viewLifecycleOwner2 = getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner2, "viewLifecycleOwner");
        noteLiveData.observe(viewLifecycleOwner2, (Observer<String>) msg -> handleErrorMessage(this, msg));
        LiveData2 durationLiveData = bookViewModel.getRouteState();
        LifecycleOwner viewLifecycleOwner3 = getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner3, "viewLifecycleOwner");
        durationLiveData.observe(viewLifecycleOwner3, (Observer<RouteState>) route -> handleRouteState(this, route));
    }

    /**
     * Otto handler. It wraps the event duration, cast to long, in a new RouteState so the same
     * showEta path applies, including its status-1 check and fareRatio scaling.
     */
    @Subscribe
    public final void onDurationEvent(DurationEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        RouteState state = new RouteState();
        state.setDuration((long) event.getDuration());
        showEta(state);
    }

    /**
     * Otto handler. It stores the event's fare ratio for later ETA scaling whatever the flag says.
     * When destination editing is off and the booking has no destination, every destination row
     * and edit link is hidden. In either case both edit links are then passed to setViewClickable
     * with a null listener.
     */
    @Subscribe
    public final void onEditDestinationEvent(DestinationEvent response) {
        Intrinsics.checkNotNullParameter(response, "response");
        this.fareRatio = response.getFt();
        if (!response.getEditDestination()) {
            Booking book = getCurrentBook();
            if (book == null) {
                return;
            }
            if (book.getDestination() == null) {
                com.mivitra.lib.ui.TextView textView = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvExDestination);
                Intrinsics.checkNotNullExpressionValue(textView, "tvExDestination");
                AppUtilsKt.hideView(textView);
                TextView textView2 = (TextView) findCachedView(ViewIds.tvEditExDestination);
                Intrinsics.checkNotNullExpressionValue(textView2, "tvEditExDestination");
                AppUtilsKt.hideView(textView2);
                com.mivitra.lib.ui.TextView textView3 = (com.mivitra.lib.ui.TextView) findCachedView(ViewIds.tvDestinationTransport);
                Intrinsics.checkNotNullExpressionValue(textView3, "tvDestinationTransport");
                AppUtilsKt.hideView(textView3);
                TextView textView4 = (TextView) findCachedView(ViewIds.tvEditDestination);
                Intrinsics.checkNotNullExpressionValue(textView4, "tvEditDestination");
                AppUtilsKt.hideView(textView4);
            }
            TextView tvEditDestination = (TextView) findCachedView(ViewIds.tvEditDestination);
            Intrinsics.checkNotNullExpressionValue(tvEditDestination, "tvEditDestination");
            AppUtilsKt.setViewClickable(tvEditDestination, null);
            TextView tvEditExDestination = (TextView) findCachedView(ViewIds.tvEditExDestination);
            Intrinsics.checkNotNullExpressionValue(tvEditExDestination, "tvEditExDestination");
            AppUtilsKt.setViewClickable(tvEditExDestination, null);
        }
    }

    /**
     * Otto handler. It rebinds only for this screen's booking and only when updateStatus is not
     * -1, and it binds the view model's copy rather than the booking carried in the event.
     */
    @Subscribe
    public final void onBookUpdated(BookUpdateEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        if (Intrinsics.areEqual((Object) this.bookId, (Object) event.getBooking().getBookId()) && event.getBooking().getUpdateStatus() != -1) {
            Booking book = getCurrentBook();
            if (book != null) {
                bindBookInfo(book);
            }
        }
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public int getLayoutId() {
        return R.layout.book_transport_bottom_frag;
    }

    /**
     * Returns the cached view for an id, or finds it under the fragment root and caches it. A
     * missing root or id returns null and caches nothing, so a later call searches again. Callers
     * cast the result and many assert it non-null, so an id missing from the layout throws at
     * those sites.
     */
    public View findCachedView(int i) {
        View cachedView = this.viewCache.get(Integer.valueOf(i));
        if (cachedView != null) {
            return cachedView;
        }
        View rootView = getView();
        if (rootView == null) {
            return null;
        }
        View findViewById = rootView.findViewById(i);
        if (findViewById == null) {
            return null;
        }
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    /**
     * The cache is cleared after super so no view of the destroyed layout is handed to a later
     * view of this fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
