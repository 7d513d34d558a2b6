/*
 * Encodes a context-specific tagged wrapper around its source's value, in explicit or implicit
 * form. writeTo and getSerializedSize must agree, and both fetch the value afresh from the source
 * on each call.
 */
package unnamed;

import java.io.IOException;

public class SizedValueEntry
    extends Asn1Object
{
    public SizedValueEntry(boolean explicit, int tagNo, StreamSource source)
    {
        super(explicit, tagNo, source);
    }

    @Override
    public void writeTo(Asn1OutputStream out, boolean withTag)
        throws IOException
    {
        Asn1Encodable value = source.getObject().asValue();
        boolean constructed = explicit || value.isPresent();

        // 0xA0 carries the constructed bit; 0x80, the primitive form, is used only when the tag is
        // implicit and the value is not present.
        out.writeTag(withTag, !explicit && !constructed ? 0x80 : 0xA0, tagNo);

        if (explicit)
        {
            out.writeLength(value.getSerializedSize());
        }

        out.getSubStream().writePrimitive(value, explicit);
    }

    @Override
    public int getSerializedSize()
        throws IOException
    {
        int valueSize = source.getObject().asValue().getSerializedSize();

        // Explicit adds tag and length headers around the whole inner encoding. Implicit subtracts
        // one byte from the inner size and adds this tag's length in its place.
        return explicit ? Asn1Util.calculateTagLength(tagNo) + Asn1Util.calculateLengthSize(valueSize) + valueSize : valueSize - 1 +  Asn1Util.calculateTagLength(tagNo);
    }

    @Override
    public boolean isPresent()
    {
        return explicit || source.getObject().asValue().isPresent();
    }

    @Override
    public Asn1Encodable asValue() {
        return this;
    }
}
