/*
 * Checks under Robolectric that TipTextWatcher, invoked directly with the tip text, enables the
 * save button for a non-empty value and disables it again when the text becomes empty.
 */
package unnamed

import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TipTextWatcherTest {
    @Test
    fun saveIsEnabledOnlyForNonEmptyTip() {
        val save = Button(ApplicationProvider.getApplicationContext())
        val watcher = TipTextWatcher(save)
        watcher.invoke("5")
        assertTrue(save.isEnabled)
        watcher.invoke("")
        assertFalse(save.isEnabled)
    }
}
