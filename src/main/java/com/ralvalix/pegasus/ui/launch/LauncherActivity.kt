/*
 * Runs the launch screen. onCreate first closes a duplicate launcher start, then clears cart
 * preferences, asks the view model to fetch remote config, registers a ConnectivityReceiver with
 * the bus and adds a LauncherFragment to contentFrame. When onLocationReady is called, the shown
 * fragment gets startDelayed, so that call does nothing until the fragment is in the container.
 */
package com.ralvalix.pegasus.ui.launch

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import javax.inject.Inject
import unnamed.LauncherFragment
import unnamed.LauncherViewModel
import unnamed.ConnectivityReceiver
import unnamed.addFragment
import unnamed.clearCartPreferences

class LauncherActivity : AppActivity2<LauncherViewModel>() {
    @JvmField @Inject var fragmentProvider: Lazy<LauncherFragment>? = null
    override val layoutRes get() = R.layout.launch_act
    override fun getViewModelClass() =
        LauncherViewModel::class.java
    /**
     * Looks up the fragment currently in the container, so this reaches the one the fragment
     * manager shows, including after recreation.
     */
    override fun onLocationReady() {
        (supportFragmentManager.findFragmentById(
            R.id.contentFrame
        ) as? LauncherFragment)?.startDelayed()
    }
    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(
            savedInstanceState
        )
        // A launcher start on top of an already running task just closes this activity
        if (!isTaskRoot) {
            val intent = intent
            val action = intent.action
            if (intent.hasCategory(
                    Intent.CATEGORY_LAUNCHER
                ) &&
                action != null &&
                action == Intent.ACTION_MAIN
            ) {
                finish()
                return
            }
        }
        // These steps come after the task-root check, so a closed duplicate launch neither clears
        // the cart nor fetches config; viewModel!! throws if the view model is null.
        clearCartPreferences()
        viewModel!!.fetchRemoteConfig()
        ConnectivityReceiver.register(
            context = this,
            bus = bus
        )
        // Adding only to an empty container keeps a restored fragment from being duplicated.
        if (
            supportFragmentManager.findFragmentById(
                R.id.contentFrame
            ) == null
        ) {
            addFragment(
                context = this,
                fragment = fragmentProvider?.get() as Fragment,
                containerId = R.id.contentFrame
            )
        }
    }
}
