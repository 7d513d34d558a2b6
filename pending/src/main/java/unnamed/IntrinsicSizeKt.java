/*
 * Adds the modifier that matches an IntrinsicSize: Min adds IntrinsicMin.INSTANCE and Max adds
 * IntrinsicMax.INSTANCE, while any other value throws NoWhenBranchMatchedException.
 */
package unnamed;

import kotlin.NoWhenBranchMatchedException;

public final class IntrinsicSizeKt {
    public static final Modifier applyIntrinsicSize(Modifier modifier, IntrinsicSize intrinsicSize) {
        Intrinsics.checkNotNullParameter(modifier, "<this>");
        Intrinsics.checkNotNullParameter(intrinsicSize, "intrinsicSize");
        switch (intrinsicSize) {
            case Min:
                return modifier.then(IntrinsicMin.INSTANCE);
            case Max:
                return modifier.then(IntrinsicMax.INSTANCE);
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
