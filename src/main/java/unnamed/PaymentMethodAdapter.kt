package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gojo.customer.R

/**
 * The top-up sheet's methods (saved cards and wallets): each with its icon and name or mask, the
 * one of selectedCardId marked. Taps are read by the list's RecyclerItemTouchListener.
 */
class PaymentMethodAdapter(
    private val cards: List<PaymentCard2>,
    private val selectedCardId: String?,
    private val imageBaseUrl: String
) : RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvMethod: TextView = view.findViewById(R.id.tvMethod)
        val imvSelected: ImageView = view.findViewById(R.id.imvSelected)
    }

    override fun getItemCount(): Int = cards.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.payment_method_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val card = cards[position]
        val logoUrl = if (card.logo.isNullOrEmpty()) null else imageBaseUrl + card.logo
        PaymentCard2.Companion.bindMethodView(card, holder.tvMethod, true, logoUrl)
        holder.imvSelected.visibility = if (card.id != null && card.id == selectedCardId) View.VISIBLE else View.INVISIBLE
    }
}
