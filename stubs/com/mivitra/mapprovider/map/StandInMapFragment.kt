// Stand-in for the map SDK's map fragment and renderer (Play services maps can't draw here): keeps camera, markers and polylines in memory.
package com.mivitra.mapprovider.map

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng

class StandInMapFragment : Fragment() {
    private var map: StandInMap? = null
    private val pending = ArrayList<(StandInMap) -> Unit>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        View(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val ready = StandInMap()
        map = ready
        pending.toList().forEach { it(ready) }
        pending.clear()
    }

    /** Hands over the map once the fragment's view is there. */
    fun getMapAsync(callback: (StandInMap) -> Unit) {
        val ready = map
        if (ready != null) callback(ready) else pending.add(callback)
    }
}

class StandInMap {
    var target = LatLng(0.0, 0.0)
        private set
    var zoom = 2f
        private set
    var padding = IntArray(4)
    var myLocationEnabled = false
    var rotateGesturesEnabled = true
    var gesturesEnabled = true
    val markers = ArrayList<Marker>()
    val polylines = ArrayList<Line>()
    var onCameraMove: (() -> Unit)? = null
    /** Gets true after a move the passenger made (a drag), false after one the app made. */
    var onCameraIdle: ((Boolean) -> Unit)? = null
    var onMarkerClick: ((Marker) -> Unit)? = null

    /** Moves at once; the move and idle events follow as the SDK's would. */
    fun moveCamera(target: LatLng, zoom: Float, byUser: Boolean = false) {
        this.target = target
        this.zoom = zoom
        onCameraMove?.invoke()
        onCameraIdle?.invoke(byUser)
    }

    fun addMarker(position: LatLng, icon: Bitmap?, iconRes: Int?, anchorX: Float, anchorY: Float, zIndex: Float): Marker =
        Marker(position, icon, iconRes, anchorX, anchorY, zIndex).also { markers.add(it) }

    fun addPolyline(points: List<LatLng>, color: Int, width: Float): Line =
        Line(points, color, width).also { polylines.add(it) }

    fun clear() {
        markers.clear()
        polylines.clear()
    }

    /** What a tap on the marker does. */
    fun click(marker: Marker) {
        onMarkerClick?.invoke(marker)
    }

    inner class Marker(var position: LatLng, var icon: Bitmap?, var iconRes: Int?, val anchorX: Float, val anchorY: Float, val zIndex: Float) {
        fun remove() {
            markers.remove(this)
        }
    }

    inner class Line(val points: List<LatLng>, val color: Int, val width: Float) : com.mapbox.mapboxsdk.annotations.Polyline() {
        override fun remove() {
            polylines.remove(this)
        }
    }
}
