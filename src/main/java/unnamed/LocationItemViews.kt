package unnamed

import android.view.ViewGroup
import android.widget.TextView

/**
 * Lists the places in container, a row each: the number when showIndex and the item asks for it,
 * the address (Location2.shortAddress in the fleet's addressType), and the
 * sub-address under it when showSubAddress and the item has one.
 */
fun List<LocationItem>.bindItems(container: ViewGroup, showIndex: Boolean, addressType: Int, showSubAddress: Boolean) {
    forEachIndexed { position, item ->
        val row = TextView(container.context)
        val address = item.location?.shortAddress(addressType) ?: ""
        val text = StringBuilder()
        if (showIndex && item.showIndex) text.append(item.index ?: (position + 1)).append(". ")
        text.append(address)
        if (showSubAddress && item.showSubAddress && !item.subAddress.isNullOrEmpty()) text.append('\n').append(item.subAddress)
        row.text = text
        container.addView(row)
    }
}

/** A trip's places on the booking's sheet: numbered, in the fleet's address form (dataSource). */
fun List<LocationItem>.bindLocationItems(view: ViewGroup, dataSource: Int) = bindItems(view, true, dataSource, false)

/** A delivery's stops with their contacts; the pickup rows carry iconRes (a merchant's or shop's icon) when given. */
fun List<LocationItem>.bindDeliveryLocations(view: ViewGroup, displayMode: Int, iconRes: Int? = null) {
    val first = view.childCount
    bindItems(view, true, displayMode, true)
    if (iconRes != null) {
        forEachIndexed { i, item ->
            if (item.type == LocationType.PICKUP) {
                (view.getChildAt(first + i) as TextView).setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
            }
        }
    }
}
