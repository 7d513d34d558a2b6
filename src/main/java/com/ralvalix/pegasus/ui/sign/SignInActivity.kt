/*
 * Opens the sign-in screen. Cart preferences and banner timing and index values are reset before
 * the injected SignInFragment is placed in contentFrame, and createIntent builds the launching
 * intent.
 */
package com.ralvalix.pegasus.ui.sign

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import unnamed.ActivityUtils
import unnamed.clearCartPreferences
import dagger.Lazy
import javax.inject.Inject
import unnamed.SignInFragment
import unnamed.SignInViewModel

class SignInActivity : AppActivity2<SignInViewModel>() {

    @JvmField @Inject var fragmentProvider: Lazy<SignInFragment>? = null

    override fun getLayoutResId(): Int =
        R.layout.signin_act
    override fun getViewModelClass() =
        SignInViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        clearCartPreferences()

        // The banner timestamp goes back to 0 and every banner index and delay goes back to -1 on
        // each creation of this activity.
        bannerTimestamp=0L
        cachedHomeIndex= -1
        homeBannerIndex= -1
        bannerDelay= -1
        otherBannerIndex= -1
        cachedOtherIndex= -1

        supportFragmentManager.findFragmentById(R.id.contentFrame) ?: ActivityUtils.addFragment(this,
            fragmentProvider?.get() as Fragment, R.id.contentFrame)

    }

    companion object {
        /**
         * "verifyPhone" is put only when it is non-null, so a receiver can tell it was not given,
         * while "msg" is always put, even when null. FLAG_ACTIVITY_CLEAR_TOP replaces any other
         * flags on this intent.
         */
        fun createIntent(context: Context, msg: String? = null, verifyPhone: Boolean? = null) = Intent(context, SignInActivity::class.java).apply {
            verifyPhone?.let { putExtra("verifyPhone", it) }
            putExtra("msg", msg)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
    }
}
