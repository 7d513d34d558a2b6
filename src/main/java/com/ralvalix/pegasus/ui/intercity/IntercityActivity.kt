/*
 * Drives a booking flow in three steps, each shown by adding a new fragment to the content frame.
 * The view model owns the current step in bookingStepState, and this activity observes it and
 * swaps fragments to match. Back presses change the step rather than popping fragments. A second
 * observed value opens the location picker, and its result goes back to the view model through
 * onActivityResult.
 */
package com.ralvalix.pegasus.ui.intercity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import com.ralvalix.pegasus.ui.location.LocationActivity
import unnamed.IntercityFragment
import unnamed.IntercityPaymentFragment
import unnamed.IntercityScheduleFragment
import unnamed.IntercityViewModel
import unnamed.addFragment
import unnamed.setElevationDp
import unnamed.showSnackbarTwoActions as showConfirmDialog

class IntercityActivity : AppActivity2<IntercityViewModel>() {

    override val layoutRes: Int
        get() = R.layout.intercity_act

    override fun getViewModelClass(): Class<IntercityViewModel>
        = IntercityViewModel::class.java

    companion object {
        fun newIntent(context: Context, geo: String, promo: String?, route: String?, routeNumber: String?): Intent {
            return Intent(context, IntercityActivity::class.java)
                .putExtra("pickupGeo", geo)
                .putExtra("PromoFromFCMIntercity", promo)
                .putExtra("RouteFromFCMIntercity", route)
                .putExtra("RouteNumberFromFCMIntercity", routeNumber)
        }
    }

    // Steps: 2 = search form, 1 = results, 0 = landing
    private fun onStepChanged(step: Int?) {
        // Null, which is the value before any step is set, or any other value matches no branch
        // and leaves the shown fragment in place.
        when (step) {
            2 -> {
                showSearchForm()
            }

            1 -> {
                showResults()
            }

            0 -> {
                showLanding()
            }
        }
    }

    private fun openLocationPicker(show: Boolean?) {
        // Null and false both do nothing; only true opens the picker.
        if (show == true) {
            // Request code 105 links this launch to onActivityResult, which checks the same
            // number. The picker starts with the current pickup, destination and route detail.
            startActivityForResult(
                LocationActivity.createIntent(
                    this,
                    LocationActivity.SearchType.FROM,
                    viewModel!!.pickupPlace,
                    viewModel!!.destinationPlace ,
                    null,
                    null,
                    true,
                    true,
                    false,
                    true,
                    viewModel!!.routeDetail, false
                ),
                105
            )
        }
    }

    override  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or a result for any other request code, leaves the view model
        // untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == 105) {
            viewModel!!.onIntentLocationsReceived(data)
        }
    }

    fun showSearchForm() {
        // Share-location is cleared every time the search form appears, including when a back
        // press from results leads here.
        viewModel!!.setShareLocation(false)
        setElevationDp(header as View, 16f)
        addFragment(this, IntercityPaymentFragment(), R.id.contentFrame)
    }

    fun showResults() {
        addFragment(this, IntercityScheduleFragment(), R.id.contentFrame)
    }

    fun showLanding() {
        addFragment(this, IntercityFragment(), R.id.contentFrame)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // LiveData delivers to observers only once the activity is started. The landing fragment
        // added below therefore comes before any stored step's fragment.
        // After recreation the fragment manager restores the shown step, so its first redelivery is skipped.
        var restoredStep = if (savedInstanceState != null) viewModel!!.bookingStepState.value else null
        viewModel!!.bookingStepState.observe(this) {
            // Example: saved at step 1, the first delivery of 1 is skipped and restoredStep is
            // cleared, so a later 1 is handled. If the first delivery is a different step, it is
            // handled.
            val skip = restoredStep != null && it == restoredStep
            restoredStep = null
            if (!skip) {
                onStepChanged(it)
            }
        }

        viewModel!!.showDialogState.observe(this) {
            openLocationPicker(it)
        }

        // Skipped after recreation, because the restored fragments already fill the frame.
        if (savedInstanceState == null) {
            showLanding()
        }
    }

    override fun onBackPressed() {
        // Step 0, null or any other value falls through to the default back behaviour.
        when (viewModel!!.bookingStepState.value) {
            2 -> {
                showConfirmDialog(
                    R.string.confirm_go_back,
                    R.string.cancel,
                    R.string.go_back
                ) {
                    // resetBooking runs only from the lambda passed to the dialog, not on the back
                    // press itself.
                    viewModel!!.resetBooking()
                }
            }

            1 -> {
                // With location sharing on, back from results returns to the search form. The
                // vehicle type is set from the pickup zone code, and setting step 2 makes the
                // observer call showSearchForm.
                if (viewModel!!.isShareLocation) {
                    viewModel!!.vehicleTypeState.setValue(viewModel!!.pickupZoneCodeValue)
                    viewModel!!.bookingStepState.setValue(2)
                } else {
                    viewModel!!.resetBooking()
                }
            }

            else -> super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up button goes through the same step-aware back handling.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
