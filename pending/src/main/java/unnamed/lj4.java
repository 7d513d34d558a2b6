/*
 * Builds Kotlin Lazy holders. The first method maps a LazyThreadSafetyMode to the matching Kotlin
 * implementation, and the second always returns the synchronized one. Callers choose between them
 * when they need a specific locking behaviour.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.NoWhenBranchMatchedException;
import kotlin.SafePublicationLazyImpl;
import kotlin.SynchronizedLazyImpl;
import kotlin.UnsafeLazyImpl;

public class lj4 {
    /**
     * Picks by the mode's ordinal: 0 synchronized, 1 safe publication, 2 unsafe; other ordinals
     * throw.
     */
    public static final <T> Lazy<T> a(LazyThreadSafetyMode mode, Function0<? extends T> initializer) {
        int ordinal = mode.ordinal();
        if (ordinal == 0) {
            // The trailing arguments leave the lock at its default, so the holder synchronizes on
            // itself.
            return new SynchronizedLazyImpl<>(initializer, null, 2, null);
        }
        if (ordinal == 1) {
            // The initializer may run on several threads at once, but only the first value stored
            // is kept.
            return new SafePublicationLazyImpl<>(initializer);
        }
        if (ordinal == 2) {
            // No locking is done, so this holder suits single-threaded use only.
            return new UnsafeLazyImpl<>(initializer);
        }
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Same as ordinal 0: always the synchronized implementation.
     */
    public static final <T> Lazy<T> b(Function0<? extends T> initializer) {
        return new SynchronizedLazyImpl<>(initializer, null, 2, null);
    }
}
