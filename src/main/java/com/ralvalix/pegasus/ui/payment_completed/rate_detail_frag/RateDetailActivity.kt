/*
 * Hosts the rate-detail fragment in contentFrame with RateDetailPresenter as its view model class.
 * The injected lazy fragment is resolved and added only while the frame is empty, so after
 * recreation the restored fragment is kept instead of being duplicated.
 */
package com.ralvalix.pegasus.ui.payment_completed.rate_detail_frag

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import javax.inject.Inject
import unnamed.RateDetailFragment
import unnamed.RateDetailPresenter
import unnamed.addFragment
import com.gojo.customer.R

class RateDetailActivity : AppActivity2<RateDetailPresenter>() {

    @Inject
    @JvmField
    var fragmentLazy: Lazy<RateDetailFragment>? = null

    /**
     * Starts as an empty string until injection sets it.
     */
    @Inject
    @JvmField
    var initialKey: String = ""

    override fun getLayoutResId() = R.layout.rate_datail_act

    override fun getViewModelClass() = RateDetailPresenter::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
            addFragment(fragmentLazy?.get() as Fragment, R.id.contentFrame)
    }

}
