/*
 * Writes an ASN.1 context-specific tagged value around the object it holds. In explicit mode the
 * inner value keeps its own tag and length after this tag and a length. In implicit mode this tag
 * stands in place of the inner tag.
 */
package unnamed;

import java.io.IOException;

public class TaggedObject extends Asn1Object {

    /**
     * Passes true as the mode flag to the superclass.
     */
    public TaggedObject(int object, StreamSource source) {
        super(true, object, source);
    }

    public TaggedObject(boolean z, int object, StreamSource source) {
        super(z, object, source);
    }

    @Override
    public void encode(Asn1OutputStream asn1OutputStream, boolean z) throws IOException {
        Asn1Encodable r = obj.toPrimitive().toDerObject();
        // 128: context-specific tag, 160: context-specific and constructed
        asn1OutputStream.writeTag(z, (this.explicit || r.isConstructed()) ? 160 : 128, this.tagNo);
        if (this.explicit) {
            asn1OutputStream.writeLength(r.encodedLength());
        }
        r.encode(asn1OutputStream.getDerStream(), this.explicit);
    }

    @Override
    public int encodedLength() throws IOException {
        int m = obj.toPrimitive().toDerObject().encodedLength();
        // The explicit size counts this tag, a length field and the whole inner encoding. The
        // implicit size drops one byte of the inner encoding, as its tag is replaced. For an inner
        // size of 5, explicit gives tagLength + lengthLength(5) + 5, and implicit gives tagLength
        // + 4.
        return this.explicit ? Asn1Util.tagLength(this.tagNo) + Asn1Util.lengthLength(m) + m : Asn1Util.tagLength(this.tagNo) + (m - 1);
    }

    @Override
    public boolean isConstructed() {
        return this.explicit || obj.toPrimitive().toDerObject().isConstructed();
    }

    @Override
    public Asn1Encodable toDerObject() {
        return this;
    }

    @Override
    public Asn1Encodable toDlObject() {
        return this;
    }
}
