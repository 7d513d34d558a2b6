/*
 * Mutable holder of eight EdgeValue slots named for positions. Each slot starts at the EdgeValue
 * default. The fields are public and have no setters, so callers assign them directly and the
 * getters simply read back whatever was last stored.
 */
package unnamed;

public final class EdgeStyles {

    /**
     * Each field is initialised from EdgeValue.Companion.getDefault() when the object is built, so
     * a slot nobody assigned reads back that default.
     */
    public EdgeValue start = EdgeValue.Companion.getDefault();

    public EdgeValue end = EdgeValue.Companion.getDefault();

    public EdgeValue center = EdgeValue.Companion.getDefault();

    public EdgeValue top = EdgeValue.Companion.getDefault();

    public EdgeValue bottom = EdgeValue.Companion.getDefault();

    public EdgeValue left = EdgeValue.Companion.getDefault();

    public EdgeValue right = EdgeValue.Companion.getDefault();

    public EdgeValue middle = EdgeValue.Companion.getDefault();

    public final EdgeValue getTop() {
        return this.top;
    }

    public final EdgeValue getMiddle() {
        return this.middle;
    }

    public final EdgeValue getBottom() {
        return this.bottom;
    }

    public final EdgeValue getStart() {
        return this.start;
    }

    public final EdgeValue getEnd() {
        return this.end;
    }

    public final EdgeValue getLeft() {
        return this.left;
    }

    public final EdgeValue getRight() {
        return this.right;
    }

    public final EdgeValue getCenter() {
        return this.center;
    }

}
