/*
 * Shared singleton one-argument callback that casts its argument to View, checks it is non-null
 * and does nothing else, returning Unit to the generic caller.
 */
package unnamed;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EmptyViewClickAction extends Lambda implements Function1 {
    public static final EmptyViewClickAction INSTANCE = new EmptyViewClickAction();

    @Override
    public Object invoke(Object o) {
        invoke((View) o);
        return Unit.INSTANCE;
    }

    public EmptyViewClickAction() {
        super(1);
    }

    public final void invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
    }
}
