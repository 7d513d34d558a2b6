/*
 * Declares a readable source that is also an NIO byte channel and exposes its internal okio Buffer
 * through getBuffer and buffer. It offers reads of single bytes, shorts, ints and longs, byte
 * arrays and byte strings, and decimal numbers. Text can be read as UTF-8 by count or by line, or
 * in a given charset. It also has calls for skipping, searching for bytes, selecting among okio
 * Options and draining into a Sink. Only signatures appear here, so all behavior comes from
 * implementing classes.
 */
package unnamed;

import okio.Buffer;
import okio.ByteString;
import okio.Options;
import okio.Sink;
import okio.Source;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

/**
 * A source that keeps a buffer internally.
 */
public interface BufferedSource extends Source, ReadableByteChannel {
    /** Returns this source's internal buffer. */
    Buffer getBuffer();

    boolean exhausted() throws IOException;

    void require(long byteCount) throws IOException;

    boolean request(long byteCount) throws IOException;

    int select(Options options) throws IOException;

    byte readByte() throws IOException;
    short readShort() throws IOException;
    int readInt() throws IOException;
    long readLong() throws IOException;
    void readFully(byte[] sink) throws IOException;

    byte[] readByteArray(long byteCount) throws IOException;

    byte[] readAllByteArray() throws IOException;

    ByteString readByteString(long byteCount) throws IOException;

    long readDecimalLong() throws IOException;
    String readUtf8(long byteCount) throws IOException;
    String readUtf8Line() throws IOException;
    String readString(Charset charset) throws IOException;

    /**
     * Overload of readFully that takes an okio Buffer and an explicit byte count instead of a byte
     * array.
     */
    void readFully(Buffer sink, long byteCount) throws IOException;
    long readAll(Sink sink) throws IOException;

    void skip(long byteCount) throws IOException;

    long indexOf(ByteString bytes) throws IOException;

    long indexOfElement(ByteString targetBytes) throws IOException;

    /** Returns an input stream that reads from this source. */
    InputStream inputStream();

    /** Returns buffer used by this stream */
    Buffer buffer();
}
