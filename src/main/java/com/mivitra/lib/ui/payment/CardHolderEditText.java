/*
 * Declares the card holder's name field as its own type; all its behaviour comes from the app's
 * EditText.
 */
package com.mivitra.lib.ui.payment;

import android.content.Context;
import android.util.AttributeSet;

import com.mivitra.lib.ui.EditText;

/** The card holder's name field. */
public class CardHolderEditText extends EditText {

    /**
     * Layout inflation calls this (Context, AttributeSet) constructor, so the field can be
     * declared in XML layouts.
     */
    public CardHolderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
