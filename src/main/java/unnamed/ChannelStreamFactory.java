/*
 * Opens an IndexedChannelStream that pairs the stored index with contents read from the provider
 * afresh on every call.
 */
package unnamed;

import java.io.IOException;

public class ChannelStreamFactory implements StreamSource, StreamOpener {
    public final int index;
    public final ChannelSource provider;

    public ChannelStreamFactory(int index, ChannelSource provider) {
        this.index = index;
        this.provider = provider;
    }

    @Override
    public ChannelStream open() throws IOException {
        return new IndexedChannelStream(this.index, this.provider.readContents());
    }

    @Override
    public ChannelStream openUnchecked() {
        try {
            return open();
        } catch (IOException e) {
            // The unchecked variant rethrows any I/O failure as ChannelException, keeping the
            // original message and cause.
            throw new ChannelException(e.getMessage(), e);
        }
    }
}
