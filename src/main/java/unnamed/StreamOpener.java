package unnamed;

/** Opens a channel's contents, with a read failure thrown as a ChannelException. */
public interface StreamOpener {
    ChannelStream openUnchecked();
}
