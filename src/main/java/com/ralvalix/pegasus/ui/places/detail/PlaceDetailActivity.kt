/*
 * Shows one place's details in a fragment inside contentFrame and builds its own launch intent.
 * Callers use newIntent, which stores the location under "pickup" and the place type under
 * "searchType". onCreate adds the injected fragment only when the container is empty, so a
 * recreated activity reuses the restored one.
 */
package com.ralvalix.pegasus.ui.places.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import unnamed.ActivityUtils as FragmentUtils
import unnamed.Location2
import unnamed.PlaceDetailFragment
import unnamed.PlaceDetailViewModel
import javax.inject.Inject

class PlaceDetailActivity : AppActivity2<PlaceDetailViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<PlaceDetailFragment>? = null

    override fun getLayoutResId(): Int = R.layout.place_detail_act

    override fun getViewModelClass(): Class<PlaceDetailViewModel> = PlaceDetailViewModel::class.java

    private val viewCache = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment manager restores its fragments after recreation, so adding one every time
        // would stack a second copy in the container.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment
            FragmentUtils.addFragment(
                this,
                fragment,
                R.id.contentFrame
            )
        }
    }

    companion object {
        fun newIntent(context: Context, c: Location2?, type: Location2.PlaceType): Intent =
            Intent(context, PlaceDetailActivity::class.java).apply {
                putExtra("pickup", c)
                putExtra("searchType", type)
            }
    }
}
