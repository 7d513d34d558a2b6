/*
 * Shows the cancel screen by adding one injected CancelFragment to contentFrame in onCreate, with
 * CancelViewModel as the ViewModel type.
 */
package com.ralvalix.pegasus.ui.book.cancel

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import unnamed.CancelFragment
import unnamed.CancelViewModel
import unnamed.addFragment
import javax.inject.Inject

class CancelActivity : AppActivity2<CancelViewModel>() {

    override fun getLayoutResId() = R.layout.cancel_act
    override fun getViewModelClass() = CancelViewModel::class.java

    /**
     * Dagger fills this field by injection; the Lazy builds the fragment on the first get() and
     * returns that same instance afterwards.
     */
    @JvmField
    @Inject
    var fragmentProvider: Lazy<CancelFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment
            addFragment(fragment, R.id.contentFrame)
        }
    }
}
