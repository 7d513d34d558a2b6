/*
 * Opens a detail screen for signed-in users and sends everyone else to the launcher. newIntent
 * packs the feed data, book id and hydra flag as extras. onCreate adds the injected fragment and
 * reports notification opens. onNewIntent handles intents delivered to an instance that is already
 * running: it passes a share model to the view model and a new book id to the fragment on screen.
 */
package com.ralvalix.pegasus.ui.feed_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import com.ralvalix.pegasus.ui.launch.LauncherActivity
import dagger.Lazy
import javax.inject.Inject
import unnamed.FeedDetailFragment
import unnamed.FeedDetailViewModel
import unnamed.ShareModel
import unnamed.addFragment

class FeedDetailActivity : AppActivity2<FeedDetailViewModel>() {

    override val layoutRes: Int       get() = R.layout.feed_detail_act
    override fun getViewModelClass(): Class<FeedDetailViewModel> = FeedDetailViewModel::class.java

    @Inject @JvmField var presenterProvider: Lazy<FeedDetailFragment>? = null

    companion object {
        /**
         * Arguments that are left out are still put as extras, null for the strings and false for
         * hydra.
         */
        fun newIntent(
            context: Context,
            feedData: String? = null,
            bookId: String? = null,
            hydra: Boolean = false
        ): Intent = Intent(context, FeedDetailActivity::class.java)
            .putExtra("feedData", feedData)
            .putExtra("bookId", bookId)
            .putExtra("hydra",hydra)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a session the fragment is never added; the launcher is started and this activity
        // is closed.
        if (viewModel!!.isAuthenticated()) {
            if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
                addFragment(this, presenterProvider?.get() as Fragment, R.id.contentFrame)
            }

            ensureServiceRunning()

            val isFromNotification = intent != null && intent.getBooleanExtra("is_from_notification", false)
            val campaignId         = intent?.getStringExtra("campaignId")

            // Reported only on first creation, and only for a notification open that carries a
            // non-empty campaign id.
            if (savedInstanceState == null && isFromNotification && !campaignId.isNullOrEmpty()) {
                viewModel?.trackNotify(campaignId)
            }

        } else {
            startActivity(Intent(applicationContext, LauncherActivity::class.java))
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val shareModel = intent?.getSerializableExtra("shareModel")
        if (shareModel is ShareModel) viewModel!!.handleShareModel(shareModel, this)

        // An empty id is ignored. Otherwise the id reaches the fragment only if the one shown is a
        // FeedDetailFragment.
        intent?.getStringExtra("bookId")?.let { newBookId ->
            if (newBookId.isNotEmpty()) {
                (supportFragmentManager.findFragmentById(R.id.contentFrame) as? FeedDetailFragment)?.reloadIfCurrent(newBookId)
            }
        }
    }
}
