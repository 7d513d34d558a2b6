/*
 * Holds a marker's place, icon and drawing settings, built once through Builder, and links them to
 * the map's own marker object set through setMarker. Place and icon can change later, while anchor
 * and z-index are fixed at build time. setIcon and setPosition store the new values and then call
 * refresh. refresh copies place and icon onto the linked marker, but only when it is a
 * StandInMap.Marker; a marker of any other type is kept but never updated. remove takes the marker
 * off the map and unlinks it, after which getPosition returns null.
 */
package unnamed;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.mivitra.mapprovider.map.StandInMap;

/**
 * A marker as the screens describe it (place, icon, anchor, z-index), with the map's own marker
 * once QUpMap.addMarker has put it on the map; changes here are carried over to that one.
 */
public final class MapMarker<T> {
    private double latitude;
    private double longitude;
    private Bitmap bitmap;
    private Integer iconRes;
    private final float anchorX;
    private final float anchorY;
    private final Integer number;
    /**
     * The map's marker object for this one. It is null before the marker is added and after
     * remove.
     */
    private T marker;

    private MapMarker(Builder<T> builder) {
        latitude = builder.latitude;
        longitude = builder.longitude;
        bitmap = builder.bitmap;
        iconRes = builder.iconRes;
        anchorX = builder.anchorX;
        anchorY = builder.anchorY;
        number = builder.number;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Integer getIconRes() {
        return iconRes;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    /** The z-index; null draws at 0. */
    public Integer getNumber() {
        return number;
    }

    public T getMarker() {
        return marker;
    }

    public void setMarker(T marker) {
        this.marker = marker;
    }

    /** [latitude, longitude] where the map shows the marker; null while it is not on a map. */
    public double[] getPosition() {
        // Read from the linked map marker, not from the stored fields.
        StandInMap.Marker shown = shown();
        return shown == null ? null : new double[]{shown.getPosition().latitude, shown.getPosition().longitude};
    }

    /** The icon's size in pixels; 0 for a resource icon. */
    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    public void setIcon(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A bitmap replaces any resource icon, so refresh sends the map a null resource along with
        // the bitmap.
        this.iconRes = null;
        refresh();
    }

    public void setPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        refresh();
    }

    /** Shows the current place and icon on the map. */
    public void refresh() {
        StandInMap.Marker shown = shown();
        if (shown != null) {
            shown.setPosition(new LatLng(latitude, longitude));
            // Both icon kinds are sent every time. The builder and setIcon leave at most one of
            // them non-null.
            shown.setIcon(bitmap);
            shown.setIconRes(iconRes);
        }
    }

    public void remove() {
        StandInMap.Marker shown = shown();
        if (shown != null) {
            shown.remove();
        }
        // Once unlinked, later calls to refresh, getPosition and remove leave the map alone.
        marker = null;
    }

    private StandInMap.Marker shown() {
        return marker instanceof StandInMap.Marker ? (StandInMap.Marker) marker : null;
    }

    public static final class Builder<T> {
        private double latitude;
        private double longitude;
        private Bitmap bitmap;
        private Integer iconRes;
        /**
         * The default anchor (0.5, 1) puts the bottom centre of the icon on the point, the way a
         * pin sits.
         */
        private float anchorX = 0.5f;
        private float anchorY = 1f;
        private Integer number;

        public Builder<T> latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder<T> longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        /**
         * setLatitude, setLongitude and setIcon only pass through to latitude, longitude and
         * bitmap.
         */
        public Builder<T> setLatitude(double latitude) {
            return latitude(latitude);
        }

        public Builder<T> setLongitude(double longitude) {
            return longitude(longitude);
        }

        /** A drawable resource as the icon. */
        public Builder<T> icon(int iconRes) {
            // Choosing a resource drops any bitmap set before, and bitmap() does the reverse, so
            // whichever is called last wins.
            this.iconRes = iconRes;
            this.bitmap = null;
            return this;
        }

        public Builder<T> bitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.iconRes = null;
            return this;
        }

        public Builder<T> setIcon(Bitmap bitmap) {
            return bitmap(bitmap);
        }

        public Builder<T> anchorX(float anchorX) {
            this.anchorX = anchorX;
            return this;
        }

        public Builder<T> anchorY(float anchorY) {
            this.anchorY = anchorY;
            return this;
        }

        public Builder<T> setNumber(Integer number) {
            this.number = number;
            return this;
        }

        public MapMarker<T> build() {
            return new MapMarker<>(this);
        }
    }
}
