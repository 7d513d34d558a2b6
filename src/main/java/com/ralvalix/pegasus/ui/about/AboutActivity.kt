/*
 * Shows the about screen by placing one injected AboutFragment into the contentFrame container,
 * with AboutViewModel as the screen's ViewModel type.
 */
package com.ralvalix.pegasus.ui.about

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import unnamed.AboutFragment
import unnamed.AboutViewModel
import unnamed.addFragment
import javax.inject.Inject

class AboutActivity : AppActivity2<AboutViewModel>() {

    override fun getLayoutResId() = R.layout.about_act
    override fun getViewModelClass() = AboutViewModel::class.java

    @JvmField
    @Inject
    var fragmentProvider: Lazy<AboutFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the FragmentManager restores the earlier fragment into the frame, so
        // adding only when it is empty avoids a duplicate.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment
            addFragment(fragment, R.id.contentFrame)
        }
    }
}
