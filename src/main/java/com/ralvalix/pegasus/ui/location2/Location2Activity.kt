/*
 * Opens the address booking screen: the activity inflates location2_act with BookAddressViewModel
 * and puts a BookAddressFragment, obtained through a Dagger Lazy, in contentFrame. Callers build
 * the start intent with newIntent, which wraps the locations and search text in a single extra.
 */
package com.ralvalix.pegasus.ui.location2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import javax.inject.Inject
import unnamed.BookAddressFragment
import unnamed.Location2
import unnamed.BookAddressViewModel
import unnamed.AddressRequest
import unnamed.addFragment

class Location2Activity : AppActivity2<BookAddressViewModel>() {
    @JvmField @Inject var fragmentProvider: Lazy<BookAddressFragment>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null result means the fragment manager already restored the fragment, so another
        // is not added; on first start the injected provider must be present, since casting null
        // to Fragment throws.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            // Each call to get() on the same Lazy returns the same BookAddressFragment instance.
            addFragment(
                context = this,
                fragment = fragmentProvider?.get() as Fragment,
                containerId = R.id.contentFrame,
            )
        }
    }
    override val layoutRes get() = R.layout.location2_act
    override fun getViewModelClass() = BookAddressViewModel::class.java
    companion object {
        /**
         * Origin, destination, current location and search text are packed into one AddressRequest
         * under "searchCase". searchCity is always false from here, and any field may be null.
         */
        fun newIntent(
            context: Context,
            origin: Location2?,
            destination: Location2?,
            current: Location2?,
            searchText: String?,
        ): Intent = Intent(
            context,
            Location2Activity::class.java
        ).putExtra(
            "searchCase",
            AddressRequest(
                searchCity = false,
                origin = origin,
                destination = destination,
                search = searchText,
                current = current,
            )
        )
    }
}
