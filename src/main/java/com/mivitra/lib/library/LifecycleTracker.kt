package com.mivitra.lib.library

import android.app.Activity
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Follows the app between foreground and background (it observes the process lifecycle) and keeps
 * the activity last resumed while the app is in the foreground.
 */
@Singleton
class LifecycleTracker @Inject constructor() : LifecycleEventObserver {

    interface Listener {
        fun onForeground()
        fun onBackground()
    }

    private val listeners = LinkedHashSet<Listener>()
    private var currentActivity: WeakReference<Activity>? = null
    // The activity last resumed, kept in the background too: the task's screen in front.
    private var lastActivity: WeakReference<Activity>? = null

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun setCurrentActivity(activity: Activity?) {
        currentActivity = activity?.let { WeakReference(it) }
        if (activity != null) lastActivity = currentActivity
    }

    fun getCurrentActivity(): Activity? = currentActivity?.get()

    fun getLastActivity(): Activity? = lastActivity?.get()

    fun getCurrentContext(): Context? = getCurrentActivity()

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> listeners.toList().forEach { it.onForeground() }
            Lifecycle.Event.ON_STOP -> {
                // In the background no activity is current.
                currentActivity = null
                listeners.toList().forEach { it.onBackground() }
            }
            else -> {}
        }
    }
}
