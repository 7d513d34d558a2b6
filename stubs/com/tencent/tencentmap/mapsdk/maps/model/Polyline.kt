// Stand-in for the Tencent map SDK's Polyline (SDK not served): only remove(), as the app calls it.
package com.tencent.tencentmap.mapsdk.maps.model

class Polyline {
    fun remove() {}
}
