/*
 * Shows the terms screen by putting the injected TermFragment into contentFrame, using the
 * term_act layout and TermViewModel.
 */
package com.ralvalix.pegasus.ui.term

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import unnamed.ActivityUtils
import unnamed.TermFragment
import unnamed.TermViewModel
import dagger.Lazy
import javax.inject.Inject

class TermActivity: AppActivity2<TermViewModel>() {

    @JvmField @Inject var fragmentProvider: Lazy<TermFragment>? = null

    override fun getLayoutResId(): Int =
        R.layout.term_act

    override fun getViewModelClass() =
        TermViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment is added only when contentFrame is empty, so recreation keeps the one
        // fragment that was restored.
        supportFragmentManager.findFragmentById(R.id.contentFrame) ?: ActivityUtils.addFragment(this,
            fragmentProvider?.get() as Fragment, R.id.contentFrame)
    }



}
