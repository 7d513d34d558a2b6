/*
 * Shows personal profile information in one fragment inside contentFrame, with ProfilePresenter
 * handed to the base activity as its view model class. The fragment comes from the injected lazy
 * provider only when the fragment manager has none, so restored instances are kept. The title is
 * set on every creation.
 */
package com.ralvalix.pegasus.ui.profile.personal_info

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import unnamed.ActivityUtils as FragmentUtils
import unnamed.PersonalProfileFragment
import unnamed.ProfilePresenter
import javax.inject.Inject

class PersonalInfoActivity : AppActivity2<ProfilePresenter>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<PersonalProfileFragment>? = null

    override fun getLayoutResId(): Int = R.layout.personal_info_act

    override fun getViewModelClass(): Class<ProfilePresenter> = ProfilePresenter::class.java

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

        setTitle(R.string.personal_info)

    }
}
