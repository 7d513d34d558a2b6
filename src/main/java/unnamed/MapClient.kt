package unnamed

import android.content.Context
import android.location.Geocoder
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reverse geocoding through the device's geocoder: the address at a "lat,lng" point. */
class MapClient(private val context: Context) {

    suspend fun getAddress(latLng: String): GeoHelper = withContext(Dispatchers.IO) {
        val parts = latLng.split(",")
        val latitude = parts[0].trim().toDouble()
        val longitude = parts[1].trim().toDouble()
        @Suppress("DEPRECATION")
        val address = runCatching {
            Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1)?.firstOrNull()
        }.getOrNull() ?: return@withContext GeoHelper.NotFound
        val location = Location2()
        location.address = (0..address.maxAddressLineIndex).joinToString(", ") { address.getAddressLine(it) }
        location.name = address.featureName ?: location.address
        location.geo = doubleArrayOf(longitude, latitude)
        Location2Result(location)
    }
}

/** The map client for the fleet's map provider. */
fun getMapClient(context: Context, repository: AppRepository): MapClient = MapClient(context)

/** The passenger's data as stored on the device, for a place looked up outside the injected screens. */
fun UserInfo.Companion.getInstance(context: Context): AppDataRepository = AppDataRepository(context)
