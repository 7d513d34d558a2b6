/*
 * Gson type token that parses service-type JSON into an ArrayList of SavedPlace.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class ServiceTypeListToken extends TypeToken<ArrayList<SavedPlace>> {
}
