/*
 * Builds a form row for one field item with a multi-line text box, shaped by FieldRules. The rules
 * set the label (with an icon and a required marker), length limit, keyboard, divider, placeholder
 * and error text. Every text change stores the text as the field value, refreshes the length
 * counter and the required-field error, and reports a CHANGE pair to the callback. toMap adds the
 * current value under "fieldValue", and hasValue reports whether that value is non-empty.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.gojo.customer.R;

import java.util.Arrays;
import java.util.HashMap;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.StringCompanionObject;

public final class TextAreaField extends BaseFieldItem {
    public final Context context;
    public final FieldRules rules;

    public TextAreaField(Context context, FieldRules fieldRules, FieldItem fieldItem) {
        super(fieldItem);
        this.context = context;
        this.rules = fieldRules;
    }

    @Override
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> hashMap = super.toMap();
        // Adds the current value to the base map under "fieldValue". The value may be null.
        hashMap.put("fieldValue", getValue());
        return hashMap;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView() {
        // Keeps the required-field error hidden until the first edit.
        Ref.BooleanRef isFirst = new Ref.BooleanRef();
        // Shared with the TextWatcher below. It stays true only until the first onTextChanged
        // call.
        isFirst.element = true;
        View view = LayoutInflater.from(this.context).inflate(R.layout.text_area_row, null, false);
        if (FieldRulesKt.getIconRes(this.rules) != 0) {
            ((TextView) view.findViewById(R.id.tv_label)).setCompoundDrawablesRelativeWithIntrinsicBounds(FieldRulesKt.getIconRes(this.rules), 0, 0, 0);
        }
        if (this.rules.getCharacterLimit() != null) {
            ((EditText) view.findViewById(R.id.edt_content)).setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(this.rules.getCharacterLimit())});
        }
        // isFirst is still true here, so this pass always takes the branch that hides the error.
        if (!isFirst.element && Intrinsics.areEqual(getItem().isRequired(), Boolean.TRUE)) {
            CharSequence text = ((EditText) view.findViewById(R.id.edt_content)).getText();
            if (text == null || text.length() == 0) {
                ((TextView) view.findViewById(R.id.tv_error)).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.tv_error)).setText(this.rules.getErrorMessage());
            } else {
                ((TextView) view.findViewById(R.id.tv_error)).setVisibility(View.GONE);
            }
        } else {
            ((TextView) view.findViewById(R.id.tv_error)).setVisibility(View.GONE);
        }
        TextView textView = (TextView) view.findViewById(R.id.tv_label);
        // Required fields get the title run through the format_required string and rendered as
        // HTML. Other fields show the plain title.
        textView.setText(Intrinsics.areEqual(getItem().isRequired(), Boolean.TRUE) ? HtmlCompat.fromHtml(this.context.getString(R.string.format_required, this.rules.getTitleLabel()), 0) : this.rules.getTitleLabel());
        ((TextView) view.findViewById(R.id.tv_label)).setMaxLines(1);
        ((TextView) view.findViewById(R.id.tv_label)).setEllipsize(TextUtils.TruncateAt.END);
        // 8 is View.GONE and 0 is View.VISIBLE. The divider shows only when showDivider is Boolean
        // TRUE, so null hides it.
        view.findViewById(R.id.viewLine).setVisibility(!Intrinsics.areEqual(this.rules.getShowDivider(), Boolean.TRUE) ? 8 : 0);
        ((EditText) view.findViewById(R.id.edt_content)).setHint(this.rules.getPlaceholder());
        String keyboardType = this.rules.getKeyboardType();
        // "decimalPad" gives a number keyboard that allows decimals, and "phonePad" gives a phone
        // keyboard. Any other value, or null, gives multi-line text.
        if (Intrinsics.areEqual(keyboardType, "decimalPad")) {
            ((EditText) view.findViewById(R.id.edt_content)).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (Intrinsics.areEqual(keyboardType, "phonePad")) {
            ((EditText) view.findViewById(R.id.edt_content)).setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            ((EditText) view.findViewById(R.id.edt_content)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
        ((EditText) view.findViewById(R.id.edt_content)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Stores the text as the field value on every change, so getValue, toMap and
                // hasValue always match what is shown.
                TextAreaField.this.setValue(charSequence == null ? null : charSequence.toString());
                StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                Object[] args = new Object[2];
                args[0] = ((EditText) view.findViewById(R.id.edt_content)).getText().length();
                Integer characterLimit = TextAreaField.this.getRules().getCharacterLimit();
                args[1] = characterLimit;
                // With a limit of 200 and 12 characters the counter reads "12/200". Without a
                // limit it reads just "12".
                String format = characterLimit != null ? String.format("%s/%s", Arrays.copyOf(args, 2)) : String.valueOf(args[0]);
                ((TextView) view.findViewById(R.id.tv_length)).setText(format);
                if (!isFirst.element && Intrinsics.areEqual(TextAreaField.this.getItem().isRequired(), Boolean.TRUE)) {
                    CharSequence text2 = ((EditText) view.findViewById(R.id.edt_content)).getText();
                    if (text2 == null || text2.length() == 0) {
                        ((TextView) view.findViewById(R.id.tv_error)).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.tv_error)).setText(TextAreaField.this.getRules().getErrorMessage());
                    } else {
                        ((TextView) view.findViewById(R.id.tv_error)).setVisibility(View.GONE);
                    }
                } else {
                    ((TextView) view.findViewById(R.id.tv_error)).setVisibility(View.GONE);
                }
                // Cleared only after the error check, so the first change never shows the required
                // error.
                isFirst.element = false;
                Function1 callback = TextAreaField.this.getCallback();
                if (callback != null) {
                    // The callback gets the value as a string, so a null value becomes the text
                    // "null".
                    callback.invoke(new Pair<>(CounterAction.CHANGE, String.valueOf(TextAreaField.this.getValue())));
                }
            }
        });
        // The watcher is added before this setText, so restoring the stored value runs
        // onTextChanged once. That run fills the counter, uses up the isFirst flag and fires the
        // callback.
        EditText edtContent = (EditText) view.findViewById(R.id.edt_content);
        Object value = getValue();
        edtContent.setText(value != null ? value.toString() : null);
        return view;
    }

    @Override
    public boolean hasValue() {
        Object value = getValue();
        CharSequence text;
        if (value == null) {
            text = null;
        } else {
            text = value.toString();
        }
        // Whitespace counts as a value: "  " gives true, while null or "" gives false.
        return !(text == null || text.length() == 0);
    }

    public final FieldRules getRules() {
        return this.rules;
    }
}
