/*
 * ASN.1 SEQUENCE made of two required object identifiers and an optional third. It is built either
 * directly from identifiers or by parsing a sequence. getInstance passes existing instances
 * through and parses anything else with ASN1Sequence.getInstance. toASN1Primitive writes the
 * values back as a DER sequence in the same order and leaves out the third when it is null.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public class OptionalTripleSequence
        extends ASN1Object {
    public ASN1ObjectIdentifier first;
    public ASN1ObjectIdentifier second;
    public ASN1ObjectIdentifier third;

    /**
     * Two-element form; third stays null, so encoding gives a sequence of two.
     */
    public OptionalTripleSequence(ASN1ObjectIdentifier first, ASN1ObjectIdentifier second) {
        this.first = first;
        this.second = second;
        this.third = null;
    }

    public OptionalTripleSequence(ASN1ObjectIdentifier first, ASN1ObjectIdentifier second, ASN1ObjectIdentifier third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * null yields null, and an existing instance is returned as is. Anything else is parsed as an
     * ASN1Sequence.
     */
    public static OptionalTripleSequence getInstance(Object o) {
        if (o instanceof OptionalTripleSequence) {
            return (OptionalTripleSequence) o;
        } else if (o != null) {
            return new OptionalTripleSequence(ASN1Sequence.getInstance(o));
        }

        return null;
    }

    /**
     * Elements must be ASN1ObjectIdentifier or the cast throws. Elements after the third are ignored.
     */
    public OptionalTripleSequence(ASN1Sequence seq) {
        // A sequence with fewer than two elements fails at getObjectAt.
        first = (ASN1ObjectIdentifier) seq.getObjectAt(0);
        second = (ASN1ObjectIdentifier) seq.getObjectAt(1);
        // third is set only when a third element exists; otherwise it stays null.
        if (seq.size() > 2) {
            third = (ASN1ObjectIdentifier) seq.getObjectAt(2);
        }
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // A capacity of 3 covers the largest case. Parsing a three-element sequence and encoding
        // it again gives the same three identifiers in order.
        ASN1EncodableVector dVec = new ASN1EncodableVector(3);
        dVec.add(first);
        dVec.add(second);
        if (third != null) {
            dVec.add(third);
        }
        return new DERSequence(dVec);
    }

    public ASN1ObjectIdentifier getSecond() {
        return second;
    }

    public ASN1ObjectIdentifier getThird() {
        return third;
    }

    public ASN1ObjectIdentifier getFirst() {
        return first;
    }

}
