/*
 * An immutable value pairing a fade's alpha with the animation spec that drives it, with equality,
 * hashing and text all built from both fields.
 */
package unnamed;

import androidx.compose.animation.core.AnimationSpec;
import kotlin.jvm.internal.Intrinsics;

public final class FadeSpec {
    public final float alpha;
    public final AnimationSpec<Float> animationSpec;

    public FadeSpec(float alpha2, AnimationSpec<Float> animationSpec2) {
        Intrinsics.checkNotNullParameter(animationSpec2, "animationSpec");
        this.alpha = alpha2;
        this.animationSpec = animationSpec2;
    }

    public final float getAlpha() {
        return this.alpha;
    }

    public final AnimationSpec<Float> getAnimationSpec() {
        return this.animationSpec;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FadeSpec)) {
            return false;
        }
        FadeSpec fadeSpec = (FadeSpec) other;
        // The alphas are compared as boxed Floats, so NaN equals NaN while 0.0f and -0.0f differ,
        // which matches the floatToIntBits used by hashCode.
        if (!Intrinsics.areEqual((Object) Float.valueOf(this.alpha), (Object) Float.valueOf(fadeSpec.alpha)) || !Intrinsics.areEqual((Object) this.animationSpec, (Object) fadeSpec.animationSpec)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // This combines the alpha bits and the spec hash with the usual 31 multiplier; the
        // multiplication may overflow int and simply wraps around.
        return (Float.floatToIntBits(this.alpha) * 31) + this.animationSpec.hashCode();
    }

    @Override
    public String toString() {
        return "Fade(alpha=" + this.alpha + ", animationSpec=" + this.animationSpec + ')';
    }
}
