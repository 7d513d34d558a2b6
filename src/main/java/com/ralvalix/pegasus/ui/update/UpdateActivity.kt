/*
 * Launches the update screen. The companion packs a source value, a package id and a what-is-new
 * list into an intent, and onCreate fills the content frame with an injected update fragment.
 */
package com.ralvalix.pegasus.ui.update

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import java.util.ArrayList
import javax.inject.Inject
import unnamed.UpdateFragment
import unnamed.UpdateViewModel
import unnamed.addFragment

class UpdateActivity : AppActivity2<UpdateViewModel>() {
    @JvmField
    @Inject
    var fragmentProvider: Lazy<UpdateFragment>? = null

    override fun getViewModelClass(): Class<UpdateViewModel>
        = UpdateViewModel::class.java

    override val layoutRes: Int
        get() = R.layout.update_act

    companion object {
        /**
         * Only forwards to newIntent, so both names build the same intent.
         */
        fun getIntent(context: Context, from: Int, packageId: String?, whatIsNew: ArrayList<String>?): Intent =
            newIntent(context, from, packageId, whatIsNew)

        /**
         * The keys FROM, packageId and whatIsNew are set every time, even when packageId or the
         * list is null.
         */
        fun newIntent(context: Context, from: Int, packageId: String?, whatIsNew: ArrayList<String>?): Intent {
            val intent = Intent(context, UpdateActivity::class.java)
            intent.putExtra("FROM", from)
            intent.putExtra("packageId", packageId)
            intent.putExtra("whatIsNew", whatIsNew)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only when the frame is empty, because after recreation the
        // fragment manager puts the old one back.
        val existing = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (existing == null) {
            addFragment(fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }
}
