package unnamed

/** A remote call's result as its callers read it: the data it brought. */
class ApiResult<T>(val data: T?) {
    companion object {
        fun <T> success(data: T?): ApiResult<T> = ApiResult(data)
    }
}
