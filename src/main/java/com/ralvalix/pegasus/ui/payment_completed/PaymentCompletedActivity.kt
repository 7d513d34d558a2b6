/*
 * Shows the payment-completed screen, hosting a fragment in contentFrame with
 * DeliveryCompletedPresenter as its view model class. Callers build the launch intent through
 * createIntent, which packs one Serializable Payment under the "payment" extra and starts a fresh
 * task; getPaymentExtra reads that value back. Both onCreate and onNewIntent add the injected
 * fragment only while the frame is empty, so a restored or existing fragment is reused. When a
 * TransactionResult with NOTIFY status is delivered to updateWalletBalance, the screen restarts
 * itself with its current intent one second later.
 */
package com.ralvalix.pegasus.ui.payment_completed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.ralvalix.pegasus.AppActivity2
import com.squareup.otto.Subscribe
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.Serializable
import unnamed.AppNotifier
import unnamed.DeliveryCompletedPresenter
import unnamed.DeliveryCompletedFragment
import androidx.fragment.app.Fragment
import dagger.Lazy
import javax.inject.Inject
import unnamed.TransactionResult
import unnamed.addFragment
import com.gojo.customer.R

class PaymentCompletedActivity : AppActivity2<DeliveryCompletedPresenter>() {

    /**
     * Lazy, so the fragment instance is built only when contentFrame is found empty.
     */
    @JvmField @Inject var fragmentProvider: Lazy<DeliveryCompletedFragment>? = null

    override fun getLayoutResId() = R.layout.payment_completed_act

    override fun getViewModelClass(): Class<DeliveryCompletedPresenter> =
        DeliveryCompletedPresenter::class.java

    /**
     * All launch arguments travel as this single object, so data must itself be serializable for
     * the extra to be written; actionMode holds ACTION_CHANGE_METHOD, ACTION_TNG_PAY or the 0
     * default from createIntent.
     */
    data class Payment(
        var delivery: Boolean?,
        val bookId: String,
        var msg: String?,
        var actionMode: Int?,
        var data: Any?,
        var fromHome: Boolean? = false
    ):Serializable {

        companion object {
            const val ACTION_CHANGE_METHOD = 1
            const val ACTION_TNG_PAY = 2
        }
    }

    companion object launcher {
        /**
         * These flags clear the activities already stacked before this screen is shown.
         */
        inline fun createIntent(
            delivery: Boolean ?= false,
            context: Context,
            bookId: String,
            msg: String? = null,
            actionMode: Int? = 0,
            data: Any? = null,
            fromHome: Boolean? = false
        ) =
            Intent(context, PaymentCompletedActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("payment", Payment(delivery, bookId, msg, actionMode, data, fromHome))

        /**
         * Fills only the first three arguments, so msg and data are null, actionMode is 0 and
         * fromHome is false.
         */
        fun newIntent(delivery: Boolean?, context: Context, bookId: String) = createIntent(delivery, context, bookId)

        /**
         * Returns null when the intent has no "payment" extra.
         */
        fun getPaymentExtra(intent: Intent) = intent.getSerializableExtra("payment") as Payment?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ensureServiceRunning()
        AppNotifier.pendingLaunchIntent = null
        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // added only on first creation.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
            addFragment(fragmentProvider?.get() as Fragment, R.id.contentFrame)
    }


    /**
     * An existing instance can receive the relaunch here instead of onCreate; the frame check
     * stops a second fragment being stacked.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
            addFragment(fragmentProvider?.get() as Fragment, R.id.contentFrame)
    }

    @Subscribe
    fun updateWalletBalance(event: TransactionResult) {
        // Only NOTIFY acts; every other status is ignored.
        when (event.status) {
            TransactionResult.Status.NOTIFY -> {
                // Relaunch this screen after a short delay to refresh its content
                lifecycleScope.launch {
                    // Runs in lifecycleScope, so the relaunch is cancelled if the activity is
                    // destroyed within the 1000 ms.
                    delay(1000L)
                    // Uses the intent the activity was created with, since onNewIntent here does
                    // not replace it; when that intent came from createIntent, its flags clear the
                    // task again.
                    startActivity(intent)
                }
            }
            else -> {
            }
        }
    }
}
