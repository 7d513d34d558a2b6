/*
 * An Error carrying a message and cause, so catch (Exception) blocks do not catch it.
 */
package unnamed;

public final class WrappedCryptoError extends Error {
    public WrappedCryptoError(String message, Throwable cause) {
        super(message, cause);
    }
}
