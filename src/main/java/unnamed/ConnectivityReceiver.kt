/*
 * Tracks the network type and signal strength in the shared NetworkStatus fields. Each
 * connectivity broadcast starts a one-second timer, after which postNetworkState classifies the
 * active network. Wi-Fi strength is read at once, while mobile gets a SignalStrengthListener that
 * later updates strength and posts a ConnectivityLevelEvent on the bus. The companion keeps at
 * most one such listener and unregisters the old one before adding a new one.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import com.squareup.otto.Bus
import dagger.android.AndroidInjection
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class ConnectivityReceiver : BroadcastReceiver() {

    @Inject
    lateinit var mBus: EventBus

    var timerSubscription: Disposable? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        context ?: return
        AndroidInjection.inject(this,context)
        // A timer still pending on this receiver is cancelled, so broadcasts arriving within the
        // same second lead to a single read.
        timerSubscription?.let { if (!it.isDisposed) it.dispose() }
        // Waits a second before reading the network state
        timerSubscription = Observable.timer(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ postNetworkState(context,mBus) }, Throwable::printStackTrace )
    }

    class SignalStrengthListener constructor(val mBus: Bus) : PhoneStateListener() {

        override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
            super.onSignalStrengthsChanged(signalStrength)

            // ASU readings of 20 and above count as strong, 10 to 19 as weak, and anything lower
            // or unknown (99) as poor.
            val strength= when (signalStrength.gsmSignalStrength) {
                // 99 is tested first because it would otherwise fall in the 20-and-above range and
                // count as strong.
                99 -> NetworkStatus.SignalStrength.POOR
                in 20..Int.MAX_VALUE -> NetworkStatus.SignalStrength.STRONG
                in 10..19 -> NetworkStatus.SignalStrength.WEAK
                else -> NetworkStatus.SignalStrength.POOR
            }
            NetworkStatus.signalStrength = strength
           // Posts the ordinal of NetworkStatus.getConnectivityLevel(), read after the new
           // strength has been stored.
           mBus.post(ConnectivityLevelEvent(NetworkStatus.getConnectivityLevel().ordinal))
        }
    }

    companion object {

        private var signalListener: PhoneStateListener? = null

        /** Reads the network state now, before the first connectivity broadcast. */
        fun register(context: Context, bus: Bus) {
            postNetworkState(context, bus)
        }

        fun getNetworkType(context: Context): NetworkStatus.NetworkType {
            val activeNetwork = context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)
                    .let { it as ConnectivityManager }
                    .activeNetworkInfo

            // A null active network gives NOT_CONNECTED. CONNECTING counts as connected, and any
            // connected type other than TYPE_MOBILE is reported as WIFI. A network in neither
            // state gives BLOCKED only for the BLOCKED or IDLE detailed states.
            if (activeNetwork != null) {
                if (activeNetwork.state == NetworkInfo.State.CONNECTED
                        || activeNetwork.state == NetworkInfo.State.CONNECTING)
                    return if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE)
                        NetworkStatus.NetworkType.MOBILE
                    else
                        NetworkStatus.NetworkType.WIFI
                else {
                    if (activeNetwork.detailedState == NetworkInfo.DetailedState.BLOCKED ||
                            activeNetwork.detailedState == NetworkInfo.DetailedState.IDLE)
                        return NetworkStatus.NetworkType.BLOCKED
                }
            }
            return NetworkStatus.NetworkType.NOT_CONNECTED
        }

        fun postNetworkState(context: Context, bus: Bus) {
            val type = getNetworkType(context)
            NetworkStatus.networkType = type
            // NOT_CONNECTED and BLOCKED fall to the final branch and set the strength to NO.
            when (type) {
                NetworkStatus.NetworkType.WIFI -> {
                    val wifi = context.applicationContext.getSystemService(android.content.Context.WIFI_SERVICE) as WifiManager
                    // calculateSignalLevel with 5 levels yields 0 to 4, so only 4 is STRONG, 2 or
                    // 3 is WEAK, and 0 or 1 is POOR.
                    val level = WifiManager.calculateSignalLevel(wifi.connectionInfo.rssi, 5)
                    NetworkStatus.signalStrength = when (level) {
                        in 4..5 -> NetworkStatus.SignalStrength.STRONG
                        in 2..3 -> NetworkStatus.SignalStrength.WEAK
                        else -> NetworkStatus.SignalStrength.POOR
                    }
                }

                // Strength is not set here and keeps its old value until the listener's first
                // callback. If TELEPHONY_SERVICE does not cast to TelephonyManager, nothing is
                // registered.
                NetworkStatus.NetworkType.MOBILE -> (context.getSystemService(android.content.Context.TELEPHONY_SERVICE) as? TelephonyManager)?.let { tm ->
                    signalListener?.let { tm.listen(it, PhoneStateListener.LISTEN_NONE) }
                    signalListener = SignalStrengthListener(bus).also { tm.listen(it, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) }
                }

                else -> NetworkStatus.signalStrength = NetworkStatus.SignalStrength.NO
            }

        }

    }

}
