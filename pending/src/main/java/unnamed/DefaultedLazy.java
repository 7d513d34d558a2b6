/*
 * Hands the factory to ik with a null second argument; newStateOf wraps a value in ml.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public abstract class DefaultedLazy<T> extends ik<T> {
    public DefaultedLazy(Function0<? extends T> defaultFactory) {
        super(defaultFactory, null);
    }

    public final ml<T> newStateOf(T value) {
        return new ml<>(this, value, true);
    }
}
