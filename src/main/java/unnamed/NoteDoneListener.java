/*
 * Click callback for the note dialog's done link. It copies the typed note onto the fragment's
 * note card, closes the keyboard and the dialog, then sends the note to the view model for the
 * fragment's bookId.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.gojo.customer.R;
import com.mivitra.lib.ui.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NoteDoneListener extends Lambda implements Function1 {
    /**
     * The editor is captured when the dialog is built, so the text read on tap comes from that
     * same dialog.
     */
    public final EditText $edtNote;
    public final BookTransportFragment this$0;

    public NoteDoneListener(EditText edtNote, BookTransportFragment fragment) {
        super(1);
        this.$edtNote = edtNote;
        this.this$0 = fragment;
    }

    @Override
    public Object invoke(Object o) {
        invoke((View) o);
        return Unit.INSTANCE;
    }

    /**
     * Empty text clears tvNote and sets the link to add, while any text shows the note with
     * change. The card updates before updateBookDetails runs, and an empty string is sent as well,
     * so clearing the note is saved too.
     */
    public final void invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        String note = this.$edtNote.getText().toString();
        CharSequence noteText = note;
        boolean z = true;
        if (noteText.length() > 0) {
        } else {
            z = false;
        }
        if (z) {
            ((TextView) this.this$0.findCachedView(ViewIds.tvNote)).setText(note);
            ((TextView) this.this$0.findCachedView(ViewIds.tvEditNote)).setText(this.this$0.getString(R.string.change));
        } else {
            ((TextView) this.this$0.findCachedView(ViewIds.tvNote)).setText("");
            ((TextView) this.this$0.findCachedView(ViewIds.tvEditNote)).setText(this.this$0.getString(R.string.add));
        }
        this.this$0.hideKeyboard();
        AppCompatDialog noteDialog = this.this$0.noteDialog;
        if (noteDialog != null) {
            noteDialog.dismiss();
        }
        AppViewModel viewModel = this.this$0.getViewModel();
        Intrinsics.checkNotNull(viewModel);
        ((MyBookDetailViewModel) viewModel).updateBookDetails(this.this$0.bookId, note, null, null, null);
    }
}
