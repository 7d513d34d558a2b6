/*
 * Wraps an int fill-rule code, 0 for non-zero and 1 for even-odd, with static helpers that work on
 * the raw int. equals, hashCode and toString delegate to those helpers, box creates a wrapper, and
 * Companion exposes the two constants.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FillType {
    public static final Companion Companion = new Companion(null);
    public static final int evenOdd = fromValue(1);
    public static final int nonZero = fromValue(0);
    public final int value;

    public static final class Companion {
        public Companion() {
        }

        public final int getEvenOdd() {
            return FillType.getEvenOddValue();
        }

        public final int getNonZero() {
            return FillType.getNonZeroValue();
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public FillType(int value) {
        this.value = value;
    }

    public static final int getEvenOddValue() {
        return evenOdd;
    }

    public static final int getNonZeroValue() {
        return nonZero;
    }

    /**
     * Any code other than 0 or 1 is described as Unknown; 2 gives "Unknown".
     */
    public static String describe(int value) {
        return sameValue(value, nonZero) ? "NonZero" : sameValue(value, evenOdd) ? "EvenOdd" : "Unknown";
    }

    @Override
    public String toString() {
        return describe(getValue());
    }

    public static final FillType box(int value) {
        return new FillType(value);
    }

    public static int fromValue(int value) {
        return value;
    }

    /**
     * Equal only to another FillType holding the same code; a raw Integer never matches.
     */
    public static boolean equalsTo(int value, Object other) {
        if (!(other instanceof FillType)) {
            return false;
        }
        return value == ((FillType) other).getValue();
    }

    public static final boolean sameValue(int value, int other) {
        return value == other;
    }

    public static int hashCodeOf(int value) {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return equalsTo(getValue(), other);
    }

    @Override
    public int hashCode() {
        // The hash is the code itself, so wrappers for 1 always hash to 1.
        int value = getValue();
        hashCodeOf(value);
        return value;
    }

    public final int getValue() {
        return this.value;
    }
}
