/*
 * Wraps Typeface.create with a base typeface, weight and italic flag behind one shared instance.
 */
package unnamed;

import android.graphics.Typeface;

public final class TypefaceFactory {
    public static final TypefaceFactory instance = new TypefaceFactory();

    public final Typeface createTypeface(Typeface typeface, int i, boolean z) {
        Typeface create = Typeface.create(typeface, i, z);
        return create;
    }
}
