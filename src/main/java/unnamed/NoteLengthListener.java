/*
 * Text-change callback that rewrites the note counter as the current length over 1000 after each
 * edit.
 */
package unnamed;

import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.StringCompanionObject;

public final class NoteLengthListener extends Lambda implements Function1 {
    public final TextView $tvLength;
    public final EditText $edtNote;

    public NoteLengthListener(TextView tvLength, EditText edtNote) {
        super(1);
        this.$tvLength = tvLength;
        this.$edtNote = edtNote;
    }

    @Override
    public Object invoke(Object o) {
        invoke((String) o);
        return Unit.INSTANCE;
    }

    /**
     * The length is read from the EditText rather than from the passed string, so 25 characters
     * give "25/1000". Nothing here stops input beyond 1000; the counter only reports.
     */
    public final void invoke(String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        TextView textView = this.$tvLength;
        StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
        String format = String.format("%s/1000", Arrays.copyOf(new Object[]{Integer.valueOf(this.$edtNote.getText().length())}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        textView.setText(format);
    }
}
