package com.ralvalix.pegasus.ui.refer

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import javax.inject.Inject
import unnamed.ReferralFragment
import unnamed.ReferralPresenter
import unnamed.addFragment

/** Refer friends: the user's own referral code to share, edit and show as a QR code, and the rewards. */
class ReferActivity : AppActivity2<ReferralPresenter>() {

    @JvmField @Inject var fragmentProvider: Lazy<ReferralFragment>? = null

    override val layoutRes: Int
        get() = R.layout.refer_act

    override fun getViewModelClass(): Class<ReferralPresenter> = ReferralPresenter::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment restored into the container is kept.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            addFragment(fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
        setTitle(R.string.refer_friends)
    }
}
