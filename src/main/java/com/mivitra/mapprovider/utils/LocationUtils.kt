package com.mivitra.mapprovider.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import com.gojo.customer.R
import com.google.android.gms.location.LocationRequest

object LocationUtils {

    /**
     * Runs onReady when the device's location providers meet the request (GPS for high accuracy,
     * any provider otherwise); else opens the system location settings, whose result comes back
     * to the activity under requestCode.
     */
    @JvmStatic
    fun checkLocationSettings(activity: Activity, requestCode: Int, request: LocationRequest, onReady: () -> Unit) {
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        val satisfied = if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) gps else gps || network
        if (satisfied) {
            onReady()
        } else {
            activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode)
        }
    }

    /**
     * Asks for the permission; withCoarse adds coarse location to the request, which a fine
     * location request needs from Android 12 on.
     */
    @JvmStatic
    fun requestPermission(activity: Activity, requestCode: Int, permission: String, withCoarse: Boolean) {
        val permissions = if (withCoarse && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(permission, "android.permission.ACCESS_COARSE_LOCATION")
        } else {
            arrayOf(permission)
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    /** 1 GPS and network, 2 network only, 3 GPS only, 0 no provider. */
    @JvmStatic
    fun getLocationMode(context: Context): Int {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return when {
            gps && network -> 1
            network -> 2
            gps -> 3
            else -> 0
        }
    }

    /** Tells the user that a mock location app is on; finishActivity closes the host with it. */
    class MockLocationDialog : DialogFragment() {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            isCancelable = false
            return AlertDialog.Builder(requireContext())
                .setMessage(R.string.mock_location_message)
                .setPositiveButton(R.string.mock_location_settings) { _, _ ->
                    try {
                        startActivity(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))
                    } catch (t: Throwable) {
                    }
                }
                .create()
        }

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            if (requireArguments().getBoolean(FINISH_ACTIVITY)) {
                activity?.finish()
            }
        }

        companion object {
            private const val FINISH_ACTIVITY = "finishActivity"

            @JvmStatic
            fun newInstance(finishActivity: Boolean) = MockLocationDialog().apply {
                arguments = Bundle().apply { putBoolean(FINISH_ACTIVITY, finishActivity) }
            }
        }
    }
}
