package com.ralvalix.pegasus.ui.delivery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import javax.inject.Inject
import javax.inject.Provider
import unnamed.DeliveryViewModel
import unnamed.ImageUploadFragment
import unnamed.PackageInfoDetailFragment2
import unnamed.PlaceOrderFragment
import unnamed.SenderRecipientFragment
import unnamed.addFragment

/**
 * A parcel delivery order. The order (step 0) is shown first; the view model's step opens the
 * sender/recipient (1), the package photos (2) or the package details (3) over it, and step 0
 * goes back to the order.
 */
class DeliveryActivity : AppActivity2<DeliveryViewModel>() {

    @JvmField @Inject var orderProvider: Lazy<PlaceOrderFragment>? = null
    // a new form for each stop (a reused one would come back with the last stop's name and phone)
    @JvmField @Inject var addressProvider: Provider<SenderRecipientFragment>? = null
    @JvmField @Inject var packageProvider: Provider<ImageUploadFragment>? = null
    @JvmField @Inject var packageDetailProvider: Provider<PackageInfoDetailFragment2>? = null

    override val layoutRes: Int
        get() = R.layout.delivery_act

    override fun getViewModelClass(): Class<DeliveryViewModel> = DeliveryViewModel::class.java

    companion object {
        fun createIntent(context: Context, deliveryType: Int, distance: String?, duration: String?): Intent =
            Intent(context, DeliveryActivity::class.java)
                .putExtra("deliveryType", deliveryType)
                .putExtra("distance", distance)
                .putExtra("duration", duration)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment restored into the container is kept.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            addFragment(orderProvider?.get() as Fragment, R.id.contentFrame)
        }
        viewModel!!.getStepState().observe(this) { step ->
            val fragment = when (step) {
                1 -> addressProvider?.get()
                2 -> packageProvider?.get()
                3 -> packageDetailProvider?.get()
                else -> null
            }
            if (fragment == null) {
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            } else if (!fragment.isAdded &&
                supportFragmentManager.findFragmentById(R.id.contentFrame)?.javaClass != fragment.javaClass) {
                // the stop it edits is the location change the view model sets right after the step
                window.decorView.post {
                    val change = viewModel!!.getLocationChangeEvent().value
                    (fragment as? SenderRecipientFragment)?.address = change
                    (fragment as? ImageUploadFragment)?.packageInfo = change
                    supportFragmentManager.beginTransaction()
                        .add(R.id.contentFrame, fragment as Fragment)
                        .addToBackStack(null)
                        .commit()
                }
            }
        }
    }
}
