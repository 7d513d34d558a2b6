package unnamed

import android.app.PendingIntent
import android.os.Build
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** Small platform helpers: the flags of the app's PendingIntents and putting a fragment into a container. */
object PendingFlags {
    /** Replaces the intent's extras of an earlier one; immutable where Android asks for it (API 23+). */
    @JvmStatic
    fun flags(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else PendingIntent.FLAG_UPDATE_CURRENT

    /** Shows the fragment in the container, in place of the one there. */
    @JvmStatic
    fun show(fragmentManager: FragmentManager, fragment: Fragment, containerId: Int) {
        fragmentManager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss()
    }

    @JvmField
    val fragmentTransactor = FragmentTransactor

    object FragmentTransactor {
        fun addFragment(fragmentManager: FragmentManager, fragment: Fragment, containerId: Int) =
            show(fragmentManager, fragment, containerId)
    }
}
