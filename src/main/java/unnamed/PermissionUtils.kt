package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Base64
import androidx.core.content.ContextCompat
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** Permission, process and installed-app checks. */
object PermissionUtils {

    /**
     * Opens a key the server sent for this account (the fleet's map and payment keys): Base64 text
     * of AES (ECB, PKCS5 padding) under the given account key.
     */
    @JvmStatic
    fun decrypt(data: String, key: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"))
        return String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), Charsets.UTF_8)
    }

    /** True when the permission has not been granted yet. */
    @JvmStatic
    fun isPermissionMissing(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun isLocationPermissionDenied(context: Context): Boolean =
        isPermissionMissing(context, Manifest.permission.ACCESS_FINE_LOCATION)

    /** True when each of the required permissions is among the granted results of a request. */
    @JvmStatic
    fun areAllGranted(permissions: Array<out String>, grantResults: IntArray, vararg required: String): Boolean =
        required.all { permission ->
            val index = permissions.indexOf(permission)
            index >= 0 && index < grantResults.size && grantResults[index] == PackageManager.PERMISSION_GRANTED
        }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }

    /** True when the app's process is the one the user sees. */
    @JvmStatic
    fun isAppForeground(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.runningAppProcesses?.any {
            it.pid == Process.myPid() && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } ?: false
    }

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** The device's country (ISO code, upper case): the SIM's, else the network's, else the locale's. */
    @JvmStatic
    fun getCountryRegion(context: Context): String {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val country = telephony?.simCountryIso?.takeIf { it.isNotEmpty() }
            ?: telephony?.networkCountryIso?.takeIf { it.isNotEmpty() }
            ?: context.resources.configuration.locale.country
        return country.uppercase()
    }

    @JvmStatic
    fun isPaytmInstalled(context: Context): Boolean = isInstalled(context, "net.one97.paytm")

    @JvmStatic
    fun isVippsInstalled(context: Context): Boolean = isInstalled(context, "no.dnb.vipps")

    /** Whether a wallet app that can pay (PayTM, Vipps) is installed. */
    @JvmStatic
    fun isWalletAppInstalled(context: Context): Boolean = isPaytmInstalled(context) || isVippsInstalled(context)

    private fun isInstalled(context: Context, packageName: String): Boolean =
        try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    @JvmStatic
    fun hasPhonePermission(context: Context): Boolean =
        !isPermissionMissing(context, Manifest.permission.READ_PHONE_STATE)
}
