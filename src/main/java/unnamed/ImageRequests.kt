package unnamed

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions

/** The app's default options for a loaded image (Glide's own defaults). */
fun <T> RequestBuilder<T>.applyDefaults(): RequestBuilder<T> = apply(RequestOptions())
