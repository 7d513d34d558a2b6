/*
 * Holds an iteration count, key length, salt, IV, digest and algorithm identifier, and converts
 * them to and from a six-element ASN.1 sequence. The sequence constructor and toASN1Primitive must
 * keep the same element order. getInstance returns an existing instance unchanged, parses any
 * other non-null object as a sequence and returns null for null. The getters wrap the stored bytes
 * in new KeySalt, KeyIv and KeyDigest objects on each call.
 */
package unnamed;

public class EncryptedKeyBlock
    extends AsnObject
{
    public int      iterationCount;
    public int      keyLength;
    public byte[]   iv;
    public byte[]   salt;
    public byte[]   digest;
    
    public AlgorithmId algorithmIdentifier;

    public EncryptedKeyBlock(
        int             itertionCount,
        int             keyLength,
        KeySalt  salt,
        KeyIv iv,
        KeyDigest  digest,
        AlgorithmId   algid)
    {
        this.iterationCount = itertionCount;
        this.keyLength = keyLength;
        this.salt = salt.getEncoded();
        this.iv = iv.getEncoded();
        this.digest = digest.getEncoded();
        this.algorithmIdentifier = algid;
    }

    /**
     * Reads elements by position: 0 iteration count, 1 key length, 2 salt, 3 IV, 4 digest, 5
     * algorithm identifier. An element of a different type makes the cast throw
     * ClassCastException.
     */
    public EncryptedKeyBlock(AsnSequence seq)
    {
        this.iterationCount = ((AsnInteger)seq.getObjectAt(0)).getIntValue();
        this.keyLength = ((AsnInteger)seq.getObjectAt(1)).getIntValue();
        this.salt = ((AsnOctetString)seq.getObjectAt(2)).getOctets();
        this.iv = ((AsnOctetString)seq.getObjectAt(3)).getOctets();
        this.digest = ((AsnOctetString)seq.getObjectAt(4)).getOctets();
        this.algorithmIdentifier = AlgorithmId.getInstance(seq.getObjectAt(5));
    }
    
    public static EncryptedKeyBlock getInstance(
        Object o)
    {
        if (o instanceof EncryptedKeyBlock)
        {
            return (EncryptedKeyBlock)o;
        }
        else if (o != null)
        {
            return new EncryptedKeyBlock(AsnSequence.getInstance(o));
        }

        return null;
    }

    @Override
    public Value toASN1Primitive()
    {
        // Writes the fields in the same order that the sequence constructor reads them, so an
        // encoded block parses back into equal values.
        AsnVector v = new AsnVector();

        v.add(new AsnInteger(iterationCount));
        v.add(new AsnInteger(keyLength));
        v.add(new DerOctetString(salt));
        v.add(new DerOctetString(iv));
        v.add(new DerOctetString(digest));
        v.add(algorithmIdentifier);
        
        return new DerSequence(v);
    }
    
    public AlgorithmId getAlgorithmIdentifier()
    {
        return algorithmIdentifier;
    }
    
    public KeySalt getSalt()
    {
        return new KeySalt(salt);
    }
    
    public KeyIv getIv()
    {
        // Builds the IV object from a fresh salt object as well as the IV bytes, so it relies on
        // getSalt.
        return new KeyIv(getSalt(), iv);
    }
    
    public int getKeyLength()
    {
        return keyLength;
    }
    
    public int getIterationCount()
    {
        return iterationCount;
    }
    
    public KeyDigest getDigest()
    {
        return new KeyDigest(digest);
    }
}
