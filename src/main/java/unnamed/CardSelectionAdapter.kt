/*
 * Renders payment cards as list rows that show the holder name, a masked number or a wallet
 * balance, a logo, and a selection mark on one row. Callers set the selected position, which
 * redraws the list, and the balance, which appears on the next redraw. Each row keeps a view
 * holder in its tag. The holder records the card it currently shows, and its two edit fields write
 * typed text back into that card.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import java.util.Locale
import unnamed.PriceFormatter.Companion.instance as PriceFormat

class CardSelectionAdapter(
    private val mContext: Context,
    private val useBankLogo: Boolean,
    private val isPaxWalletEnabled: Boolean
) : ArrayAdapter<PaymentCard2>(mContext, 0) {
    private var selectedPosition = 0
    private var selectedBalance: CurrencyValue? = null
    /**
     * Null when the list is empty or the position is out of range, since getItem throws there and
     * any throwable is caught.
     */
    val selectedCard: PaymentCard2?
        get() = try {
            getItem(selectedPosition)
        } catch (e: Throwable) {
            null
        }

    fun setSelectedBalance(e: CurrencyValue?) {
        selectedBalance = e
    }

    fun setSelectedPosition(pos: Int) {
        selectedPosition = pos
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: CardViewHolder
        val card: View
        if (convertView == null) {
            holder = CardViewHolder()
            // Requires the adapter's context to be an Activity; any other context fails this cast.
            card = (mContext as Activity).layoutInflater.inflate(R.layout.card_selection_item, parent, false)
            holder.cbDefault = card.findViewById(R.id.cbDefault)
            holder.tvCardHolder = card.findViewById(R.id.tvCardHolder)
            holder.tvCardNumber = card.findViewById(R.id.tvCardNumber)
            holder.imCardImage = card.findViewById(R.id.imCardImage)
            holder.edtClient = card.findViewById(R.id.edtClient)
            holder.edtCharge = card.findViewById(R.id.edtCharge)
            // The watchers go through boundCard instead of capturing a card, because a recycled
            // holder shows different cards over time.
            holder.edtClient.addTextWatcher { holder.boundCard?.clientId = it }
            holder.edtCharge.addTextWatcher { holder.boundCard?.chargeCode = it }
            holder.mContainClient = card.findViewById(R.id.containClient)
            holder.tvWarningCreditExcess = card.findViewById(R.id.tvWarningCreditExcess)
            card.tag = holder
        } else {
            holder = convertView.tag as CardViewHolder
            card = convertView
        }
        val c = getItem(position)!!
        val cardBrand = getCardBrandIcon(c.cardType!!.lowercase(Locale.US), useBankLogo)
        // Cleared while the fields are refilled so the watchers write nothing; otherwise the
        // previous card would receive the new card's client id and charge code.
        holder.boundCard = null
        holder.edtClient.setText(c.clientId)
        holder.edtCharge.setText(c.chargeCode)
        holder.boundCard = c
        holder.tvCardHolder.text = PaymentCard2.Companion.getDisplayName(c, context)
        holder.imCardImage.tag = position
        val sessionKey = (context as? AppActivity2<*>)?.viewModel?.sessionKey
        loadPositionedImage(position, sessionKey, c.logo, cardBrand, holder.imCardImage)
        val isPaxWallet = c.cardType!!.lowercase(Locale.US) == "paxwallet"
        if (isPaxWalletEnabled && isPaxWallet) {
            holder.tvWarningCreditExcess.showView()
        } else {
            holder.tvWarningCreditExcess.hideView()
        }
        // The wallet balance takes priority over any mask, but only once a balance has been set.
        if (isPaxWallet && selectedBalance != null) {
            holder.tvCardNumber.showView()
            holder.tvCardNumber.text = PriceFormat.formatCurrency(selectedBalance!!.currencyISO, selectedBalance!!.value)
        } else if (!TextUtils.isEmpty(c.cardMask)) {
            // For type 1, a mask longer than four characters becomes the holder name, a space, a
            // star and the last four characters, such as '... *1111'; shorter masks stay as they
            // are. Type 0 becomes a star plus at most the last four characters, so
            // '4111111111111111' shows as '*1111'.
            var maskedCard = c.cardMask!!
            if (c.type == 1) {
                if (maskedCard.length > 4) {
                    maskedCard = String.format(Locale.US, "%s *%s", c.cardHolder, maskedCard.takeLast(4))
                }
            }
            if (c.type == 0) {
                maskedCard = String.format(Locale.US, "*%s", maskedCard.takeLast(4))
            }
            holder.tvCardNumber.showView()
            holder.tvCardNumber.text = maskedCard
        } else {
            holder.tvCardNumber.hideView()
        }
        holder.mContainClient.hideView()
        holder.cbDefault.isSelected = selectedPosition == position
        return card
    }

    inner class CardViewHolder {
        lateinit var tvCardHolder: TextView
        lateinit var tvCardNumber: TextView
        lateinit var tvWarningCreditExcess: TextView
        lateinit var cbDefault: ImageView
        lateinit var imCardImage: ImageView
        lateinit var edtClient: EditText
        lateinit var edtCharge: EditText
        lateinit var mContainClient: View
        var boundCard: PaymentCard2? = null
    }
}
