/*
 * Checks and asks for the fine location permission, nothing else; the answer to requestPermission
 * arrives later in the activity's onRequestPermissionsResult.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** The device location permission the booking map needs. */
object PermissionHelper {
    private const val REQUEST_LOCATION = 1001

    fun hasPermission(activity: Activity): Boolean =
        ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    fun requestPermission(activity: Activity) {
        // Only starts the system dialog, so callers must check hasPermission again once the result
        // under this request code comes back.
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION)
    }
}
