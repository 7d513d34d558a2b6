/*
 * A certificate source that can also hand back a certificate store.
 */
package unnamed;

public interface CertificateStoreProvider extends CertificateSource {
    CertificateStore getStore();
}
