// Stand-in for Huawei Map Kit's Polyline (SDK not served): only remove(), as the app calls it.
package com.huawei.hms.maps.model

class Polyline {
    fun remove() {}
}
