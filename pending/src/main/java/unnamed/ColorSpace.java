/*
 * Abstract color space described by a name, a packed model value and an id, with the name and id
 * checked at construction. Subclasses supply each component's minimum and maximum and the
 * conversions to and from RGB. Two color spaces are equal only with the same runtime class, id,
 * name and a model that ColorModelUtils judges equal, and hashCode mixes the same three values.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ColorSpace {

    public final String name;
    public final long model;
    public final int id;

    static {
        new Companion(null);
    }

    public abstract float getMaxValue(int component);


    public abstract float getMinValue(int component);

    public abstract float[] fromRgb(float[] rgb);

    public abstract float[] toRgb(float[] v);

    public boolean isWideGamut() {
        return false;
    }

    public ColorSpace(String name, long model, int id) {
        this.name = name;
        this.model = model;
        this.id = id;
        if (!(name.length() > 0)) {
            throw new IllegalArgumentException("The name of a color space cannot be null and must contain at least 1 character");
        } else if (!(this.id >= -1 && this.id <= 63)) {
            throw new IllegalArgumentException("The id must be between -1 and 63");
        }
    }

    /**
     * The marker argument is ignored and the call just forwards to the three-argument constructor.
     */
    public ColorSpace(String name, long model, int id, DefaultConstructorMarker marker) {
        this(name, model, id);
    }

    public final long getModel() {
        return this.model;
    }

    public final int getModelComponents() {
        // The component count is derived from the packed model value by ColorModelUtils.
        return ColorModelUtils.componentCount(this.getModel());
    }

    public final int getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        // Comparing the Kotlin classes of both objects means instances of different subclasses are
        // never equal, even with the same name, model and id.
        if (other != null && Intrinsics.areEqual(ReflectionHelper.createKClass(this.getClass()), ReflectionHelper.createKClass(other.getClass()))) {
            ColorSpace otherColor = (ColorSpace) other;
            if (this.id != otherColor.id) {
                return false;
            }
            if (Intrinsics.areEqual(this.name, otherColor.name)) {
                return ColorModelUtils.equalsModel(this.getModel(), otherColor.getModel());
            }
        }
        return false;
    }


    @Override
    public int hashCode() {
        int result = this.name.hashCode();
        int modelResult = ColorModelUtils.hashCodeModel(this.getModel());
        result = 31 * result + modelResult;
        result = 31 * result + id;
        return result;
    }


    public String toString() {
        return name + " (id=" + this.id + ", model=" + ColorModelUtils.toStringModel(this.getModel()) + ')';
    }

    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
