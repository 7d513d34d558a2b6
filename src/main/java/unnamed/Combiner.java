/*
 * Declares how two values merge into a bucket and whether they may merge; Defaults.combine ignores
 * its inputs and returns null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public interface Combiner<T> {
    T combine(T value1, T value2, T bucket);

    boolean accepts(T value1, T value2);

    public final class Defaults {
        public static <T> T combine(Combiner<T> $this, T a, T b, T bucket) {
            Intrinsics.checkNotNullParameter($this, "this");
            return null;
        }
    }
}
