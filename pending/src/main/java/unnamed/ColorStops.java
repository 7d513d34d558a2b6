/*
 * Blends two color stops by applying Interpolator2.lerp with one fraction to their first
 * components and to their second components.
 */
package unnamed;

public final class ColorStops {
    public static final ColorStop lerp(ColorStop start, ColorStop stop, float fraction) {
        Intrinsics.checkNotNullParameter(start, "start");
        Intrinsics.checkNotNullParameter(stop, "stop");
        return new ColorStop(Interpolator2.lerp(start.getFirst(), stop.getFirst(), fraction), Interpolator2.lerp(start.getSecond(), stop.getSecond(), fraction));
    }
}
