/*
 * Callbacks for a load into a Glide Target: one runs on failure with the exception, the other when
 * the resource is ready.
 */
package unnamed;

import com.bumptech.glide.request.target.Target;

public interface ResourceLoadListener<T, R> {

    boolean onLoadFailed(Exception exception, T model, Target<R> target, boolean isFirst);

    boolean onResourceReady(R resource, T model, Target<R> target, boolean fromCache, boolean isFirst);
}
