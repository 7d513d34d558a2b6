package unnamed;

import java.io.IOException;

/** Where a channel's contents come from; read again on each call. */
public interface ChannelSource {
    byte[] readContents() throws IOException;
}
