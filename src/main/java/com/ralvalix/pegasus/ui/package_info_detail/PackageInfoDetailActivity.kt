/*
 * Shows a package info detail screen: the activity inflates package_info_detail_act, binds
 * PackageInfoDetailViewModel and adds a PackageInfoDetailFragment from a Dagger Lazy to
 * contentFrame if it is empty. It can be started two ways, newIntent with a Booking under
 * "MODELBOOK" or newReceiptIntent with a BookingReceipt under "MODELRRECEIPT", and both put the
 * position under "POSITION".
 */
package com.ralvalix.pegasus.ui.package_info_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import javax.inject.Inject
import unnamed.Booking
import unnamed.BookingReceipt
import unnamed.PackageInfoDetailFragment
import unnamed.PackageInfoDetailViewModel
import unnamed.addFragment

class PackageInfoDetailActivity : AppActivity2<PackageInfoDetailViewModel>() {
    @JvmField @Inject var fragmentProvider: Lazy<PackageInfoDetailFragment>? = null

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(
            savedInstanceState
        )
        // Skipping the add when the fragment manager restored a fragment keeps one instance in the
        // container.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
            addFragment(
                context = this,
                fragment = fragmentProvider?.get() as Fragment,
                containerId = R.id.contentFrame
            )
    }
    override val layoutRes get() = R.layout.package_info_detail_act
    override fun getViewModelClass() = PackageInfoDetailViewModel::class.java
    companion object {
        fun newIntent(
            context: Context,
            booking: Booking?,
            position: Int,
        ): Intent =
            Intent(
                context,
                PackageInfoDetailActivity::class.java
            ).putExtra("MODELBOOK", booking)
                .putExtra("POSITION", position)

        /**
         * Each intent sets only its own model key, so an intent from one builder lacks the other
         * builder's extra.
         */
        fun newReceiptIntent(
            context: Context,
            receipt: BookingReceipt?,
            position: Int,
        ): Intent =
            Intent(
                context,
                PackageInfoDetailActivity::class.java
            ).putExtra("MODELRRECEIPT", receipt)
                .putExtra("POSITION", position)
    }
}
