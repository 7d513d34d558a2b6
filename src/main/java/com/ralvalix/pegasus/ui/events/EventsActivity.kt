/*
 * Shows one injected fragment in the content frame, titles the screen and reports when it was
 * opened from a notification. All of it runs in onCreate, after the base class has built the view
 * model.
 */
package com.ralvalix.pegasus.ui.events

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import javax.inject.Inject
import unnamed.EventsFragment
import unnamed.EventsViewModel
import unnamed.addFragment

class EventsActivity: AppActivity2<EventsViewModel>() {

    override val layoutRes: Int
        get() = R.layout.events_act

    override fun getViewModelClass(): Class<EventsViewModel>
        = EventsViewModel::class.java

    @Inject @JvmField var presenterProvider: Lazy<EventsFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment manager restores the earlier fragment after recreation, so a fragment is
        // added only to an empty frame.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            addFragment(this, presenterProvider?.get() as Fragment, R.id.contentFrame)
        }

        // The view model's name for "quests" wins, and the string resource is used only when it
        // returns null.
        title = viewModel!!.nameFor("quests") ?: getString(R.string.quests)

        val isFromNotification = intent != null && intent.getBooleanExtra("is_from_notification", false)
        val campaignId         = intent?.getStringExtra("campaignId")

        // Reported only on first creation, so a rotation does not report the same notification
        // twice.
        if (savedInstanceState == null && isFromNotification && !campaignId.isNullOrEmpty()) {
            viewModel?.trackNotify(campaignId)
        }
    }
}
