package unnamed;

import android.graphics.Bitmap;

/**
 * Returns false from both callbacks, so Glide applies its normal failure and success handling.
 */
public final class AvatarLoadListener
        implements RequestListener<String, Bitmap> {
    @Override
    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFirstResource, boolean isFromMemoryCache) {
        return false;
    }
}
