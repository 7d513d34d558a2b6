/*
 * Rebuilds an SQLite table under a new column definition while keeping the data of columns present
 * in both versions. Each recreate method first reads the matching column names from the current
 * table, then renames it to <table>_backup, creates the table from the given definition, copies
 * the shared columns across and drops the backup. The two pairs of methods do the same work, one
 * on the Android SQLite database and one on the SQLCipher database. Columns only in the old table
 * are dropped, and columns only in the new one get their defaults.
 */
package unnamed

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils

object SqliteTableMigrator {
    @JvmStatic
    fun recreateTable(db: SQLiteDatabase, tableName: String, data: String) {
        val columns = getMatchingColumns(db, tableName, data)
        // The same list names the columns on both sides of the copy, for example "id, name".
        val string = TextUtils.join(", ", columns)
        db.execSQL("ALTER TABLE $tableName RENAME TO ${tableName}_backup")
        db.execSQL("CREATE TABLE $tableName($data)")
        db.execSQL("INSERT INTO $tableName($string) SELECT $string FROM ${tableName}_backup")
        db.execSQL("DROP TABLE ${tableName}_backup")
    }

    @JvmStatic
    fun recreateTableCipher(db: net.sqlcipher.database.SQLiteDatabase, tableName: String, data: String) {
        val columns = getMatchingColumns2(db, tableName, data)
        val string = TextUtils.join(", ", columns)
        db.execSQL("ALTER TABLE $tableName RENAME TO ${tableName}_backup")
        db.execSQL("CREATE TABLE $tableName($data)")
        db.execSQL("INSERT INTO $tableName($string) SELECT $string FROM ${tableName}_backup")
        db.execSQL("DROP TABLE ${tableName}_backup")
    }

    // Columns of the existing table that also appear in the new table definition
    fun getMatchingColumns(
        database: SQLiteDatabase,
        s: String,
        s1: String
    ) : List<String> {
        // With existing columns id, name, age and definition "id INTEGER PRIMARY KEY, name TEXT",
        // the first words are id and name, so the result is [id, name] in the old table's order.
        val newTableColumns = mutableListOf<String>()
        val cursor: Cursor = database.rawQuery("pragma table_info($s);", null)

        val listItem = s1.split(",".toRegex()).run {
            dropLastWhile { it.isEmpty() }
        }.toTypedArray()

        while (cursor.moveToNext()) {
            val columnName: String = cursor.getString(cursor.getColumnIndex("name"))

            for (item in listItem) {
                // Each piece is trimmed of spaces and control characters and its first
                // space-separated word is taken as the column name; the break means each existing
                // column is added at most once.
                val trim = item.trim { it <= ' ' }
                val first = trim.split(" ".toRegex()).run {
                    dropLastWhile { it.isEmpty() }
                }.toTypedArray()[0]

                if (columnName == first) {
                    newTableColumns.add(columnName)
                    break
                }
            }

        }
        cursor.close()
        return newTableColumns
    }

    /**
     * Same matching as getMatchingColumns, run against a SQLCipher database.
     */
    fun getMatchingColumns2(
        database: net.sqlcipher.database.SQLiteDatabase,
        s: String,
        s1: String
    ) : List<String> {
        val newTableColumns = mutableListOf<String>()
        val cursor: Cursor = database.rawQuery("pragma table_info($s);", null)

        val listItem = s1.split(",".toRegex()).run {
            dropLastWhile { it.isEmpty() }
        }.toTypedArray()

        while (cursor.moveToNext()) {
            val columnName: String = cursor.getString(cursor.getColumnIndex("name"))

            for (item in listItem) {
                val trim = item.trim { it <= ' ' }
                val first = trim.split(" ".toRegex()).run {
                    dropLastWhile { it.isEmpty() }
                }.toTypedArray()[0]

                if (columnName == first) {
                    newTableColumns.add(columnName)
                    break
                }
            }

        }
        cursor.close()
        return newTableColumns
    }
}
