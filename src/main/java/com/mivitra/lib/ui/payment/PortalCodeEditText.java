package com.mivitra.lib.ui.payment;

import android.content.Context;
import android.util.AttributeSet;

import com.mivitra.lib.ui.EditText;

/** A billing address field (address, city, state, postal code, email). */
public class PortalCodeEditText extends EditText {

    public PortalCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
