package unnamed

import android.annotation.SuppressLint
import android.content.Context

/**
 * A country of the phone-number picker, read from a "name,ISO,code[,priority]" line; mNum is its
 * place in the list. Countries sharing a calling code are told apart by priority (0 = main one).
 */
class Country(line: String, val mNum: Int) {
    val mName: String
    val mCountryISO: String
    val mCountryCode: Int
    val mCountryCodeStr: String
    val mPriority: Int

    init {
        val parts = line.split(",")
        mName = parts[0]
        mCountryISO = parts[1]
        mCountryCode = parts[2].trim().toInt()
        mCountryCodeStr = "+" + parts[2].trim()
        mPriority = if (parts.size > 3) parts[3].trim().toInt() else 0
    }

    /** The country's flag (drawable flag_<iso>), 0 when there is none. */
    @SuppressLint("DiscouragedApi")
    fun getResId(context: Context): Int =
        context.resources.getIdentifier("flag_" + mCountryISO.lowercase(), "drawable", context.packageName)
}
