/*
 * Abstract ColorSpaceCore subclass that declares no members of its own.
 */
package unnamed;

public abstract class BaseColorSpace extends ColorSpaceCore {
}
