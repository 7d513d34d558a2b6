package com.ralvalix.pegasus.ui.book.history

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import unnamed.HistoryFragment
import unnamed.HistoryViewModel
import unnamed.addFragment
import javax.inject.Inject

class HistoryActivityActivity : AppActivity2<HistoryViewModel>() {

    override fun getLayoutResId() = R.layout.history_act_act
    override fun getViewModelClass() = HistoryViewModel::class.java

    @JvmField
    @Inject
    var fragmentProvider: Lazy<HistoryFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped on restore, since the framework re-attaches the earlier fragment.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment
            addFragment(fragment, R.id.contentFrame)
        }
    }

    /**
     * Each new intent adds the fragment only when the frame is empty, as onCreate does;
     * dagger's Lazy hands back the same instance once it has been created.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment
            addFragment(fragment, R.id.contentFrame)
        }
    }

}
