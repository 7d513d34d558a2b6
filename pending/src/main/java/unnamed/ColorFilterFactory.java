/*
 * Builds an Android BlendModeColorFilter from a packed long color and an int blend-mode code,
 * converting each through a helper.
 */
package unnamed;

import android.graphics.BlendModeColorFilter;

public final class ColorFilterFactory {
    public static final ColorFilterFactory instance = new ColorFilterFactory();

    public final BlendModeColorFilter createBlendModeFilter(long color, int blendMode) {
        return new BlendModeColorFilter(ColorConversions.toArgb(color), BlendModeMapper.toBlendMode(blendMode));
    }
}
