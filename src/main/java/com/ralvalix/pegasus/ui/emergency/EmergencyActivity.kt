/*
 * Shows the emergency contacts screen and, when launched from a notification, reports the campaign
 * to the ViewModel. onCreate first adds the injected EmergencyContactsFragment to an empty
 * contentFrame, then reads the launch extras.
 */
package com.ralvalix.pegasus.ui.emergency

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import unnamed.EmergencyContactsFragment
import unnamed.EmergencyViewModel
import unnamed.addFragment
import javax.inject.Inject

class EmergencyActivity : AppActivity2<EmergencyViewModel>() {

    override fun getLayoutResId() = R.layout.emergency_act
    override fun getViewModelClass() = EmergencyViewModel::class.java

    @JvmField
    @Inject
    var fragmentProvider: Lazy<EmergencyContactsFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment
            addFragment(fragment, R.id.contentFrame)
        }

        // The safe call yields a Boolean?, and the == true test below treats null the same as
        // false.
        var isFromNotification = intent?.getBooleanExtra("is_from_notification", false)
        val campaignId = intent?.getStringExtra("campaignId")

        // Both a missing and an empty campaignId count as invalid, so trackNotify only gets a
        // non-empty id.
        val campaignIdIsValid = !campaignId.isNullOrEmpty()

        // A recreated activity with the same intent does not reach trackNotify again.
        if (savedInstanceState == null && isFromNotification == true && campaignIdIsValid) {
            viewModel?.trackNotify(campaignId)
        }
    }

}
