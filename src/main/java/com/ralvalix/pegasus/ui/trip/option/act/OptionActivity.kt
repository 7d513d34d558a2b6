package com.ralvalix.pegasus.ui.trip.option.act

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import javax.inject.Inject
import unnamed.AddServicesFragment
import unnamed.AppViewModel
import unnamed.FlightInfoFragment
import unnamed.RateFragment
import unnamed.RideOptionsFragment
import unnamed.HomeViewModel
import unnamed.RateViewModel
import unnamed.addFragment

/** A ride option (the "type" extra says which), chosen in RideOptionsFragment and handed back as the result. */
class OptionActivity : AppActivity2<AppViewModel>() {

    @JvmField @Inject var fragmentProvider: Lazy<RideOptionsFragment>? = null

    override val layoutRes: Int
        get() = R.layout.option_act

    // the flight (1) and the rate type (4) work on the rate choice (their fragments' RateViewModel), the others on the booking
    @Suppress("UNCHECKED_CAST")
    override fun getViewModelClass(): Class<AppViewModel> = (when (intent.getIntExtra("type", 0)) {
        1, 4 -> RateViewModel::class.java
        else -> HomeViewModel::class.java
    }) as Class<AppViewModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // the rate screen keeps each choice as it is made (RequestState): back from it, the booking is quoted again
        if (intent.getIntExtra("type", 0) == 4) setResult(RESULT_OK)
        // the options' Done and Cancel (the booking's confirm action, which the home's sheet closes on) hand them back
        (viewModel as? HomeViewModel)?.bookingForm?.confirmAction?.observe(this) { setResult(RESULT_OK); finish() }
        // A fragment restored into the container is kept.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            // the option the "type" extra names: 1 the flight, 2 the options opening the flight at once (as the home's
            // flight prompt does), 3 the additional services, 4 the rate type (or hourly package)
            val fragment = when (intent.getIntExtra("type", 0)) {
                1 -> FlightInfoFragment()
                2 -> fragmentProvider!!.get().apply { setOptionPending(true) }
                3 -> AddServicesFragment()
                4 -> RateFragment()
                else -> fragmentProvider?.get() as Fragment
            }
            addFragment(fragment, R.id.contentFrame)
        }
    }
}
