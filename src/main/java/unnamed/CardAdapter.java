/*
 * RecyclerView adapter for payment cards. Each row shows a brand icon, a display name, a masked
 * number or an amount, and a default-card radio button. A row can switch to a delete mode that
 * shows a second radio button. The adapter keeps the caller's cards list and changes it in place
 * in addCard and removeCards. Whether selectedCards is empty decides, at bind time, which mode a
 * row shows. refreshBoundHolder and removeCards reset only the holder bound most recently, so both
 * need at least one bind to have happened first.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gojo.customer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;

public final class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {

    /**
     * Amount shown in place of the card number on a paxwallet row. When it is null, every row
     * shows its mask. Rows pick up a change only on their next bind.
     */
    public CurrencyValue amount;
    // Most recently bound holder; mode switches outside of binding are applied to it.
    public CardViewHolder boundHolder;
    /**
     * The caller's own list, not a copy; adapter positions index straight into it.
     */
    public List<PaymentCard2> cards;
    public HomeViewModel presenter;
    /**
     * When this list is not empty, type-0 cards bind in delete mode. setSelectedCards swaps in the
     * caller's list, and removeCards then removes entries from that list.
     */
    public List<PaymentCard2> selectedCards;

    public static final class CardViewHolder extends RecyclerView.ViewHolder {

        public CardViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
        }

        /**
         * Fills one row from card. presenter supplies the wallet-customization flag for the icon
         * and the image base URL. getCardType must not be null, and its lowercase form drives both
         * the switch and the paxwallet test.
         */
        public final void bind(PaymentCard2 card, CurrencyValue amount, HomeViewModel presenter) {
            Intrinsics.checkNotNullParameter(card, "card");
            Intrinsics.checkNotNullParameter(presenter, "presenter");
            View itemView = this.itemView;
            String brand = card.getCardType();
            Intrinsics.checkNotNull(brand);
            Locale locale = Locale.US;
            Intrinsics.checkNotNullExpressionValue(locale, "US");
            // Lowercasing with Locale.US keeps brand matching the same on every device locale; the
            // Turkish dotless i is the usual example.
            String lowerCase = brand.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(locale)");
            int iconRes = AppUtilsKt.getCardBrandIcon(lowerCase, presenter.isCustomizeWalletEnabled());
            int i = R.id.imCardImage;
            ImageView imageView = (ImageView) itemView.findViewById(i);
            Intrinsics.checkNotNullExpressionValue(imageView, "imCardImage");
            String imageBaseUrl = presenter.getImageBaseUrl();
            String logo = card.getLogo();
            Integer valueOf = Integer.valueOf(iconRes);
            AppUtilsKt.loadCardImage(imageView, imageBaseUrl, logo, valueOf);
            PaymentCard.Companion companion = PaymentCard.Companion;
            Context context = itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            String displayName = companion.getDisplayName(card, context);
            ((TextView) itemView.findViewById(R.id.tvCardHolder)).setText(displayName);
            // The row is made clickable here, and no branch of the switch below sets it back to
            // false.
            itemView.setClickable(true);
            switch (lowerCase) {
                case "paxwallet":
                    itemView.setClickable(true);
                    break;
                case "tngewallet":
                    itemView.setClickable(true);
                    break;
                case "prepaid":
                    itemView.setClickable(true);
                    break;
                case "unionpay":
                    break;
                case "cash":
                    itemView.setClickable(true);
                    break;
                case "vipps":
                    itemView.setClickable(true);
                    break;
                case "directbilling":
                    itemView.setClickable(true);
                    break;
                case "externalewallet":
                    itemView.setClickable(true);
                    break;
                case "fleetcard":
                    itemView.setClickable(true);
                    break;
                default:
                    if (card.getType() == 1) {
                        itemView.setClickable(true);
                    }
                    break;
            }
            // A paxwallet row with a known amount shows the formatted amount in tvCardNumber.
            // Every other row shows its mask, or hides tvCardNumber when the mask is null or
            // empty.
            if (!Intrinsics.areEqual(lowerCase, "paxwallet") || amount == null) {
                if (!TextUtils.isEmpty(card.getCardMask())) {
                    String mask = card.getCardMask();
                    // A type-1 mask longer than four characters becomes the holder name plus its
                    // last four. For example, mask 123456781234 with holder HOLDER gives "HOLDER
                    // *1234". A shorter mask is shown as it is.
                    if (card.getType() == 1) {
                        Intrinsics.checkNotNull(mask);
                        if (mask.length() > 4) {
                            StringCompanionObject companion2 = StringCompanionObject.INSTANCE;
                            Locale locale2 = Locale.US;
                            String lastChars = StringsKt.takeLast(mask, 4);
                            String holder = card.getCardHolder();
                            mask = String.format(locale2, "%s *%s", Arrays.copyOf(new Object[]{holder, lastChars}, 2));
                            Intrinsics.checkNotNullExpressionValue(mask, "format(locale, format, *args)");
                        }
                    }
                    // A type-0 mask always becomes an asterisk plus its last four characters, so
                    // 123456781234 gives "*1234". takeLast returns the whole mask when it is
                    // shorter than four.
                    if (card.getType() == 0) {
                        StringCompanionObject companion3 = StringCompanionObject.INSTANCE;
                        Locale locale3 = Locale.US;
                        Intrinsics.checkNotNull(mask);
                        String lastChars2 = StringsKt.takeLast(mask, 4);
                        mask = String.format(locale3, "*%s", Arrays.copyOf(new Object[]{lastChars2}, 1));
                        Intrinsics.checkNotNullExpressionValue(mask, "format(locale, format, *args)");
                    }
                    ((TextView) itemView.findViewById(R.id.tvCardNumber)).setVisibility(View.VISIBLE);
                    ((TextView) itemView.findViewById(R.id.tvCardNumber)).setText(mask);
                } else {
                    ((TextView) itemView.findViewById(R.id.tvCardNumber)).setVisibility(View.GONE);
                }
            } else {
                TextView textView = (TextView) itemView.findViewById(R.id.tvCardNumber);
                Intrinsics.checkNotNullExpressionValue(textView, "tvCardNumber");
                AppUtilsKt.showView(textView);
                ((TextView) itemView.findViewById(R.id.tvCardNumber)).setText(PriceFormatter.instance.formatCurrency(amount.getCurrencyISO(), amount.getValue()));
            }
            ((RadioButton) itemView.findViewById(R.id.cbDefault)).setChecked(card.isDefault());
        }
    }

    /**
     * Stores the list reference itself, so later changes by the caller or by the adapter are seen
     * by both.
     */
    public CardAdapter(List<PaymentCard2> cards, HomeViewModel presenter) {
        Intrinsics.checkNotNullParameter(cards, "cards");
        Intrinsics.checkNotNullParameter(presenter, "presenter");
        this.cards = cards;
        this.presenter = presenter;
        this.selectedCards = new ArrayList();
    }

    public final void addCard(PaymentCard2 creditCard) {
        Intrinsics.checkNotNullParameter(creditCard, "creditCard");
        // Inserts at position 0. No notify call is made here, so the caller has to signal the
        // insert for the row to appear.
        this.cards.add(0, creditCard);
    }

    @Override
    public int getItemCount() {
        return this.cards.size();
    }

    /**
     * Throws through checkNotNull if no row has been bound yet. Only the last bound holder is
     * switched back, not every visible row.
     */
    public final void refreshBoundHolder() {
        CardViewHolder cardViewHolder = this.boundHolder;
        Intrinsics.checkNotNull(cardViewHolder);
        enableDefaultMode(cardViewHolder);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Recorded before binding so that later mode switches reach this holder.
        this.boundHolder = holder;
        holder.bind(this.cards.get(position), this.amount, this.presenter);
        // While any card is selected, type-0 rows switch to delete mode, with cbForDelete checked
        // if the card is in selectedCards. Other rows return with no mode change and keep whatever
        // mode their recycled view last had.
        if (!this.selectedCards.isEmpty()) {
            if (this.cards.get(position).getType() == 0) {
                enableDeleteMode(holder);
                ((RadioButton) holder.itemView.findViewById(R.id.cbForDelete)).setChecked(this.selectedCards.contains(this.cards.get(position)));
                return;
            }
            return;
        }
        enableDefaultMode(holder);
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(com.gojo.customer.R.layout.card_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "from(parent.context).inf\u2026      false\n            )");
        return new CardViewHolder(inflate);
    }

    /**
     * Removes the given cards from both the selection and the list, matching them by
     * PaymentCard2.equals. It then resets the last bound holder to default mode, so, like
     * refreshBoundHolder, it needs an earlier bind.
     */
    public final void removeCards(ArrayList<PaymentCard2> credit) {
        Intrinsics.checkNotNullParameter(credit, "credit");
        this.selectedCards.removeAll(credit);
        this.cards.removeAll(credit);
        CardViewHolder cardViewHolder = this.boundHolder;
        Intrinsics.checkNotNull(cardViewHolder);
        enableDefaultMode(cardViewHolder);
    }

    /**
     * Replaces the selection and rebinds every row, which turns delete mode on or off row by row
     * in onBindViewHolder.
     */
    public final void setSelectedCards(List<PaymentCard2> cardSelected) {
        Intrinsics.checkNotNullParameter(cardSelected, "cardSelected");
        this.selectedCards = cardSelected;
        notifyDataSetChanged();
    }

    /**
     * Only stored here; nothing is redrawn until rows bind again.
     */
    public final void setAmount(CurrencyValue amount) {
        this.amount = amount;
    }

    /**
     * Hides the default radio and shows the delete radio; enableDefaultMode below does the
     * reverse.
     */
    public final void enableDeleteMode(CardViewHolder holder) {
        RadioButton radioButton = (RadioButton) holder.itemView.findViewById(R.id.cbDefault);
        Intrinsics.checkNotNullExpressionValue(radioButton, "holder.itemView.cbDefault");
        AppUtilsKt.hideView(radioButton);
        RadioButton radioButton2 = (RadioButton) holder.itemView.findViewById(R.id.cbForDelete);
        Intrinsics.checkNotNullExpressionValue(radioButton2, "holder.itemView.cbForDelete");
        AppUtilsKt.showView(radioButton2);
    }

    public final void enableDefaultMode(CardViewHolder holder) {
        RadioButton radioButton = (RadioButton) holder.itemView.findViewById(R.id.cbDefault);
        Intrinsics.checkNotNullExpressionValue(radioButton, "holder.itemView.cbDefault");
        AppUtilsKt.showView(radioButton);
        RadioButton radioButton2 = (RadioButton) holder.itemView.findViewById(R.id.cbForDelete);
        Intrinsics.checkNotNullExpressionValue(radioButton2, "holder.itemView.cbForDelete");
        AppUtilsKt.hideView(radioButton2);
    }
}
