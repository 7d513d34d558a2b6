/*
 * Wraps a field value stored as an int array and implements the c06 operations for it. Each
 * arithmetic method gets a new array from a66.d(), has one or more r16 routines write the result
 * into it, and returns a new instance wrapping that array. The BigInteger constructor rejects
 * values outside [0, MODULUS) before converting with r16.c. The int[] constructor adopts the given
 * array without checks, and every operation builds its result through that constructor. MODULUS
 * also supplies f()'s bit length and part of hashCode.
 */
package unnamed;

import java.math.BigInteger;

public class SecP160R2FieldElement extends c06.b {
    public static final BigInteger MODULUS = new BigInteger(1, ic6.b("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFAC73"));
    /**
     * Backing words of the value. The int[] constructor stores the caller's array itself, so later
     * writes by the caller to that array show through this element.
     */
    public int[] x;

    public SecP160R2FieldElement() {
        this.x = a66.d();
    }

    public SecP160R2FieldElement(BigInteger bigInteger) {
        // Only 0 <= value < MODULUS passes: null, any negative value, or a value equal to or above
        // MODULUS throws IllegalArgumentException.
        if (bigInteger == null || bigInteger.signum() < 0 || bigInteger.compareTo(MODULUS) >= 0) {
            throw new IllegalArgumentException("x value invalid for SecP160R2FieldElement");
        }
        this.x = r16.c(bigInteger);
    }

    public SecP160R2FieldElement(int[] x) {
        this.x = x;
    }

    /**
     * The argument is cast to SecP160R2FieldElement, so passing any other c06 subtype throws
     * ClassCastException; d, j and r cast the same way.
     */
    @Override 
    public c06 a(c06 other) {
        int[] z = a66.d();
        r16.a(this.x, ((SecP160R2FieldElement) other).x, z);
        return new SecP160R2FieldElement(z);
    }

    @Override 
    public c06 b() {
        int[] z = a66.d();
        r16.b(this.x, z);
        return new SecP160R2FieldElement(z);
    }

    /**
     * The two steps share z: r16.d first runs on the other element's words alone, then r16.f
     * combines that output with this element's words and writes back into the same z.
     */
    @Override
    public c06 d(c06 other) {
        int[] z = a66.d();
        r16.d(((SecP160R2FieldElement) other).x, z);
        r16.f(z, this.x, z);
        return new SecP160R2FieldElement(z);
    }

    @Override 
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SecP160R2FieldElement)) {
            return false;
        }
        SecP160R2FieldElement secP160R2FieldElement = (SecP160R2FieldElement) obj;
        return a66.f(this.x, secP160R2FieldElement.x);
    }

    @Override
    public int f() {
        return MODULUS.bitLength();
    }

    @Override
    public c06 g() {
        int[] z = a66.d();
        r16.d(this.x, z);
        return new SecP160R2FieldElement(z);
    }

    @Override
    public boolean h() {
        return a66.j(this.x);
    }

    @Override
    public int hashCode() {
        return MODULUS.hashCode() ^ nb6.J(this.x, 0, 5);
    }

    @Override
    public boolean i() {
        return a66.k(this.x);
    }

    @Override
    public c06 j(c06 other) {
        int[] z = a66.d();
        r16.f(this.x, ((SecP160R2FieldElement) other).x, z);
        return new SecP160R2FieldElement(z);
    }

    @Override
    public c06 m() {
        int[] z = a66.d();
        r16.h(this.x, z);
        return new SecP160R2FieldElement(z);
    }

    /**
     * Returns this unchanged when a66.k or a66.j holds for x. Otherwise it builds a candidate in
     * t3 through a fixed chain of r16.m, r16.n and r16.f steps over temporaries t1 to t5. It then
     * keeps the candidate only if applying r16.m to it reproduces x under a66.f. When that check
     * fails the method returns null, so callers must handle a null result.
     */
    @Override
    public c06 n() {
        int[] x = this.x;
        if (a66.k(x) || a66.j(x)) {
            return this;
        }
        int[] t1 = a66.d();
        r16.m(x, t1);
        r16.f(t1, x, t1);
        int[] t2 = a66.d();
        r16.m(t1, t2);
        r16.f(t2, x, t2);
        int[] t3 = a66.d();
        r16.m(t2, t3);
        r16.f(t3, x, t3);
        int[] t4 = a66.d();
        r16.n(t3, 3, t4);
        r16.f(t4, t2, t4);
        r16.n(t4, 7, t3);
        r16.f(t3, t4, t3);
        r16.n(t3, 3, t4);
        r16.f(t4, t2, t4);
        int[] t5 = a66.d();
        r16.n(t4, 14, t5);
        r16.f(t5, t3, t5);
        r16.n(t5, 31, t3);
        r16.f(t3, t5, t3);
        r16.n(t3, 62, t5);
        r16.f(t5, t3, t5);
        r16.n(t5, 3, t3);
        r16.f(t3, t2, t3);
        r16.n(t3, 18, t3);
        r16.f(t3, t4, t3);
        r16.n(t3, 2, t3);
        r16.f(t3, x, t3);
        r16.n(t3, 3, t3);
        r16.f(t3, t1, t3);
        r16.n(t3, 6, t3);
        r16.f(t3, t2, t3);
        r16.n(t3, 2, t3);
        r16.f(t3, x, t3);
        // t1's earlier value is no longer needed, so it is reused as scratch for the check.
        r16.m(t3, t1);
        if (a66.f(x, t1)) {
            return new SecP160R2FieldElement(t3);
        }
        return null;
    }

    @Override
    public c06 o() {
        int[] z = a66.d();
        r16.m(this.x, z);
        return new SecP160R2FieldElement(z);
    }

    @Override
    public c06 r(c06 other) {
        int[] z = a66.d();
        r16.o(this.x, ((SecP160R2FieldElement) other).x, z);
        return new SecP160R2FieldElement(z);
    }

    /**
     * True only when a66.h(x, 0) returns exactly 1.
     */
    @Override
    public boolean s() {
        return a66.h(this.x, 0) == 1;
    }

    @Override
    public BigInteger t() {
        return a66.u(this.x);
    }
}
