/*
 * Payment tab fragment that shows the default payment card, the wallet balance and a currency
 * switcher, and opens the card, history, voucher and top-up screens. onViewCreated loads the
 * currency list, wires clicks and binds the card. onCreateOptionsMenu then runs
 * updateCurrencyMenu, which loads the wallet if none is bound. loadWallet feeds bindWallet, which
 * stores walletInfo and sets topupEnabled and autoTopup, fields later read by the click handlers.
 * Bus events and transaction updates rebind the card or reload the wallet. View lookups go through
 * viewCache, which onDestroyView clears together with walletInfo.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gojo.customer.R;
import com.ralvalix.pegasus.ui.feed_detail.FeedDetailActivity;
import com.ralvalix.pegasus.ui.payment_method.CardActivity;
import com.ralvalix.pegasus.ui.wallet.topup.TopupActivity;
import com.ralvalix.pegasus.ui.wallet.transaction_history.TransactionHistoryActivity;
import com.mivitra.lib.ui.CustomLayoutManager;
import com.mivitra.lib.ui.TextView;
import com.squareup.otto.Subscribe;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;

/**
 * Fragment for displaying user's payment method for transactions.
 */
public final class PaymentMethodFragment2 extends BaseFragment<HomeViewModel> {

    /**
     * loyalties points and wallet info
     */
    public WalletInfo walletInfo;
    /**
     * Set in onViewCreated; updateCurrencyMenu does nothing while it is null, and the currency
     * dialog's adapter is built from it.
     */
    public List<Currency2> currencies;
    /**
     * Assigned in onCreateOptionsMenu, so it is null before the menu exists; each use checks for
     * null first.
     */
    public MenuItem currencyMenuItem;
    /**
     * The first non-null wallet result is bound without posting WalletResponseEvent; every later
     * one posts it. onDestroyView does not reset it, so after the view is recreated even the first
     * load posts.
     */
    public boolean firstLoad = true;
    /**
     * One-shot request read by bindWallet: it opens top-up at most once and is then cleared.
     */
    public boolean autoTopup;
    /**
     * Set by bindWallet from the loyalty settings and passed to the transaction history screen.
     */
    public boolean topupEnabled;

    /**
     * Maps view ids to views found in the current hierarchy; see findViewCached.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>();

    @Inject
    public PaymentMethodFragment2() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.payment_tab;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // load supported currencies

        currencies = getViewModel().getSupportedCurrencies();
        // Observed with the view's lifecycle owner, so updates stop when the view is destroyed;
        // each update rebinds the default card.
        getViewModel().getTransactionsUpdated().observe(getViewLifecycleOwner(), this::onTransactionsUpdated);

        // build options menu
        setHasOptionsMenu(true);

        // attach on click listener for card layout
        AppUtilsKt.setClickLogger((TextView) findViewCached(ViewIds.tvDefaultMethod), (v) -> {
            startActivity(new Intent(getActivity(), CardActivity.class));
            return Unit.INSTANCE;
        });
        AppUtilsKt.setClickLogger((TextView) findViewCached(ViewIds.tvTransactionHistory), (v) -> {
            startActivity(TransactionHistoryActivity.Companion.newIntent(
                    requireActivity(),
                    topupEnabled
            ));
            return Unit.INSTANCE;
        });
        AppUtilsKt.setClickLogger((TextView) findViewCached(ViewIds.tvRedeemVoucher), (v) -> {
            // Nothing opens when the voucher URL is null or empty.
            String referralCode = getViewModel().getRedeemVoucherUrl();
            if (referralCode != null && !referralCode.isEmpty()) {

                String phoneCountry = getViewModel().getPhone();
                if (phoneCountry != null) {
                    // Keeps digits only, e.g. "+12 34-5" becomes "12345".
                    phoneCountry = phoneCountry.replaceAll("[^0-9]", "");
                }
                // The token and the digits-only phone are appended as query parameters, e.g.
                // base?fleetToken=T&phone=12345.
                String phoneToken = getViewModel().getFleetToken();
                // bookId and hydra are passed as their declared defaults (null, false). Request
                // code 1 tags the result.
                startActivityForResult(FeedDetailActivity.Companion.newIntent(requireContext(), referralCode + "?fleetToken=" + phoneToken + "&phone=" + phoneCountry, null, false), 1);
            }
            return Unit.INSTANCE;
        });

        // Only visibility depends on the flag; the click handler above is attached either way.
        if (getViewModel().isRedeemVoucherEnabled()) {
            AppUtilsKt.showView((TextView) findViewCached(ViewIds.tvRedeemVoucher));
        } else {
            AppUtilsKt.hideView((TextView) findViewCached(ViewIds.tvRedeemVoucher));
        }

        AppUtilsKt.setClickLogger((TextView) findViewCached(ViewIds.tvTopUp), (v) -> {
            // Passes walletInfo as last bound, which is null until a wallet response arrives and
            // again after the view is destroyed.
            startActivity(TopupActivity.Companion.newIntent(
                    requireActivity(),
                    walletInfo,
                    null
            ));
            return Unit.INSTANCE;
        });

        // refresh the default method
        bindDefaultMethod();
    }

    /**
     * Bind the user's default method to the card view
     */
    public final void bindDefaultMethod() {
        final PaymentCard2 card = getViewModel().getDefaultPaymentCard(false);

        if (card != null) {
            final String cardType = card.getCardType();
            // Lowercasing with Locale.US keeps the brand lookup independent of the device locale,
            // e.g. a Turkish locale would otherwise turn "VISA" into a dotless-i string.
            final int brandIcon = AppUtilsKt.getCardBrandIcon(cardType.toLowerCase(Locale.US), getViewModel().getCardConfig());

            // got stored card

            ((TextView) findViewCached(ViewIds.tvDefaultMethod)).setText(
                    PaymentCard2.Companion.getDisplayName(card, requireContext())
            );
            AppUtilsKt.loadCardTextDrawable((TextView) findViewCached(ViewIds.tvDefaultMethod), getViewModel().getImageLoader(), card.getLogo(), brandIcon, R.drawable.ic_next_dark);

        } else {
            // no card
            ((TextView) findViewCached(ViewIds.tvDefaultMethod)).setText(R.string.select_default_method);
        }
    }

    /**
     * Load the user's wallet info
     */
    public final void loadWallet(String currency) {
        // Each call observes a fresh result for the given currency; null results are skipped and
        // change neither the view nor firstLoad.
        getViewModel().getWalletInfo(currency).observe(getViewLifecycleOwner(), (r) -> {
            if (r != null) {
                bindWallet(r.getResponse());
                if (!firstLoad) {
                    // inform about the wallet update
                    getBus().post(new WalletResponseEvent(r));
                }
                firstLoad = false;
            }
        });
    }

    /**
     * Request an automatic topup once the wallet is loaded, then reload the wallet
     */
    public final void setAutoTopup(boolean autoTopup) {
        // The flag is set before the reload so that bindWallet sees it when the new wallet
        // arrives.
        this.autoTopup = autoTopup;
        // Mask 1 makes loadWalletDefault pass a null currency to loadWallet.
        loadWalletDefault(this, null, 1, null);
    }


    /**
     * Bind user's loyalties and wallet info
     *
     * @param wallet wallet info
     */
    public final void bindWallet(WalletInfo wallet) {
        // A null wallet leaves the previous walletInfo and the views untouched.
        if (wallet == null) {
            return;
        }
        // update values

        walletInfo = wallet;

        // set visibility for wallet

        final LoyaltyInfo loyaltiesInfo = getViewModel().getLoyaltyInfo();
        // Three outcomes: loyalty info allowing credit or wallet enables top-up; loyalty info
        // allowing neither, or no loyalty info at all, hides the top-up views and disables it.
        if (loyaltiesInfo != null) {
            if (loyaltiesInfo.getViaCredit() || loyaltiesInfo.getViaWallet()) {
                if (autoTopup) {
                    // Cleared before the screen starts so a later bind cannot open top-up a second
                    // time.
                    autoTopup = false;
                    // trigger an automatic topup open

                    startActivity(TopupActivity.Companion.newIntent(
                            requireActivity(),
                            wallet,
                            null));
                }
                topupEnabled = true;
            }
            else {
               AppUtilsKt.hideView(findViewCached(ViewIds.viewTopup));
                AppUtilsKt.hideView((TextView) findViewCached(ViewIds.tvTopUp));
                topupEnabled = false;
            }

            // update fields

            CurrencyValue wallet2 = wallet.getPaxWallet();
            // Without a wallet amount, the top-up state above is still updated, but the name,
            // symbol and amount views keep their old text.
            if (wallet2 == null) {
                return;
            }
            // Boolean.TRUE.equals treats a null customize flag as false, so the default wallet
            // label is used.
            if (Boolean.TRUE.equals(loyaltiesInfo.getCustomizeWallet())) {
                ((android.widget.TextView) findViewCached(ViewIds.tvWalletName)).setText(loyaltiesInfo.getWalletName());
            } else {
                ((android.widget.TextView) findViewCached(ViewIds.tvWalletName)).setText(R.string.wallet);
            }
            ((android.widget.TextView) findViewCached(ViewIds.tvCurrencySymbol)).setText(PriceFormatter.instance.getCurrency2(wallet2.getCurrencyISO()).getSymbol());
            ((android.widget.TextView) findViewCached(ViewIds.tvAmount)).setText(PriceFormatter.instance.formatCurrencyNoSymbol(
                    wallet2.getCurrencyISO() == null ? "" : wallet2.getCurrencyISO(),
                    wallet2.getValue()
            ));
        }
        else {
            // no loyalty info

            AppUtilsKt.hideView(findViewCached(ViewIds.viewTopup));
            AppUtilsKt.hideView((TextView) findViewCached(ViewIds.tvTopUp));
            topupEnabled = false;
        }
    }

    /**
     * Display currency selection dialog for user to choose
     */
    @SuppressLint("InflateParams")
    public final void showCurrencyDialog() {
        // A detached fragment has no activity, so no dialog is built.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        final AlertDialog.Builder builder = AppUtilsKt.createLoadingDialogBuilder(activity);

        // get the dialog view
        // init all the view item
        final View view = getLayoutInflater().inflate(R.layout.currency_dialog, null);
        final Button btnCancel = view.findViewById(R.id.btnCancel);
        final RecyclerView rvCurrency = view.findViewById(R.id.rvCurrency);

        builder.setView(view);
        // Back and outside touches do not dismiss it; only picking a currency or the Cancel button
        // closes it.
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();

        // populate currency list

        if (rvCurrency != null) {
            rvCurrency.setLayoutManager(new CustomLayoutManager(rvCurrency.getContext()));
            // Picking a currency sets the menu title, loads the wallet for its ISO code, with ""
            // when the code is null, and cancels the dialog; the preferred currency in the view
            // model is not changed here.
            rvCurrency.setAdapter(new CurrencyAdapter(currencies, (it) -> {
                if (currencyMenuItem != null) {
                    currencyMenuItem.setTitle(it.getIso());
                }
                loadWallet(it.getIso() == null ? "" : it.getIso());
                dialog.cancel();
                return Unit.INSTANCE;
            }));
        }
        // Cancel closes the dialog through CancelClickHandler, which calls dialog.cancel().
        AppUtilsKt.setClickLogger(btnCancel, new CancelClickHandler(dialog));

        dialog.show();
    }

    /**
     * Refresh the default method when the wallet is updated
     *
     * @param event wallet update event
     */
    @Subscribe
    public final void onWalletUpdated(WalletUpdatedEvent event) {
        // update default method
        bindDefaultMethod();
    }

    /**
     * Refresh the default method when the transactions were updated
     *
     * @param response api response object
     */
    private void onTransactionsUpdated(ApiResponse response) {
        // refresh the default method
        bindDefaultMethod();
    }



    /**
     * Shows a toast for SUCCESS, PROCESSING or CLOSE; a null or any other status shows none. The
     * wallet is then reloaded with a null currency whenever the event is marked as an update,
     * whatever its status.
     */
    @Subscribe
    public final void onTopupEvent(TransactionResult event) {

        final TransactionResult.Status status = event.getStatus();

        if (status != null) {
            switch (status) {
                case SUCCESS:
                    AppUtilsKt.showToastRes(requireActivity(), R.string.topup_success, true);
                    break;
                case PROCESSING: {
                    // A null or empty transaction id selects the message without an id; otherwise
                    // the id fills the message's placeholder.
                    if (event.getTransactionId() == null || event.getTransactionId().isEmpty()) {
                        AppUtilsKt.showToast(requireActivity(), getString(R.string.topup_processing_noid), true);
                    }
                    else {
                        AppUtilsKt.showToast(requireActivity(), getString(R.string.topup_processing, event.getTransactionId()), true);
                    }
                    break;

                }
                case CLOSE:
                    AppUtilsKt.showToastRes(requireActivity(), R.string.topup_transaction_closed, true);

            }
        }


        if (event.isUpdate()) {
            loadWalletDefault(this, null, 1, null);
        }

    }

    /**
     * Runs from onCreateOptionsMenu. With more than one currency the menu item is shown and titled
     * with the preferred currency, falling back to the first currency, which is then saved as
     * preferred. With exactly one currency, that currency is saved and the item is hidden.
     */
    public final void updateCurrencyMenu() {
        if (currencies != null) {
            final String preferredCurrency = getViewModel().getPreferredCurrency();

            // more than 1 currency

            if (currencies.size() > 1) {
                // show the menu item to switch currency
                if (currencyMenuItem != null) {
                    currencyMenuItem.setVisible(true);
                }
                if (preferredCurrency == null || preferredCurrency.isEmpty()) {
                    getViewModel().setPreferredCurrency(currencies.get(0).getIso() == null ? "" : currencies.get(0).getIso());

                    // set title for default currency
                    if (currencyMenuItem != null) {
                        currencyMenuItem.setTitle(currencies.get(0).getIso() == null ? "" : currencies.get(0).getIso());
                    }
                } else {
                    // set title for preferred currency
                    if (currencyMenuItem != null) {
                        currencyMenuItem.setTitle(preferredCurrency);
                    }
                }
            } else {
                // only 1 currency
                getViewModel().setPreferredCurrency(currencies.get(0).getIso() == null ? "" : currencies.get(0).getIso());

                if (currencyMenuItem != null) {
                    currencyMenuItem.setVisible(false);
                }
            }
            // The wallet loads here only when none is bound yet, with a null currency.
            if (walletInfo == null) {
                loadWalletDefault(this, null, 1, null);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_currency, menu);
        // The item must be assigned before updateCurrencyMenu so its title and visibility can be
        // set.
        currencyMenuItem = menu.findItem(R.id.actionCurrency);
        updateCurrencyMenu();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.actionCurrency) {
            showCurrencyDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    public static final MenuItem getCurrencyMenuItem(PaymentMethodFragment2 paymentMethodFragment2) {
        return paymentMethodFragment2.currencyMenuItem;
    }

    public static final WalletInfo getWalletInfo(PaymentMethodFragment2 paymentMethodFragment2) {
        return paymentMethodFragment2.walletInfo;
    }

    public static final boolean isTopupEnabled(PaymentMethodFragment2 paymentMethodFragment2) {
        return paymentMethodFragment2.topupEnabled;
    }

    /**
     * If bit 0 of mask is set, the currency argument is replaced by null; obj is unused. E.g. (f,
     * "EUR", 1, null) calls loadWallet(null), while mask 0 calls loadWallet("EUR").
     */
    public static void loadWalletDefault(PaymentMethodFragment2 paymentMethodFragment2, String str, int mask, Object obj) {
        paymentMethodFragment2.loadWallet((mask & 1) != 0 ? null : str);
    }

    /**
     * Returns the cached view for the id, else searches the current root view. It returns null
     * when there is no root view or no match, and misses are not cached, so later calls search
     * again.
     */
    public View findViewCached(int i) {
        Map map = this.viewCache;
        View view = (View) map.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View view2 = getView();
        View findViewById = view2 == null ? null : view2.findViewById(i);
        if (findViewById == null) {
            return null;
        }
        map.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the cache after teardown so the next view hierarchy is looked up fresh, and the
        // wallet, so the next view (the tab opened again) loads and shows it.
        clearViewCache();
        walletInfo = null;
    }
}
