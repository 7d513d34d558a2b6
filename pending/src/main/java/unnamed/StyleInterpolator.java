/*
 * Blends two shadow styles by interpolating color, offset and blur radius separately with the same
 * fraction; both styles must be non-null, and the result gets null as its fourth argument.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class StyleInterpolator {

    public static final ShadowStyle interpolate(final ShadowStyle start, final ShadowStyle stop, float fraction) {
        Intrinsics.checkNotNullParameter(start, "start");
        Intrinsics.checkNotNullParameter(stop, "stop");

        return new ShadowStyle(
            ColorInterpolator.lerp(start.getColor(), stop.getColor(), fraction),
            OffsetInterpolator.lerp(start.getOffset(), stop.getOffset(), fraction),
            FloatInterpolator.lerp(start.getBlurRadius(), stop.getBlurRadius(), fraction),
        null);
    }

}
