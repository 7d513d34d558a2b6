package unnamed

import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat

/**
 * Lists a delivery's stops (pickup, merchants, recipients) in a container, a row each: its number
 * when the order has several stops, its address, and the sub-address when the item asks for it.
 */
object DeliveryLocationRenderer {

    fun render(
        deliveryLocation: List<LocationItem>,
        llLocationContainer: LinearLayoutCompat,
        isOneStopLocation: Boolean,
        showMapRoute: Boolean
    ) {
        deliveryLocation.forEachIndexed { position, item ->
            val row = TextView(llLocationContainer.context)
            val address = item.location?.let { AddressUtilsKt.address(it) } ?: ""
            val number = item.index ?: (position + 1)
            val text = StringBuilder()
            if (!isOneStopLocation && item.showIndex) text.append(number).append(". ")
            text.append(address)
            if (item.showSubAddress && !item.subAddress.isNullOrEmpty()) text.append('\n').append(item.subAddress)
            row.text = text
            llLocationContainer.addView(row)
        }
    }
}
