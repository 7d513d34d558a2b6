/*
 * Kotlin function of no arguments whose body is empty and which returns Unit, shared as one static
 * instance wherever an action is required but none applies.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RecipientNoOpAction
        extends Lambda
        implements Function0 {
    public static final RecipientNoOpAction INSTANCE;

    public final void doNothing() {
    }

    @Override
    public Object invoke() {
        this.doNothing();
        return Unit.INSTANCE;
    }

    public RecipientNoOpAction() {
        super(0);
    }

    static {
        // The only instance, made when the class is loaded.
        INSTANCE = new RecipientNoOpAction();
    }
}
