package unnamed;

/** A channel could not be read; the cause is the I/O failure. */
public class ChannelException extends RuntimeException {
    public ChannelException(String message, Throwable cause) {
        super(message, cause);
    }
}
