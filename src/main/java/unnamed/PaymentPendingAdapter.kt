/*
 * Lists bookings that still have money owed. Each row shows the booking id, the completion time,
 * the pending amount in the adapter's single currency and a status label. The completion time is
 * formatted with the destination zone and the presenter's time zone. A ViewHolder caches the four
 * text views when a row is first inflated and is reused from the view tag after that.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.gojo.customer.R

class PaymentPendingAdapter(
        var mContext: Context,
        val presenter: PaymentPendingPresenter,
        val currency: String) : ArrayAdapter<BookingListResponse.Booking>(mContext, 0) {

    /**
     * The fields are lateinit and are filled only when getView inflates a new row, so reading them
     * before then throws.
     */
    inner class ViewHolder {
        lateinit var bookIdView: TextView
        lateinit var timeView: TextView
        lateinit var amountView: TextView
        lateinit var statusView: TextView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val v = if (convertView == null) {
            holder = ViewHolder()
            // The context must be an Activity, or this cast throws ClassCastException.
            val listener = mContext as Activity
            val view = listener.layoutInflater.inflate(R.layout.payment_pending_item, parent, false)
            holder.bookIdView = view.findViewById(R.id.tvBookId)
            holder.timeView = view.findViewById(R.id.tvTime)
            holder.amountView = view.findViewById(R.id.tvAmount)
            holder.statusView = view.findViewById(R.id.tvStatus)
            view.tag = holder
            view
        } else {
            holder = convertView.tag as ViewHolder
            convertView
        }

        // The item, its bookId and its completedTime must be non-null, or the !! checks throw
        // NullPointerException.
        val item = getItem(position)!!
        holder.bookIdView.text = String.format("#%s", item.bookId!!)
        holder.timeView.text = DateFormatter.instance.formatDateWithZone(item.completedTime!!,
                item.timeZoneDestination, presenter.timeZone())
        // A missing pending amount is shown as a zero amount rather than left blank.
        holder.amountView.text = PriceFormatter.instance.formatCurrency(currency, item.pendingAmount ?: 0.0)
        // Any status other than "partial" or "pending" clears the label, so a recycled row never
        // keeps an earlier status.
        when (item.paymentStatus) {
            "partial" -> holder.statusView.setText(R.string.partial_payment)
            "pending" -> holder.statusView.setText(R.string.pending_payment)
            else -> holder.statusView.text = ""
        }
        return v
    }
}
