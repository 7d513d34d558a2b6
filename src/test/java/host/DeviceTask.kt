// The device's task of activities: finishAffinity ends the activities below in the task too (Robolectric's only
// marks the one it is called on); the console closes them.
package host

import android.app.Activity
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowActivity

@Implements(Activity::class)
class DeviceTask : ShadowActivity() {
    @RealObject
    private lateinit var real: Activity

    @Implementation
    override fun finishAffinity() {
        super.finishAffinity()
        affinityFinished.add(real)
    }

    companion object {
        /** The activities that ended their task's affinity, until the console has closed what was below them. */
        val affinityFinished: MutableSet<Activity> = java.util.Collections.newSetFromMap(java.util.WeakHashMap())
    }
}
