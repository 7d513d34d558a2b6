package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.gojo.customer.R

/**
 * A stop of a delivery (in its tracking and its receipt): pickup (position 0), merchant (1) or
 * recipient (2 and on), with its contact (phone shown with contactVisibility), address and cash
 * tags. The row opens its package details through onDetail. For shop-for-you the pickup row shows
 * the merchant the goods are bought from.
 */
class DeliveryPartyView(
    context: Context,
    party: DeliveryInfo.DeliveryParty,
    position: Int,
    contactVisibility: Int,
    recipientCount: Int,
    shopMerchant: DeliveryInfo.DeliveryParty?,
    serviceType: String?,
    onDetail: () -> Unit
) : LinearLayout(context) {

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.delivery_party_view, this, true)
        val shown = shopMerchant ?: party
        findViewById<TextView>(R.id.tvType).text = when {
            position == 0 -> context.getString(R.string.party_pickup)
            position == 1 -> context.getString(R.string.party_merchant)
            // Recipients are numbered only when there is more than one.
            recipientCount > 1 -> context.getString(R.string.party_recipient_number, position - 1)
            else -> context.getString(R.string.party_recipient)
        }
        findViewById<TextView>(R.id.tvName).text = shown.name
        findViewById<TextView>(R.id.tvPhone).text = shown.phone
        findViewById<TextView>(R.id.tvPhone).visibility = contactVisibility
        findViewById<TextView>(R.id.tvAddress).text = shown.address?.address
        val tag = findViewById<TextView>(R.id.tvTag)
        when {
            party.isCOD -> tag.setText(R.string.cod)
            party.isCOP -> tag.setText(R.string.cop)
            else -> tag.visibility = View.GONE
        }
        // The pickup has no package details, nor do the stops of a food/mart order (serviceType
        // given), whose items are on the receipt itself.
        if (position == 0 || !serviceType.isNullOrEmpty()) {
            findViewById<View>(R.id.btnDetail).visibility = View.GONE
        }
        findViewById<View>(R.id.btnDetail).setOnClickListener { onDetail() }
    }
}
