/*
 * Opens the corporate info screen from an intent built by createIntent, which carries a
 * CorporateInfoResult and a CompanyResponse as extras. onCreate adds the injected
 * CorporateInfoFragment to contentFrame when the frame holds nothing, and the activity uses
 * CorporateInfoViewModel.
 */
package com.ralvalix.pegasus.ui.corporate.info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import unnamed.CompanyResponse
import unnamed.CorporateInfoFragment
import unnamed.CorporateInfoResult
import unnamed.CorporateInfoViewModel
import unnamed.addFragment
import javax.inject.Inject

class CorporateInfoActivity : AppActivity2<CorporateInfoViewModel>() {

    override fun getLayoutResId() = R.layout.corporate_info_act
    override fun getViewModelClass() = CorporateInfoViewModel::class.java

    @JvmField
    @Inject
    var fragmentProvider: Lazy<CorporateInfoFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment
            addFragment(fragment, R.id.contentFrame)
        }
    }

    companion object {
        fun createIntent(
            context: Context,
            corporateInfo : CorporateInfoResult?,
            companyResponse : CompanyResponse?
        ): Intent {
            val intent = Intent(context, CorporateInfoActivity::class.java)
            // The traveler result is stored under "TravelerInfoResponse", not a key matching the
            // parameter name, so readers must use that string; either argument may be null and is
            // then put as a null extra.
            intent.putExtra("TravelerInfoResponse", corporateInfo)
            intent.putExtra("CompanyResponse", companyResponse)
            return intent
        }

    }

}
