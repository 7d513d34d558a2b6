/*
 * Shows the server screen by putting the injected ServerFragment into contentFrame, using the
 * fleet_act layout and ServerViewModel.
 */
package com.ralvalix.pegasus.ui.server

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import unnamed.ActivityUtils
import dagger.Lazy
import javax.inject.Inject
import unnamed.ServerFragment
import unnamed.ServerViewModel

class ServerActivity : AppActivity2<ServerViewModel>() {

    @JvmField @Inject var fragmentProvider: Lazy<ServerFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment is added only when contentFrame is empty, so recreation does not stack a
        // second fragment. A null provider makes the cast throw.
        supportFragmentManager.findFragmentById(R.id.contentFrame) ?: ActivityUtils.addFragment(this,
            fragmentProvider?.get() as Fragment, R.id.contentFrame)

    }

    override fun getLayoutResId(): Int =
        R.layout.fleet_act
    override fun getViewModelClass() =
        ServerViewModel::class.java
}
