/*
 * Wraps an animation spec with a repeat mode and, when vectorized, converts the inner animation
 * with the same converter and wraps the result in a repeating vectorized spec.
 */
package unnamed;

import java.util.Objects;

/**
 * Repeats the given animation using the given repeat mode.
 */
public final class RepeatableSpec<T> implements AnimationSpec2<T> {
    public final BaseAnimationSpec<T> animation;
    public final RepeatMode repeatMode;

    public RepeatableSpec(BaseAnimationSpec<T> animation, RepeatMode repeatMode) {
        this.animation = animation;
        this.repeatMode = repeatMode;
    }

    @Override
    public <V extends AnimationVector> VectorizedSpec<V> vectorize(ValueConverter<T, V> converter) {
        return new VectorizedRepeatableSpec<>(animation.vectorize(converter), repeatMode);
    }

    @Override
    public boolean equals(Object other) {
        // Equality compares the wrapped animation with Objects.equals and the repeat mode by
        // identity. The type argument is not compared.
        if (other instanceof RepeatableSpec) {
            RepeatableSpec<?> spec = (RepeatableSpec<?>) other;
            return Objects.equals(spec.animation, this.animation) &&
                    spec.repeatMode == this.repeatMode;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return animation.hashCode() * 31 + repeatMode.hashCode();
    }
}
