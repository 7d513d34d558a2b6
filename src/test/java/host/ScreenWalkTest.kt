package host

import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The ways in from the start, by touch on a phone of 360 by 740 dp: each control shows, lies on the screen and takes its touch. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class ScreenWalkTest : JobSteps() {
    /** Where a view shows on the screen: the part of it that no parent clips, or null. */
    private fun onScreen(v: View): Rect? = Rect().takeIf { v.getGlobalVisibleRect(it) && it.width() > 0 && it.height() > 0 }

    private fun name(v: View) = (if (v.id > 0) v.resources.getResourceEntryName(v.id) else v.javaClass.simpleName) +
        ((v as? TextView)?.text?.takeIf { it.isNotBlank() }?.let { " \"$it\"" } ?: "")

    /** The controls that the screen and its dialogs show (a word, a picture, a field or a box to tap): each on the screen once scrolled to. */
    private fun checkShown() {
        val roots = listOfNotNull(console.top?.window?.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            val shows = v is EditText || v is CompoundButton || (v as? TextView)?.text?.isNotBlank() == true || (v as? ImageView)?.drawable != null
            if (shows && (v.hasOnClickListeners() || v is EditText || v is CompoundButton)) {
                v.requestRectangleOnScreen(Rect(0, 0, v.width, v.height), true)
                assertNotNull("${name(v)} (${v.width}x${v.height}) is not on the screen", onScreen(v))
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        roots.forEach { walk(it) }
    }

    /** A finger on [target]'s control at the centre of what shows of it, through its window as the device delivers it. */
    private fun touch(target: String, found: View = console.find(target)) {
        val control = generateSequence(found) { it.parent as? View }
            .first { it.hasOnClickListeners() || it.isClickable || it.parent is AdapterView<*> || it.parent is RecyclerView }
        control.requestRectangleOnScreen(Rect(0, 0, control.width, control.height), true)
        val box = onScreen(control)
        assertNotNull("$target (${control.width}x${control.height}) is not on the screen", box)
        // the control's own touch listener (if any) goes on getting the touch, after a note that it came
        var reached = false
        val own = LISTENER_INFO.get(control)?.let { ON_TOUCH.get(it) as View.OnTouchListener? }
        control.setOnTouchListener { v, e -> if (e.action == MotionEvent.ACTION_DOWN) reached = true; own?.onTouch(v, e) ?: false }
        val root = control.rootView
        val origin = IntArray(2).also { root.getLocationOnScreen(it) }
        val down = SystemClock.uptimeMillis()
        for ((action, time) in listOf(MotionEvent.ACTION_DOWN to down, MotionEvent.ACTION_UP to down + 60)) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, time, action, box!!.exactCenterX() - origin[0], box.exactCenterY() - origin[1], 0))
        }
        control.setOnTouchListener(own)
        assertTrue("$target took no touch: something lies over it", reached)
        steps("wait 1")
        checkShown()
    }

    /** The home screen's tab of that name (a text of the screen may read the same). */
    private fun tab(name: String) {
        val tabs = console.find("tabLayout") as com.google.android.material.tabs.TabLayout
        touch(name, (0 until tabs.tabCount).mapNotNull { tabs.getTabAt(it) }.first { it.text?.toString() == name }.view)
    }

    @Test
    fun walkFromTheStartByTouch() {
        steps("server group acme Acme Cabs", "server group beta Beta Rides", "server account US 5551234 Ann Lee",
            "server wallet acme USD 10 500", "server vehicle acme Sedan now later", "server rate acme Sedan 3.00 1.20 USD",
            "server place 1.3048,103.8318 Orchard Road, Singapore")
        console.start()
        checkShown()
        touch("tvSelectFleet")
        touch("\"Acme Cabs\"")
        touch("btnContinueFleet")
        touch("editPhoneWC")
        steps("type editPhone 5551234")
        touch("cbTerm")
        touch("btnContinue")
        touch("\"Yes\"")
        waitForCode()
        checkShown()
        steps("server code 5551234", "type edtCode {code}")
        waitFor("== HomeActivity")
        pickupShown()
        touch("tvDestination")
        steps("type edtSearch Orchard")
        touch("\"Orchard Road, Singapore\"")
        touch("\"Sedan\"")
        touch("llPayment")
        steps("back")
        for ((tab, entries) in listOf("Wallet" to listOf("tvTopUp", "tvDefaultMethod", "tvTransactionHistory"), "Inbox" to listOf(),
                "Account" to listOf("tvTextViewProfile", "tvAbout", "tvPromo", "tvRefer", "tv_language"))) {
            tab(tab)
            for (entry in entries) {
                touch(entry)
                steps("back")
            }
        }
        tab("Activity")
        touch("btnAction")
    }

    companion object {
        private val LISTENER_INFO = View::class.java.getDeclaredField("mListenerInfo").apply { isAccessible = true }
        private val ON_TOUCH = Class.forName("android.view.View\$ListenerInfo").getDeclaredField("mOnTouchListener").apply { isAccessible = true }
    }
}
