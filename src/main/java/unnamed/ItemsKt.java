package unnamed;

import android.net.Uri;

/**
 * Helpers for stored item values. encode percent-encodes the characters a URL may not hold, keeping
 * the URL's own separators, so a stored avatar URL reads back as a working URL.
 */
public final class ItemsKt {
    private ItemsKt() {
    }

    public static String encode(String value, String allow) {
        return Uri.encode(value, allow == null ? ":/?#[]@!$&'()*+,;=%~" : allow);
    }

    // The form the compiled callers use: (value, allow, mask of defaulted arguments, marker).
    public static String encode(String value, String allow, int mask, Object marker) {
        return encode(value, (mask & 1) != 0 ? null : allow);
    }
}
