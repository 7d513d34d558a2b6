/*
 * Holds two version numbers and five byte arrays that map to and from a seven-element ASN.1
 * sequence. One constructor fills the fields from typed key and seed objects, and the other fills
 * them from a parsed sequence. getInstance picks between reuse and parsing, and toASN1Primitive
 * writes the fields back in the same order. The getters rebuild typed objects from the stored
 * bytes.
 */
package unnamed;

/**
 *  CryptoParams ::= SEQUENCE {
 *     majorVersion INTEGER,
 *     minorVersion INTEGER,
 *     firstKey OCTET STRING,
 *     secondKey OCTET STRING,
 *     firstSeed OCTET STRING,
 *     secondSeed OCTET STRING,
 *     thirdKey OCTET STRING
 *  }
 */
public class CryptoParams
        extends Asn1Object
{
    /**
     * Raw bytes kept as public fields; the typed key and seed objects are rebuilt from them on
     * each getter call.
     */
    public byte[]    firstKey;
    public byte[]    secondKey;
    public byte[]    firstSeed;
    public byte[]    secondSeed;
    public byte[]    thirdKey;
    public int       majorVersion;
    public int       minorVersion;

    public CryptoParams(
            int majorVersion,
            int minorVersion,
            FirstKey firstKey,
            SecondKey secondKey,
            Seed firstSeed,
            Seed secondSeed,
            ThirdKey thirdKey)
    {
        // Keys and seeds are stored as their encoded bytes, so the typed arguments are not kept
        // after construction.
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.firstKey = firstKey.getEncoded();
        this.secondKey = secondKey.getEncoded();
        this.thirdKey = thirdKey.getEncoded();
        this.firstSeed = firstSeed.getEncoded();
        this.secondSeed = secondSeed.getEncoded();
    }

    public CryptoParams(
            Asn1Sequence seq)
    {
        // Positions are fixed: 0 and 1 must be integers and 2 to 6 octet strings, so an element of
        // another type fails its cast.
        this.majorVersion = ((Asn1Integer)seq.getObjectAt(0)).intValue();
        this.minorVersion = ((Asn1Integer)seq.getObjectAt(1)).intValue();
        this.firstKey = ((Asn1OctetString)seq.getObjectAt(2)).getOctets();
        this.secondKey = ((Asn1OctetString)seq.getObjectAt(3)).getOctets();
        this.firstSeed = ((Asn1OctetString)seq.getObjectAt(4)).getOctets();
        this.secondSeed = ((Asn1OctetString)seq.getObjectAt(5)).getOctets();
        this.thirdKey = ((Asn1OctetString)seq.getObjectAt(6)).getOctets();
    }

    public static CryptoParams getInstance(Object o)
    {
        // An existing instance is returned as is, null gives null, and anything else goes through
        // Asn1Sequence.getInstance.
        if (o instanceof CryptoParams)
        {
            return (CryptoParams)o;
        }

        return o != null ? new CryptoParams(Asn1Sequence.getInstance(o)) : null;
    }

    /**
     * Encodes the fields as a DER sequence.
     *
     * @return an ASN.1 primitive form of this.
     */
    @Override
    public Asn1Encodable toASN1Primitive()
    {
        EncodableVector v = new EncodableVector();

        // The order matches the sequence constructor, so decoding this output yields the same
        // fields.
        v.add(new Asn1Integer(majorVersion));
        v.add(new Asn1Integer(minorVersion));
        v.add(new DerOctetString(firstKey));
        v.add(new DerOctetString(secondKey));
        v.add(new DerOctetString(firstSeed));
        v.add(new DerOctetString(secondSeed));
        v.add(new DerOctetString(thirdKey));

        return new DerSequence(v);
    }

    public FirstKey getFirstKeyParam()
    {
        return new FirstKey(firstKey);
    }

    public SecondKey getSecondKeyParam()
    {
        // A SecondKey is built from a newly made FirstKey plus the stored second-key bytes, so it
        // depends on both arrays.
        return new SecondKey(getFirstKeyParam(), secondKey);
    }
    public int getMinorVersion()
    {
        return minorVersion;
    }
    public int getMajorVersion()
    {
        return majorVersion;
    }

    public Seed getFirstSeedParam()
    {
        return new Seed(firstSeed);
    }

    public Seed getSecondSeedParam()
    {
        return new Seed(secondSeed);
    }

    public ThirdKey getThirdKeyParam()
    {
        return new ThirdKey(thirdKey);
    }
}
