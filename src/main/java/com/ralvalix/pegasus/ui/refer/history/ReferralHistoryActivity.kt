/*
 * Shows the referral history screen by putting the injected ReferralHistoryFragment into
 * contentFrame, with refer_history_act as the layout and ReferralPresenter as the view model
 * class.
 */
package com.ralvalix.pegasus.ui.refer.history

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import unnamed.ActivityUtils
import unnamed.ReferralHistoryFragment
import unnamed.ReferralPresenter
import dagger.Lazy
import javax.inject.Inject

/**
 * Main activity for referral history, extends [AppActivity2]
 */
class ReferralHistoryActivity : AppActivity2<ReferralPresenter>() {

    @JvmField @Inject var fragmentProvider: Lazy<ReferralHistoryFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment is added only when contentFrame is empty, so a recreated activity keeps the
        // restored fragment instead of getting a second one.
        supportFragmentManager.findFragmentById(R.id.contentFrame) ?: ActivityUtils.addFragment(this,
            fragmentProvider?.get() as Fragment, R.id.contentFrame)

    }

    override fun getLayoutResId(): Int =
        R.layout.refer_history_act
    override fun getViewModelClass() =
        ReferralPresenter::class.java
}
