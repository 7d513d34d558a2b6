/*
 * Shows the payment-pending screen, hosting a fragment in contentFrame with
 * PaymentPendingPresenter as its view model class. createIntent carries an optional
 * BookingListResponse under the "OutStandingResponse" key, and onCreate resolves the injected lazy
 * PaymentPendingFragment only when no fragment has been restored into the frame.
 */
package com.ralvalix.pegasus.ui.payment_pending

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import javax.inject.Inject
import unnamed.BookingListResponse
import unnamed.PaymentPendingFragment
import unnamed.PaymentPendingPresenter
import unnamed.addFragment
import com.gojo.customer.R

class PaymentPendingActivity : AppActivity2<PaymentPendingPresenter>() {

    override fun getLayoutResId() = R.layout.payment_pending_act

    override fun getViewModelClass(): Class<PaymentPendingPresenter> =
        PaymentPendingPresenter::class.java

    companion object {
        inline fun createIntent(
            context: Context,
            ob: BookingListResponse?
        ) =
            Intent(context, PaymentPendingActivity::class.java).apply {
                // The response is stored as given, so a null argument leaves the key present with
                // no value.
                putExtra("OutStandingResponse", ob)
                // Assigning flags replaces any set earlier; with the default launch mode,
                // activities above an existing instance are cleared and that instance is recreated
                // with this intent.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
    }

    @Inject
    @JvmField
    var fragmentLazy: Lazy<PaymentPendingFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
            addFragment(fragmentLazy?.get() as Fragment, R.id.contentFrame)
    }
}
