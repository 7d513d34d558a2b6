/*
 * Maps animation progress through a fixed table by linear interpolation. Subclasses pass the
 * table, which needs at least two values. Inputs at or beyond the ends return exactly 0 or 1.
 */
package unnamed;

import android.view.animation.Interpolator;

/** Interpolates linearly between the values of a table sampled at evenly spaced inputs. */
public abstract class PiecewiseInterpolator implements Interpolator {

    public final float[] values;

    public final float step;

    public PiecewiseInterpolator(float[] values) {
        this.values = values;
        step = 1.0f / (values.length - 1);
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0f) {
            return 0f;
        }
        // With 5 values and input 0.6, position is 2, quantized is 0.5 and weight is 0.4. The cap
        // at length-2 keeps position+1 in range.
        final int position = Math.min((int) ((values.length - 1) * input), values.length - 2);
        final float quantized = position * step;
        final float diff = input - quantized;
        final float weight = diff / step;
        return values[position] + weight * (values[position + 1] - values[position]);
    }
}
