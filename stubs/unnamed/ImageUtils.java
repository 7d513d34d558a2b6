// Stand-in for the month calendar view's image helper (the calendar-view library is not served): shows a drawable or a drawable resource.
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class ImageUtils {
    public static void loadImage(ImageView imageView, Object image) {
        if (image instanceof Drawable) {
            imageView.setImageDrawable((Drawable) image);
        } else if (image instanceof Integer) {
            imageView.setImageResource((Integer) image);
        }
    }
}
