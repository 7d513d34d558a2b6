/*
 * Serves a fixed byte array under a fixed id. Each loadData call opens a new stream over the same
 * array from its start, ignoring the request, and cancel and cleanup do nothing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteArrayDataFetcher implements DataFetcher<InputStream> {
    public final byte[] data;
    public final String id;

    public ByteArrayDataFetcher(byte[] data, String id) {
        this.data = data;
        this.id = id;
    }

    @Override
    public InputStream loadData(FetchRequest fetchRequest) {
        return new ByteArrayInputStream(data);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void cleanup() {
    }

    @Override
    public String getId() {
        return this.id;
    }
}
