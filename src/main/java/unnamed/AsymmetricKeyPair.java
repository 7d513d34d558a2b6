/*
 * A key that also hands out its private and public halves.
 */
package unnamed;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

public interface AsymmetricKeyPair extends Key{
    PrivateKey getPrivate();
    PublicKey getPublic();
}
