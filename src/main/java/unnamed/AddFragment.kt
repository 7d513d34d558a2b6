@file:JvmName("AddFragment")

package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Puts the fragment into the activity's container view (the activities call it in both forms). */
fun addFragment(context: FragmentActivity, fragment: Fragment, containerId: Int) =
    ActivityUtils.addFragment(context, fragment, containerId)

@JvmName("addFragmentTo")
fun FragmentActivity.addFragment(fragment: Fragment, containerId: Int) =
    ActivityUtils.addFragment(this, fragment, containerId)
