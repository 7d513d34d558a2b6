/*
 * Hosts the wallet top-up screen. The intent carries wallet info and an optional source value, and
 * onCreate hands the wallet info to the view model before an injected top-up fragment fills the
 * content frame.
 */
package com.ralvalix.pegasus.ui.wallet.topup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import javax.inject.Inject
import unnamed.TopUpFragment
import unnamed.TopUpViewModel
import unnamed.WalletInfo
import unnamed.addFragment

class TopupActivity : AppActivity2<TopUpViewModel>() {
    @JvmField
    @Inject
    var fragmentProvider: Lazy<TopUpFragment>? = null

    override fun getViewModelClass(): Class<TopUpViewModel>
        = TopUpViewModel::class.java

    override val layoutRes: Int
        get() = R.layout.topup_act

    companion object {
        fun newIntent(context: Context, walletInfo: WalletInfo?, from: Int? = null): Intent {
            val intent = Intent(context, TopupActivity::class.java)
            // When from is null the key is left out entirely, so a reader finds no "from" entry
            // rather than a null one.
            if (from != null) intent.putExtra("from", from)
            intent.putExtra("WalletInfoResponse", walletInfo)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // as? yields null when the extra is missing or of another type, and the view model gets it
        // before the fragment attaches.
        viewModel!!.setWalletInfo(intent.getSerializableExtra("WalletInfoResponse") as? WalletInfo)
        val existing = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (existing == null) {
            addFragment(fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }
}
