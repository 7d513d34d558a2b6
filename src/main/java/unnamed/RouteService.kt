/*
 * Keeps a file-level route key and builds each RouteService with it. create2 fills the key from
 * the first stored Google key on first use. fetchRoute calls the Directions web API on the IO
 * dispatcher through OkHttp. It sums the first route's legs into a RouteState with its polyline
 * and bounds, or returns a RouteError. Callers must check which type came back, since the result
 * is typed Any.
 */
package unnamed

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/** The key routes are asked with: the fleet's Google key (the "other" one); null until loadRoute reads it. */
private var routeKey: String? = null

/**
 * This only affects services made afterwards; an existing RouteService keeps the key it was built
 * with.
 */
fun setRoute(key: String?) {
    routeKey = key
}

fun loadRoute(repository: AppRepository) {
    // The key stays null when no Google keys are stored, so create2 tries again on its next call.
    routeKey = repository.localDataSource.googleKeys.getOrNull(0)
}

fun create2(context: Context, repository: AppRepository): RouteService {
    // The key is read once and then reused until setRoute or loadRoute changes it.
    if (routeKey == null) loadRoute(repository)
    return RouteService(routeKey)
}

/**
 * A booking's route from a start through its stops ("lat,lng" each, the last one the end) from
 * the Google Directions service: a RouteState, or a RouteError (code 1 when the key is refused).
 */
class RouteService(private val key: String?) {

    suspend fun fetchRoute(origin: String, stops: Array<String>, optimize: Boolean, travelMode: String?): Any =
        withContext(Dispatchers.IO) {
            val url = "https://maps.googleapis.com/maps/api/directions/json".toHttpUrl().newBuilder()
                .addQueryParameter("origin", origin)
                .addQueryParameter("destination", stops.last())
            // Every stop but the last becomes a waypoint, joined by "|". For example, stops [A, B,
            // C] give destination C and waypoints A|B, or optimize:true|A|B, which lets the
            // service reorder them.
            if (stops.size > 1) {
                val waypoints = stops.dropLast(1).joinToString("|")
                url.addQueryParameter("waypoints", if (optimize) "optimize:true|$waypoints" else waypoints)
            }
            if (!travelMode.isNullOrEmpty()) url.addQueryParameter("mode", travelMode)
            // A null key still sends the parameter, as an empty value.
            url.addQueryParameter("key", key ?: "")
            val body = OkHttpClient().newCall(Request.Builder().url(url.build()).build()).execute()
                .use { it.body?.string() ?: "" }
            val json = JSONObject(body)
            val status = json.optString("status")
            val routes = json.optJSONArray("routes")
            // The refused-key case is tested before the OK check, so it gets code 1. Every other
            // failure, including an empty routes array, gets code 0 with the status as its
            // message.
            if (status == "REQUEST_DENIED") return@withContext RouteError(1, json.optString("error_message"))
            if (status != "OK" || routes == null || routes.length() == 0) return@withContext RouteError(0, status)
            val route = routes.getJSONObject(0)
            val state = RouteState()
            val legs = route.getJSONArray("legs")
            // Only the first route is used. Its legs' distances (metres) and durations (seconds)
            // are summed: legs of 1200 m and 3400 m give 4600.
            for (i in 0 until legs.length()) {
                val leg = legs.getJSONObject(i)
                state.distance += leg.getJSONObject("distance").getDouble("value")
                state.duration += leg.getJSONObject("duration").getLong("value")
            }
            state.overview_polyline = route.optJSONObject("overview_polyline")?.optString("points")
            // bounds stays unset when the answer has none.
            route.optJSONObject("bounds")?.let {
                state.bounds = LatLngBounds(latLng(it.getJSONObject("southwest")), latLng(it.getJSONObject("northeast")))
            }
            state
        }

    private fun latLng(point: JSONObject) = LatLng(point.getDouble("lat"), point.getDouble("lng"))
}
