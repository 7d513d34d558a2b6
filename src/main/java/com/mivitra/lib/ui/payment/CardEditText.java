/*
 * Formats a card number field as the user types. A watcher strips the spaces, asks CardType.of for
 * the type, cuts the digits to that type's maxLength and regroups them in fours. A changed type is
 * stored through setCardType, which also hands it to the type listener. When the digits reach
 * maxLength and the type's isValidNumber accepts them, the field listener is asked to focus field
 * 0. Both listeners stay null, and are skipped, until setListeners runs.
 */
package com.mivitra.lib.ui.payment;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.mivitra.lib.ui.EditText;

import unnamed.CardFieldListener;
import unnamed.CardType;

/**
 * The card number field: groups the digits in fours, tells the brand from the first digits and
 * moves on (field 0) once a full, valid number is in. Text other than digits and spaces, such as
 * a masked number, is left as it is.
 */
public class CardEditText extends EditText {

    public interface OnCreditTypeListener {
        void applyCardType(CardType type);
    }

    private CardFieldListener fieldListener;
    private OnCreditTypeListener typeListener;
    private CardType cardType = CardType.UNKNOWN;
    /**
     * Set while the watcher rewrites the text, so the afterTextChanged that its own replace
     * triggers returns at once instead of formatting again.
     */
    private boolean formatting;

    public CardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting || !s.toString().matches("[0-9 ]*")) {
                    return;
                }
                String digits = s.toString().replace(" ", "");
                CardType detected = CardType.of(digits);
                if (detected != cardType) {
                    setCardType(detected);
                }
                // Uses the type just detected, so pasting more digits than that type allows drops
                // the excess.
                if (digits.length() > cardType.maxLength) {
                    digits = digits.substring(0, cardType.maxLength);
                }
                StringBuilder grouped = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    // Example: 4111111111111111 becomes 4111 1111 1111 1111, with a space before
                    // indexes 4, 8 and 12.
                    if (i > 0 && i % 4 == 0) {
                        grouped.append(' ');
                    }
                    grouped.append(digits.charAt(i));
                }
                // Only replaces when the grouping changed something, so text that already fits is
                // not rewritten.
                if (!grouped.toString().equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), grouped);
                    formatting = false;
                }
                // Runs on every accepted change, so an edit that leaves a full valid number asks
                // for field 0 again.
                if (digits.length() == cardType.maxLength && isValid() && fieldListener != null) {
                    fieldListener.focusNextField(0);
                }
            }
        });
    }

    /** gateway names the payment gateway the card is for; the field works the same for each. */
    public void setListeners(CardFieldListener fieldListener, OnCreditTypeListener typeListener, String gateway) {
        this.fieldListener = fieldListener;
        this.typeListener = typeListener;
    }

    public String getCardNumber() {
        Editable text = getText();
        // Null text gives an empty number; spaces are stripped so the result is bare digits.
        return text == null ? "" : text.toString().replace(" ", "");
    }

    public CardType getCardType() {
        return cardType;
    }

    /**
     * Notifies even when the type is unchanged; the watcher calls this only on a change.
     */
    public void setCardType(CardType cardType) {
        this.cardType = cardType;
        if (typeListener != null) {
            typeListener.applyCardType(cardType);
        }
    }

    public boolean isValid() {
        return cardType.isValidNumber(getCardNumber());
    }
}
