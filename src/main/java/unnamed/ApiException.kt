package unnamed

import org.json.JSONObject
import retrofit2.HttpException

/**
 * A call the server refused, with the code and error its answer names (e.g. "EXISTED_PHONE",
 * "invalid_request").
 */
class ApiException(val code: String?, val error: String?, message: String?) : Exception(message) {

    companion object {
        /**
         * An HTTP failure becomes the ApiException its error body names; any other throwable, or a
         * body that is no JSON object, comes back as it is.
         */
        fun fromThrowable(e: Throwable): Throwable {
            if (e !is HttpException) return e
            val body = e.response()?.errorBody()?.string() ?: return e
            return try {
                val json = JSONObject(body)
                ApiException(
                    json.optString("code").ifEmpty { null },
                    json.optString("error").ifEmpty { null },
                    json.optString("message").ifEmpty { e.message() }
                )
            } catch (ex: Exception) {
                e
            }
        }
    }
}
