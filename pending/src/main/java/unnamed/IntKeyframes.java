/*
 * An integer keyframe collection, built from the value 100 passed to its base or from a given
 * keyframe list, that hands out integer interpolators seeded with the inherited default value.
 */
package unnamed;

import java.util.List;

public class IntKeyframes extends AbstractKeyframes<Integer, Integer> {
    public IntKeyframes() {
        super(Integer.valueOf(100));
    }

    public IntKeyframes(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    @Override
    public Interpolator2<Integer, Integer> createInterpolator() {
        return new IntInterpolator(super.defaultValue);
    }

}
