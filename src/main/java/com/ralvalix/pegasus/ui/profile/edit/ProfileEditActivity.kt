/*
 * Hosts the profile editing fragment and, when launched from a notification, passes a campaign id
 * to the view model. onCreate first sets the home button from the injected source value, then adds
 * the fragment if the container is empty, then reads the intent extras. newIntent builds the
 * launch intent with an int under "from".
 */
package com.ralvalix.pegasus.ui.profile.edit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import unnamed.ActivityUtils as FragmentUtils
import unnamed.ProfileEditFragment
import unnamed.ProfileEditViewModel
import javax.inject.Inject

class ProfileEditActivity : AppActivity2<ProfileEditViewModel>() {

    override fun getLayoutResId(): Int = R.layout.profile_edt_act

    override fun getViewModelClass(): Class<ProfileEditViewModel> = ProfileEditViewModel::class.java

    @Inject
    @JvmField
    var fragmentProvider: Lazy<ProfileEditFragment>? = null

    /**
     * Injected value. The field default of 1 applies only until injection sets it, and 1 is the
     * only value that enables the home button below.
     */
    @Inject
    @JvmField
    var source: Int = 1
    private val viewCache = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeButtonEnabled(source == 1)
        var fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (fragment == null) {
            fragment = fragmentProvider?.get() as Fragment
            FragmentUtils.addFragment(
                this,
                fragment,
                R.id.contentFrame
            )
        }
        // A null intent and a missing extra both give false. getStringExtra likewise returns null
        // when campaignId is absent.
        val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) ?: false
        val campaignId = intent?.getStringExtra("campaignId")
        // The campaign id goes to the view model only for notification launches with a non-empty
        // id, once: not again on a recreation with the same intent.
        if (savedInstanceState == null && isFromNotification && !campaignId.isNullOrEmpty()) {
            viewModel?.trackNotify(campaignId)
        }
    }

    companion object {

        fun newIntent(context: Context, from: Int): Intent =
            Intent(context, ProfileEditActivity::class.java).apply {
                putExtra("from", from)
            }
    }
}
