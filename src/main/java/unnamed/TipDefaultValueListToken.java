/*
 * Gson type token that parses stored tip default values into a FeeGroupItem list.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class TipDefaultValueListToken extends TypeToken<List<? extends FleetInfo3.FeeGroupItem>> {
}
