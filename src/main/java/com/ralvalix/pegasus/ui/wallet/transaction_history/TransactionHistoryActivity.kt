/*
 * Hosts the wallet transaction history. The companion puts a nullable top-up flag into the intent,
 * and onCreate places an injected history fragment in the content frame unless one is already
 * there.
 */
package com.ralvalix.pegasus.ui.wallet.transaction_history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import javax.inject.Inject
import unnamed.TransactionHistoryFragment
import unnamed.TransactionViewModel
import unnamed.addFragment

class TransactionHistoryActivity : AppActivity2<TransactionViewModel>() {
    @JvmField
    @Inject
    var fragmentProvider: Lazy<TransactionHistoryFragment>? = null

    override fun getViewModelClass(): Class<TransactionViewModel>
        = TransactionViewModel::class.java

    override val layoutRes: Int
        get() = R.layout.transaction_history_act

    companion object {
        fun newIntent(context: Context, topUpAble: Boolean?): Intent {
            val intent = Intent(context, TransactionHistoryActivity::class.java)
            // Since the flag is a nullable Boolean, it goes in through the Serializable overload
            // of putExtra, so it must be read back as a serializable value.
            intent.putExtra("topUpAble", topUpAble)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checking the frame first keeps a recreated activity from stacking a second fragment.
        val existing = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (existing == null) {
            addFragment(fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }
}
