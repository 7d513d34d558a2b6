package unnamed;

import java.security.SecureRandom;

public class SizedSecureRandom extends KeyGenParameters {
    public KeyParams params;

    public SizedSecureRandom(SecureRandom random, KeyParams params) {
        super(random, keySize(params));
        this.params = params;
    }

    public static int keySize(KeyParams params) {
        // A nonzero value length wins; zero falls back to the modulus bit length.
        return params.getValueLength() != 0 ? params.getValueLength() : params.getModulus().bitLength();
    }

    public KeyParams getParams() {
        return this.params;
    }
}
