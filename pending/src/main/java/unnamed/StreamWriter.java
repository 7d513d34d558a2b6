/*
 * Asn1OutputStream that is its own chain and its own chain base, so nested writes all go to the
 * one wrapped stream; accept writes each value's primitive encoding there.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that serves as its own sub-stream.
 */
public class StreamWriter
        extends Asn1OutputStream
{
    public StreamWriter(
            OutputStream os)
    {
        super(os);
    }

    @Override
    public StreamWriter chain()
    {
        return this;
    }

    @Override
    public Asn1OutputStream chainBase()
    {
        return this; // No sub-streams
    }

    @Override
    public void accept(Asn1Encodable asn1Encodable, boolean truth)
            throws IOException
    {
        // The boolean is passed through to encode unchanged.
        asn1Encodable.toAsn1Primitive().encode(this, truth);
    }
}
