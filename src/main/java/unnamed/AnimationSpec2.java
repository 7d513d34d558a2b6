package unnamed;

import androidx.compose.animation.core.AnimationVector;
import androidx.compose.animation.core.TwoWayConverter;
import androidx.compose.animation.core.VectorizedAnimationSpec;

/**
 * Describes an animation that can be turned into a vectorized form.
 */
public interface AnimationSpec2<T> {

    /** Converts this spec, using the given converter, into a spec working on vectors.
     */
    <V extends AnimationVector> VectorizedAnimationSpec<V> vectorize(TwoWayConverter<T, V> converter);
}
