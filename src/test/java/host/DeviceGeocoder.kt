// The device's geocoder (the platform's, which asks an outside service): it knows the address of the device's own
// place (-Dhost.location, -Dhost.address) and finds none elsewhere.
package host

import android.location.Address
import android.location.Geocoder
import java.util.Locale
import kotlin.math.abs
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(Geocoder::class)
class DeviceGeocoder {
    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        val (lat, lng) = (System.getProperty("host.location") ?: "1.2903,103.8520").split(",").map { it.trim().toDouble() }
        if (abs(latitude - lat) > NEAR || abs(longitude - lng) > NEAR) return emptyList()
        return listOf(Address(Locale.getDefault()).apply {
            setAddressLine(0, System.getProperty("host.address") ?: "1 Raffles Place, Singapore")
            featureName = getAddressLine(0).substringBefore(",")
            this.latitude = latitude
            this.longitude = longitude
        })
    }

    companion object {
        /** How far (in degrees) from the device a point still has the device's address: about 100 m. */
        private const val NEAR = 0.001

        @JvmStatic
        @Implementation
        protected fun isPresent(): Boolean = true
    }
}
