/*
 * Indexes CA certificates by subject name. Given a certificate, findByIssuerAndSignature gets the
 * candidates whose subject equals its issuer, returns the first one whose public key verifies its
 * signature, and otherwise returns null. The map is filled once in the constructor and not changed
 * after that. Equality and hashing are defined by that map alone.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.internal.tls.TrustRootIndex;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class IssuerCertificateFinder implements TrustRootIndex {

    public final Map<X500Principal, Set<X509Certificate>> issuersByPrincipal;

    public IssuerCertificateFinder(X509Certificate... caCerts) {

        Intrinsics.checkNotNullParameter(caCerts, "caCerts");
        LinkedHashMap<X500Principal, Set<X509Certificate>> linkedHashMap;
        linkedHashMap = new LinkedHashMap<>();
        for (X509Certificate caCert : caCerts) {
            X500Principal subjectPrincipal = caCert.getSubjectX500Principal();
            Intrinsics.checkNotNullExpressionValue(subjectPrincipal, "caCert.subjectX500Principal");
            // Several CA certificates can share one subject name, so each name maps to a set.
            // Insertion order is kept, and a certificate passed twice is stored once.
            Set<X509Certificate> set = linkedHashMap.get(subjectPrincipal);
            if (set == null) {
                set = new LinkedHashSet<>();
                linkedHashMap.put(subjectPrincipal, set);
            }
            set.add(caCert);
        }

        issuersByPrincipal = linkedHashMap;
    }

    @Override
    public X509Certificate findByIssuerAndSignature(X509Certificate cert) {
        Intrinsics.checkNotNullParameter(cert, "cert");
        // A certificate whose issuer name matches no stored subject returns null without any
        // signature check.
        Iterable<X509Certificate> iterable = this.issuersByPrincipal.get(cert.getIssuerX500Principal());
        if (iterable == null) {
            return null;
        }
        // The issuer is the first candidate whose public key verifies the certificate's signature.
        for (X509Certificate candidate : iterable) {
            boolean isSuccess;
            // Any exception from verify, whether a bad signature, a wrong key type or a provider
            // error, is taken to mean this candidate is not the issuer, and the next one is tried.
            try {
                cert.verify(candidate.getPublicKey());
                isSuccess = true;
            } catch (Exception e) {
                isSuccess = false;
            }
            if (isSuccess) {
                return candidate;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        return o instanceof IssuerCertificateFinder && Intrinsics.areEqual(((IssuerCertificateFinder) o).issuersByPrincipal, issuersByPrincipal);
    }

    @Override
    public int hashCode(){
        return issuersByPrincipal.hashCode();
    }
}
