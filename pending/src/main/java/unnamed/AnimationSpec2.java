package unnamed;

/**
 * Describes an animation that can be turned into a vectorized form.
 */
public interface AnimationSpec2<T> {

    /** Converts this spec, using the given converter, into a spec working on vectors.
     */
    <V extends AnimationVector> VectorizedSpec<V> vectorize(ValueConverter<T, V> converter);
}
