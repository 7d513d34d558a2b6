/*
 * Hosts the rating screen as a single injected fragment inside contentFrame, with the layout and
 * view model class handed to the base activity through overrides.
 */
package com.ralvalix.pegasus.ui.rating

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import unnamed.ActivityUtils as FragmentUtils
import unnamed.RatingFragment
import unnamed.RatingViewModel
import javax.inject.Inject

class RatingActivity : AppActivity2<RatingViewModel>() {
    override fun getViewModelClass(): Class<RatingViewModel> = RatingViewModel::class.java

    @Inject
    @JvmField
    var fragmentProvider: Lazy<RatingFragment>? = null

    override fun getLayoutResId(): Int = R.layout.rating_act

    private val viewCache = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checking the container first keeps the fragment the fragment manager restored after
        // recreation. The lazy provider is only asked for a fragment when the container is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment
            FragmentUtils.addFragment(
                this,
                fragment,
                R.id.contentFrame
            )
        }
    }
}
