/*
 * Gson type token that parses limit-by-currency JSON into a CurrencyValue list.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class LimitItemByCurrencyListToken extends TypeToken<List<? extends CurrencyValue>> {
}
