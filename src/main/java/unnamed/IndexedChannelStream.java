package unnamed;

/** The contents read from a channel, with the channel's index. */
public class IndexedChannelStream implements ChannelStream {
    private final int index;
    private final byte[] contents;

    public IndexedChannelStream(int index, byte[] contents) {
        this.index = index;
        this.contents = contents;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public byte[] getContents() {
        return contents;
    }
}
