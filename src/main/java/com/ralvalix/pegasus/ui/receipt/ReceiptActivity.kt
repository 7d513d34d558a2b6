/*
 * Shows a booking receipt by choosing one of three fragments based on the injected receipt, and
 * wires a report-issues button to the presenter. onCreate makes the fragment choice before it
 * looks up the button. Views found by id are kept in a map keyed by id for later lookups.
 */
package com.ralvalix.pegasus.ui.receipt

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import unnamed.BookingReceipt
import unnamed.ActivityUtils as FragmentUtils
import unnamed.ReceiptDeliveryDetailFragment
import unnamed.ReceiptDetailFragment
import unnamed.ReceiptPresenter
import unnamed.TipDetailsFragment
import unnamed.ViewIds
import unnamed.setClickLogger
import javax.inject.Inject

class ReceiptActivity : AppActivity2<ReceiptPresenter>() {
    override fun getViewModelClass(): Class<ReceiptPresenter> = ReceiptPresenter::class.java

    companion object {}

    @Inject
    @JvmField
    var receipt: BookingReceipt? = null

    @Inject
    @JvmField
    var defaultFragmentProvider: Lazy<ReceiptDetailFragment>? = null

    @Inject
    @JvmField
    var deliveryFragmentProvider: Lazy<ReceiptDeliveryDetailFragment>? = null

    @Inject
    @JvmField
    var foodFragmentProvider: Lazy<TipDetailsFragment>? = null

    override fun getLayoutResId(): Int = R.layout.receipt_act

    /**
     * Food takes precedence: a receipt with isFood true gets the tip details fragment even if its
     * service is delivery. A null receipt fails both tests, since null == true and null ==
     * "delivery" are both false, and gets the default detail fragment. In each branch nothing is
     * added when contentFrame already holds a fragment.
     */
    private fun showReceiptFragment() {
        if (receipt?.isFood == true) {
            val fragmentManager: FragmentManager = supportFragmentManager
            var fragment = fragmentManager.findFragmentById(R.id.contentFrame)
            if (fragment == null) {
                fragment = foodFragmentProvider?.get() as Fragment
                FragmentUtils.addFragment(this, fragment, R.id.contentFrame)
            }
        } else if (receipt?.carTypeService == "delivery") {
            val fragmentManager: FragmentManager = supportFragmentManager
            var fragment = fragmentManager.findFragmentById(R.id.contentFrame)
            if (fragment == null) {
                fragment = deliveryFragmentProvider?.get() as Fragment
                FragmentUtils.addFragment(this, fragment, R.id.contentFrame)
            }
        } else {
            var fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
            if (fragment == null) {
                fragment = defaultFragmentProvider?.get() as Fragment
                FragmentUtils.addFragment(this, fragment, R.id.contentFrame)
            }
        }
    }

    private val viewCache = mutableMapOf<Int, View>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showReceiptFragment()
        // The layout must contain this id: a null lookup fails the cast and throws here.
        val btnReportIssues = findViewCached(ViewIds.btnReportIssues) as Button
        btnReportIssues.setClickLogger {
            // The presenter is read when the click happens, not when the listener is set, and a
            // null presenter throws at that point.
            viewModel!!.onReportIssues()
        }
    }

    // Only views that were found are cached
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

}
