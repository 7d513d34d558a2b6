package unnamed;

import android.widget.Button;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Any non-empty text enables Apply. The text is parsed only when Apply is tapped.
 */
public final class TipInputListener
        extends Lambda
        implements Function1 {
    public final Button saveButton;

    @Override
    public Object invoke(Object o) {
        invoke((String) o);
        return Unit.INSTANCE;
    }

    public final void invoke(String it) {
        this.saveButton.setEnabled(it.length() > 0);
    }

    public TipInputListener(Button saveButton) {
        super(1);
        this.saveButton = saveButton;
    }
}
