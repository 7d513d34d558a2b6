// Stand-in for Mapbox's legacy Polyline annotation (SDK not served): only remove(), as the app calls it.
package com.mapbox.mapboxsdk.annotations

open class Polyline {
    open fun remove() {}
}
