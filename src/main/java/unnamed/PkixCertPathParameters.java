/*
 * Holds the settings for PKIX certificate-path building, read-only once built. Builder is the only
 * way to build it. One Builder constructor starts from a JDK PKIXParameters: it clones it and
 * takes the target constraints, validity date, revocation flag and trust anchors from it. The
 * other starts from an existing instance and copies its lists and maps so they can be changed. The
 * build step passes the Builder to the constructor, which reads each field through Builder's
 * static accessors. Policy, signature-provider, checker and JDK store queries pass through to the
 * wrapped PKIXParameters.
 */
package unnamed;

import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.jcajce.PKIXCRLStore;
import org.bouncycastle.jcajce.PKIXCertStore;
import org.bouncycastle.jcajce.PKIXCertStoreSelector;
import java.security.cert.CertPathParameters;
import java.security.cert.CertSelector;
import java.security.cert.CertStore;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PkixCertPathParameters implements CertPathParameters {
    public final PKIXParameters pkixParameters;
    public final List<PKIXCertStore> certStores;
    public final Map<GeneralName, PKIXCertStore> certStoreMap;
    /**
     * Despite the name, this is a list of PKIXCRLStore objects, filled by
     * Builder.addCertPathChecker.
     */
    public final List<PKIXCRLStore> certPathCheckers;
    public final Map<GeneralName, PKIXCRLStore> checkerMap;
    public final Date date;
    public final Date initialDate;
    public final Set<TrustAnchor> trustAnchors;
    public final PKIXCertStoreSelector targetSelector;
    public final int maxDepth;
    public final boolean strictPolicy;
    public final boolean revocationEnabled;

    /**
     * The lists and the trust-anchor set are wrapped, not copied, so they are read-only views of
     * the Builder's own collections. The two maps are first copied into new HashMaps, so later
     * changes to the Builder's maps do not show here.
     */
    public PkixCertPathParameters(Builder builder) {
        super();
        pkixParameters = Builder.pkixParametersOf(builder);
        date = Builder.dateOf(builder);
        initialDate = Builder.initialDateOf(builder);
        certPathCheckers = Collections.unmodifiableList(Builder.checkersOf(builder));
        checkerMap = Collections.unmodifiableMap(new HashMap<>(Builder.checkerMapOf(builder)));
        certStores = Collections.unmodifiableList(Builder.storesOf(builder));
        certStoreMap = Collections.unmodifiableMap(new HashMap<>(Builder.storeMapOf(builder)));
        targetSelector = Builder.targetSelectorOf(builder);
        revocationEnabled = Builder.revocationEnabledOf(builder);
        strictPolicy = Builder.strictPolicyOf(builder);
        maxDepth = Builder.maxDepthOf(builder);
        trustAnchors = Collections.unmodifiableSet(Builder.trustAnchorsOf(builder));
    }

    /**
     * These static accessors let the copying Builder constructor read every field, including the
     * ones that have no instance getter.
     */
    public static PKIXParameters getPkixParameters(PkixCertPathParameters params) {
        return params.pkixParameters;
    }

    public static Date getDateValue(PkixCertPathParameters params) {
        return params.date;
    }

    public static Date getInitialDate(PkixCertPathParameters params) {
        return params.initialDate;
    }

    public static PKIXCertStoreSelector getTargetConstraints(PkixCertPathParameters params) {
        return params.targetSelector;
    }

    public static List getCheckerList(PkixCertPathParameters params) {
        return params.certPathCheckers;
    }

    public static Map getCheckerMap(PkixCertPathParameters params) {
        return params.checkerMap;
    }

    public static List getStoreList(PkixCertPathParameters params) {
        return params.certStores;
    }

    public static Map getStoreMap(PkixCertPathParameters params) {
        return params.certStoreMap;
    }

    public static boolean isStrictPolicySet(PkixCertPathParameters params) {
        return params.strictPolicy;
    }

    public static int getMaxDepthValue(PkixCertPathParameters params) {
        return params.maxDepth;
    }

    public boolean isAnyPolicyInhibited() {
        return pkixParameters.isAnyPolicyInhibited();
    }

    public boolean isExplicitPolicyRequired() {
        return pkixParameters.isExplicitPolicyRequired();
    }

    public boolean isPolicyMappingInhibited() {
        return pkixParameters.isPolicyMappingInhibited();
    }

    public boolean isRevocationEnabled() {
        return revocationEnabled;
    }

    public boolean isStrictPolicy() {
        return strictPolicy;
    }

    @Override
    public Object clone() {
        return this;
    }

    public List<PKIXCertStore> getStores() {
        return certStores;
    }

    /**
     * Returns the JDK checkers of the wrapped PKIXParameters. These are separate from the
     * PKIXCRLStore list returned by getCheckers.
     */
    public List getPkixCheckers() {
        return pkixParameters.getCertPathCheckers();
    }

    public List<CertStore> getPkixCertStores() {
        return pkixParameters.getCertStores();
    }

    public List<PKIXCRLStore> getCheckers() {
        return certPathCheckers;
    }

    public Set getPkixInitialPolicies() {
        return pkixParameters.getInitialPolicies();
    }

    public Map<GeneralName, PKIXCertStore> getStoresByType() {
        return certStoreMap;
    }

    public Map<GeneralName, PKIXCRLStore> getCheckersByType() {
        return checkerMap;
    }

    public String getSigProvider() {
        return pkixParameters.getSigProvider();
    }

    public PKIXCertStoreSelector getTargetSelector() {
        return targetSelector;
    }

    public Set getTrustAnchors() {
        return trustAnchors;
    }

    public Date getDate() {
        // Returns a fresh Date so callers cannot change the stored one. A missing date stays null.
        return date == null ? null : new Date(date.getTime());
    }

    public int getMaxDepth() {
        return maxDepth;
    }

    /**
     * Collects path settings before build. Lists and maps start empty, maxDepth starts at 0, and
     * strictPolicy starts false unless copied from an existing instance.
     */
    public static class Builder {
        public final PKIXParameters pkixParameters;
        public List<PKIXCRLStore> checkers = new ArrayList<>();
        public Map<GeneralName, PKIXCRLStore> checkerMap = new HashMap<>();
        public final Date date;
        public final Date initialDate;
        public List<PKIXCertStore> stores = new ArrayList<>();
        public Map<GeneralName, PKIXCertStore> storeMap = new HashMap<>();
        public PKIXCertStoreSelector targetSelector;
        public Set<TrustAnchor> trustAnchors;
        public int maxDepth = 0;
        public boolean strictPolicy = false;
        public boolean revocationEnabled;

        public Builder(PKIXParameters pkixParameters) {
            super();
            // Cloning keeps later changes to the caller's PKIXParameters from reaching this
            // builder.
            this.pkixParameters = (PKIXParameters) pkixParameters.clone();
            CertSelector targetCertConstraints = pkixParameters.getTargetCertConstraints();
            if (targetCertConstraints != null) {
                // The JDK CertSelector target constraints are wrapped in a PKIXCertStoreSelector
                // only when present. Otherwise targetSelector stays null.
                targetSelector = new PKIXCertStoreSelector.Builder(targetCertConstraints).build();
            }
            date = pkixParameters.getDate();
            // Without a date in the parameters, initialDate becomes the current time at the moment
            // this builder is created.
            initialDate = date == null ? new Date() : date;
            revocationEnabled = pkixParameters.isRevocationEnabled();
            trustAnchors = pkixParameters.getTrustAnchors();
        }

        public Builder(PkixCertPathParameters pkixCertPathParams) {
            super();
            // Unlike the other constructor, this one shares the PKIXParameters and the
            // trust-anchor set and does not clone them. Only the lists and maps are copied, so
            // adding to them does not change the source instance.
            pkixParameters = PkixCertPathParameters.getPkixParameters(pkixCertPathParams);
            date = PkixCertPathParameters.getDateValue(pkixCertPathParams);
            initialDate = PkixCertPathParameters.getInitialDate(pkixCertPathParams);
            targetSelector = PkixCertPathParameters.getTargetConstraints(pkixCertPathParams);
            checkers = new ArrayList(PkixCertPathParameters.getCheckerList(pkixCertPathParams));
            checkerMap = new HashMap(PkixCertPathParameters.getCheckerMap(pkixCertPathParams));
            stores = new ArrayList(PkixCertPathParameters.getStoreList(pkixCertPathParams));
            storeMap = new HashMap(PkixCertPathParameters.getStoreMap(pkixCertPathParams));
            strictPolicy = PkixCertPathParameters.isStrictPolicySet(pkixCertPathParams);
            maxDepth = PkixCertPathParameters.getMaxDepthValue(pkixCertPathParams);
            revocationEnabled = pkixCertPathParams.isRevocationEnabled();
            trustAnchors = pkixCertPathParams.getTrustAnchors();
        }

        public static PKIXParameters pkixParametersOf(Builder builder) {
            return builder.pkixParameters;
        }

        public static Date dateOf(Builder builder) {
            return builder.date;
        }

        public static Date initialDateOf(Builder builder) {
            return builder.initialDate;
        }

        public static List checkersOf(Builder builder) {
            return builder.checkers;
        }

        public static Map checkerMapOf(Builder builder) {
            return builder.checkerMap;
        }

        public static List storesOf(Builder builder) {
            return builder.stores;
        }

        public static Map storeMapOf(Builder builder) {
            return builder.storeMap;
        }

        public static PKIXCertStoreSelector targetSelectorOf(Builder builder) {
            return builder.targetSelector;
        }

        public static boolean revocationEnabledOf(Builder builder) {
            return builder.revocationEnabled;
        }

        public static boolean strictPolicyOf(Builder builder) {
            return builder.strictPolicy;
        }

        public static int maxDepthOf(Builder builder) {
            return builder.maxDepth;
        }

        public static Set trustAnchorsOf(Builder builder) {
            return builder.trustAnchors;
        }

        /**
         * Adds only to the stores list. storeMap is not changed.
         */
        public Builder addCertStore(PKIXCertStore store) {
            stores.add(store);
            return this;
        }

        /**
         * Adds to the PKIXCRLStore list that becomes certPathCheckers.
         */
        public Builder addCertPathChecker(PKIXCRLStore checker) {
            checkers.add(checker);
            return this;
        }

        public PkixCertPathParameters build() {
            return new PkixCertPathParameters(this);
        }

        /**
         * Returns void, so unlike the other setters it cannot be chained.
         */
        public void setRevocationEnabled(boolean revocationEnabled) {
            this.revocationEnabled = revocationEnabled;
        }

        public Builder setTargetSelector(PKIXCertStoreSelector selector) {
            targetSelector = selector;
            return this;
        }

        public Builder setTrustAnchor(TrustAnchor anchor) {
            // Replaces the whole anchor set with a one-element set that cannot be changed.
            trustAnchors = Collections.singleton(anchor);
            return this;
        }

        public Builder setStrictPolicy(boolean strictPolicy) {
            this.strictPolicy = strictPolicy;
            return this;
        }

        public Builder setMaxDepth(int maxDepth) {
            this.maxDepth = maxDepth;
            return this;
        }
    }
}
