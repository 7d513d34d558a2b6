package unnamed;

import java.io.OutputStream;

/**
 * Encodes a value of a given type and writes it out to a stream.
 *
 * @param <T> The type of the object that will be encoded.
 */

public interface StreamEncoder<T> {

  /**
   * Encode the data to the given {@link OutputStream}.
   *
   * @param data   The data that will be encoded.
   * @param outputStream the stream to write the encoded data to.
   */
  boolean encode(T data, OutputStream outputStream);

  /**
   * Identifies this encoder. Implementations decide the format of the returned string.
   */
  String getId();
}
