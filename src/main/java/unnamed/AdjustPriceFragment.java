/*
 * Builds a fare-adjustment screen around a booking estimate. onViewCreated derives a minimum and a
 * maximum price as percentages below and above the estimated fare, then wires a range slider, a
 * debounced typed-amount field and several buttons. Slider moves and typed amounts both reach
 * currentPrice through updateEmojiLevel, which also picks an animation for the price band. Offers
 * go through applyPrice: a price within the bounds is submitted to the shared view model, and any
 * other price swaps in a suggestion panel that proposes the nearest bound. setBooking must be
 * called before the view is created, and cached views are dropped when the view is destroyed.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.gojo.customer.R;
import com.mivitra.lib.ui.ImageView;
import com.mivitra.lib.ui.seekbar.RangeSeekBar;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import androidx.appcompat.app.AlertDialog;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

/**
 * Bound to HomeViewModel through BaseFragment. getViewModel is cast and null-checked at each use,
 * so the fragment expects the view model to be present whenever these methods run.
 */
public final class AdjustPriceFragment extends BaseFragment<HomeViewModel> {

    /**
     * Estimate being adjusted, set through setBooking and written back by submitPrice. When it is
     * null, onViewCreated binds nothing.
     */
    public BookEta booking;
    /**
     * Percent bounds from the booking's adjustment settings. The defaults are replaced in
     * onViewCreated before any price is derived from them.
     */
    public float minPercent = 0f;
    public float maxPercent = 100f;
    /**
     * Absolute bounds after rounding. For example, a fare of 100 with 20 and 50 percent gives 80
     * and 150. applyPrice treats both bounds as inclusive.
     */
    public float minPrice = 0f;
    public float maxPrice = 0f;
    /**
     * Price currently on screen, written by the slider, by the typed amount and by
     * updateEmojiLevel.
     */
    public float currentPrice = 0f;
    /**
     * Copy of currentPrice taken when typed entry opens, so that cancelling the entry can put the
     * slider and the animation back.
     */
    public float sliderPrice = 0f;
    /**
     * Whether the settings allow the animated face; when it is false, playEmoji only hides the
     * face.
     */
    public boolean hasEmoji = false;
    /**
     * Name of the last chosen animation file. It starts empty, so the first level chosen always
     * differs and plays.
     */
    public String emojiLevel = "";
    /**
     * Pending one-second timer for the typed amount. It is replaced on each keystroke and disposed
     * when typed entry is cancelled.
     */
    public Disposable disposable;
    /**
     * Rounding settings for the booking's currency. When they are null, every rounding below falls
     * back to 2 digits and a null mode.
     */
    public FleetInfo3.PriceSettings priceSettings;
    /**
     * Views found by id, kept until onDestroyView clears them.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>();

    public final BookEta getBooking() {
        return this.booking;
    }

    /**
     * Takes no arguments. The booking arrives later through setBooking and must be set before
     * onViewCreated runs.
     */
    @Inject
    public AdjustPriceFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.adjust_price_view;
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Returns the cached view for the id, or else looks it up in the fragment's root view and
     * caches only a hit. A miss, or a call made before the root view exists, returns null and is
     * looked up again on the next call.
     */
    public View findViewCached(int i) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(i);
        if (view == null) {
            View view2 = getView();
            if (view2 == null || (view = view2.findViewById(i)) == null) {
                return null;
            }
        } else {
            return view;
        }
        map.put(i, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared because the cached views belong to the hierarchy being torn down; keeping them
        // would hand stale views to any later view.
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        float startPrice;
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Without a booking nothing is bound. The same holds for the returns below when the
        // booking has no adjustment settings or none for its currency.
        if (this.booking == null) {
            return;
        }
        HomeViewModel homeViewModel = (HomeViewModel) getViewModel();
        Intrinsics.checkNotNull(homeViewModel);
        BookEta bookEta = this.booking;
        Intrinsics.checkNotNull(bookEta);
        this.priceSettings = homeViewModel.getProfile(bookEta.getCurrencyISO());
        BookEta bookEta2 = this.booking;
        Intrinsics.checkNotNull(bookEta2);
        Double etaFare = bookEta2.getEtaFare();
        // A null estimated fare throws here, because every bound and level is derived from it.
        Intrinsics.checkNotNull(etaFare);
        float etaFareValue = (float) etaFare.doubleValue();
        BookEta bookEta3 = this.booking;
        Intrinsics.checkNotNull(bookEta3);
        PriceAdjustable priceAdjustable = bookEta3.getPriceAdjustable();
        if (priceAdjustable == null) {
            return;
        }
        String weblink = priceAdjustable.getWeblink();
        this.hasEmoji = priceAdjustable.getEmoji();
        Iterable valueByCurrencies = priceAdjustable.getValueByCurrencies();
        CurrencyValue currencyValue = null;
        // Finds the first entry whose currency equals the booking's currency; setup continues only
        // when such an entry exists.
        if (valueByCurrencies != null) {
            Iterator iterator = valueByCurrencies.iterator();
            while (iterator.hasNext()) {
                CurrencyValue next = (CurrencyValue) iterator.next();
                String currencyISO = next.getCurrencyISO();
                BookEta currentBooking = getBooking();
                Intrinsics.checkNotNull(currentBooking);
                if (Intrinsics.areEqual(currencyISO, currentBooking.getCurrencyISO())) {
                    currencyValue = next;
                    break;
                }
            }
        }
        if (currencyValue == null) {
            return;
        }
        this.minPercent = priceAdjustable.getMinimumPercent();
        this.maxPercent = priceAdjustable.getMaximumPercent();
        float minPercentValue = this.minPercent;
        float hundred = 100;
        // The lower bound is the fare minus minPercent of it: 100 with 20 percent gives 80. It is
        // then rounded to the currency's digits and mode.
        float rawMinPrice = etaFareValue - ((minPercentValue / hundred) * etaFareValue);
        this.minPrice = rawMinPrice;
        PriceFormatter formatUtils = PriceFormatter.instance;
        double rawMin = rawMinPrice;
        FleetInfo3.PriceSettings priceSettings = this.priceSettings;
        int digits = priceSettings != null ? priceSettings.getDigits() : 2;
        FleetInfo3.PriceSettings priceSettings2 = this.priceSettings;
        this.minPrice = (float) formatUtils.roundWithMode(rawMin, digits, priceSettings2 != null ? priceSettings2.getMode() : null);
        float maxPercentValue = this.maxPercent;
        // The upper bound is the fare plus maxPercent of it: 100 with 50 percent gives 150,
        // rounded the same way.
        float increase = (maxPercentValue / hundred) * etaFareValue;
        float rawMaxPrice = etaFareValue + increase;
        this.maxPrice = rawMaxPrice;
        PriceFormatter formatUtils2 = PriceFormatter.instance;
        double rawMax = (double) rawMaxPrice;
        FleetInfo3.PriceSettings priceSettings3 = this.priceSettings;
        int digits2 = priceSettings3 != null ? priceSettings3.getDigits() : 2;
        FleetInfo3.PriceSettings priceSettings4 = this.priceSettings;
        this.maxPrice = (float) formatUtils2.roundWithMode(rawMax, digits2, priceSettings4 != null ? priceSettings4.getMode() : null);
        BookEta bookEta4 = this.booking;
        Intrinsics.checkNotNull(bookEta4);
        // Starts from a fare submitted earlier if the booking holds one, so that price is shown
        // again; otherwise it starts from the estimate.
        if (bookEta4.getNewETAFare() != null) {
            BookEta bookEta5 = this.booking;
            Intrinsics.checkNotNull(bookEta5);
            Double newETAFare = bookEta5.getNewETAFare();
            Intrinsics.checkNotNull(newETAFare);
            startPrice = (float) newETAFare.doubleValue();
        } else {
            startPrice = etaFareValue;
        }
        this.currentPrice = startPrice;
        RangeSeekBar rangeSeekBar = (RangeSeekBar) findViewCached(ViewIds.sbPrice);
        if (rangeSeekBar != null) {
            // The range is set before the progress, so the starting price is placed against the
            // new bounds.
            rangeSeekBar.setRange(this.minPrice, this.maxPrice);
        }
        RangeSeekBar rangeSeekBar2 = (RangeSeekBar) findViewCached(ViewIds.sbPrice);
        if (rangeSeekBar2 != null) {
            rangeSeekBar2.setProgress(this.currentPrice);
        }
        // This also stores the start price in currentPrice and plays the animation for its level.
        updateEmojiLevel(this.currentPrice);
        TextView textView = (TextView) findViewCached(ViewIds.tvAmount);
        if (textView != null) {
            PriceFormatter formatUtils3 = PriceFormatter.instance;
            BookEta bookEta6 = this.booking;
            Intrinsics.checkNotNull(bookEta6);
            textView.setText(formatUtils3.formatCurrency(bookEta6.getCurrencyISO(), this.currentPrice));
        }
        // Initial state: description hidden, view1 shown, view2 hidden and no keyboard.
        TextView textView2 = (TextView) findViewCached(ViewIds.tvDescription);
        if (textView2 != null) {
            AppUtilsKt.hideView(textView2);
        }
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewCached(ViewIds.view1);
        if (constraintLayout != null) {
            AppUtilsKt.showView(constraintLayout);
        }
        View editView = findViewCached(ViewIds.view2);
        if (editView != null) {
            AppUtilsKt.hideView(editView);
        }
        hideKeyboard();
        TextView textView3 = (TextView) findViewCached(ViewIds.tvEnterAmount);
        // Throws if the layout lacks this view, unlike the null-checked lookups around it.
        Intrinsics.checkNotNullExpressionValue(textView3, "tvEnterAmount");
        // Opens typed entry. It copies the price for cancel, swaps view1 for view2, fills the
        // field with the trimmed amount, puts the cursor at the end, focuses the field and shows
        // the keyboard.
        final class EnterAmountClickListener extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                AdjustPriceFragment.this.sliderPrice = AdjustPriceFragment.this.currentPrice;
                ConstraintLayout layout = (ConstraintLayout) AdjustPriceFragment.this.findViewCached(ViewIds.view1);
                if (layout != null) {
                    AppUtilsKt.hideView(layout);
                }
                View amountView = AdjustPriceFragment.this.findViewCached(ViewIds.view2);
                if (amountView != null) {
                    AppUtilsKt.showView(amountView);
                }
                EditText priceText = (com.mivitra.lib.ui.EditText) AdjustPriceFragment.this.findViewCached(ViewIds.edtPrice);
                if (priceText != null) {
                    PriceFormatter formatUtils = PriceFormatter.instance;
                    BookEta currentBooking = AdjustPriceFragment.this.getBooking();
                    Intrinsics.checkNotNull(currentBooking);
                    String currencyISO = currentBooking.getCurrencyISO();
                    Intrinsics.checkNotNull(currencyISO);
                    priceText.setText(StringsKt.trim(formatUtils.formatAmount(currencyISO, AdjustPriceFragment.this.currentPrice)).toString());
                }
                EditText selectionText = (com.mivitra.lib.ui.EditText) AdjustPriceFragment.this.findViewCached(ViewIds.edtPrice);
                if (selectionText != null) {
                    Editable editable = ((com.mivitra.lib.ui.EditText) AdjustPriceFragment.this.findViewCached(ViewIds.edtPrice)).getText();
                    Intrinsics.checkNotNull(editable);
                    // The cursor goes to the end so that typing extends the amount already filled
                    // in.
                    selectionText.setSelection(editable.length());
                }
                EditText focusText = (com.mivitra.lib.ui.EditText) AdjustPriceFragment.this.findViewCached(ViewIds.edtPrice);
                if (focusText != null) {
                    focusText.requestFocus();
                }
                AdjustPriceFragment fragment = AdjustPriceFragment.this;
                com.mivitra.lib.ui.EditText priceInput = (com.mivitra.lib.ui.EditText) fragment.findViewCached(ViewIds.edtPrice);
                Intrinsics.checkNotNullExpressionValue(priceInput, "edtPrice");
                fragment.showKeyboard(priceInput);
            }

            public EnterAmountClickListener() {
                super(1);
            }
        }
        AppUtilsKt.setClickLogger(textView3, new EnterAmountClickListener());
        com.mivitra.lib.ui.EditText editText = (com.mivitra.lib.ui.EditText) findViewCached(ViewIds.edtPrice);
        Intrinsics.checkNotNullExpressionValue(editText, "edtPrice");
        // Debounces typing. Each change hides the offer text and drops the pending timer, and
        // non-empty text starts a fresh one-second timer on the main thread. Typing 1, 12 and 120
        // quickly therefore applies only 120, one second after the last keystroke.
        final class PriceTextListener extends Lambda implements Function1 {
            // Runs once typing has paused: applies the typed price and shows the offer button
            public static final void onTypingPaused(AdjustPriceFragment fragment, String value, Long tick) {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(value, "$value");
                float typed;
                try {
                    // Commas are stripped before parsing, so 1,250 becomes 1250. Text that still
                    // fails to parse is ignored, and the offer text stays hidden.
                    typed = Float.parseFloat(StringsKt.replace(value, ",", "", false));
                } catch (NumberFormatException e) {
                    return;
                }
                // Sets currentPrice to the typed value, which the amount label below then shows.
                fragment.updateEmojiLevel(typed);
                TextView amountView = (TextView) fragment.findViewCached(ViewIds.tvAmount);
                if (amountView != null) {
                    PriceFormatter formatUtils = PriceFormatter.instance;
                    BookEta currentBooking = fragment.getBooking();
                    Intrinsics.checkNotNull(currentBooking);
                    amountView.setText(formatUtils.formatCurrency(currentBooking.getCurrencyISO(), fragment.currentPrice));
                }
                TextView offerView = (TextView) fragment.findViewCached(ViewIds.tvOffer);
                if (offerView != null) {
                    AppUtilsKt.showView(offerView);
                }
            }

            @Override
            public Object invoke(Object o) {
                invoke((String) o);
                return Unit.INSTANCE;
            }

            public final void invoke(String it) {
                Intrinsics.checkNotNullParameter(it, "it");
                TextView offerView = (TextView) AdjustPriceFragment.this.findViewCached(ViewIds.tvOffer);
                if (offerView != null) {
                    AppUtilsKt.hideView(offerView);
                }
                String price = StringsKt.trim(it).toString();
                // Disposing the earlier timer keeps a stale value from being applied after newer
                // text.
                if (AdjustPriceFragment.this.disposable != null) {
                    Disposable previous = AdjustPriceFragment.this.disposable;
                    Intrinsics.checkNotNull(previous);
                    if (!previous.isDisposed()) {
                        Disposable running = AdjustPriceFragment.this.disposable;
                        Intrinsics.checkNotNull(running);
                        running.dispose();
                    }
                }
                // Empty text starts no timer, so clearing the field leaves the offer text hidden
                // and the price unchanged.
                if (price.length() > 0) {
                    Observable delayed = Observable.timer(1000L, TimeUnit.MILLISECONDS).observeOn(SchedulerProvider.instance.mainThread());
                    AdjustPriceFragment fragment = AdjustPriceFragment.this;
                    // The trimmed text is captured now, so the tick applies the value as it was
                    // when this timer started.
                    AdjustPriceFragment.this.disposable = delayed.subscribe((Consumer<Long>) tick -> onTypingPaused(fragment, price, tick));
                }
            }

            public PriceTextListener() {
                super(1);
            }
        }
        AppUtilsKt.addTextWatcher(editText, new PriceTextListener());
        TextView textView4 = (TextView) findViewCached(ViewIds.tvCancel);
        if (textView4 != null) {
            // Leaves typed entry. It restores the panels, hides the keyboard, drops any pending
            // timer so a late tick cannot override the result, and returns the animation and
            // slider to the copy taken on entry.
            final class CancelEditClickListener extends Lambda implements Function1 {
                @Override
                public Object invoke(Object o) {
                    invoke((View) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    ConstraintLayout layout = (ConstraintLayout) AdjustPriceFragment.this.findViewCached(ViewIds.view1);
                    if (layout != null) {
                        AppUtilsKt.showView(layout);
                    }
                    View amountView = AdjustPriceFragment.this.findViewCached(ViewIds.view2);
                    if (amountView != null) {
                        AppUtilsKt.hideView(amountView);
                    }
                    AdjustPriceFragment.this.hideSoftInput();
                    if (AdjustPriceFragment.this.disposable != null) {
                        AdjustPriceFragment.this.disposable.dispose();
                    }
                    AdjustPriceFragment.this.updateEmojiLevel(AdjustPriceFragment.this.sliderPrice);
                    RangeSeekBar bar = (RangeSeekBar) AdjustPriceFragment.this.findViewCached(ViewIds.sbPrice);
                    if (bar != null) {
                        bar.setProgress(AdjustPriceFragment.this.sliderPrice);
                    }
                }

                public CancelEditClickListener() {
                    super(1);
                }
            }
            AppUtilsKt.setClickLogger(textView4, new CancelEditClickListener());
        }
        Button button = (Button) findViewCached(ViewIds.btnCancel);
        if (button != null) {
            // Returns from the suggestion panel to typed entry. It hides the description and
            // view3, and shows the detail icon only when the captured link is non-empty.
            final class CancelOfferClickListener extends Lambda implements Function1 {
                public final String $wbLink;

                @Override
                public Object invoke(Object o) {
                    invoke((View) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    ConstraintLayout layout = (ConstraintLayout) AdjustPriceFragment.this.findViewCached(ViewIds.view1);
                    if (layout != null) {
                        AppUtilsKt.hideView(layout);
                    }
                    View amountView = AdjustPriceFragment.this.findViewCached(ViewIds.view2);
                    if (amountView != null) {
                        AppUtilsKt.showView(amountView);
                    }
                    TextView descriptionView = (TextView) AdjustPriceFragment.this.findViewCached(ViewIds.tvDescription);
                    if (descriptionView != null) {
                        AppUtilsKt.hideView(descriptionView);
                    }
                    View suggestionView = AdjustPriceFragment.this.findViewCached(ViewIds.view3);
                    if (suggestionView != null) {
                        AppUtilsKt.hideView(suggestionView);
                    }
                    if ($wbLink.length() == 0) {
                        ImageView detailView = (ImageView) AdjustPriceFragment.this.findViewCached(ViewIds.imvDetail);
                        Intrinsics.checkNotNullExpressionValue(detailView, "imvDetail");
                        AppUtilsKt.setViewInvisible(detailView);
                    } else {
                        ImageView detailView = (ImageView) AdjustPriceFragment.this.findViewCached(ViewIds.imvDetail);
                        Intrinsics.checkNotNullExpressionValue(detailView, "imvDetail");
                        AppUtilsKt.showView(detailView);
                    }
                    AdjustPriceFragment fragment = AdjustPriceFragment.this;
                    com.mivitra.lib.ui.EditText priceInput = (com.mivitra.lib.ui.EditText) fragment.findViewCached(ViewIds.edtPrice);
                    Intrinsics.checkNotNullExpressionValue(priceInput, "edtPrice");
                    fragment.showKeyboard(priceInput);
                }

                public CancelOfferClickListener(String wbLink) {
                    super(1);
                    $wbLink = wbLink;
                }
            }
            AppUtilsKt.setClickLogger(button, new CancelOfferClickListener(weblink));
        }
        // Both the offer button and the offer text send currentPrice through applyPrice, which
        // checks it against the bounds before anything is submitted.
        Button button2 = (Button) findViewCached(ViewIds.btnOffer);
        if (button2 != null) {
            final class OfferButtonClickListener extends Lambda implements Function1 {
                @Override
                public Object invoke(Object o) {
                    invoke((View) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    AdjustPriceFragment.this.applyPrice(AdjustPriceFragment.this.currentPrice);
                }

                public OfferButtonClickListener() {
                    super(1);
                }
            }
            AppUtilsKt.setClickLogger(button2, new OfferButtonClickListener());
        }
        TextView textView5 = (TextView) findViewCached(ViewIds.tvOffer);
        if (textView5 != null) {
            final class OfferTextClickListener extends Lambda implements Function1 {
                @Override
                public Object invoke(Object o) {
                    invoke((View) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    AdjustPriceFragment.this.applyPrice(AdjustPriceFragment.this.currentPrice);
                }

                public OfferTextClickListener() {
                    super(1);
                }
            }
            AppUtilsKt.setClickLogger(textView5, new OfferTextClickListener());
        }
        RangeSeekBar rangeSeekBar3 = (RangeSeekBar) findViewCached(ViewIds.sbPrice);
        if (rangeSeekBar3 != null) {
            // Slider moves drive currentPrice from the left thumb and refresh the amount label and
            // the animation; the right value is ignored.
            rangeSeekBar3.setOnRangeChangedListener(new RangeChangeListener() {
                @Override
                public void onRangeChanged(RangeSeekBar rangeSeekBar4, float leftValue, float rightValue, boolean fromUser) {
                    Intrinsics.checkNotNullParameter(rangeSeekBar4, "rangeSeekBar");
                    AdjustPriceFragment.this.currentPrice = leftValue;
                    TextView textView6 = (TextView) AdjustPriceFragment.this.findViewCached(ViewIds.tvAmount);
                    if (textView6 != null) {
                        PriceFormatter formatUtils4 = PriceFormatter.instance;
                        BookEta booking = AdjustPriceFragment.this.getBooking();
                        Intrinsics.checkNotNull(booking);
                        textView6.setText(formatUtils4.formatCurrency(booking.getCurrencyISO(), AdjustPriceFragment.this.currentPrice));
                    }
                    AdjustPriceFragment.this.updateEmojiLevel(AdjustPriceFragment.this.currentPrice);
                }

                @Override
                public void onStartTrackingTouch(RangeSeekBar rangeSeekBar4, boolean isLeft) {
                }

                @Override
                public void onStopTrackingTouch(RangeSeekBar rangeSeekBar4, boolean isLeft) {
                    AdjustPriceFragment adjustPriceFragment = AdjustPriceFragment.this;
                    Intrinsics.checkNotNull(rangeSeekBar4);
                    // Reads the left thumb again on release, so currentPrice ends on the thumb's
                    // final progress.
                    adjustPriceFragment.currentPrice = rangeSeekBar4.getLeftSeekBar().getProgress();
                }
            });
        }
        // An empty link leaves the detail icon invisible with no click handler. Otherwise tapping
        // the icon opens the settings' link in a dialog, reading the link at tap time.
        if (weblink.length() == 0) {
            ImageView imageView = (ImageView) findViewCached(ViewIds.imvDetail);
            Intrinsics.checkNotNullExpressionValue(imageView, "imvDetail");
            AppUtilsKt.setViewInvisible(imageView);
        } else {
            ImageView imageView2 = (ImageView) findViewCached(ViewIds.imvDetail);
            Intrinsics.checkNotNullExpressionValue(imageView2, "imvDetail");
            AppUtilsKt.showView(imageView2);
            ImageView imageView3 = (ImageView) findViewCached(ViewIds.imvDetail);
            if (imageView3 != null) {
                final class DetailClickListener extends Lambda implements Function1 {
                    public final PriceAdjustable $adjustSetting;

                    @Override
                    public Object invoke(Object o) {
                        invoke((View) o);
                        return Unit.INSTANCE;
                    }

                    public final void invoke(View it) {
                        Intrinsics.checkNotNullParameter(it, "it");
                        AdjustPriceFragment.this.showWeblinkDialog($adjustSetting.getWeblink());
                    }

                    public DetailClickListener(PriceAdjustable adjustSetting) {
                        super(1);
                        $adjustSetting = adjustSetting;
                    }
                }
                AppUtilsKt.setClickLogger(imageView3, new DetailClickListener(priceAdjustable));
            }
        }
    }

    /**
     * Switches to the suggestion panel: the description and view3 are shown, both entry panels,
     * the offer text and the detail icon are hidden, and the keyboard closes. Throws if the layout
     * lacks imvDetail.
     */
    public final void resetViews() {
        TextView textView = (TextView) findViewCached(ViewIds.tvDescription);
        if (textView != null) {
            AppUtilsKt.showView(textView);
        }
        ImageView imageView = (ImageView) findViewCached(ViewIds.imvDetail);
        Intrinsics.checkNotNullExpressionValue(imageView, "imvDetail");
        AppUtilsKt.setViewInvisible(imageView);
        TextView textView2 = (TextView) findViewCached(ViewIds.tvOffer);
        if (textView2 != null) {
            AppUtilsKt.hideView(textView2);
        }
        View amountView = findViewCached(ViewIds.view2);
        if (amountView != null) {
            AppUtilsKt.hideView(amountView);
        }
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewCached(ViewIds.view1);
        if (constraintLayout != null) {
            AppUtilsKt.hideView(constraintLayout);
        }
        View suggestionView = findViewCached(ViewIds.view3);
        if (suggestionView != null) {
            AppUtilsKt.showView(suggestionView);
        }
        hideSoftInput();
    }

    /**
     * Shown when an offer falls below minPrice. The shared button and the recommendation text
     * propose minPrice, the description shows the estimated fare, and tapping the button submits
     * minPrice directly, skipping applyPrice.
     */
    public final void showRaiseOffer() {
        resetViews();
        BookEta currentBooking = this.booking;
        Intrinsics.checkNotNull(currentBooking);
        String formatCurrency = PriceFormatter.instance.formatCurrency(currentBooking.getCurrencyISO(), this.minPrice);
        Button button = (Button) findViewCached(ViewIds.btnRaiseTo);
        if (button != null) {
            button.setText(getString(R.string.raise_to, formatCurrency));
        }
        TextView textView = (TextView) findViewCached(ViewIds.tvRecommend);
        if (textView != null) {
            textView.setText(getString(R.string.recommend_raise_to, formatCurrency));
        }
        TextView textView2 = (TextView) findViewCached(ViewIds.tvDescription);
        if (textView2 != null) {
            PriceFormatter formatUtils = PriceFormatter.instance;
            BookEta booking = this.booking;
            Intrinsics.checkNotNull(booking);
            String currencyISO = booking.getCurrencyISO();
            BookEta booking2 = this.booking;
            Intrinsics.checkNotNull(booking2);
            Double etaFare = booking2.getEtaFare();
            Intrinsics.checkNotNull(etaFare);
            textView2.setText(getString(R.string.average_for_route, formatUtils.formatCurrency(currencyISO, etaFare)));
        }
        Button button2 = (Button) findViewCached(ViewIds.btnRaiseTo);
        if (button2 != null) {
            final class RaiseToClickListener extends Lambda implements Function1 {
                @Override
                public Object invoke(Object o) {
                    invoke((View) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(View view) {
                    Intrinsics.checkNotNullParameter(view, "it");
                    AdjustPriceFragment adjustPriceFragment = AdjustPriceFragment.this;
                    adjustPriceFragment.submitPrice(adjustPriceFragment.minPrice);
                }

                public RaiseToClickListener() {
                    super(1);
                }
            }
            AppUtilsKt.setClickLogger(button2, new RaiseToClickListener());
        }
    }

    /**
     * Counterpart for offers above maxPrice. It reuses btnRaiseTo to propose and submit maxPrice,
     * and shows a fixed too-high description.
     */
    public final void showLowerOffer() {
        resetViews();
        BookEta currentBooking = this.booking;
        Intrinsics.checkNotNull(currentBooking);
        String formatCurrency = PriceFormatter.instance.formatCurrency(currentBooking.getCurrencyISO(), this.maxPrice);
        Button button = (Button) findViewCached(ViewIds.btnRaiseTo);
        if (button != null) {
            button.setText(getString(R.string.lower_to, formatCurrency));
        }
        TextView textView = (TextView) findViewCached(ViewIds.tvRecommend);
        if (textView != null) {
            textView.setText(getString(R.string.recommend_lower_to, formatCurrency));
        }
        TextView textView2 = (TextView) findViewCached(ViewIds.tvDescription);
        if (textView2 != null) {
            textView2.setText(getString(R.string.offer_too_high));
        }
        Button button2 = (Button) findViewCached(ViewIds.btnRaiseTo);
        if (button2 != null) {
            final class LowerToClickListener extends Lambda implements Function1 {
                @Override
                public Object invoke(Object o) {
                    invoke((View) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(View view) {
                    Intrinsics.checkNotNullParameter(view, "it");
                    AdjustPriceFragment adjustPriceFragment = AdjustPriceFragment.this;
                    adjustPriceFragment.submitPrice(adjustPriceFragment.maxPrice);
                }

                public LowerToClickListener() {
                    super(1);
                }
            }
            AppUtilsKt.setClickLogger(button2, new LowerToClickListener());
        }
    }

    /**
     * The bounds are inclusive. With 80 and 150, an offer of 70 shows the raise panel, 160 shows
     * the lower panel, and 80, 120 or 150 is submitted.
     */
    public final void applyPrice(float price) {
        if (price < this.minPrice) {
            showRaiseOffer();
        } else if (price > this.maxPrice) {
            showLowerOffer();
        } else {
            submitPrice(price);
        }
    }

    /**
     * Rounds the price and its difference from the estimate with the same settings, writes both to
     * the booking, publishes it and closes the form. For example, an estimate of 100 and a price
     * of 120 store an add-on of 20 and a new fare of 120.
     */
    public final void submitPrice(float f) {
        HomeViewModel homeViewModel = (HomeViewModel) getViewModel();
        Intrinsics.checkNotNull(homeViewModel);
        BookingState bookingForm = homeViewModel.getBookingForm();
        BookEta bookEta = this.booking;
        Intrinsics.checkNotNull(bookEta);
        Double etaFare = bookEta.getEtaFare();
        // Without an estimate it returns before hiding the keyboard or closing the form.
        if (etaFare == null) {
            return;
        }
        double etaFareValue = etaFare.doubleValue();
        PriceFormatter formatUtils = PriceFormatter.instance;
        double price = f;
        FleetInfo3.PriceSettings priceSettings = this.priceSettings;
        int digits = priceSettings != null ? priceSettings.getDigits() : 2;
        FleetInfo3.PriceSettings priceSettings2 = this.priceSettings;
        double roundWithMode = formatUtils.roundWithMode(price, digits, priceSettings2 != null ? priceSettings2.getMode() : null);
        PriceFormatter formatUtils2 = PriceFormatter.instance;
        double difference = roundWithMode - etaFareValue;
        FleetInfo3.PriceSettings priceSettings3 = this.priceSettings;
        int digits2 = priceSettings3 != null ? priceSettings3.getDigits() : 2;
        FleetInfo3.PriceSettings priceSettings4 = this.priceSettings;
        // Rounding the difference as well means a price that rounds to the estimate yields exactly
        // zero for the check below.
        double roundWithMode2 = formatUtils2.roundWithMode(difference, digits2, priceSettings4 != null ? priceSettings4.getMode() : null);
        // A zero rounded difference leaves the booking and its observers untouched, unless an
        // earlier fare was chosen: that one is cleared, as the price reset does.
        if (roundWithMode2 != 0.0d || this.booking.getNewETAFare() != null) {
            Intrinsics.checkNotNull(this.booking);
            boolean plainFare = roundWithMode2 == 0.0d;
            this.booking.setAddOnPrice(plainFare ? null : roundWithMode2);
            this.booking.setNewETAFare(plainFare ? null : roundWithMode);
            HomeViewModel homeViewModel2 = (HomeViewModel) getViewModel();
            Intrinsics.checkNotNull(homeViewModel2);
            // The same booking object goes to the view model's holder and then to the booking
            // form.
            homeViewModel2.getBookEtaData().setValue(this.booking);
            bookingForm.updateBooking(this.booking);
        }
        // Runs on every path past the estimate check, whether or not the price changed.
        hideKeyboard();
        bookingForm.getCloseEvent().call();
    }

    /**
     * Stores the price and picks an animation by band against the estimate and the bounds. With an
     * estimate of 100, minPrice 80 and maxPrice 150, the midpoint is 125. Then 80 gives level_1,
     * 90 level_2, 100 level_3, 110 level_4, 130 level_5 and 150 level_6.
     */
    public final void updateEmojiLevel(float price) {
        String str;
        this.currentPrice = price;
        BookEta booking = this.booking;
        Intrinsics.checkNotNull(booking);
        Double etaFare = booking.getEtaFare();
        Intrinsics.checkNotNull(etaFare);
        float etaFareValue = (float) etaFare.doubleValue();
        float midPrice = (this.maxPrice + etaFareValue) / 2;
        float current = this.currentPrice;
        if (current <= this.minPrice) {
            str = "level_1.json";
        } else if (current < etaFareValue) {
            str = "level_2.json";
        } else if (current == etaFareValue) {
            str = "level_3.json";
        } else {
            float level = this.currentPrice;
            // The empty name is reached only when every comparison fails, as with NaN, and
            // playEmoji then hides the animation.
            str = level <= midPrice ? "level_4.json" : level >= this.maxPrice ? "level_6.json" : level > midPrice ? "level_5.json" : "";
        }
        // The animation restarts only when the level changes, not on every slider move within a
        // band.
        if (!Intrinsics.areEqual(this.emojiLevel, str)) {
            playEmoji(str);
        }
        this.emojiLevel = str;
    }

    /**
     * Hides the animation for an empty name or when emoji are off. Otherwise it loads the named
     * asset, sets the repeat count to -1 so it loops forever, and plays it.
     */
    public final void playEmoji(String str) {
        if (str.length() <= 0 || !this.hasEmoji) {
            LottieAnimationView lottieAnimationView = (LottieAnimationView) findViewCached(ViewIds.imvEmoji);
            if (lottieAnimationView != null) {
                AppUtilsKt.hideView(lottieAnimationView);
                return;
            }
            return;
        }
        LottieAnimationView lottieAnimationView2 = (LottieAnimationView) findViewCached(ViewIds.imvEmoji);
        if (lottieAnimationView2 != null) {
            lottieAnimationView2.setAnimation(str);
        }
        LottieAnimationView lottieAnimationView3 = (LottieAnimationView) findViewCached(ViewIds.imvEmoji);
        if (lottieAnimationView3 != null) {
            lottieAnimationView3.setRepeatCount(-1);
        }
        LottieAnimationView lottieAnimationView4 = (LottieAnimationView) findViewCached(ViewIds.imvEmoji);
        if (lottieAnimationView4 != null) {
            lottieAnimationView4.playAnimation();
        }
    }

    public final void setBooking(BookEta bookEta) {
        this.booking = bookEta;
    }

    /**
     * Builds the dialog only when the fragment is attached to an activity. Otherwise the web view
     * still loads, but nothing is shown and the close icon has no dialog to cancel.
     */
    @SuppressLint({"InflateParams"})
    public final void showWeblinkDialog(String str) {
        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated without a parent because the dialog becomes its container; the suppressed lint
        // warning is about this.
        View inflate = layoutInflater.inflate(R.layout.dialog_weblink, null);
        WebView webView = (WebView) inflate.findViewById(R.id.wvWebLink);
        android.widget.ImageView imageView = (android.widget.ImageView) inflate.findViewById(R.id.imvClose);
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = activity != null ? ClickBinder.createDialogBuilder(activity) : null;
        AlertDialog create = builder != null ? builder.create() : null;
        if (create != null) {
            create.setView(inflate);
        }
        if (create != null) {
            // Outside taps do not dismiss the dialog; the close icon cancels it.
            create.setCanceledOnTouchOutside(false);
        }
        Intrinsics.checkNotNullExpressionValue(imageView, "imvClose");
        AppUtilsKt.setClickLogger(imageView, new DialogCancelListener(create));
        if (webView != null) {
            ClickBinder.setupWebView(webView);
        }
        if (webView != null) {
            webView.loadUrl(str);
        }
        if (webView != null) {
            // The client keeps link navigation inside this web view.
            webView.setWebViewClient(new UrlOnlyWebViewClient());
        }
        if (create != null) {
            create.show();
        }
    }

    /**
     * Hides the keyboard using the price field's window token. When the field is missing, a null
     * token is passed, and when there is no activity no call is made.
     */
    public final void hideSoftInput() {
        Activity activity = getActivity();
        IBinder iBinder = null;
        InputMethodManager inputMethodManager = (InputMethodManager) (activity == null ? null : activity.getSystemService("input_method"));
        if (inputMethodManager != null) {
            EditText editText = (com.mivitra.lib.ui.EditText) findViewCached(ViewIds.edtPrice);
            inputMethodManager.hideSoftInputFromWindow(editText != null ? editText.getWindowToken() : iBinder, 0);
        }
    }
}
