package unnamed;

/**
 * Fields of an interface are implicitly public static final. They are initialized in textual
 * order, so each parent must be declared above the children that branch from it.
 */
public interface ObjectIds2 {
    // Identifiers branching from the 1.3.36.3 root.
    public static final ObjectIdentifier rootOid = new ObjectIdentifier("1.3.36.3");

    /**
     * Branching appends arcs, so this is 1.3.36.3.2.1.
     */
    public static final ObjectIdentifier tradingOid = rootOid.branch("2.1");
    public static final ObjectIdentifier contractOid = rootOid.branch("2.2");
    public static final ObjectIdentifier paymentOid = rootOid.branch("2.3");

    public static final ObjectIdentifier signatureOid = rootOid.branch("3.1");
    public static final ObjectIdentifier hashAlgorithmOid = signatureOid.branch("2");

    public static final ObjectIdentifier digestOid = signatureOid.branch("3");
    public static final ObjectIdentifier macOid = signatureOid.branch("4");

    public static final ObjectIdentifier versionOid = rootOid.branch("3.2");

    public static final ObjectIdentifier certPolicyOid = versionOid.branch("1");
    public static final ObjectIdentifier certTypeOid = versionOid.branch("2");

    /**
     * Branches from the root with "3.2.8", giving 1.3.36.3.3.2.8. That is the same value as
     * versionOid.branch("8").
     */
    public static final ObjectIdentifier extensionOid = rootOid.branch("3.2.8");
    public static final ObjectIdentifier keyUsageOid = extensionOid.branch("1");
    /**
     * Value is 1.3.36.3.3.2.8.1.1, so serverAuthOid is 1.3.36.3.3.2.8.1.1.1 and
     * anyExtendedKeyUsageOid ends in .10.
     */
    public static final ObjectIdentifier extendedKeyUsageOid = keyUsageOid.branch("1");

    public static final ObjectIdentifier serverAuthOid = extendedKeyUsageOid.branch("1");
    public static final ObjectIdentifier clientAuthOid = extendedKeyUsageOid.branch("2");
    public static final ObjectIdentifier codeSigningOid = extendedKeyUsageOid.branch("3");
    public static final ObjectIdentifier emailProtectionOid = extendedKeyUsageOid.branch("4");
    public static final ObjectIdentifier timeStampingOid = extendedKeyUsageOid.branch("5");
    public static final ObjectIdentifier ocspSigningOid = extendedKeyUsageOid.branch("6");
    public static final ObjectIdentifier ipsecEndSystemOid = extendedKeyUsageOid.branch("7");
    public static final ObjectIdentifier ipsecTunnelOid = extendedKeyUsageOid.branch("8");
    public static final ObjectIdentifier ipsecUserOid = extendedKeyUsageOid.branch("9");
    public static final ObjectIdentifier anyExtendedKeyUsageOid = extendedKeyUsageOid.branch("10");

    /**
     * These continue the same arc sequence under extendedKeyUsageOid, ending in .11 through .14.
     */
    public static final ObjectIdentifier nsCertTypeOid = extendedKeyUsageOid.branch("11");
    public static final ObjectIdentifier nsCommentOid = extendedKeyUsageOid.branch("12");
    public static final ObjectIdentifier nsBaseUrlOid = extendedKeyUsageOid.branch("13");
    public static final ObjectIdentifier nsRevocationUrlOid = extendedKeyUsageOid.branch("14");

}
