/*
 * Thin static wrappers over Long.reverse and Long.rotateRight for 64-bit values.
 */
package unnamed;

public class BitUtils {
    public static long reverseBits(long n) {
        return Long.reverse(n);
    }

    public static long rotateRightBits(long n, int rotate) {
        return Long.rotateRight(n, rotate);
    }
}
