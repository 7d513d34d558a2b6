/*
 * Shows the details of one booking and lets the user edit parts of it. On view creation it looks
 * the booking up by bookId through the view model and fills every row with bindBook. It also wires
 * click handlers that pass cancel, add-services, destination, note and tip actions to the view
 * model. A tip change takes two steps: the dialog's save button stores pendingTip and asks the
 * view model to update, then the ETA event observer copies pendingTip into tip and the booking,
 * rebinds the fare and closes the dialog. Methods annotated for the Otto event bus rebind the
 * note, the destinations or the whole booking when matching events arrive. Views are looked up
 * through findCachedView, whose map is emptied in onDestroyView.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import com.gojo.customer.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mivitra.lib.ui.TextView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class BookDetailFragment extends BaseFragment<MyBookDetailViewModel> {
    /**
     * Key for every booking lookup and tip update, and the id that onBookUpdated matches events
     * against; starts empty and is replaced by the saved value when the fragment is recreated.
     */
    @Inject
    public String bookId = "";
    /**
     * Maps view ids to views already found under the current root; it belongs to one view
     * hierarchy and is cleared when that hierarchy is destroyed.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Only read in onViewCreated, where its peek height is set when it is non-null.
     */
    public BottomSheetBehavior<?> bottomSheet;
    /**
     * Dialog built by openTipDialog; each opening replaces it, and the cancel button or the ETA
     * observer closes whichever one is current.
     */
    public AlertDialog tipDialog;
    /**
     * Tip percentage currently shown; bindBook copies it from the booking, the ETA observer sets
     * it after a save, and the dialog prefills from it and compares against it.
     */
    public int tip;
    /**
     * Percentage entered in the tip dialog and sent to the view model; it becomes the shown tip
     * only when the ETA event arrives.
     */
    public int pendingTip;
    /**
     * Copied from the booking in onViewCreated; it switches the note row to show instructions and
     * makes onNoteEvent ignore note events.
     */
    public boolean superHelper;
    /**
     * True when the traveler type is 1 and the view model says the fare should be hidden; while
     * set, showPromo does nothing and bindBook hides the promo row.
     */
    public boolean isSpecialTraveler;

    @Inject
    public BookDetailFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.book_detail_wtf_frag;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The saved id must be restored before getBook runs below, because the lookup is keyed by
        // bookId.
        super.onViewCreated(view, savedInstanceState);
        // After recreation the saved id replaces the injected one; requireNonNull throws if the
        // bundle has no "bookId" entry.
        if (savedInstanceState != null) {
            String savedBookId = savedInstanceState.getString("bookId");
            Objects.requireNonNull(savedBookId);
            this.bookId = savedBookId;
        }

        // getBook has already finished the host activity when no booking matches, so a null result
        // skips all binding and wiring.
        Booking book = this.getBook();
        if (book != null) {
            // Both flags are set before bindBook because bindBook reads them, through showPromo
            // and the note hint.
            isSpecialTraveler = book.getTravelerType() == 1 && ((MyBookDetailViewModel) this.getViewModel()).shouldHideFare();
            superHelper = book.getSuperHelper();
            this.bindBook(book);
            Button btn_cancel = (Button) this.findCachedView(ViewIds.btn_cancel);
            // Each handler captures this booking object, so its ids stay fixed even after
            // onBookUpdated rebinds from a fresh lookup.
            AppUtilsKt.setClickLogger(btn_cancel, new Function1() {

                @Override
                public Object invoke(Object it) {
                    ((MyBookDetailViewModel) getViewModel()).cancelBook(book.getFleetId(), book.getBookId());
                    return Unit.INSTANCE;
                }

            });
            TextView tvAddServices = (TextView) this.findCachedView(ViewIds.tvAddServices);
            AppUtilsKt.setClickLogger(tvAddServices, new Function1() {

                @Override
                public Object invoke(Object it) {
                    ((MyBookDetailViewModel) BookDetailFragment.this.getViewModel()).openAddServices(book.getBookId());
                    return Unit.INSTANCE;
                }

            });
            TextView tvDestination = (TextView) this.findCachedView(ViewIds.tvDestination);
            AppUtilsKt.setClickLogger(tvDestination, new Function1() {

                @Override
                public Object invoke(Object it) {
                    ((MyBookDetailViewModel) BookDetailFragment.this.getViewModel()).editDestination(book.getBookId());
                    return Unit.INSTANCE;
                }

            });
            TextView tvExtraDestination = (TextView) this.findCachedView(ViewIds.tvExtraDestination);
            AppUtilsKt.setClickLogger(tvExtraDestination, new Function1() {

                @Override
                public Object invoke(Object it) {
                    ((MyBookDetailViewModel) BookDetailFragment.this.getViewModel()).editExtraDestination(book.getBookId());
                    return Unit.INSTANCE;
                }

            });
            TextView tvNote = (TextView) this.findCachedView(ViewIds.tvNote);
            AppUtilsKt.setClickLogger(tvNote, new Function1() {

                @Override
                public Object invoke(Object it) {
                    ((MyBookDetailViewModel) BookDetailFragment.this.getViewModel()).editNote(book.getBookId());
                    return Unit.INSTANCE;
                }

            });
            TextView tvTip = (TextView) this.findCachedView(ViewIds.tvTip);
            AppUtilsKt.setClickLogger(tvTip, new Function1() {
                @Override
                public Object invoke(Object it) {
                    openTipDialog();
                    return Unit.INSTANCE;
                }
            });
            // A missing ETA counts as a markup difference of 0.0.
            BookEta etaInfo = book.getBookETA();
            double diffMarkup = etaInfo == null ? 0.0 : etaInfo.getMarkupDifference();
            boolean tipVisible = false;
            // The tip row is shown only when tipping is enabled and the markup difference is
            // exactly 0.0; for example, a difference of 1.5 hides it.
            if (((MyBookDetailViewModel) this.getViewModel()).isTipEnabled() && diffMarkup == 0.0) {
                tipVisible = true;
            }

            if (tipVisible) {
                TextView tipView = (TextView) this.findCachedView(ViewIds.tvTip);
                AppUtilsKt.showView(tipView);
            } else {
                TextView tipView = (TextView) this.findCachedView(ViewIds.tvTip);
                AppUtilsKt.hideView(tipView);
            }

            ((MyBookDetailViewModel) this.getViewModel()).getEtaEvent().observe(this.getViewLifecycleOwner(), (result) -> {
                // Runs for each ETA result while the view is alive; the pending tip is applied
                // even when the result has no response, and only the fare update depends on it.
                showTip(pendingTip);
                tip = pendingTip;
                book.setTip(tip);

                // A present response replaces the booking's ETA with the new fare, stores the
                // booking through the view model and rebinds the promo row so the new amount
                // shows.
                if ((result == null ? null : result.getResponse()) != null) {
                    EtaResponse.EtaData response = result.getResponse();
                    EtaResponse.EtaInfo eta = response.getEta();
                    book.setBookETA(eta.getFare());
                    ((MyBookDetailViewModel) this.getViewModel()).updateBook(book);
                    this.bindPromo(book);
                }

                // Closes the tip dialog once the update has been applied; if no dialog has been
                // opened this does nothing.
                Dialog dialog = this.tipDialog;
                if (dialog != null) {
                    dialog.cancel();
                }

            });
            TextView pickUpView = (TextView) this.findCachedView(ViewIds.tvPickUp);

            // The peek height is three and a half pickup rows, truncated; a measured row of 45 px
            // gives 157 px.
            int height = (int) ((double) AppUtilsKt.measureHeight(pickUpView) * 3.5);
            BottomSheetBehavior<?> behavior = this.bottomSheet;
            if (behavior != null) {
                behavior.setPeekHeight(height);
            }
        }

    }

    /**
     * Fills all detail rows from the booking and is called again by onBookUpdated, so most rows
     * are explicitly shown or hidden on each pass. The pickup, pickup time and the pickup's
     * timezone must be non-null, or requireNonNull throws.
     */
    public void bindBook(Booking book) {
        TextView noteView;
        CharSequence noteText;
        Integer bookTip;
        // The tip is copied only when the booking has one; otherwise the previous value stays.
        if (book.getTip() != null) {
            bookTip = book.getTip();
            tip = bookTip;
        }

        ((TextView) this.findCachedView(ViewIds.tvPickUp)).setText((CharSequence) AddressUtilsKt.address(Objects.requireNonNull(book.getPickup())));
        // Destination is optional; when it is null the row keeps whatever text it had.
        if (book.getDestination() != null) {
            ((TextView) this.findCachedView(ViewIds.tvDestination)).setText((CharSequence) AddressUtilsKt.address(Objects.requireNonNull(book.getDestination())));
        }

        List<Location2> extraDestinationWaypoints = book.getExtraDestinations();
        // Only the first extra destination is shown. While it is visible, the rate-type row and
        // its divider are hidden and the destination icon changes; without one, bindRateType shows
        // the rate type instead.
        if (extraDestinationWaypoints != null && !extraDestinationWaypoints.isEmpty()) {
            TextView extraView = (TextView) this.findCachedView(ViewIds.tvExtraDestination);
            AppUtilsKt.showView(extraView);
            View divider = this.findCachedView(ViewIds.vExtra);
            AppUtilsKt.showView(divider);
            ((TextView) this.findCachedView(ViewIds.tvExtraDestination)).setText((CharSequence) AddressUtilsKt.address(extraDestinationWaypoints.get(0)));
            divider = this.findCachedView(ViewIds.v8);
            AppUtilsKt.hideView(divider);
            TextView textView = (TextView) this.findCachedView(ViewIds.tv_type_rate);
            AppUtilsKt.hideView(textView);
            textView = (TextView) this.findCachedView(ViewIds.tvDestination);

            ClickBinder.setDrawable(textView, R.drawable.ic_des_2, 0, 0, 0);
        } else {
            bindRateType(book.getEtaTypeRate());
            View extraDivider = this.findCachedView(ViewIds.vExtra);
            AppUtilsKt.hideView(extraDivider);
            TextView extraView = (TextView) this.findCachedView(ViewIds.tvExtraDestination);
            AppUtilsKt.hideView(extraView);
        }

        // In super-helper mode the note row shows the instructions content under a different hint.
        // In both modes empty text leaves the row's current text.
        if (superHelper) {
            ((TextView) this.findCachedView(ViewIds.tvNote)).setHint((CharSequence) this.getString(R.string.items_to_get));
            noteView = (TextView) this.findCachedView(ViewIds.tvNote);
            Instructions instructions = book.getInstructions();
            noteText = instructions == null ? null : instructions.getContent();
            if (!(noteText == null || noteText.length() == 0)) {
                noteView.setText((CharSequence) instructions.getContent());
            }
        } else {
            noteView = (TextView) this.findCachedView(ViewIds.tvNote);
            noteText = book.getNote();
            if (!(noteText == null || noteText.length() == 0)) {
                noteView.setText((CharSequence) book.getNote());
            }
        }

        // The row appears only when both counts are present, so the null checks inside the format
        // call never yield null.
        if (book.getPaxNumber() != null && book.getLuggageNumber() != null) {
            TextView paxLuggageView = (TextView) findCachedView(ViewIds.tv_pax_luggage);
            AppUtilsKt.showView(paxLuggageView);

            String paxLuggage = this.getString(R.string.pax_luggage_number,
                    book.getPaxNumber() == null ? null : book.getPaxNumber().toString(),
                    book.getLuggageNumber() == null ? null : book.getLuggageNumber().toString()
            );
            paxLuggageView.setText(paxLuggage);
        } else {
            TextView paxLuggageView = (TextView) this.findCachedView(ViewIds.tv_pax_luggage);
            AppUtilsKt.hideView(paxLuggageView);
        }

        bindPromo(book);

        ((TextView) this.findCachedView(ViewIds.tvCarTypeName)).setText((CharSequence) book.getVehicleTypeRequest());
        // Card validity only affects which icon is chosen for the payment row.
        boolean isCreditCardAuthorize = ((MyBookDetailViewModel) this.getViewModel()).isCardValid();

        ((TextView) this.findCachedView(ViewIds.tvPaymentMethod)).setText((CharSequence) PaymentFormatter.getPaymentMethodName(this.requireContext(), book.getPaymentType(), book.getWalletName(), book.getCardMask()));
        TextView paymentView = (TextView) this.findCachedView(ViewIds.tvPaymentMethod);

        AppUtilsKt.loadCardTextDrawable(
                paymentView,
                ((MyBookDetailViewModel) this.getViewModel()).imageBaseUrl(),
                book.getIconUrl(),
                BookingReceipt.getCardIcon(book.getPaymentType(), isCreditCardAuthorize, book.getCardType()),
                0
        );

        // The pickup time is formatted in the pickup location's timezone using the view model's
        // time format.
        String timePickup = DateFormatter.INSTANCE.formatPickupTime(
                Objects.requireNonNull(book.getPickUpTime()),
                Objects.requireNonNull(book.getPickup()).getTimezone(),
                ((MyBookDetailViewModel) this.getViewModel()).timeFormat()
        );
        ((TextView) this.findCachedView(ViewIds.tvTimePickup)).setText((CharSequence) timePickup);

        ArrayList<AddService> addServices = book.getBookAddServices();
        // Only active services add to the fee. For example, active 5.0 plus inactive 3.0 shows the
        // label with 5.0 in the booking's currency.
        if (addServices != null && !addServices.isEmpty()) {

            double fee = (double) 0;
            Iterator<AddService> iterator = addServices.iterator();
            while (iterator.hasNext()) {
                AddService it = iterator.next();
                if (it.getActive()) fee += it.getFee();
            }

            TextView addServicesView = (TextView) this.findCachedView(ViewIds.tvAddServices);
            String addServicesText = String.format(
                    Locale.US,
                    "%s (%s)",
                    this.getString(R.string.additional_services),
                    PriceFormatter.instance.formatCurrency(book.getCurrencyISO(), fee)
            );
            addServicesView.setText((CharSequence) addServicesText);
            AppUtilsKt.showView(addServicesView);
            View addServicesDivider = this.findCachedView(ViewIds.v11);
            AppUtilsKt.showView(addServicesDivider);

        } else {
            TextView addServicesView = (TextView) this.findCachedView(ViewIds.tvAddServices);
            AppUtilsKt.hideView(addServicesView);
            View addServicesDivider = this.findCachedView(ViewIds.v11);
            AppUtilsKt.hideView(addServicesDivider);
        }
        // Sets the tip label only when the booking carries a tip; otherwise the label keeps its
        // current text.
        if (book.getTip() != null) {
            Integer savedTip = book.getTip();
            showTip(savedTip);
        }

        // Type -1 shows just the flight number and hides all flight rows when it is empty. Any
        // other type shows the meet-driver fee, or the no-charge text when the fee is zero or
        // less, labelled on-curb for type 0 and meet-and-greet otherwise, with IATA code and
        // flight number joined.
        if (book.getType() == -1) {
            if (book.getFlightNumber().length() > 0) {
                TextView flightInfoView = (TextView) this.findCachedView(ViewIds.tv_flight_info);
                flightInfoView.setText((CharSequence) book.getFlightNumber());
            } else {
                TextView flightView = (TextView) this.findCachedView(ViewIds.tv_flight_info);
                AppUtilsKt.hideView(flightView);
                flightView = (TextView) this.findCachedView(ViewIds.tv_flight_number);
                AppUtilsKt.hideView(flightView);
                View flightDivider = this.findCachedView(ViewIds.v9);
                AppUtilsKt.hideView(flightDivider);
            }

        } else {
            String feeFormat;
            if (book.getMeetDriverFee() > 0) {
                feeFormat = PriceFormatter.instance.formatCurrency(Objects.requireNonNull(book.getCurrencyISO()), book.getMeetDriverFee());
            } else {
                feeFormat = this.getString(R.string.no_charge);
            }

            TextView flightInfoView = (TextView) this.findCachedView(ViewIds.tv_flight_info);
            String flightInfo;
            if (book.getType() == 0) {
                flightInfo = String.format("%s = %s", this.getString(R.string.on_curb), feeFormat);
            } else {
                flightInfo = String.format("%s = %s", this.getString(R.string.meet_greet), feeFormat);
            }

            flightInfoView.setText((CharSequence) flightInfo);
            TextView flightNumberView = (TextView) this.findCachedView(ViewIds.tv_flight_number);
            String flightNumber = String.format("%s%s", book.getIata(), book.getFlightNumber());
            flightNumberView.setText((CharSequence) flightNumber);
        }

        // showPromo already skips special travelers, but bindPromo may run while the row is still
        // visible, so it is hidden explicitly here.
        if (isSpecialTraveler) {
            hidePromo();
        }

        // These four views are hidden on every bind, whatever the booking holds.
        View hiddenView = this.findCachedView(ViewIds.tvBookType);
        AppUtilsKt.hideView(hiddenView);
        hiddenView = this.findCachedView(ViewIds.v7);
        AppUtilsKt.hideView(hiddenView);
        hiddenView = this.findCachedView(ViewIds.tv_ride_sharing);
        AppUtilsKt.hideView(hiddenView);
        hiddenView = this.findCachedView(ViewIds.v10);
        AppUtilsKt.hideView(hiddenView);
    }

    /**
     * Has three outcomes. With an ETA it shows the amount icon and the ETA fare, which is 0.0 when
     * missing, either alone or joined with the promo text. Without an ETA it hides the row when
     * there is no promo text, or shows the promo text with the promo icon.
     */
    public void bindPromo(Booking book) {
        PromoInfo promo = book.getPromoInfo();
        CharSequence info = promo == null ? null : PromoFormatter.format(promo);

        if (book.getBookETA() != null) {
            PriceFormatter formatter;
            showPromo();

            TextView promoView = (TextView) this.findCachedView(ViewIds.tvPromo);

            ClickBinder.setDrawable(promoView, R.drawable.ic_amount, 0, 0, 0);
            if (info == null || info.length() == 0) {
                promoView = (TextView) this.findCachedView(ViewIds.tvPromo);
                formatter = PriceFormatter.instance;
                Double etaFare = book.getBookETA().getEtaFare();
                promoView.setText(
                        formatter.formatCurrency(
                                book.getCurrencyISO(),
                                etaFare != null ? etaFare : 0.0
                        )
                );
            } else {
                promoView = (TextView) this.findCachedView(ViewIds.tvPromo);
                formatter = PriceFormatter.instance;
                Double etaFare = book.getBookETA().getEtaFare();
                promoView.setText(
                        this.getString(R.string.total_amount_promo,
                                new Object[]{
                                        formatter.formatCurrency(
                                                book.getCurrencyISO(),
                                                etaFare != null ? etaFare : 0.0
                                        ),
                                        info
                                }
                        )
                );
            }
        } else {
            View promoView = null;
            if (info == null || info.length() == 0) {
                hidePromo();
            } else {
                showPromo();
                promoView = this.findCachedView(ViewIds.tvPromo);
                ClickBinder.setDrawable((TextView) promoView, R.drawable.ic_promo, 0, 0, 0);
                ((TextView) this.findCachedView(ViewIds.tvPromo)).setText(info);
            }
        }

    }

    /**
     * Hides the promo row together with its divider.
     */
    public void hidePromo() {
        TextView promoView = (TextView) this.findCachedView(ViewIds.tvPromo);
        AppUtilsKt.hideView(promoView);
        View promoDivider = this.findCachedView(ViewIds.v5);
        AppUtilsKt.hideView(promoDivider);
    }

    /**
     * Does nothing for special travelers, so no branch of bindPromo can reveal the fare for them.
     */
    public void showPromo() {
        if (!isSpecialTraveler) {
            TextView promoView = (TextView) this.findCachedView(ViewIds.tvPromo);
            AppUtilsKt.showView(promoView);
            View promoDivider = this.findCachedView(ViewIds.v5);
            AppUtilsKt.showView(promoDivider);
        }

    }

    /**
     * Ignored in super-helper mode, because the note row shows instructions there, not the note.
     */
    @Subscribe
    public void onNoteEvent(NoteEvent response) {
        if (!superHelper) {
            ((TextView) this.findCachedView(ViewIds.tvNote)).setText((CharSequence) response.getNote());
        }

    }

    @Subscribe
    public void onDestinationEvent(DestinationEvent response) {
        // Acts only when the event does not mark an edit of the destination.
        if (!response.getEditDestination()) {

            // getBook may finish the activity and return null, and then nothing is changed.
            Booking book = this.getBook();
            if (book == null) {
                return;
            }

            // Without a destination both destination rows and the extra divider are hidden. Both
            // texts are then passed to clearView whatever the destination is.
            if (book.getDestination() == null) {
                TextView destinationView = (TextView) this.findCachedView(ViewIds.tvExtraDestination);
                AppUtilsKt.hideView(destinationView);
                View extraDivider = this.findCachedView(ViewIds.vExtra);
                AppUtilsKt.hideView(extraDivider);
                destinationView = (TextView) this.findCachedView(ViewIds.tvDestination);
                AppUtilsKt.hideView(destinationView);
            }
            TextView destinationView = (TextView) this.findCachedView(ViewIds.tvDestination);
            AppUtilsKt.clearView(destinationView, null);
            destinationView = (TextView) this.findCachedView(ViewIds.tvExtraDestination);
            AppUtilsKt.clearView(destinationView, null);
        }

    }

    @Subscribe
    public void onBookUpdated(BookUpdateEvent event) {
        // Rebinds only for events about this fragment's booking whose update status is not -1. The
        // booking is read again from the view model, not taken from the event.
        if (Objects.equals(this.bookId, event.getBooking().getBookId()) && event.getBooking().getUpdateStatus() != -1) {
            Booking book = this.getBook();
            if (book == null) {
                return;
            }
            bindBook(book);
        }
    }


    /**
     * Finishes the host activity as a side effect when the view model has no booking for bookId,
     * so every caller must handle a null result.
     */
    public Booking getBook() {
        MyBookDetailViewModel bookDetailViewModel = (MyBookDetailViewModel) this.getViewModel();
        var book = bookDetailViewModel.findBook(this.bookId);
        if (book == null) {
            Activity activity = this.getActivity();
            if (activity != null) {
                activity.finish();
            }

            book = null;
        }

        return book;
    }

    /**
     * The label and its divider are shown first, and the default branch hides them again for any
     * rate type other than round trip, flat rate or hourly.
     */
    public void bindRateType(int rateType) {
        View rateView = this.findCachedView(ViewIds.v8);
        AppUtilsKt.showView(rateView);
        View typeRateView = null;
        rateView = this.findCachedView(ViewIds.tv_type_rate);
        AppUtilsKt.showView(rateView);
        switch (Booking.RateType.Companion.fromValue(rateType)) {
            case ROUND_TRIP:
                ((TextView) this.findCachedView(ViewIds.tv_type_rate)).setText(this.getText(R.string.round_trip));
                typeRateView = this.findCachedView(ViewIds.tv_type_rate);
                ClickBinder.setDrawable((TextView) typeRateView, R.drawable.ic_flat_rate, 0, 0, 0);
                break;
            case FLAT_RATE:
                ((TextView) this.findCachedView(ViewIds.tv_type_rate)).setText(this.getText(R.string.flat_rate));
                typeRateView = this.findCachedView(ViewIds.tv_type_rate);
                ClickBinder.setDrawable((TextView) typeRateView, R.drawable.ic_flat_rate, 0, 0, 0);
                break;
            case HOURLY:
                ((TextView) this.findCachedView(ViewIds.tv_type_rate)).setText(this.getText(R.string.duration));
                typeRateView = this.findCachedView(ViewIds.tv_type_rate);
                ClickBinder.setDrawable((TextView) typeRateView, R.drawable.ic_duration, 0, 0, 0);
                break;
            default:
                typeRateView = this.findCachedView(ViewIds.tv_type_rate);
                AppUtilsKt.hideView(typeRateView);
                rateView = this.findCachedView(ViewIds.v8);
                AppUtilsKt.hideView(rateView);
        }

    }

    /**
     * Builds a new dialog on each call and stores it in tipDialog. It only runs while the fragment
     * is attached to an activity.
     */
    @SuppressLint("InflateParams")
    public void openTipDialog() {
        var hostActivity = this.getActivity();
        if (hostActivity != null) {
            AlertDialog.Builder alertDialogBuilder = AppUtilsKt.createLoadingDialogBuilder(hostActivity);
            View dialogView = this.getLayoutInflater().inflate(R.layout.set_tip_dialog, null);

            EditText edtTipAmount = dialogView.findViewById(R.id.edtTipValue);
            Button btnSave = dialogView.findViewById(R.id.btnSave);
            Button btnCancel = dialogView.findViewById(R.id.btnCancel);
            alertDialogBuilder.setView(dialogView);

            tipDialog = alertDialogBuilder.create();

            int usedTip = tip;
            // A tip of 0 leaves the field empty rather than showing "0", and the cursor is moved
            // to the end of the prefilled text.
            edtTipAmount.setText(usedTip == 0 ? "" : String.valueOf(usedTip));
            edtTipAmount.setSelection(edtTipAmount.getText().length());
            // Save is only enabled for a changed percentage of at most 100
            AppUtilsKt.addTextWatcher(edtTipAmount, new Function1() {
                @Override
                public Object invoke(Object input) {
                    // For example, with tip 10, typing "15" enables save, while "10" or "150"
                    // disables it; an empty field is checked before any parse.
                    String it = (String) input;
                    btnSave.setEnabled(it.length() > 0 && Integer.parseInt(it) <= 100 && Integer.parseInt(edtTipAmount.getText().toString()) != BookDetailFragment.this.tip);
                    return Unit.INSTANCE;
                }
            });

            AppUtilsKt.setClickLogger(btnSave, new Function1() {
                @Override
                public Object invoke(Object it) {
                    // Save neither closes the dialog nor changes tip; both happen in the ETA
                    // observer when the view model responds.
                    BookDetailFragment.this.pendingTip = Integer.parseInt(edtTipAmount.getText().toString());
                    MyBookDetailViewModel viewModel = (MyBookDetailViewModel) BookDetailFragment.this.getViewModel();
                    viewModel.updateTip(BookDetailFragment.this.bookId, BookDetailFragment.this.pendingTip);
                    return Unit.INSTANCE;
                }
            });
            AppUtilsKt.setClickLogger(btnCancel, new Function1() {
                @Override
                public Object invoke(Object it) {
                    // Cancelling discards the entry, and tip and pendingTip stay unchanged.
                    BookDetailFragment.this.hideKeyboard();
                    Dialog dialog = BookDetailFragment.this.tipDialog;
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    return Unit.INSTANCE;
                }
            });
            // The keyboard is requested for the tip field before the dialog is shown.
            showKeyboard(edtTipAmount);
            Dialog dialog = tipDialog;
            if (dialog != null) {
                dialog.show();
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets onViewCreated find the same booking after the fragment is recreated.
        outState.putString("bookId", this.bookId);
        super.onSaveInstanceState(outState);
    }

    /**
     * With a tip of 15 the label reads the tip string followed by " (15%)".
     */
    public void showTip(int tip) {
        ((TextView) this.findCachedView(ViewIds.tvTip)).setText(this.getString(R.string.tip) + " (" + tip + "%)");
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    // Looks a view up in the fragment's root once and keeps it for later calls
    public View findCachedView(int id) {
        // Only successful lookups are stored, so an id that is missing is searched again on the
        // next call. Before a view exists it returns null without storing anything.
        View cached = this.viewCache.get(id);
        if (cached == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            View found = root.findViewById(id);
            if (found != null) {
                this.viewCache.put(id, found);
            }
            return found;
        } else {
            return cached;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache after the view is destroyed stops the next view hierarchy from
        // getting views of the old one.
        this.clearViewCache();
    }
}
