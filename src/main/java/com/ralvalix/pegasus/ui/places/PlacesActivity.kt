/*
 * Hosts the saved-places screen as one fragment inside contentFrame, with the layout and view
 * model class handed to the base activity through its two overrides. On first creation the
 * fragment comes from the injected lazy provider. A recreated activity keeps the fragment the
 * fragment manager restored.
 */
package com.ralvalix.pegasus.ui.places

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import unnamed.ActivityUtils as FragmentUtils
import unnamed.PlacesViewModel
import unnamed.SavedPlacesFragment
import javax.inject.Inject

class PlacesActivity : AppActivity2<PlacesViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<SavedPlacesFragment>? = null

    private val viewCache = mutableMapOf<Int, View>()

    override fun getLayoutResId(): Int = R.layout.places_act

    override fun getViewModelClass(): Class<PlacesViewModel> = PlacesViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            // The provider must be injected before onCreate: a null provider gives null, and the
            // cast then throws.
            val fragment = fragmentProvider?.get() as Fragment
            FragmentUtils.addFragment(
                this,
                fragment,
                R.id.contentFrame
            )
        }
    }
}
