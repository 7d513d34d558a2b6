/*
 * Implements PKCS#7 block padding: every pad byte holds the pad length, and padCount checks the
 * block and reads that length back.
 */
package unnamed;

import java.security.SecureRandom;

public class Pkcs7Padding implements BlockCipherPadding {
    @Override
    public void init(SecureRandom random)
            throws IllegalArgumentException {
        // nothing to do.
    }

    @Override
    public int addPadding(byte[] in, int inOff) {
        // The pad length is the number of free bytes to the end of the block. For example, a
        // 16-byte block with inOff 13 gets bytes 13 to 15 set to 3 and returns 3.
        byte code = (byte) (in.length - inOff);

        while (inOff < in.length) {
            in[inOff] = code;
            inOff++;
        }

        return code;
    }

    @Override
    public int padCount(byte[] in)
            throws InvalidCipherTextException {
        int count = in[in.length - 1] & 0xff;
        byte countAsByte = (byte) count;
        // Errors are OR-ed into one flag across the whole block without returning early, then
        // reported once.
        int failed = (count > in.length | count == 0) ? 1 : 0;

        for (int i = 0; i < in.length; i++) {
            failed |= (in.length - i <= count & in[i] != countAsByte) ? 1 : 0;
        }
        if (failed != 0) {
            throw new InvalidCipherTextException("pad block corrupted");
        }
        return count;
    }
}
