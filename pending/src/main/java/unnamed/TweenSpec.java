/*
 * Animates a float over time with a fixed duration. Nothing moves during delayMillis; then
 * progress runs from 0 to 1 over durationMillis, is passed through easing and interpolates from
 * the initial value to the target. Play times arrive in nanoseconds and are reduced to whole
 * milliseconds by integer division before clamping.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TweenSpec implements FloatSpec {
    public final int durationMillis;
    public final int delayMillis;

    public final EasingFunction easing;

    public TweenSpec() {
        // Mask 7 selects every default, so the null easing is replaced and never reaches the null
        // check.
        this(0, 0, null, 7, null);
    }

    public TweenSpec(int durationMillis, int delayMillis, EasingFunction easing) {
        Intrinsics.checkNotNullParameter(easing, "easing");
        this.durationMillis = durationMillis;
        this.delayMillis = delayMillis;
        this.easing = easing;
    }

    // Bits of mask pick the defaults: 1 = duration, 2 = delay, 4 = easing
    public TweenSpec(int durationMillis, int delayMillis, EasingFunction easing, int mask, DefaultConstructorMarker marker) {
        // The defaults are a 300 ms duration, no delay and Easings.getDefault().
        this((mask & 1) != 0 ? 300 : durationMillis, (mask & 2) != 0 ? 0 : delayMillis, (mask & 4) != 0 ? Easings.getDefault() : easing);
    }

    public final long clampPlayTime(long j) {
        // Subtracts the delay and clamps to 0..durationMillis. For example, with delay 100 and
        // duration 300, a play time of 50 gives 0 and a play time of 500 gives 300.
        return Ranges.coerceIn(j - this.delayMillis, 0L, this.durationMillis);
    }

    @Override // unnamed.FloatSpec
    public float getValue(float f, float f2, float f3) {
        return FloatSpec.DefaultImpls.getValue(this, f, f2, f3);
    }

    @Override // unnamed.FloatSpec
    public float getValueFromNanos(long nanos, float initialValue, float targetValue, float initialVelocity) {
        long clampPlayTime = clampPlayTime(nanos / 1000000);
        int i = this.durationMillis;
        // A zero duration uses fraction 1, so the value jumps straight to the target.
        return Interpolation.lerp(initialValue, targetValue, this.easing.transform(Ranges.coerceIn(i == 0 ? 1.0f : ((float) clampPlayTime) / i, 0.0f, 1.0f)));
    }

    @Override // unnamed.FloatSpec
    public float getVelocityFromNanos(long nanos, float initialValue, float targetValue, float initialVelocity) {
        long clampPlayTime = clampPlayTime(nanos / 1000000);
        if (clampPlayTime < 0) {
            return 0.0f;
        }
        // At zero elapsed time after clamping, including the whole delay, the caller's initial
        // velocity is returned.
        if (clampPlayTime == 0) {
            return initialVelocity;
        }
        // Estimates velocity from the value change over the last millisecond, multiplied by 1000
        // to give units per second. The delay is added back because getValueFromNanos subtracts
        // it. For example, a clamped time of 150 with delay 100 compares the values at 250 ms and
        // 249 ms.
        return (getValueFromNanos((clampPlayTime + this.delayMillis) * 1000000, initialValue, targetValue, initialVelocity) - getValueFromNanos((clampPlayTime + this.delayMillis - 1) * 1000000, initialValue, targetValue, initialVelocity)) * 1000.0f;
    }

    @Override // unnamed.FloatSpec
    public <V extends AnimationVector> VectorizedSpec<V> vectorize(VectorConverter<Float, V> converter) {
        return FloatSpec.DefaultImpls.vectorize(this, converter);
    }

    @Override // unnamed.FloatSpec
    public long getDurationNanos(float initialValue, float targetValue, float initialVelocity) {
        // The total duration is the delay plus the duration, converted to nanoseconds.
        return (this.delayMillis + this.durationMillis) * 1000000L;
    }
}
