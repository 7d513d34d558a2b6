/*
 * Takes a promo code from the start intent's "AddPromoCode" extra and sends it through the
 * repository with a fixed "bookFrom" value on an IO coroutine. Both the success and error
 * callbacks of that request call stopSelf, so the service stops whatever the outcome. onCreate
 * injects dependencies once and registers as a lifecycle listener, and onDestroy unregisters it.
 * The foreground and background callbacks do nothing, and the binder exposes no members.
 */
package com.ralvalix.pegasus.data.source

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.mivitra.lib.library.LifecycleTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import unnamed.AppRepository
import dagger.android.AndroidInjection as Injector
import unnamed.launchTask as launchRequest
import javax.inject.Inject

class PromoService : Service(), LifecycleTracker.Listener {

    @Inject
    lateinit var repository: AppRepository

    @Inject
    lateinit var mLifecycleTracker: LifecycleTracker

    private var injected = false

    inner class LocalBinder : Binder() {
    }

    private val binder: IBinder = LocalBinder()

    override fun onBind (intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        // The flag keeps injection to a single run per instance.
        if (!injected) {
            Injector.inject(this)
            injected = true
        }
        mLifecycleTracker.addListener(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // A null intent or a missing extra yields null, and org.json's put with a null value
        // removes the key, so the request is then sent without "promoCode".
        val promoCode = intent?.getStringExtra("AddPromoCode")
        val queries = JSONObject()
        queries.put("promoCode", promoCode)
        queries.put("bookFrom", "paxApp")
        CoroutineScope(Dispatchers.IO).launchRequest(
                { repository.fetchProfileInfo(queries) },
                onSuccess = { stopSelf() },
                onError = { stopSelf() }
        )
        // START_NOT_STICKY keeps the system from recreating the service with a null intent, which
        // would resend the request without a code.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(intent: Intent?) {
        super.onTaskRemoved(intent)
        stopSelf()
    }

    override fun onDestroy() {
        mLifecycleTracker.removeListener(this)
        super.onDestroy()
    }

    override fun onForeground() {
    }

    override fun onBackground() {
    }

}
