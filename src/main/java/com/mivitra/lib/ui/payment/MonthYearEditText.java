/*
 * Keeps the expiry field in MM/YY form: the watcher keeps only digits, at most four, and puts a
 * slash after the second, so typing 1225 shows 12/25. monthYear parses a complete MM/YY with a
 * month of 1 to 12 into a month and a four-digit year, and isValid, getExpDate and getExpDateYear
 * all build on it. isValid also compares against the device's current month, so a past date never
 * moves focus to field 1.
 */
package com.mivitra.lib.ui.payment;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.mivitra.lib.ui.EditText;

import java.util.Calendar;

import unnamed.CardFieldListener;

/**
 * The expiry date field, "MM/YY": the slash goes in by itself, and a full date moves on (field 1).
 */
public class MonthYearEditText extends EditText {

    private CardFieldListener fullTextListener;
    /**
     * Guards the watcher against the afterTextChanged that its own replace triggers.
     */
    private boolean formatting;

    public MonthYearEditText(Context context, AttributeSet attrs) {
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
                if (formatting) {
                    return;
                }
                String digits = s.toString().replaceAll("[^0-9]", "");
                if (digits.length() > 4) {
                    digits = digits.substring(0, 4);
                }
                // Example: digits 123 become 12/3; two or fewer digits get no slash, so 12/ left
                // after a backspace turns into 12.
                String formatted = digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
                if (!formatted.equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                }
                // Length 5 means a full MM/YY; a month out of range or a past date stays in place
                // without moving focus.
                if (formatted.length() == 5 && isValid() && fullTextListener != null) {
                    fullTextListener.focusNextField(1);
                }
            }
        });
    }

    public void setFullTextListener(CardFieldListener listener) {
        fullTextListener = listener;
    }

    /** A month 01-12, and not before the current month. */
    public boolean isValid() {
        int[] monthYear = monthYear();
        if (monthYear == null) {
            return false;
        }
        // Uses the device clock and default time zone; Calendar.MONTH is zero-based, hence the +1.
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        // A card counts as valid through its whole expiry month: in the current year it passes
        // when its month is at least the current one.
        return monthYear[1] > currentYear || (monthYear[1] == currentYear && monthYear[0] >= currentMonth);
    }

    /** The date as typed, "MM/YY", or null when it isn't a full month and year. */
    public String getExpDate() {
        // Returns the raw text only when monthYear accepts it, so the slash is included.
        return monthYear() == null ? null : getText().toString();
    }

    /** The date as "MM/YYYY", or null when it isn't a full month and year. */
    public String getExpDateYear() {
        int[] monthYear = monthYear();
        // Example: 07/29 gives 07/2029.
        return monthYear == null ? null : String.format("%02d/%d", monthYear[0], monthYear[1]);
    }

    private int[] monthYear() {
        Editable text = getText();
        if (text == null || !text.toString().matches("\\d{2}/\\d{2}")) {
            return null;
        }
        int month = Integer.parseInt(text.subSequence(0, 2).toString());
        if (month < 1 || month > 12) {
            return null;
        }
        // Two-digit years map into 2000 to 2099: 29 becomes 2029.
        return new int[]{month, 2000 + Integer.parseInt(text.subSequence(3, 5).toString())};
    }
}
