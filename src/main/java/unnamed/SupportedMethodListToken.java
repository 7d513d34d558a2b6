/*
 * Gson type token that reads a payment method's supported-methods JSON as an ArrayList.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class SupportedMethodListToken extends TypeToken<ArrayList<SupportMethod>> {
}
