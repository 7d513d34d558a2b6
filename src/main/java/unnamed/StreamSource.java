package unnamed;

import java.io.IOException;

/** Opens a channel's contents. */
public interface StreamSource {
    ChannelStream open() throws IOException;
}
