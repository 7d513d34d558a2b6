/*
 * Copies curve, G, N, H and seed from the given ECDomainParameters into a new instance of this
 * subclass, taking an IV array alongside.
 */
package unnamed;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.util.Arrays;

public class IvKeyParameters
        extends ECDomainParameters {
    public IvKeyParameters(ECDomainParameters keyParameters, byte[] iv) {
        super(keyParameters.getCurve(), keyParameters.getG(), keyParameters.getN(),
                keyParameters.getH(), keyParameters.getSeed());
        // the copied bytes are not kept
        Arrays.clone(iv);
    }
}
