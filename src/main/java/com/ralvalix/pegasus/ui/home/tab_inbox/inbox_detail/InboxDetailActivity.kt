/*
 * Shows an inbox item in the injected fragment that this activity hosts. Callers build the launch
 * intent with newIntent, which puts the item under the "notification" extra.
 */
package com.ralvalix.pegasus.ui.home.tab_inbox.inbox_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import javax.inject.Inject
import unnamed.InboxDetailFragment
import unnamed.InboxDetailViewModel
import unnamed.InboxItem
import unnamed.addFragment

class InboxDetailActivity : AppActivity2<InboxDetailViewModel>() {

    @Inject @JvmField var presenterProvider: Lazy<InboxDetailFragment>? = null

    override val layoutRes: Int
        get() = R.layout.inbox_detail_act

    override fun getViewModelClass(): Class<InboxDetailViewModel>
        = InboxDetailViewModel::class.java

    companion object {
        /**
         * A null item is still put under the key, so whatever reads this extra must handle null.
         */
        fun newIntent(context: Context, notification: InboxItem?): Intent {
            return Intent(context, InboxDetailActivity::class.java)
                .putExtra("notification",notification)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Added only to an empty frame, so recreation does not stack a second copy.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            addFragment(this, presenterProvider?.get() as Fragment, R.id.contentFrame)
        }
    }
}
