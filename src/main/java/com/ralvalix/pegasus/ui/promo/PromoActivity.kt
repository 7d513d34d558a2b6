package com.ralvalix.pegasus.ui.promo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import javax.inject.Inject
import unnamed.PromoFragment
import unnamed.PromoRequest
import unnamed.PromoViewModel
import unnamed.addFragment

/** The user's promos; opened from a booking with a [PromoRequest], the chosen promo comes back as the result. */
class PromoActivity : AppActivity2<PromoViewModel>() {

    @JvmField @Inject var fragmentProvider: Lazy<PromoFragment>? = null

    override val layoutRes: Int
        get() = R.layout.promo_act

    override fun getViewModelClass(): Class<PromoViewModel> = PromoViewModel::class.java

    companion object {
        fun newIntent(context: Context, request: PromoRequest?): Intent =
            Intent(context, PromoActivity::class.java).putExtra("promoRequest", request)

        fun createIntent(context: Context, request: PromoRequest?): Intent = newIntent(context, request)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment restored into the container is kept.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            addFragment(fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }
}
