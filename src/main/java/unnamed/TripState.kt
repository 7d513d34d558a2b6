package unnamed

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.Serializable

/**
 * The server's reservation settings as last stored (rvsSetting, TripState table). A setting that
 * differs from the stored one means the app's data is refreshed.
 */
class TripState : Serializable {
    var version: String? = null
    var settings: JsonObject? = null

    fun isChanged(other: TripState?): Boolean = Gson().toJson(this) != Gson().toJson(other)
}
