package unnamed;

/** A channel's contents as opened: its index and its bytes. */
public interface ChannelStream {
    int getIndex();

    byte[] getContents();
}
