/*
 * Presents the corporate-code screen, adding the injected CorporateCodeFragment to contentFrame
 * once and tying the activity to CorporateViewModel.
 */
package com.ralvalix.pegasus.ui.corporate

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import unnamed.CorporateCodeFragment
import unnamed.CorporateViewModel
import unnamed.addFragment
import javax.inject.Inject

class CorporateActivity : AppActivity2<CorporateViewModel>() {

    override fun getLayoutResId() = R.layout.corporate_act
    override fun getViewModelClass() = CorporateViewModel::class.java

    @JvmField
    @Inject
    var fragmentProvider: Lazy<CorporateCodeFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skips the add when a restored fragment already occupies the frame, such as after a
        // rotation, so only one copy is shown.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment
            addFragment(fragment, R.id.contentFrame)
        }
    }

}
