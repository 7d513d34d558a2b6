/*
 * DER form of an ASN.1 OCTET STRING. It holds raw bytes, or the DER encoding of another ASN.1
 * object, and writes them as a primitive with tag, length and content. Its DER and DL forms are
 * the object itself.
 */
package unnamed;

import java.io.IOException;

public class DerOctetString
    extends Asn1OctetString
{
    public DerOctetString(byte[] string)
    {
        super(string);
    }

    public DerOctetString(Asn1Encodable obj)
        throws IOException
    {
        // The octets are the complete DER encoding of obj, tag and length included; getEncoded can
        // throw IOException.
        super(obj.toAsn1Primitive().getEncoded("DER"));
    }

    @Override
    public void encode(Asn1OutputStream out, boolean withTag)
        throws IOException
    {
        // 4 is the universal OCTET STRING tag
        out.writeEncoded(withTag, 4, string);
    }

    @Override
    public int encodedLength()
    {
        // One tag byte, plus the size of the length field for the content length, plus the content
        // itself.
        return 1 + Asn1Util.calculateLengthSize(string.length) + string.length;
    }

    @Override
    public Asn1Primitive toDerObject()
    {
        return this;
    }

    @Override
    public Asn1Primitive toDlObject()
    {
        return this;
    }

    @Override
    public boolean isConstructed()
    {
        return false;
    }
}
