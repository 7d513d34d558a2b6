package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Elliptic curve signer producing (r, s) signature pairs.
 */
public class EcdsaSigner implements SignatureScheme {

    public static final BigInteger ONE = BigInteger.valueOf(1);

    public PointMultiplier newMultiplier() {
        return new CombMultiplier();
    }

    /**
     * Keeps fewer bits than n has. For a 256-bit n, the result is below 2^255.
     */
    public static BigInteger truncateCoordinate(BigInteger p, FieldElement sample) {
        return truncate(sample.toBigInteger(), p.bitLength() - 1);
    }

    public static BigInteger randomScalar(BigInteger n, SecureRandom random) {
        // Draws a value with one bit fewer than n, so it is always below n.
        return BigIntegerUtils.createRandom(n.bitLength() - 1, random);
    }

    /**
     * Reduces x only when it is too long. For x = 13 (4 bits) and bitsMax 3, the result is 13 mod
     * 8 = 5.
     */
    public static BigInteger truncate(BigInteger x, int bitsMax) {
        return x.bitLength() > bitsMax ? x.mod(ONE.shiftLeft(bitsMax)) : x;
    }

    public static FieldElement decodeMessagePoint(EcCurve c, byte[] message) {
        // The message bytes are read in reverse order
        BigInteger x = truncate(new BigInteger(1, ByteArrays.reverse(message)), c.getFieldSize());
        return c.fromBigInteger(x);
    }

    public EcKeyParams keyParams;

    public SecureRandom random;

    @Override
    public BigInteger getOrder() {
        return this.keyParams.getDomain().getOrder();
    }

    /**
     * Generates a signature for the given message using the key we were initialized with.
     *
     * @param message the message to sign.
     * @return a two element {@link java.math.BigInteger} array containing the two components of the signature r and s.
     */
    @Override
    public BigInteger[] generateSignature(byte[] message) {
        EcDomain domain = keyParams.getDomain();
        EcCurve c = domain.getCurve();

        FieldElement e = decodeMessagePoint(c, message);

        // A zero message element is replaced by one
        if (e.isZero())
        {
            e = c.fromBigInteger(ONE);
        }

        BigInteger n = domain.getOrder();
        BigInteger d = ((EcPrivateKey) keyParams).getSecret();
        PointMultiplier basePointMultiplier = newMultiplier();

        // Retry with a fresh random k until both r and s are non-zero
        for (;;)
        {
            BigInteger k = randomScalar(n, random);

            FieldElement x = basePointMultiplier.multiply(domain.getBasePoint(), k).normalize().getAffineX();
            if (x.isZero())
            {
                continue;
            }

            // r is the product of the message element and the x coordinate, truncated below n's
            // bit length.
            BigInteger r = truncateCoordinate(n, e.multiply(x));
            if (r.signum() != 0)
            {
                // s = (r * d + k) mod n.
                BigInteger s = r.multiply(d).add(k).mod(n);
                if (s.signum() != 0)
                {
                    return new BigInteger[]{ r, s };
                }
            }
        }
    }

    /**
     * return true if the value r and s represent a signature for the message passed in.
     *
     * @param message the message that was supposed to have been signed.
     * @param r       the r signature value.
     * @param s       the s signature value.
     * @return true if this signature pair matches, false otherwise.
     */
    @Override
    public boolean verifySignature(byte[] message, BigInteger r, BigInteger s) {
        // r and s in the range [1,n-1]
        if (r.signum() <= 0 || s.signum() <= 0)
        {
            return false;
        }

        EcDomain domain = keyParams.getDomain();
        BigInteger n = domain.getOrder();

        if (r.compareTo(n) >= 0 || s.compareTo(n) >= 0)
        {
            return false;
        }

        EcCurve c = domain.getCurve();

        FieldElement e = decodeMessagePoint(c, message);

        // A zero message element is replaced by one
        if (e.isZero())
        {
            e = c.fromBigInteger(ONE);
        }

        // Rebuilds the point as s times the base point plus r times the public point. Infinity is
        // rejected.
        EcPoint R = EcOperations.sumOfTwoMultiplies(domain.getBasePoint(), s, ((EcPublicKey) keyParams).getPoint(), r).normalize();
        if (R.isInfinity())
        {
            return false;
        }

        return truncateCoordinate(n, e.multiply(R.getAffineX())).compareTo(r) == 0;
    }

    /**
     * Initialise the signer and set the key to use for signature generation or verification.
     *
     * @param forSigning true if generating a signature, false otherwise.
     * @param param the key for this operation, optionally with a random source when signing.
     */
    @Override
    public void init(boolean forSigning, StateHolder param) {
        EcKeyParams parameters;
        // When signing without a random source, the default SecureRandom is used. Verifying needs
        // only the public key.
        if (forSigning)
        {
            if (param instanceof RandomizedParams)
            {
                RandomizedParams parametersWithRandom = (RandomizedParams) param;
                this.random = parametersWithRandom.getRandom();
                parameters = (EcPrivateKey) parametersWithRandom.getParameters();
            }
            else
            {
                this.random = SecureRandomSource.getSecureRandom();
                parameters = (EcPrivateKey) param;
            }
        }
        else
        {
            parameters = (EcPublicKey) param;
        }
        this.keyParams = parameters;
    }
}
