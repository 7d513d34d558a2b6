package unnamed

import com.gojo.customer.R

/**
 * The text of a server return code: the string `error_<code>` (e.g. R.string.error_415), else the
 * general "server unavailable" text.
 */
object ErrorCode {
    /** typeApp and isPayment are taken as the callers pass them; the text depends on the code only. */
    @JvmStatic
    @JvmOverloads
    fun getErrorRes(returnCode: Int?, typeApp: Int = 1, isPayment: Boolean = false): Int =
        returnCode?.let {
            runCatching { R.string::class.java.getField("error_$it").getInt(null) }.getOrNull()
        } ?: R.string.error_server_unavailable

    /** The same text resource, under the name some screens call it by. */
    @JvmStatic
    @JvmOverloads
    fun getErrorString(returnCode: Int?, typeApp: Int = 1, isPayment: Boolean = false): Int =
        getErrorRes(returnCode, typeApp, isPayment)
}
