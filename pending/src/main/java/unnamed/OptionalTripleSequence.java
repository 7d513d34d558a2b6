package unnamed;

/**
 * ASN.1 SEQUENCE of two required object identifiers and an optional third. third is null when
 * absent and omitted on encoding.
 */
public class OptionalTripleSequence
        extends Asn1Object {
    public ObjectIdentifier first;
    public ObjectIdentifier second;
    public ObjectIdentifier third;

    public OptionalTripleSequence(ObjectIdentifier first, ObjectIdentifier second) {
        this.first = first;
        this.second = second;
        this.third = null;
    }

    public OptionalTripleSequence(ObjectIdentifier first, ObjectIdentifier second, ObjectIdentifier third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * null yields null, and an existing instance is returned as is. Anything else is parsed as an
     * Asn1Sequence.
     */
    public static OptionalTripleSequence getInstance(Object o) {
        if (o instanceof OptionalTripleSequence) {
            return (OptionalTripleSequence) o;
        } else if (o != null) {
            return new OptionalTripleSequence(Asn1Sequence.getInstance(o));
        }

        return null;
    }

    /**
     * Elements must be ObjectIdentifier or the cast throws. Elements after the third are ignored.
     */
    public OptionalTripleSequence(Asn1Sequence seq) {
        first = (ObjectIdentifier) seq.getObjectAt(0);
        second = (ObjectIdentifier) seq.getObjectAt(1);
        if (seq.size() > 2) {
            third = (ObjectIdentifier) seq.getObjectAt(2);
        }
    }

    @Override
    public Asn1Primitive toAsn1Primitive() {
        // Capacity 3 matches the largest possible element count.
        Asn1EncodableVector dVec = new Asn1EncodableVector(3);
        dVec.add(first);
        dVec.add(second);
        if (third != null) {
            dVec.add(third);
        }
        return new DerSequence(dVec);
    }

    public ObjectIdentifier getSecond() {
        return second;
    }

    public ObjectIdentifier getThird() {
        return third;
    }

    public ObjectIdentifier getFirst() {
        return first;
    }

}
