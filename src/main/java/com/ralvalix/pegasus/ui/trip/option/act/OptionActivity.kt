package com.ralvalix.pegasus.ui.trip.option.act

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import javax.inject.Inject
import unnamed.FlightInfoFragment
import unnamed.RateFragment
import unnamed.RideOptionsFragment
import unnamed.HomeViewModel
import unnamed.addFragment

/** A ride option (the "type" extra says which), chosen in RideOptionsFragment and handed back as the result. */
class OptionActivity : AppActivity2<HomeViewModel>() {

    @JvmField @Inject var fragmentProvider: Lazy<RideOptionsFragment>? = null

    override val layoutRes: Int
        get() = R.layout.option_act

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment restored into the container is kept.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            // the option the "type" extra names: 1 the flight, 4 the rate type (or hourly package)
            val fragment = when (intent.getIntExtra("type", 0)) {
                1 -> FlightInfoFragment()
                4 -> RateFragment()
                else -> fragmentProvider?.get() as Fragment
            }
            addFragment(fragment, R.id.contentFrame)
        }
    }
}
