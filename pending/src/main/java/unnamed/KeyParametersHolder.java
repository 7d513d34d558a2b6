package unnamed;

/**
 * Pairs the private or public flag with the key's domain parameters.
 */
public class KeyParametersHolder
    extends KeyParameterBase
{
    public KeyDomainParameters domainParams;

    public KeyParametersHolder(boolean isPrivate, KeyDomainParameters domainParams)
    {
        super(isPrivate);
        this.domainParams = domainParams;
    }

    public KeyDomainParameters getDomainParams()
    {
        return this.domainParams;
    }
}
