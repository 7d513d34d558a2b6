/*
 * Asymmetric key parameter that carries, besides the private/public flag handled by its
 * superclass, the elliptic curve domain parameters the key belongs to.
 */
package unnamed;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ECDomainParameters;

public class KeyParametersHolder
    extends AsymmetricKeyParameter
{
    public ECDomainParameters domainParams;

    public KeyParametersHolder(boolean isPrivate, ECDomainParameters domainParams)
    {
        super(isPrivate);
        this.domainParams = domainParams;
    }

    public ECDomainParameters getDomainParams()
    {
        return this.domainParams;
    }
}
