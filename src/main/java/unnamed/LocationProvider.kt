/*
 * Keeps one shared instance, built on the application context rather than a screen's. start
 * listens to every provider enabled at that moment. Each fix is stored, broadcast locally, and
 * passed to the callbacks that requestLocation queued. Reads prefer the stored fix and otherwise
 * take the newest last-known fix of the enabled providers.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * The device's location for QUpService and the socket: updates from the enabled providers, each
 * fix broadcast locally ("com.ralvalix.apps.broadcast", extra "com.ralvalix.apps.location"), and
 * one-off requests answered from the last fix.
 */
class LocationProvider private constructor(private val context: Context) : LocationListener {

    companion object {
        const val ACTION_LOCATION = "com.ralvalix.apps.broadcast"
        const val EXTRA_LOCATION = "com.ralvalix.apps.location"
        /**
         * Updates come no more often than every 10000 ms (10 s) and only after at least 10 m of
         * movement.
         */
        private const val MIN_TIME = 10000L
        private const val MIN_DISTANCE = 10f

        private var instance: LocationProvider? = null

        @JvmStatic
        fun get(context: Context): LocationProvider =
            instance ?: LocationProvider(context.applicationContext).also { instance = it }

        @JvmStatic
        fun getInstance(context: Context): LocationProvider = get(context)
    }

    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val pending = ArrayList<(Location) -> Unit>()
    private var lastLocation: Location? = null
    private var started = false

    @SuppressLint("MissingPermission")
    fun start() {
        // Repeat calls do nothing while updates are on, so requestLocation can call start each
        // time it queues a callback.
        if (started) return
        try {
            for (provider in manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this, Looper.getMainLooper())
            }
            // started is set only after all the registrations go through. A SecurityException
            // leaves it false, so a later call tries again.
            started = true
        } catch (e: SecurityException) {
            // no location permission yet: AppActivity2 asks for it
        }
    }

    fun stop() {
        manager.removeUpdates(this)
        started = false
    }

    /** Answers with the last fix at once, or with the next one. */
    fun requestLocation(callback: (Location) -> Unit) {
        val location = lastKnownLocation()
        if (location != null) {
            callback(location)
        } else {
            // A queued callback stays until a fix arrives, and stop does not drop it.
            pending.add(callback)
            start()
        }
    }

    fun getLastLocation(callback: (Location?) -> Unit) {
        callback(lastKnownLocation())
    }

    @SuppressLint("MissingPermission")
    private fun lastKnownLocation(): Location? {
        lastLocation?.let { return it }
        return try {
            // Of the enabled providers' last fixes, the one with the largest time wins: a fix at
            // time 5000 beats one at 1000. If there are none, the result is null.
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
    }

    override fun onLocationChanged(location: Location) {
        lastLocation = location
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(Intent(ACTION_LOCATION).putExtra(EXTRA_LOCATION, location))
        // The queue is copied and emptied before any callback runs, so each waiting callback is
        // answered exactly once.
        val callbacks = ArrayList(pending)
        pending.clear()
        callbacks.forEach { it(location) }
    }

    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
    }
}
