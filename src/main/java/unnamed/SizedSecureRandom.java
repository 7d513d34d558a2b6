/*
 * Bundles Diffie-Hellman parameters with a random source as key-generation parameters sized by the
 * private-value length L when set, otherwise by the bit length of prime P.
 */
package unnamed;

import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.params.DHParameters;
import java.security.SecureRandom;

public class SizedSecureRandom extends KeyGenerationParameters {
    public DHParameters params;

    public SizedSecureRandom(SecureRandom random, DHParameters params) {
        super(random, keySize(params));
        this.params = params;
    }

    public static int keySize(DHParameters params) {
        // An L of 0 with a 2048-bit P gives 2048.
        return params.getL() != 0 ? params.getL() : params.getP().bitLength();
    }

    public DHParameters getParams() {
        return this.params;
    }
}
