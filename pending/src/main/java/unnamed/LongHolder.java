/*
 * Wraps one immutable long as an Identifier; the second constructor ignores its marker argument
 * and delegates to the first.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LongHolder implements Identifier {
    public final long value;

    public LongHolder(long j) {
        this.value = j;
    }

    public final long getValue() {
        return this.value;
    }

    public LongHolder(long value, DefaultConstructorMarker defaultConstructorMarker) {
        this(value);
    }
}
