/*
 * Reads the contents of an indefinite-length encoding and keeps two bytes of lookahead, so the
 * 0x00 0x00 end-of-contents marker is found before either byte is handed out. Each single-byte
 * read returns the older lookahead byte and shifts a fresh byte from the underlying stream into
 * the window. While detection is on and the window holds two zeros, reads return -1 and the parent
 * is told through setEndOfContents.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class IndefiniteLengthInputStream
    extends LimitedInputStream
{
    public int lookahead1;
    public int lookahead2;
    public boolean endReached = false;
    public boolean endDetectionEnabled = true;

    public IndefiniteLengthInputStream(InputStream in, int limit)
        throws IOException
    {
        super(in, limit);
        // The window is filled straight away, so a stream with fewer than two bytes fails here
        // with EOFException.
        this.lookahead1 = in.read();
        this.lookahead2 = in.read();

        if (lookahead2 < 0)
        {
            throw new EOFException();
        }

        checkEndOfContents();
    }

    /**
     * Once endReached is set it stays set, even if detection is switched off later.
     */
    public final boolean checkEndOfContents()
    {
        if (!endReached && endDetectionEnabled)
        {
            if (lookahead1 == 0x00 && lookahead2 == 0x00)
            {
                endReached = true;
                setEndOfContents(true);
            }
        }

        return endReached;
    }

    public void setEndDetection(boolean detect)
    {
        this.endDetectionEnabled = detect;
        checkEndOfContents();
    }

    @Override
    public int read()
        throws IOException
    {
        if (checkEndOfContents())
        {
            return -1;
        }

        // Reaching the end of the underlying input before the marker is an error, not a normal
        // end.
        int ch = in.read();
        if (ch < 0)
        {
            throw new EOFException();
        }

        int nextLookahead = ch;
        ch = lookahead1;
        lookahead1 = lookahead2;
        lookahead2 = nextLookahead;

        return ch;
    }

    @Override
    public int read(byte[] buf, int off, int len)
        throws IOException
    {
        // The bulk path cannot watch for the marker, so it hands off to the parent's read while
        // detection is on or fewer than three bytes are requested.
        if (endDetectionEnabled || len < 3)
        {
            return super.read(buf, off, len);
        }

        if (endReached)
        {
            return -1;
        }

        // The two buffered bytes go first and the stream fills from off + 2; the window is then
        // refilled, so the count is numRead + 2.
        int numRead = in.read(buf, off + 2, len - 2);
        if (numRead < 0)
        {
            throw new EOFException();
        }

        buf[off] = (byte)lookahead1;
        buf[off + 1] = (byte)lookahead2;

        this.lookahead1 = in.read();
        this.lookahead2 = in.read();

        if (lookahead2 < 0)
        {
            throw new EOFException();
        }

        return numRead + 2;
    }
}
