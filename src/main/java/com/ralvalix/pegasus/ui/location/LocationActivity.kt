package com.ralvalix.pegasus.ui.location

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import java.io.Serializable
import javax.inject.Inject
import unnamed.Location2
import unnamed.LocationFragment
import unnamed.LocationViewModel
import unnamed.addFragment

/**
 * Search and pick a place: a booking's pickup (FROM), destination (TO) or extra destination
 * (EXTRA), or a saved place (HOME, WORK, OTHER). The picked place comes back as the result.
 */
class LocationActivity : AppActivity2<LocationViewModel>() {

    enum class SearchType { FROM, TO, EXTRA, HOME, WORK, OTHER }

    @JvmField @Inject var fragmentProvider: Lazy<LocationFragment>? = null

    /** A route's pickup (allowRoute, searched FROM with its destination given), picked before its destination. */
    private var routePickup: Location2? = null

    override val layoutRes: Int
        get() = R.layout.location_act

    override fun getViewModelClass(): Class<LocationViewModel> = LocationViewModel::class.java

    companion object {
        /**
         * The places shown (pickup, destination, extra destination), the service they are for, and
         * what the screen offers: a route, the place types, finding a merchant, the current
         * location; isUpdate when a booking's place is being changed.
         */
        @JvmStatic
        @JvmOverloads
        fun createIntent(
            context: Context,
            searchType: SearchType,
            pickup: Any? = null,
            destination: Any? = null,
            extraDestination: Any? = null,
            serviceUUID: String? = null,
            allowRoute: Boolean = false,
            allowTypes: Boolean = false,
            allowFindMerchant: Boolean = false,
            showCurrent: Boolean = true,
            routeDetail: Any? = null,
            isUpdate: Boolean = false,
        ): Intent = Intent(context, LocationActivity::class.java)
            .putExtra("searchType", searchType)
            .putExtra("pickup", pickup as? Serializable)
            .putExtra("destination", destination as? Serializable)
            .putExtra("extraDestination", extraDestination as? Serializable)
            .putExtra("serviceUUID", serviceUUID)
            .putExtra("allowRoute", allowRoute)
            .putExtra("allowTypes", allowTypes)
            .putExtra("allowFindMerchant", allowFindMerchant)
            .putExtra("showCurrent", showCurrent)
            .putExtra("routeDetail", routeDetail as? Serializable)
            .putExtra("isUpdate", isUpdate)

        @JvmStatic
        @JvmOverloads
        fun newIntent(
            context: Context,
            searchType: SearchType,
            pickup: Any? = null,
            destination: Any? = null,
            extraDestination: Any? = null,
            showCurrent: Boolean = true,
            isUpdate: Boolean = false,
        ): Intent = createIntent(context, searchType, pickup, destination, extraDestination,
            showCurrent = showCurrent, isUpdate = isUpdate)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The search type the screen was opened for decides what LocationFragment offers.
        viewModel!!.locationModel.searchType = intent.getSerializableExtra("searchType") as? SearchType
        // A fragment restored into the container is kept.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            addFragment(fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
        // The place picked is the screen's result, under the name of what it was searched for.
        viewModel!!.searchDone.observe(this) { place ->
            val searchType = intent.getSerializableExtra("searchType") as? SearchType
            // a route handed in (allowRoute, from its pickup, with its destination): its pickup picked, its destination
            // is searched next (back keeps the one it had)
            if (intent.getBooleanExtra("allowRoute", false) && searchType == SearchType.FROM
                && intent.getSerializableExtra("destination") != null && routePickup == null) {
                routePickup = place
                viewModel!!.locationModel.searchType = SearchType.TO
                findViewById<EditText>(R.id.edtSearch).apply { setText("") }.setHint(R.string.enter_destination)
                return@observe
            }
            val key = when (if (routePickup != null) SearchType.TO else searchType) {
                SearchType.TO -> "destination"
                SearchType.EXTRA -> "extraDestination"
                else -> "pickup"
            }
            val result = Intent().putExtra("searchType", searchType).putExtra(key, place)
            setResult(RESULT_OK, routePickup?.let { result.putExtra("pickup", it) } ?: result)
            finish()
        }
    }

    override fun onBackPressed() {
        // a route's pickup picked: it is the result, with the destination as it was
        val pickup = routePickup ?: return super.onBackPressed()
        setResult(RESULT_OK, Intent().putExtra("searchType", SearchType.FROM).putExtra("pickup", pickup))
        finish()
    }
}
