/*
 * Reads a color from JSON as three or four numbers, optionally wrapped in an array, and returns an
 * Android ARGB int. Alpha defaults to opaque.
 */
package unnamed;

import android.graphics.Color;

import java.io.IOException;

public class ColorParser implements ValueParser<Integer> {
  public static final ColorParser INSTANCE = new ColorParser();

  @Override
  public Integer parse(JsonReader reader, float scale) throws IOException {

    boolean isArray = reader.peek() == JsonReader.Token.BEGIN_ARRAY;
    if (isArray) {
      reader.beginArray();
    }

    double r = reader.nextDouble();
    double g = reader.nextDouble();
    double b = reader.nextDouble();

    double a = 1;
    if (reader.peek() == JsonReader.Token.NUMBER) {
      a = reader.nextDouble();
    }

    if (isArray) {
      reader.endArray();
    }

    // Color values may be between 0 and 1 instead of 0 to 255.
    if (r <= 1 && g <= 1 && b <= 1) {
      r *= 255;
      g *= 255;
      b *= 255;
      // Alpha is scaled only when red, green and blue were all at most 1. For example, 0.5, 0.5,
      // 0.5 with alpha 1 become 127.5 each and 255, which cast down to 127 and 255.
      if (a <= 1) {
        a *= 255;
      }
    }

    return Color.argb((int) a, (int) r, (int) g, (int) b);
  }
}
