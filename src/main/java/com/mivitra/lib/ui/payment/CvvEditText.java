/*
 * Limits the CVV field to the current card type's cvvLength with a LengthFilter and accepts
 * exactly that many digits. Each text change that leaves a valid code asks the listener to focus
 * field 2. setCardType has to follow a card type change, since it replaces the filter.
 */
package com.mivitra.lib.ui.payment;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.mivitra.lib.ui.EditText;

import unnamed.CardFieldListener;
import unnamed.CardType;

/** The CVV field: as many digits as the card type's CVV has; a full one moves on (field 2). */
public class CvvEditText extends EditText {

    private CardFieldListener fullTextListener;
    private CardType cardType = CardType.UNKNOWN;

    public CvvEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts with UNKNOWN's length until setCardType swaps the filter.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(cardType.cvvLength)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isValid() && fullTextListener != null) {
                    fullTextListener.focusNextField(2);
                }
            }
        });
    }

    public void setFullTextListener(CardFieldListener listener) {
        fullTextListener = listener;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
        // A shorter new length does not cut text already typed; isValid fails until the count
        // matches.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(cardType.cvvLength)});
    }

    public boolean isValid() {
        Editable text = getText();
        // The count must be exact: with cvvLength 3, "123" passes while "12" and "1234" fail.
        return text != null && text.toString().matches("\\d{" + cardType.cvvLength + "}");
    }
}
