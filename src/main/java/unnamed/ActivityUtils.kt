package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Activity helpers. */
object ActivityUtils {

    /** Puts the fragment into the activity's container view. */
    @JvmStatic
    fun addFragment(activity: FragmentActivity, fragment: Fragment, containerId: Int) {
        activity.supportFragmentManager.beginTransaction().add(containerId, fragment).commit()
    }
}
