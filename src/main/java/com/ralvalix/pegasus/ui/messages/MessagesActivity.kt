/*
 * Shows a chat screen for a booking: the activity inflates messages_act with ChatPresenter as its
 * view model, calls ensureServiceRunning, turns on the home button and places a BookChatFragment
 * from a Dagger Lazy into contentFrame. onCreate and onNewIntent share the same empty-container
 * check, so neither adds a fragment when one is already shown. newIntent and createIntent build
 * the same intent with the "bookId" extra and FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.ralvalix.pegasus.ui.messages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import javax.inject.Inject
import unnamed.BookChatFragment
import unnamed.ChatPresenter
import unnamed.addFragment

class MessagesActivity : AppActivity2<ChatPresenter>() {
    override val layoutRes = R.layout.messages_act
    @JvmField @Inject var fragmentProvider: Lazy<BookChatFragment>? = null
    override fun getViewModelClass() = ChatPresenter::class.java
    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(
            savedInstanceState
        )
        // ensureServiceRunning runs before the fragment is added, on every creation including
        // recreation.
        ensureServiceRunning()
        setHomeButtonEnabled(
            true
        )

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
    /**
     * This runs when an existing instance receives an intent. As onCreate, it adds the fragment
     * only to an empty container. getIntent() keeps the first intent because setIntent is not
     * called.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(
            intent
        )
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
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
            bookId: String?,
        ): Intent = Intent(
            context,
            MessagesActivity::class.java
        ).apply {
            putExtra(
                "bookId",
                bookId
            )
            // Assigning flags replaces any earlier flags instead of adding to them; with
            // FLAG_ACTIVITY_CLEAR_TOP, starting this intent while an instance is already in the
            // task removes the activities above it.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

        fun createIntent(context: Context, bookId: String?): Intent = newIntent(context, bookId)
    }
}
