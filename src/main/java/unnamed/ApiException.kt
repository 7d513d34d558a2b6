package unnamed

import com.google.gson.Gson
import retrofit2.HttpException

/**
 * A request the server refused, with what its error body says: the error ("invalid_request", ...)
 * and the code ("EXISTED_ACCOUNT", "PhoneFormatInvalid", ...).
 */
class ApiException(
    val error: String? = null,
    val code: String? = null,
    override val message: String? = null
) : Exception(message) {

    private class ErrorBody(val error: String? = null, val code: String? = null, val message: String? = null)

    companion object {
        /** The refusal as the error body tells it; the HTTP error itself when the body says nothing. */
        @JvmStatic
        fun fromThrowable(e: HttpException): Throwable {
            val body = runCatching { e.response()?.errorBody()?.string() }.getOrNull()
            val parsed = runCatching { Gson().fromJson(body, ErrorBody::class.java) }.getOrNull()
            return if (parsed != null && (parsed.error != null || parsed.code != null)) {
                ApiException(parsed.error, parsed.code, parsed.message)
            } else e
        }
    }
}
