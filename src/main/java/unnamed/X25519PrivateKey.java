package unnamed;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;
import org.bouncycastle.math.ec.rfc7748.X25519;
import org.bouncycastle.util.Arrays;
import java.security.SecureRandom;

/**
 * An X25519 private key.
 */
public final class X25519PrivateKey
    extends AsymmetricKeyParameter
{
    /**
     * The length of an X25519 private key, in bytes.
     */
    public static final int KEY_SIZE = 32;

    public final byte[] secret = new byte[KEY_SIZE];

    /**
     * Generate a new X25519 private key.
     *
     * @param random the random source to use to generate a new private key.
     */
    public X25519PrivateKey(SecureRandom random)
    {
        super(true);

        // Fills all 32 bytes of secret from the given random source.
        X25519.generatePrivateKey(random, secret);
    }

    /**
     * Create a X25519 private key based on a byte buffer.
     *
     * @param buf buffer containing the private key.
     */
    public X25519PrivateKey(
        byte[] buf)
    {
        // The length is checked before delegating, so only a buffer of exactly 32 bytes is
        // accepted.
        this(checkSecretLength(buf), 0);
    }

    /**
     * Create a X25519 private key based on a portion of a byte buffer.
     *
     * @param buf    buffer containing the private key.
     * @param off    offset of the private key in the buffer.
     */
    public X25519PrivateKey(byte[] buf, int off)
    {
        super(true);

        // Copies 32 bytes starting at off, so buf needs at least off + 32 bytes or arraycopy
        // throws.
        System.arraycopy(buf, off, secret, 0, KEY_SIZE);
    }

    public static byte[] checkSecretLength(byte[] buf)
    {
        if (buf.length != KEY_SIZE)
        {
            throw new IllegalArgumentException("'buf' must have length 32");
        }
        return buf;
    }

    /**
     * Derive the public key counterpoint for this private key.
     *
     * @return the public key associated with this private key.
     */
    public X25519PublicKeyParameters derivePublicKey()
    {
        byte[] publicKey = new byte[32];

        X25519.generatePublicKey(secret, 0, publicKey, 0);

        return new X25519PublicKeyParameters(publicKey, 0);
    }

    /**
     * Generate an X25519 agreement with an X25519 public key.
     *
     * @param publicKey other party's public key.
     * @param buf byte buffer to store the output to.
     * @param off offset to start writing at.
     */
    public void calculateAgreement(X25519PublicKeyParameters publicKey, byte[] buf, int off)
    {
        byte[] pubEncoding = new byte[32];

        publicKey.encode(pubEncoding, 0);

        if (!X25519.calculateAgreement(
            this.secret, 0, pubEncoding, 0, buf, off))
        {
            // Throws IllegalStateException when the agreement computation reports failure.
            throw new IllegalStateException("X25519 agreement failed");
        }
    }

    public byte[] getEncoded()
    {
        // Returns a copy, so callers cannot change the stored secret.
        return Arrays.clone(secret);
    }
}
