/*
 * Shows the points screen: onCreate places one injected PromoRedeemFragment in contentFrame, under
 * PromoViewModel, the same view model class the promo screen uses.
 */
package com.ralvalix.pegasus.ui.point

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import javax.inject.Inject
import unnamed.PromoRedeemFragment
import unnamed.PromoViewModel
import unnamed.addFragment

/** The user's points, redeemed for promos. */
class PointActivity : AppActivity2<PromoViewModel>() {

    /**
     * Lazy, so the fragment exists only once get() runs, which happens just when contentFrame
     * holds nothing after super.onCreate.
     */
    @JvmField @Inject var fragmentProvider: Lazy<PromoRedeemFragment>? = null

    override val layoutRes: Int
        get() = R.layout.point_act

    override fun getViewModelClass(): Class<PromoViewModel> = PromoViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment restored into the container is kept.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            addFragment(fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }
}
