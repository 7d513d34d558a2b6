package unnamed

import android.os.Bundle
import android.view.View
import android.widget.ListView
import com.gojo.customer.R

/**
 * One page of the booking's payment-method picker: the passenger's methods (the wallet with its balance), one selected. A
 * page starts on the booking's current method where it lists it.
 */
class WalletFragment : BaseFragment<HomeViewModel>() {
    private var defaultSelected = false
    private var adapter: CardSelectionAdapter? = null

    override fun getLayoutId(): Int = R.layout.wallet_frag

    fun setDefaultSelected(selected: Boolean) {
        defaultSelected = selected
    }

    fun getSelectedCard(): PaymentCard2? = adapter?.selectedCard

    /** Puts the card (e.g. one just added) in the list if missing, and selects it. */
    fun setSelectedCard(card: PaymentCard2) {
        val adapter = adapter ?: return
        var position = (0 until adapter.count).firstOrNull { adapter.getItem(it)?.id == card.id } ?: -1
        if (position == -1) {
            adapter.add(card)
            position = adapter.count - 1
        }
        adapter.setSelectedPosition(position)
    }

    /** Shows the methods again as the view model has them now, keeping the selection. */
    fun updatePaymentState() {
        val adapter = adapter ?: return
        val selectedId = adapter.selectedCard?.id
        adapter.clear()
        adapter.addAll(viewModel!!.getRateList())
        val position = (0 until adapter.count).firstOrNull { adapter.getItem(it)?.id == selectedId } ?: 0
        adapter.setSelectedPosition(position)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cardAdapter = CardSelectionAdapter(requireActivity(), viewModel!!.isCustomizeWalletEnabled(), false)
        adapter = cardAdapter
        cardAdapter.addAll(viewModel!!.getRateList())
        cardAdapter.setSelectedBalance(viewModel!!.getBookingForm().walletResponse?.map(viewModel!!.getCurrencyIso()))
        val current = viewModel!!.getBookingForm().paymentCardLive.value
        val position = (0 until cardAdapter.count).firstOrNull { cardAdapter.getItem(it)?.id == current?.id } ?: 0
        cardAdapter.setSelectedPosition(position)
        val listView = view.findViewById<ListView>(R.id.lvPaymentMethods)
        listView.adapter = cardAdapter
        listView.setOnItemClickListener { _, _, position, _ -> cardAdapter.setSelectedPosition(position) }
    }
}
