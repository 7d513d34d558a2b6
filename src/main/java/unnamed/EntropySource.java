/*
 * Interface for a source that hands out entropy bytes and their size.
 */
package unnamed;

public abstract interface EntropySource {


    byte[] getEntropy();


    int entropySize();
}
