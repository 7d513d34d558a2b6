/*
 * Generic interface: get returns a Z, alongside recycle and getSize.
 */
package unnamed;

public interface Resource<Z> {
    Z get();

    void recycle();

    int getSize();
}
