/*
 * Shows the user's profile through one injected fragment inside contentFrame and sets the screen
 * title after the fragment step. The layout and view model class reach the base activity through
 * its overrides. The fragment is created from the lazy provider only when the fragment manager
 * holds none, as on a first launch.
 */
package com.ralvalix.pegasus.ui.profile

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import unnamed.ActivityUtils as FragmentUtils
import unnamed.ProfileFragment
import unnamed.ProfileViewModel
import javax.inject.Inject

class ProfileActivity : AppActivity2<ProfileViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<ProfileFragment>? = null

    override fun getLayoutResId(): Int = R.layout.profile_act

    override fun getViewModelClass(): Class<ProfileViewModel> = ProfileViewModel::class.java

    private val viewCache = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment
            FragmentUtils.addFragment(
                this,
                fragment,
                R.id.contentFrame
            )
        }
        setTitle(R.string.profile)
    }

    companion object
}
