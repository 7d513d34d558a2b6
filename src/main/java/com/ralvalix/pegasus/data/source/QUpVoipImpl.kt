/*
 * Runs a VoIP call service and provides static helpers that start it, log in and place calls.
 * startVoIPService starts the service, polls every 100 ms until AnalyticsTracker.getInstance() is
 * non-null, and then either logs in with the stored VoIP account or calls stopVoip. onCreate
 * builds the AnalyticsTracker instance with a state callback. On every call state change, that
 * callback shows or cancels notifications and opens CallActivity. startCall waits for
 * AnalyticsTracker.isReady() before dialling and keeps only its latest pending job in scope, while
 * CallActivity opens at once.
 */
package com.ralvalix.pegasus.data.source

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.gojo.customer.R
import com.ralvalix.pegasus.ui.voip.CallActivity
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.linphone.core.Call
import unnamed.LinphoneHelper as AnalyticsTracker
import unnamed.AppDataSource
import unnamed.AppNotifier
import unnamed.AppRepository
import dagger.android.AndroidInjection as Injector
import unnamed.LanguageUtils
import unnamed.Logger
import unnamed.NetworkStatus
import unnamed.PermissionUtils
import unnamed.VoipConfig

class QUpVoipImpl : Service() {

    @Inject
    lateinit var notification: AppNotifier

    @Inject
    lateinit var repository: AppRepository

    lateinit var voiceIPService: AnalyticsTracker

    /**
     * Guards onCreate so Injector.inject runs at most once per service instance; repository must
     * be set before onCreate reads it for the VoIP config.
     */
    private var injected: Boolean = false

    companion object {
        /**
         * Holds the waiting dial job from startCall; each new call cancels the previous job, so an
         * earlier number is never dialled after a later request.
         */
        var scope: Job? = null

        /**
         * Start VoIP Service
         */
        fun startVoIPService(context: Context, dbSource: AppDataSource) {

            CoroutineScope(Dispatchers.IO).launch {

                // A failed start ends the coroutine early, so neither login nor stopVoip happens.
                if (!startServiceIfNotRunning(context)) return@launch

                // Polls until onCreate has created the instance; there is no timeout.
                while (AnalyticsTracker.getInstance() == null) {
                    delay(100)
                }

                val tripSettings = dbSource.tripSettings
                val callDriverVoip = tripSettings?.passenger?.callDriverVoip == true
                val account = dbSource.currentAccount
                val voipAccount = account?.voipAccount

                // Login needs trip settings that allow calling the driver, plus a non-empty first
                // name, username and password; domain is not checked. If any check fails, for
                // example when callDriverVoip is false or the account is null, VoIP is stopped
                // instead.
                if (callDriverVoip &&
                    account != null &&
                    account.firstName.isNullOrEmpty().not() &&
                    voipAccount != null &&
                    voipAccount.username.isNullOrEmpty().not() &&
                    voipAccount.password.isNullOrEmpty().not()
                ) {
                    AnalyticsTracker.getInstance()?.login(
                        username = voipAccount.username,
                        password = voipAccount.password,
                        domain = voipAccount.domain,
                        displayName = account.firstName,
                        lang = LanguageUtils.localize(context, dbSource.getLanguage()),
                    )
                } else {
                    AnalyticsTracker.stopVoip()
                }
            }
        }

        fun startCall(context: Context, dbSource: AppDataSource, callToNumber: String?, callerName: String?, bookId: String?) {
            // A null or empty number returns before the service starts or the activity opens.
            if (callToNumber.isNullOrEmpty()) return
            QUpVoipImpl.startVoIPService(context, dbSource)

            scope?.cancel()
            scope = CoroutineScope(Dispatchers.IO).launch {
                // Check if call core ready, call voipService
                while (!AnalyticsTracker.isReady()) {
                    delay(100)
                }
                // getInstance() can still be null here, in which case the safe call skips
                // dialling; the stored token is passed as myNumber.
                AnalyticsTracker.getInstance()
                    ?.makeCall(remoteSipAddr = callToNumber, myNumber = dbSource.getTokenValue(), bookId = bookId)
            }

            // Open call
            val callIntent = CallActivity.createIntent(context = context, state = Call.State.OutgoingInit, callerName = callerName)
            // The activity opens in OutgoingInit state right away, before the dial job above has
            // finished waiting for readiness.
            context.startActivity(callIntent)
        }

        /** Starts the service unless it runs; false when the start fails. */
        fun startServiceIfNotRunning(context: Context): Boolean {
            if (PermissionUtils.isServiceRunning(context, QUpVoipImpl::class.java)) return true
            val intent = Intent(context, QUpVoipImpl::class.java)
            intent.putExtra("startByUser", true)
            // Any Throwable from startService is caught and reported as false rather than thrown
            // to the caller.
            return try {
                context.startService(intent)
                true
            } catch (e: Throwable) {
                false
            }
        }

        fun stopService(context: Context) {
            context.stopService(Intent(context, QUpVoipImpl::class.java))
        }
    }

    override fun onCreate() {
        super.onCreate()

        if (!injected) {
            Injector.inject(this)
            injected = true
        }

        val userAgent = getString(R.string.app_name) + " - Android: " + NetworkStatus.appVersion()

        // The config is null when there is no display location or it has no voip block, and that
        // null is passed on as config.
        val voipConfig = repository.getDisplayLocation()?.voip?.let {
            VoipConfig(
                enableIPv6 = it.enableIPv6,
                enableStun = it.enableStun,
                enableTurn = it.enableTurn,
                enableICE = it.enableICE,
                enableTLS = it.enableTLS,
                stunServer = it.stunServer,
                turnUser = it.turnUser,
                turnPassword = it.turnPassword
            )
        }
        voiceIPService = AnalyticsTracker(
            context = applicationContext,
            userAgent = userAgent,
            stateChanged = { state, call ->
                when (state) {
                    // For End, Released and Error, the call notification is cancelled; only
                    // Released with a Missed log status first shows a missed call notification.
                    Call.State.End, Call.State.Released, Call.State.Error -> {
                        if (state == Call.State.Released) {
                            if (call.callLog.status == Call.Status.Missed) {
                                notification.showMissedCallNotification()
                            }
                        }
                        notification.cancelCallNotification()
                    }
                    else -> {}
                }
                val callIntent = Intent(this, CallActivity::class.java)
                callIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                callIntent.putExtra("callState", state)

                if (state == Call.State.IncomingReceived) {
                    // For an incoming call, the notification carries the same intent, and the
                    // activity is still started directly below.
                    val callerName = call.remoteAddress.displayName
                    val notificationMessage = this.getString(R.string.voip_is_calling, callerName)
                    notification.showNotificationWithIntent(notificationMessage, callIntent, this)
                }

                startActivity(callIntent)
            },
            stateLog = { message -> Logger.printLog("QUpVoipImpl", message) },
            config = voipConfig
        )
    }

    override fun onDestroy() {
        // voiceIPService is lateinit and is only assigned in onCreate, so this relies on onCreate
        // having run.
        voiceIPService.shutdown()
        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // When the app's task is removed, every call on the core is hung up if a core exists, the
        // call notification is cleared, and the service stops itself.
        AnalyticsTracker.getCore().let {
            it?.terminateAllCalls()
        }
        notification.cancelCallNotification()
        stopSelf()
    }

    /**
     * Binding is not supported; callers use the companion functions, which go through startService
     * and stopService.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
