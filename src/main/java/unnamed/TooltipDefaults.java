/*
 * Holds a single int constant, assigned once in the static initializer.
 */
package unnamed;

public final class TooltipDefaults {

    public static final int simpletooltip_default;

    static {
        simpletooltip_default = 2131886944;
    }
}
