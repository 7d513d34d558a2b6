package unnamed

import android.content.Context
import com.gojo.customer.R

/**
 * The label of a booking's payment type (the codes of BookingReceipt.getPaymentIcon): 1 cash,
 * 5 direct invoicing, 7 prepaid, 6 external, 8 QR code, 13 wallet (the fleet's wallet name when
 * it has one), 14 Touch 'n Go, 16 and 17 a parcel's cash by the sender or recipient, 20 Vipps; any other code is a
 * personal card.
 */
object PaymentFormatter {

    @JvmStatic
    fun format(context: Context, paymentType: Int?, walletName: String?): String = when (paymentType) {
        1 -> context.getString(R.string.cash)
        5 -> context.getString(R.string.direct_invoicing)
        6 -> context.getString(R.string.payment_external)
        7 -> context.getString(R.string.payment_prepaid)
        8 -> context.getString(R.string.qr_code)
        13 -> if (walletName.isNullOrEmpty()) context.getString(R.string.wallet) else walletName
        14 -> context.getString(R.string.tng_ewallet)
        16 -> context.getString(R.string.cash_by_sender_short)
        17 -> context.getString(R.string.cash_by_recipient_short)
        20 -> context.getString(R.string.vipps)
        else -> context.getString(R.string.personal_card)
    }

    /** As format, with a personal card shown by its masked number (e.g. "*1111") when known. */
    @JvmStatic
    fun getPaymentMethodName(context: Context, paymentType: Int?, walletName: String?, cardMask: String?): String =
        when (paymentType) {
            1, 5, 6, 7, 8, 13, 14, 16, 17, 20 -> format(context, paymentType, walletName)
            else -> if (cardMask.isNullOrEmpty()) format(context, paymentType, walletName) else "*" + cardMask.takeLast(4)
        }
}
