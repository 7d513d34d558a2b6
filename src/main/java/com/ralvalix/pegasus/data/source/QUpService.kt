/*
 * Shares the rider's location with the repository and keeps the share link client and
 * NetworkStatus up to date from local location broadcasts. onCreate injects dependencies, creates
 * a notification channel on Android O and later, registers the broadcast receiver and gets the
 * LocationProvider. Each broadcast updates the service-area state, passes the location to
 * shareLocation and maps accuracy and location mode into NetworkStatus. shareLocation sends a
 * route update once, then sends a change log for each qualifying book, and while any book
 * qualifies it re-requests a location every 25 seconds. Lifecycle callbacks cancel or schedule a
 * delayed sync, and removing the task makes onDestroy exit the process.
 */
package com.ralvalix.pegasus.data.source

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.maps.model.LatLng
import com.mivitra.lib.library.LifecycleTracker
import com.mivitra.mapprovider.utils.LocationUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONObject
import unnamed.AppRepository
import dagger.android.AndroidInjection as Injector
import unnamed.LocationProvider
import unnamed.NetworkStatus
import unnamed.ServiceArea
import unnamed.ShareLinkClient.ShareLinkClientFactory
import unnamed.launchTask as launchRequest
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.system.exitProcess

class QUpService : Service(), LifecycleTracker.Listener {

    @Inject
    lateinit var repository: AppRepository

    @Inject
    lateinit var mLifecycleTracker: LifecycleTracker

    private var injected = false

    // killed == true when Task is removed from recent app screen, otherwise, killed == false anytime.
    private var killed = false

    /**
     * Holds the pending 3-minute sync timer, which is disposed on foreground, before each
     * reschedule and in onDestroy.
     */
    private var refreshSubscription: Disposable? = null
    /**
     * Holds the 25-second repeat, which each pass of shareLocation that reaches the book loop
     * replaces.
     */
    private var shareSubscription: Disposable? = null

    /**
     * Set by the first shared location. It limits the route update to one send and stops
     * onStartCommand from starting the provider again.
     */
    private var locationShared = false

    /**
     * Assigned at the end of onCreate, so the location methods must not run before that.
     */
    private lateinit var mLocationProvider: LocationProvider

    // Last service area state passed on to the share link client.
    private var insideServiceArea: Boolean? = null

    inner class LocalBinder : Binder() {
        /**
         * Lets a bound client reach the service and call reportLocation or requestLocation
         * directly.
         */
        val service: QUpService get() = this@QUpService
    }

    private val binder: IBinder = LocalBinder()

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        if (!injected) {
            Injector.inject(this)
            injected = true
        }
        mLifecycleTracker.addListener(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "channel_01"
            val channel = NotificationChannel(channelId, "Notification", NotificationManager.IMPORTANCE_HIGH)
            channel.description = "Rider notification"
            val notificationManager = getSystemService(NotificationManager::class.java)!!
            notificationManager.createNotificationChannel(channel)
        }
        registerLocalReceiver(locationReceiver, IntentFilter("com.ralvalix.apps.broadcast"))
        mLocationProvider = LocationProvider.get(this)
    }

    override fun onDestroy() {
        // Timers are disposed first so that neither fires after teardown starts.
        refreshSubscription?.takeIf { !it.isDisposed }?.dispose()
        shareSubscription?.takeIf { !it.isDisposed }?.dispose()
        repository.syncData()
        mLocationProvider.stop()
        unregisterLocalReceiver(locationReceiver)
        mLifecycleTracker.removeListener(this)
        if (killed) {
            // Terminate the process once the task has been removed.
            System.runFinalization()
            // exitProcess does not return, so super.onDestroy runs only in the else branch.
            exitProcess(0)
        } else {
            super.onDestroy()
        }
    }

    override fun onTaskRemoved(intent: Intent?) {
        super.onTaskRemoved(intent)
        killed = true
        stopSelf()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // A caller can stop the service through startService by sending this extra.
        if (intent?.getBooleanExtra("stopSelf", false) == true) {
            stopSelf()
            return START_NOT_STICKY
        }
        // A null intent counts as not started by the user.
        val startByUser = intent?.getBooleanExtra("startByUser", false) ?: false

        if (!locationShared) {
            requestLocationUpdates()
        }
        // Login tracking and pending updates both need a current account. With none, the service
        // only starts location updates.
        repository.getCurrentAccount()?.let {
            if (startByUser) {
                // Login action is triggered by user.
                repository.track(it.getUserLogin(this))
            }
            sendPendingUpdates()
        }
        return START_NOT_STICKY
    }

    override fun onForeground() {
        refreshSubscription?.takeIf { !it.isDisposed }?.dispose()
        // The login event is tracked again only when the remote is neither ready nor available.
        if (repository.isRemoteReady() || repository.isRemoteAvailable()) {
            return
        }
        // `?: return` ends onForeground when there is no account.
        with(repository.getCurrentAccount() ?: return) {
            repository.track(getUserLogin(this@QUpService))
        }
    }

    override fun onBackground() {
        // A sync is scheduled only when the remote is ready, and any earlier timer is dropped, so
        // at most one is pending.
        if (!repository.isRemoteReady()) {
            return
        }
        refreshSubscription?.takeIf { !it.isDisposed }?.dispose()
        // Going to the background at t=0 syncs at 3 minutes unless onForeground disposes the timer
        // before then.
        refreshSubscription = Observable.timer(3, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ repository.syncData() }, Throwable::printStackTrace)
    }

    private val locationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // If the extra is absent the value is null, and handleLocationBroadcast ignores it.
            handleLocationBroadcast(intent.getParcelableExtra("com.ralvalix.apps.location"))
        }
    }

    /**
     * Public so a bound client can start the provider.
     */
    fun requestLocationUpdates() {
        mLocationProvider.start()
    }

    fun requestLocation(location: (Location) -> Unit) {
        mLocationProvider.requestLocation(location)
    }

    private fun unregisterLocalReceiver(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(receiver)
    }

    private fun registerLocalReceiver(receiver: BroadcastReceiver, filter: IntentFilter) {
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(receiver, filter)
    }

    /**
     * Unlike a broadcast, this skips the service-area and accuracy updates.
     */
    fun reportLocation(location: Location?) {
        shareLocation(location)
    }

    @SuppressLint("CheckResult")
    private fun shareLocation(location: Location?) {
        if (location == null) return
        if (!repository.isRemoteReady()) {
            return
        }
        if (!locationShared) {
            locationShared = true
            val queries = JSONObject()
            // Longitude comes first, so latitude 12.9 and longitude 77.6 are sent as [77.6, 12.9].
            val jsonArray = JSONArray(arrayListOf(location.longitude, location.latitude))
            queries.put("geo", jsonArray)
            CoroutineScope(Dispatchers.IO).launchRequest({ repository.fetchRouteUpdate(queries) })
        }
        var shouldShareBackgroundLocation = false
        val books = repository.getBooksInRange(0, 20)
        books.forEach {
            // A book qualifies when it has shareLocation set and status 1, or when it has status 6
            // whatever its flag.
            if ((it.shareLocation && it.status == 1) || it.status == 6) {
                val queries2 = JSONObject()
                val jsonArray2 = JSONArray(arrayListOf(location.longitude, location.latitude))
                queries2.put("bookId", it.bookId)
                queries2.put("geo", jsonArray2)
                CoroutineScope(Dispatchers.IO).launchRequest({ repository.fetchChangeLog(queries2) })
                shouldShareBackgroundLocation = true
            }

        }
        // Disposing before the check stops the repeat once no book qualifies.
        shareSubscription?.takeIf { !it.isDisposed }?.dispose()
        if (shouldShareBackgroundLocation) {
            // Each tick calls requestLocation with shareLocation as the callback, which re-runs
            // this method and recreates the interval, so the 25-second period restarts each time a
            // location arrives.
            shareSubscription = Observable.interval(25, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ requestLocation(::shareLocation) }, {})
        }
    }

    private fun sendPendingUpdates() {
        // Pending queries are pushed, with an empty map, only when a payment method exists.
        if (!repository.hasPaymentMethod()) {
            return
        }
        repository.pushQueries(hashMapOf())
    }

    private fun handleLocationBroadcast(location: Location?) {
        if (location == null) return

        // Update service area status first
        val insideServiceArea = ServiceArea.contains(this, LatLng(location.latitude, location.longitude))
        // The client is written only on the first reading or on a change: null to true writes,
        // true to true skips, true to false writes.
        when {
            this.insideServiceArea == null -> {
                this.insideServiceArea = insideServiceArea
                ShareLinkClientFactory.get(this).insideServiceArea = insideServiceArea
            }
            this.insideServiceArea != insideServiceArea -> {
                this.insideServiceArea = insideServiceArea
                ShareLinkClientFactory.get(this).insideServiceArea = insideServiceArea
            }
        }

        // The location itself is passed to the client on every broadcast.
        val shareLinkClient = ShareLinkClientFactory.get(this)
        shareLinkClient.location = location
        shareLocation(location)
        updateLocationAccuracy(location)
    }

    private fun updateLocationAccuracy(location: Location) {
        val locationAcc: NetworkStatus.Accuracy
        // Accuracy is in metres: 120 gives POOR, 75 gives WEAK and 30 gives STRONG. Exactly 100
        // counts as POOR and exactly 50 as WEAK.
        if (location.accuracy >= 100) {
            locationAcc = NetworkStatus.Accuracy.POOR
        } else if (location.accuracy >= 50) {
            locationAcc = NetworkStatus.Accuracy.WEAK
        } else {
            locationAcc = NetworkStatus.Accuracy.STRONG
        }
        NetworkStatus.setAccuracy(locationAcc)

        // Mode codes 1, 2 and 3 map to the three providers. Any other value, including 0, gives
        // NO.
        val provider = LocationUtils.getLocationMode(this)
        NetworkStatus.setProvider(
                when (provider) {
                    1 -> {
                        NetworkStatus.Provider.GPS_NETWORK
                    }
                    2 -> {
                        NetworkStatus.Provider.NETWORK_ONLY
                    }
                    3 -> {
                        NetworkStatus.Provider.GPS_ONLY
                    }
                    else -> {
                        NetworkStatus.Provider.NO
                    }
                })
    }

    companion object
}
