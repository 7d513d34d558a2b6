/*
 * Checks under Robolectric that a row inserted into the User table of SqlCipherHelper's database
 * keeps its values after SqliteTableMigrator.recreateTableCipher rebuilds that table with one more
 * column.
 */
package unnamed

import android.content.ContentValues
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SqlCipherHelperTest {
    @Test
    fun storedAccountSurvivesTableRebuild() {
        val db = SqlCipherHelper(ApplicationProvider.getApplicationContext()).database
        db.insert("User", null, ContentValues().apply {
            put("userId", "u1")
            put("email", "a@b.c")
        })
        // The new column list is SqlCipherHelper.USER with avatarUrl appended; the test expects
        // the existing columns to be copied across by name, and the new column to read null for
        // the old row.
        SqliteTableMigrator.recreateTableCipher(db, "User", SqlCipherHelper.USER + ", avatarUrl TEXT")
        val cursor = db.rawQuery("SELECT userId, email, avatarUrl FROM User", null)
        assertTrue(cursor.moveToFirst())
        assertEquals("u1", cursor.getString(0))
        assertEquals("a@b.c", cursor.getString(1))
        assertNull(cursor.getString(2))
        cursor.close()
    }
}
