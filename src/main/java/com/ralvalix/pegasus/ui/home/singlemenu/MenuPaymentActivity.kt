package com.ralvalix.pegasus.ui.home.singlemenu

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import javax.inject.Inject
import unnamed.PaymentMethodFragment2
import unnamed.HomeViewModel
import unnamed.addFragment

/** The wallet and payment tab on a screen of its own. */
class MenuPaymentActivity : AppActivity2<HomeViewModel>() {

    @JvmField @Inject var fragmentProvider: Lazy<PaymentMethodFragment2>? = null

    override val layoutRes: Int
        get() = R.layout.menu_payment_act

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment restored into the container is kept.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            addFragment(fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }
}
