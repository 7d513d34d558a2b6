/*
 * Gson type token that parses masked phone numbers into an ArrayList of strings.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class MaskedPhoneNumberListToken extends TypeToken<ArrayList<String>> {
}
