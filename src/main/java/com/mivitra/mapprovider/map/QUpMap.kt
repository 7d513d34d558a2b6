package com.mivitra.mapprovider.map

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import unnamed.MapMarker
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh

/**
 * The map view the screens use, whichever map SDK draws it: camera, markers, polylines, padding,
 * gestures and the projection between screen points and coordinates (Web Mercator, as the SDKs use).
 * The SDK's map lives in a fragment inside this view.
 */
class QUpMap(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /** What the map tells the screen; each screen overrides what it needs. */
    abstract class MapListener {
        open fun onMapReady() {}
        /** setup ran again on a map that was already there. */
        open fun onMapRefresh() {}
        open fun onEnabledChanged(enabled: Boolean) {}
        open fun onCameraMove() {}
        /** A move the passenger made (a drag) has ended; a move the app makes tells only the idle listener. */
        open fun onCameraMoveEnd() {}
    }

    private var map: StandInMap? = null
    private var listener: MapListener? = null
    private var cameraIdleListener: (() -> Unit)? = null
    private var markerClickListener: ((Any) -> Unit)? = null
    private val padding = IntArray(4)
    private var myLocationEnabled = false
    private var rotateGesturesEnabled = true
    private var gesturesEnabled = true
    private var providerType = 0

    /**
     * Puts the map into this view and moves it to target; listener hears when it is ready.
     * mapSettings is the provider type the settings chose (getProviderType gives it back).
     */
    @JvmOverloads
    fun setup(fragmentManager: FragmentManager, myLocationEnabled: Boolean, target: LatLng?, listener: MapListener, mapSettings: Int = 0) {
        this.listener = listener
        this.myLocationEnabled = myLocationEnabled
        this.providerType = mapSettings
        val ready = map
        if (ready != null) {
            ready.myLocationEnabled = myLocationEnabled
            if (target != null) ready.moveCamera(target, ready.zoom)
            listener.onMapRefresh()
            return
        }
        if (id == View.NO_ID) id = View.generateViewId()
        val fragment = StandInMapFragment()
        fragmentManager.beginTransaction().replace(id, fragment).commitAllowingStateLoss()
        fragment.getMapAsync { created ->
            map = created
            created.padding = padding.copyOf()
            created.myLocationEnabled = this.myLocationEnabled
            created.rotateGesturesEnabled = rotateGesturesEnabled
            created.gesturesEnabled = gesturesEnabled
            created.onCameraMove = { this.listener?.onCameraMove() }
            created.onCameraIdle = { byUser ->
                if (byUser) this.listener?.onCameraMoveEnd()
                cameraIdleListener?.invoke()
            }
            created.onMarkerClick = { marker -> markerClickListener?.invoke(marker) }
            created.moveCamera(target ?: created.target, if (target != null) DEFAULT_ZOOM else created.zoom)
            this.listener?.onMapReady()
        }
    }

    /** setup with a plain ready callback and the same padding on every side. */
    fun initMap(fragmentManager: FragmentManager, myLocationEnabled: Boolean, target: LatLng?, onReady: () -> Unit, mapPadding: Int = 0) {
        setMapPadding(mapPadding, mapPadding, mapPadding, mapPadding)
        setup(fragmentManager, myLocationEnabled, target, object : MapListener() {
            override fun onMapReady() = onReady()
        })
    }

    fun getProviderType(): Int = providerType

    // The map fragment follows the host's lifecycle by itself.
    fun onResume() {}

    fun onPause() {}

    fun setMyLocationEnabled(enabled: Boolean) {
        myLocationEnabled = enabled
        map?.myLocationEnabled = enabled
    }

    fun setRotateGesturesEnabled(enabled: Boolean) {
        rotateGesturesEnabled = enabled
        map?.rotateGesturesEnabled = enabled
    }

    fun setGestureEnable(enabled: Boolean) {
        if (gesturesEnabled == enabled) return
        gesturesEnabled = enabled
        map?.gesturesEnabled = enabled
        listener?.onEnabledChanged(enabled)
    }

    fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int) {
        padding[0] = left
        padding[1] = top
        padding[2] = right
        padding[3] = bottom
        map?.padding = padding.copyOf()
    }

    fun setOnCameraIdleListener(listener: () -> Unit) {
        cameraIdleListener = listener
    }

    /** listener gets the map's own marker, as MapMarker.getMarker holds it. */
    fun setOnMarkerClick(listener: (Any) -> Unit) {
        markerClickListener = listener
    }

    val zoomLevel: Float?
        get() = map?.zoom

    fun getCameraTarget(): LatLng? = map?.target

    /** The point at the middle of the padded area: the camera target. */
    fun getCenterLatLng(): LatLng? = map?.target

    fun moveCamera(target: LatLng, animate: Boolean) {
        val map = map ?: return
        map.moveCamera(target, map.zoom)
    }

    fun moveTo(target: LatLng, animate: Boolean) = moveCamera(target, animate)

    fun zoomTo(zoom: Float) {
        val map = map ?: return
        map.moveCamera(map.target, zoom.coerceIn(MIN_ZOOM, MAX_ZOOM))
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit inside the padded area less
     * padding px on each side. Before the view has a size only the centre moves.
     */
    @JvmOverloads
    fun zoomToBounds(bounds: LatLngBounds, padding: Int = 0, animate: Boolean = false) {
        val map = map ?: return
        val sw = mercator(bounds.southwest)
        val ne = mercator(bounds.northeast)
        var dx = ne[0] - sw[0]
        if (dx < 0) dx += 1.0 // across the antimeridian
        val dy = sw[1] - ne[1]
        var centreX = sw[0] + dx / 2
        if (centreX >= 1) centreX -= 1.0
        val centre = fromMercator(centreX, sw[1] - dy / 2)
        val w = width - this.padding[0] - this.padding[2] - 2 * padding
        val h = height - this.padding[1] - this.padding[3] - 2 * padding
        if (w <= 0 || h <= 0) {
            map.moveCamera(centre, map.zoom)
            return
        }
        val tile = TILE_DP * resources.displayMetrics.density
        val zoomX = if (dx > 0) log2(w / (dx * tile)) else MAX_ZOOM.toDouble()
        val zoomY = if (dy > 0) log2(h / (dy * tile)) else MAX_ZOOM.toDouble()
        map.moveCamera(centre, min(zoomX, zoomY).toFloat().coerceIn(MIN_ZOOM, MAX_ZOOM))
    }

    fun fitBounds(bounds: LatLngBounds, padding: Int) = zoomToBounds(bounds, padding, true)

    fun fitBounds(bounds: LatLngBounds) = fitBounds(bounds, 0)

    /** Puts the camera's target at the screen point (e.g. the tip of a pin over the map), by padding the map. */
    fun setFocus(point: Point) {
        val location = IntArray(2)
        getLocationOnScreen(location)
        val x = point.x - location[0]
        val y = point.y - location[1]
        setMapPadding(maxOf(0, 2 * x - width), maxOf(0, 2 * y - height), maxOf(0, width - 2 * x), maxOf(0, height - 2 * y))
    }

    fun toScreenLocation(latLng: LatLng): Point? {
        val map = map ?: return null
        val world = worldSize(map.zoom)
        val p = mercator(latLng)
        val c = mercator(map.target)
        return Point(
            (centreX() + (p[0] - c[0]) * world).toInt(),
            (centreY() + (p[1] - c[1]) * world).toInt()
        )
    }

    fun fromScreenLocation(point: Point): LatLng? {
        val map = map ?: return null
        val world = worldSize(map.zoom)
        val c = mercator(map.target)
        val x = c[0] + (point.x - centreX()) / world
        return fromMercator(x - floor(x), c[1] + (point.y - centreY()) / world)
    }

    /** Puts the marker on the map; returns the map's own marker, to keep with MapMarker.setMarker. */
    fun addMarker(marker: MapMarker<*>): Any? = map?.addMarker(
        LatLng(marker.latitude, marker.longitude), marker.bitmap, marker.iconRes,
        marker.anchorX, marker.anchorY, (marker.number ?: 0).toFloat()
    )

    /** color as "#RRGGBB", width in dp; returns the map's own polyline. */
    fun addPolyline(options: PolylineOptions, color: String, width: Int): Any? =
        map?.addPolyline(ArrayList(options.points), Color.parseColor(color), width * resources.displayMetrics.density)

    fun clear() {
        map?.clear()
    }

    private var dragFrom: Point? = null

    /** A finger drawn over the map moves it with the finger; the move ends where it is lifted. */
    @android.annotation.SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val map = map?.takeIf { gesturesEnabled } ?: return false
        val from = dragFrom
        if (event.actionMasked == MotionEvent.ACTION_DOWN) dragFrom = Point(event.x.toInt(), event.y.toInt())
        if (event.actionMasked == MotionEvent.ACTION_UP && from != null) {
            dragFrom = null
            val centre = Point((centreX() + from.x - event.x).toInt(), (centreY() + from.y - event.y).toInt())
            fromScreenLocation(centre)?.let { map.moveCamera(it, map.zoom, byUser = true) }
        }
        return true
    }

    private fun centreX() = (padding[0] + width - padding[2]) / 2.0

    private fun centreY() = (padding[1] + height - padding[3]) / 2.0

    private fun worldSize(zoom: Float) = TILE_DP * resources.displayMetrics.density * 2.0.pow(zoom.toDouble())

    companion object {
        private const val TILE_DP = 256.0
        private const val DEFAULT_ZOOM = 16f
        private const val MIN_ZOOM = 2f
        private const val MAX_ZOOM = 21f

        /** x, y in 0..1 across the Web Mercator world, y growing southwards. */
        private fun mercator(latLng: LatLng): DoubleArray {
            val siny = sin(latLng.latitude * PI / 180).coerceIn(-0.9999, 0.9999)
            return doubleArrayOf((latLng.longitude + 180) / 360, 0.5 - ln((1 + siny) / (1 - siny)) / (4 * PI))
        }

        private fun fromMercator(x: Double, y: Double): LatLng =
            LatLng(atan(sinh(PI - 2 * PI * y)) * 180 / PI, x * 360 - 180)
    }
}
