/*
 * Represents an element of a prime field modulo Q as a 17-limb int array and delegates every
 * arithmetic operation to SecP521R1Field. Each arithmetic method allocates a fresh 17-limb result
 * array and lets the static routine write into it. It then wraps that array in a new element, so
 * neither the receiver nor the argument changes. Arguments are cast to SecP521R1FieldElement, so
 * passing another element type raises ClassCastException.
 */
package unnamed;

import java.math.BigInteger;

public class SecP521R1FieldElement extends ECFieldElement.AbstractFp {
    public static final BigInteger Q = new BigInteger(1,
            Hex.decode("01FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"));

    /**
     * Equality, hashing and the zero and one tests all read only the first 17 entries of this
     * array.
     */
    public int[] limbs;

    public SecP521R1FieldElement() {
        this.limbs = Nat.create(17);
    }

    public SecP521R1FieldElement(BigInteger bigInteger) {
        // Accepts only values from 0 up to Q minus 1; null, negative input or Q itself throws
        // before any conversion.
        if (bigInteger == null || bigInteger.signum() < 0 || bigInteger.compareTo(Q) >= 0) {
            throw new IllegalArgumentException("x value invalid for SecP521R1FieldElement");
        }

        this.limbs = SecP521R1Field.fromBigInteger(bigInteger);
    }

    /**
     * Stores the caller's array itself rather than a copy, so later writes to that array change
     * this element; the arithmetic methods pass freshly created arrays here.
     */
    public SecP521R1FieldElement(int[] limbs) {
        this.limbs = limbs;
    }

    @Override
    public ECFieldElement add(ECFieldElement other) {
        int[] result = Nat.create(17);
        SecP521R1Field.add(this.limbs, ((SecP521R1FieldElement) other).limbs, result);
        return new SecP521R1FieldElement(result);
    }

    @Override
    public ECFieldElement addOne() {
        int[] result = Nat.create(17);
        SecP521R1Field.addOne(this.limbs, result);
        return new SecP521R1FieldElement(result);
    }

    @Override
    public ECFieldElement divide(ECFieldElement other) {
        int[] result = Nat.create(17);
        // Computes this divided by other as the inverse of other times this, with the one result
        // array serving as both input and output of the multiply.
        SecP521R1Field.inv(((SecP521R1FieldElement) other).limbs, result);
        SecP521R1Field.multiply(result, this.limbs, result);
        return new SecP521R1FieldElement(result);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof SecP521R1FieldElement)) {
            return false;
        }

        SecP521R1FieldElement fe = (SecP521R1FieldElement) other;
        return Nat.eq(17, this.limbs, fe.limbs);
    }

    @Override
    public int getFieldSize() {
        return Q.bitLength();
    }

    @Override
    public ECFieldElement invert() {
        int[] result = Nat.create(17);
        SecP521R1Field.inv(this.limbs, result);
        return new SecP521R1FieldElement(result);
    }

    @Override
    public boolean isOne() {
        return Nat.isOne(17, this.limbs);
    }

    @Override
    public int hashCode() {
        // Combines Q's hash with a hash of the same 17 limbs that equals compares, so equal
        // elements hash alike.
        return Q.hashCode() ^ Utils.hashCode(this.limbs, 0, 17);
    }

    @Override
    public boolean isZero() {
        return Nat.isZero(17, this.limbs);
    }

    @Override
    public ECFieldElement multiply(ECFieldElement other) {
        int[] result = Nat.create(17);
        SecP521R1Field.multiply(this.limbs, ((SecP521R1FieldElement) other).limbs, result);
        return new SecP521R1FieldElement(result);
    }

    @Override
    public ECFieldElement negate() {
        int[] result = Nat.create(17);
        SecP521R1Field.negate(this.limbs, result);
        return new SecP521R1FieldElement(result);
    }

    @Override
    public ECFieldElement sqrt() {
        int[] x = this.limbs;
        // Zero and one are returned as their own roots. Otherwise the candidate is x squared 519
        // times in a row, and it is kept only if squaring it once more gives back x; if not, null
        // signals that there is no root.
        if (!Nat.isZero(17, x) && !Nat.isOne(17, x)) {
            int[] result = Nat.create(17);
            int[] squared = Nat.create(17);
            SecP521R1Field.squareN(x, 519, result);
            SecP521R1Field.square(result, squared);
            return Nat.eq(17, x, squared) ? new SecP521R1FieldElement(result) : null;
        }
        return this;
    }

    @Override
    public ECFieldElement square() {
        int[] result = Nat.create(17);
        SecP521R1Field.square(this.limbs, result);
        return new SecP521R1FieldElement(result);
    }

    @Override
    public ECFieldElement subtract(ECFieldElement other) {
        int[] result = Nat.create(17);
        SecP521R1Field.subtract(this.limbs, ((SecP521R1FieldElement) other).limbs, result);
        return new SecP521R1FieldElement(result);
    }

    @Override
    public boolean testBitZero() {
        // Reports whether the lowest bit of the limb array is set.
        return Nat.getBit(this.limbs, 0) == 1;
    }

    @Override
    public BigInteger toBigInteger() {
        return Nat.toBigInteger(17, this.limbs);
    }
}
