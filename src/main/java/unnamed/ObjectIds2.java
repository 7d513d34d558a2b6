/*
 * Declares a tree of ASN.1 object identifiers under one root using Bouncy Castle's
 * ASN1ObjectIdentifier. Each one is built by appending arcs to an earlier constant with branch, so
 * every value depends on the constants declared above it. Interface fields are implicitly public,
 * static and final, and they are initialized in textual order.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface ObjectIds2 {
    // Identifiers branching from the 1.3.36.3 root.
    public static final ASN1ObjectIdentifier rootOid = new ASN1ObjectIdentifier("1.3.36.3");

    /**
     * branch appends the given arcs, so this is 1.3.36.3.2.1, and its two siblings end in 2.2 and
     * 2.3.
     */
    public static final ASN1ObjectIdentifier tradingOid = rootOid.branch("2.1");
    public static final ASN1ObjectIdentifier contractOid = rootOid.branch("2.2");
    public static final ASN1ObjectIdentifier paymentOid = rootOid.branch("2.3");

    public static final ASN1ObjectIdentifier signatureOid = rootOid.branch("3.1");
    /**
     * One arc below signatureOid, giving 1.3.36.3.3.1.2.
     */
    public static final ASN1ObjectIdentifier hashAlgorithmOid = signatureOid.branch("2");

    public static final ASN1ObjectIdentifier digestOid = signatureOid.branch("3");
    public static final ASN1ObjectIdentifier macOid = signatureOid.branch("4");

    public static final ASN1ObjectIdentifier versionOid = rootOid.branch("3.2");

    public static final ASN1ObjectIdentifier certPolicyOid = versionOid.branch("1");
    public static final ASN1ObjectIdentifier certTypeOid = versionOid.branch("2");

    /**
     * Built from rootOid, yet 1.3.36.3.3.2.8 also lies under versionOid (1.3.36.3.3.2); changing
     * versionOid would not move it.
     */
    public static final ASN1ObjectIdentifier extensionOid = rootOid.branch("3.2.8");
    public static final ASN1ObjectIdentifier keyUsageOid = extensionOid.branch("1");
    /**
     * Each level adds one arc: keyUsageOid is 1.3.36.3.3.2.8.1 and this is 1.3.36.3.3.2.8.1.1.
     */
    public static final ASN1ObjectIdentifier extendedKeyUsageOid = keyUsageOid.branch("1");

    /**
     * The leaves number 1 to 14 under extendedKeyUsageOid, so serverAuthOid is
     * 1.3.36.3.3.2.8.1.1.1 and ocspSigningOid ends in .1.1.6.
     */
    public static final ASN1ObjectIdentifier serverAuthOid = extendedKeyUsageOid.branch("1");
    public static final ASN1ObjectIdentifier clientAuthOid = extendedKeyUsageOid.branch("2");
    public static final ASN1ObjectIdentifier codeSigningOid = extendedKeyUsageOid.branch("3");
    public static final ASN1ObjectIdentifier emailProtectionOid = extendedKeyUsageOid.branch("4");
    public static final ASN1ObjectIdentifier timeStampingOid = extendedKeyUsageOid.branch("5");
    public static final ASN1ObjectIdentifier ocspSigningOid = extendedKeyUsageOid.branch("6");
    public static final ASN1ObjectIdentifier ipsecEndSystemOid = extendedKeyUsageOid.branch("7");
    public static final ASN1ObjectIdentifier ipsecTunnelOid = extendedKeyUsageOid.branch("8");
    public static final ASN1ObjectIdentifier ipsecUserOid = extendedKeyUsageOid.branch("9");
    public static final ASN1ObjectIdentifier anyExtendedKeyUsageOid = extendedKeyUsageOid.branch("10");

    /**
     * Numbering continues at 11 under the same parent, so these four are siblings of the ten
     * above.
     */
    public static final ASN1ObjectIdentifier nsCertTypeOid = extendedKeyUsageOid.branch("11");
    public static final ASN1ObjectIdentifier nsCommentOid = extendedKeyUsageOid.branch("12");
    public static final ASN1ObjectIdentifier nsBaseUrlOid = extendedKeyUsageOid.branch("13");
    public static final ASN1ObjectIdentifier nsRevocationUrlOid = extendedKeyUsageOid.branch("14");

}
