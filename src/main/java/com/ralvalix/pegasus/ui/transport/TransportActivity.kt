/*
 * Runs the booking screen. onCreate and onDestroy both clear the view model's booking form and
 * reset its payment navigator. An injected fragment goes into the content frame. One cached
 * floating button closes the screen when tapped, and the promo stream toggles it.
 */
package com.ralvalix.pegasus.ui.transport

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import javax.inject.Inject
import unnamed.BookingFragment
import unnamed.FcmModel
import unnamed.HomeViewModel
import unnamed.ViewIds
import unnamed.addFragment
import unnamed.hideView
import unnamed.setClickLogger
import unnamed.showView

class TransportActivity : AppActivity2<HomeViewModel>() {
    @JvmField
    @Inject
    var fragmentProvider: Lazy<BookingFragment>? = null

    override fun getViewModelClass(): Class<HomeViewModel>
        = HomeViewModel::class.java

    override val layoutRes: Int
        get() = R.layout.transport_act

    companion object {
        // A true flag hides the back-to-top button, a false one shows it.
        private fun setBackTopVisible(activity: TransportActivity, visible: Boolean) {
            val imvBackTop = activity.getCachedView(ViewIds.imvBackTop) as FloatingActionButton
            if (visible) imvBackTop.hideView() else imvBackTop.showView()
        }

        fun newIntent(context: Context, model: FcmModel?): Intent {
            return Intent(context, TransportActivity::class.java)
                .putExtra("modelFCM", model)
        }
    }

    val viewCache = mutableMapOf<Int, View?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The booking form and payment navigator are cleared here and again in onDestroy, so this
        // screen starts and ends with both empty.
        viewModel!!.bookingForm.clear()
        viewModel!!.paymentNavigator.reset();
        val existing = supportFragmentManager.findFragmentById(R.id.contentFrame)
        // The fragment manager restores fragments after recreation, so a new one is added only
        // when the frame is empty, which avoids a second copy.
        if (existing == null) {
            addFragment(fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
        viewModel!!.shouldRefresh = true

        val imvBack = getCachedView(ViewIds.imvBackTop) as FloatingActionButton
        imvBack.setClickLogger {
            finish()
        }
        viewModel!!.promoLiveData.observe(this) {
            setBackTopVisible(this, it)
        }
        // as? gives null when the extra is missing or is not an FcmModel, so the map controller
        // can receive null.
        viewModel!!.setMapController(intent?.getSerializableExtra("modelFCM") as? FcmModel)
    }

    override fun onDestroy() {
        viewModel!!.bookingForm.clear()
        viewModel!!.paymentNavigator.reset();
        super.onDestroy()
    }

    /**
     * The cache is checked first. findViewById runs on a miss, and only a non-null result is
     * stored, so a failed lookup is tried again on the next call.
     */
    fun getCachedView(resId: Int): View? {
        return viewCache[resId] ?: findViewById<View>(resId)?.also { viewCache[resId] = it }
    }
}
