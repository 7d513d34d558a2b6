/*
 * Shows the injected fleet code fragment in the content frame and does nothing else. The layout
 * and the view model class reach the base class through the two overrides.
 */
package com.ralvalix.pegasus.ui.fleet

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import javax.inject.Inject
import unnamed.FleetCodeFragment
import unnamed.FleetCodeViewModel
import unnamed.addFragment

class FleetActivity : AppActivity2<FleetCodeViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The add is skipped when the fragment manager has already restored a fragment after
        // recreation.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            addFragment(this, presenterProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    override val layoutRes: Int
        get() = R.layout.fleet_act

    override fun getViewModelClass(): Class<FleetCodeViewModel>
        = FleetCodeViewModel::class.java

    @Inject @JvmField var presenterProvider: Lazy<FleetCodeFragment>? = null
}
