/*
 * List adapter that renders each booking receipt as an intercity history row. getView either
 * reuses a recycled row through the ViewHolder kept in its tag or inflates a new row and caches
 * its child views. It then fills in the time, fare, status, route and a zone map image. The status
 * comes from the payment status first, then from the transaction status, and the map URL is built
 * from the view model's server URL and fleet id.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.gojo.customer.R
import java.util.Locale
import unnamed.DateFormatter as DateTimeUtils
import unnamed.PriceFormatter.Companion.instance as CurrencyUtils

class IntercityHistoryAdapter(private val mContext: Context, private val presenter: HistoryViewModel) : ArrayAdapter<BookingReceipt>(mContext, 0) {

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    inner class ViewHolder {
        lateinit var status: TextView
        lateinit var fare: TextView
        lateinit var time: TextView
        lateinit var routeName: TextView
        lateinit var mapImage: ImageView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Check if an existing view is being reused, otherwise inflate the view
        val viewHolder: ViewHolder
        val result: View
        if (convertView == null) {

            viewHolder = ViewHolder()
            // The context is cast to Activity to get its inflater, so a non-Activity context
            // throws ClassCastException here.
            val inflater = (mContext as Activity).layoutInflater
            result = inflater.inflate(R.layout.intercity_history_item, parent, false)
            viewHolder.status = result.findViewById<View>(R.id.tvStatus) as TextView
            viewHolder.fare = result.findViewById<View>(R.id.tvFare) as TextView
            viewHolder.time = result.findViewById<View>(R.id.tvTime) as TextView
            viewHolder.routeName = result.findViewById<View>(R.id.tvRouteName) as TextView
            viewHolder.mapImage = result.findViewById<View>(R.id.imvRoundMaps) as ImageView
            result.tag = viewHolder


        } else {
            // A recycled view must carry the ViewHolder tag that was set when it was inflated.
            viewHolder = convertView.tag as ViewHolder
            result = convertView
        }
        // Get the data item for this position
        val receipt = getItem(position)!!
        // Populate the data into the template view using the data object
        viewHolder.time.text = DateTimeUtils.formatDateTime(receipt.completedTime!!)
        // Both branches set visibility because a recycled row may come from a receipt with the
        // other setting.
        if (receipt.hideFare) {
            setViewInvisible(viewHolder.fare)
        } else {
            viewHolder.fare.visibility = View.VISIBLE
            viewHolder.fare.text = CurrencyUtils.formatCurrency(receipt.currencyISOCharged, receipt.total)
        }
        val paymentStatus = receipt.paymentStatus
        // Payment status is matched exactly and case-sensitively, and it overrides the transaction
        // status.
        if (paymentStatus == "pending") {
            viewHolder.status.setTextColor(Color.parseColor("#de6c59"))
            viewHolder.status.setText(R.string.pending_payment)
        } else if (paymentStatus == "partial") {
            viewHolder.status.setTextColor(Color.parseColor("#de6c59"))
            viewHolder.status.setText(R.string.partial_payment)
        } else {
            val transactionStatus = receipt.transactionStatus
            // Lowercasing with Locale.ROOT lets "Canceled" match, and a null or unknown status
            // shows as completed.
            when (transactionStatus?.lowercase(Locale.ROOT)) {
                "incident" -> {
                    viewHolder.status.setTextColor(Color.parseColor("#EE6352"))
                    viewHolder.status.setText(R.string.incident)
                }
                "canceled" -> {
                    viewHolder.status.setTextColor(Color.parseColor("#EE6352"))
                    viewHolder.status.setText(R.string.canceled)
                }
                "noshow" -> {
                    viewHolder.status.setTextColor(Color.parseColor("#EE6352"))
                    viewHolder.status.setText(R.string.noshow)
                }
                else -> {
                    viewHolder.status.setTextColor(Color.parseColor("#4FAF4F"))
                    viewHolder.status.setText(R.string.status_completed)
                }
            }
        }
        // Plain concatenation, so the server URL must end with a slash; for example, fleet 7 and
        // zone 12 give <server>images/7/zone/12.png.
        val mapPath = presenter.getServerUrl() + "images/" + presenter.getFleetId() + "/zone/" + receipt.routeToZoneId + ".png"
        val request = Glide.with(context).load(mapPath)
        request.placeholder(R.drawable.bg_city_default)
        request.error(R.drawable.bg_city_default)
        request.into(viewHolder.mapImage)
        // Joins the origin and destination zone names, for example "A - B".
        val routeName = String.format("%s - %s", receipt.routeFromZone, receipt.routeToZone)
        viewHolder.routeName.text = routeName
        // Return the completed view to render on screen
        return result
    }
}
