/*
 * Hosts a calendar screen: the activity inflates calendar_act, binds IntercityViewModel and places
 * a CalendarFragment taken from a Dagger Lazy into contentFrame, while newIntent carries the given
 * Date under the "selectDate" extra.
 */
package com.ralvalix.pegasus.ui.intercity.calendar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import java.util.Date
import javax.inject.Inject
import unnamed.CalendarFragment
import unnamed.IntercityViewModel
import unnamed.addFragment

class CalendarActivity : AppActivity2<IntercityViewModel>() {
    @JvmField @Inject var fragmentProvider: Lazy<CalendarFragment>? = null
    override val layoutRes = R.layout.calendar_act
    override fun getViewModelClass() = IntercityViewModel::class.java
    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(
            savedInstanceState
        )
        setHomeButtonEnabled(
            true
        )

        // The fragment manager restores contentFrame's fragment after recreation, so adding only
        // when it is empty avoids a second CalendarFragment; fragmentProvider must be injected by
        // now, or the cast of null to Fragment throws.
        if (
            supportFragmentManager.findFragmentById(
                R.id.contentFrame
            ) == null
        ) {
            addFragment(
                context = this,
                fragment = fragmentProvider?.get() as Fragment,
                containerId = R.id.contentFrame,
            )
        }
    }
    companion object {
        fun newIntent(
            context: Context,
            selectDate: Date,
        ): Intent = Intent(
            context,
            CalendarActivity::class.java
        ).putExtra("selectDate", selectDate)
    }
}
