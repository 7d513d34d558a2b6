/*
 * Hosts the note screen: the activity inflates note_act, binds NoteViewModel and adds a
 * NoteFragment from a Dagger Lazy to contentFrame when the container is empty. Each touch event
 * reaching the activity's onTouchEvent is passed to that fragment's handleTouchEvent before the
 * normal activity handling. newIntent carries the Instructions under "imageData" and the action
 * string under "action".
 */
package com.ralvalix.pegasus.ui.note

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import javax.inject.Inject
import unnamed.Instructions
import unnamed.NoteFragment
import unnamed.NoteViewModel
import unnamed.addFragment

class NoteActivity : AppActivity2<NoteViewModel>() {
    @JvmField @Inject var fragmentProvider: Lazy<NoteFragment>? = null

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(
            savedInstanceState
        )
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
            addFragment(context = this, fragment = fragmentProvider?.get() as Fragment, containerId = R.id.contentFrame)
    }
    override fun onTouchEvent(
        event: MotionEvent?
    ): Boolean {
        // This is the fragment shown in the content frame, else the Lazy instance. The !! throws
        // if the provider was never injected.
        (supportFragmentManager.findFragmentById(R.id.contentFrame) as? NoteFragment ?: fragmentProvider?.get()!!).handleTouchEvent(
            event = event
        )
        // The fragment's handling does not change the result; the return value is whatever the
        // base onTouchEvent gives.
        return super.onTouchEvent(
            event
        )
    }
    override val layoutRes get() = R.layout.note_act
    override fun getViewModelClass() = NoteViewModel::class.java
    companion object {
        fun newIntent(
            context: Context,
            imageData: Instructions?,
            action: String,
        ): Intent = Intent(
            context,
            NoteActivity::class.java
        )
            .putExtra("imageData", imageData)
            .putExtra("action", action)
    }
}
