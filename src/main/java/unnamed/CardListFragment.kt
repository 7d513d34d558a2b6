/*
 * Shows the payment cards of one zone, chosen by the crossZone flag, and lets the user set a
 * default card, select cards for deletion and start adding a card. Settings arrive as an
 * AddCardRequest under "cardData", from newInstance arguments or saved state. The list is built
 * one second after the view is created, again on resume after a pause, or when a cards response or
 * an added card arrives while no adapter exists. The fragment keeps its own cards list next to the
 * adapter and changes both, then posts CardsUpdatedEvent on the bus. Deletion has two phases: the
 * delete menu sends the selected cards to the view model, and the reply comes back through the
 * getCcInfo observer.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.gojo.customer.R
import com.ralvalix.pegasus.ui.card.AddCardActivity
import com.mivitra.lib.ui.CustomLayoutManager
import com.mivitra.lib.ui.TextView
import com.squareup.otto.Subscribe
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CardListFragment @Inject constructor() : BaseFragment<HomeViewModel>(),
    RecyclerItemTouchListener.OnItemClickListener {

    /**
     * Selects which zone's cards are listed, and whether tokens are switched as cross-zone; cards
     * added for the other zone are ignored.
     */
    private var crossZone: Boolean = false
    private var addCard: ApiResponse.AddCardInfo? = null
    private var cardAdapter: CardAdapter? = null
    private var deleteMenuItem: MenuItem? = null
    /**
     * True while at least one card is selected; in that mode a tap toggles selection instead of
     * setting the default.
     */
    private var selectionMode: Boolean = false
    private var paused = false
    private var selectedCards = ArrayList<PaymentCard2>()

    var cards = ArrayList<PaymentCard2>()

    override fun onItemClick(view: View, position: Int) {
        // A position of -1 means the tap did not land on an item.
        if (position == -1) return
        if (selectionMode) {
            toggleSelection(position)
            return
        }
        setDefaultCard(position)
    }

    private fun updateEmptyState() {
        // Checks the view model's zone list before the type-6 filter, so the message can stay
        // hidden while the shown list is empty.
        val cardsList = viewModel?.getCardsByZone(crossZone)
        if (cardsList.isNullOrEmpty()) {
            getView()?.findViewById<TextView>(R.id.tvNoMethod)?.showView()
        } else {
            getView()?.findViewById<TextView>(R.id.tvNoMethod)?.hideView()
        }
    }

    private fun handleDeleteResponse(cc: DeleteResponse) {

        if (cc.returnCode == 200) {
            // last default card among the deleted ones
            var defaultCard: PaymentCard2? = null

            // Each deleted card has its payment card cleared with null, except a default one,
            // which keeps its token. The local token is used when present, otherwise the cross
            // token.
            for (c in selectedCards) {
                if (c.isDefault) {
                    viewModel!!.setPaymentCard(c, c.localToken ?: c.crossToken)
                    defaultCard = c
                } else {
                    viewModel!!.setPaymentCard(c, null)
                }
                cards.remove(c)
            }

            cardAdapter!!.removeCards(selectedCards)
            deleteMenuItem?.isVisible = false
            selectionMode = false
            updateEmptyState()

            // promote a remaining card with the same gateway as the deleted default card
            val replacement = cards.firstOrNull { it.gateway == defaultCard?.gateway }
            if (replacement != null) {
                // mark new default locally and in repository
                cards[cards.indexOf(replacement)].isDefault = true
                val crossZone = replacement.isCrossZone
                viewModel!!.setDefaultCard(replacement.id)
                if (!crossZone) {
                    // switchToken takes the local token with false for a same-zone card and the
                    // cross token with true for a cross-zone card; the !! assumes the matching
                    // token is present.
                    viewModel!!.switchToken(replacement.localToken!!, false)
                } else {
                    viewModel!!.switchToken(replacement.crossToken!!, true)
                }
            }

            cardAdapter!!.notifyDataSetChanged()
            bus.post(CardsUpdatedEvent())
        } else {
            activity?.showErrorToastRes(R.string.error_connection, false)
        }

    }

    private fun setupCardList() {
        updateEmptyState()
        // Exclude cards of type 6 when enabled
        val cards = viewModel!!.getCardsByZone(crossZone)
        val isPromoEnabled = viewModel!!.getPromoDetails()?.enable == true
        this.cards = if (isPromoEnabled) {
            ArrayList(cards.filter { it.type != 6 })
        } else {
            ArrayList(cards)
        }

        // This checks the shown list, so no adapter is built when every card is filtered out.
        if (this.cards.isNotEmpty()) {
            cardAdapter = CardAdapter(this.cards, viewModel!!)
            // A single pax wallet is handed to the adapter
            val paxWallet = viewModel!!.getCards().value?.paxWallet?.takeIf { it.size == 1 }
            // Only when the wallet list holds exactly one entry; with zero or several, no amount
            // is set.
            if (paxWallet != null) cardAdapter!!.setAmount(paxWallet[0])

            val recyclerView = requireView().findViewById<RecyclerView>(R.id.rvCards)
            // An existing adapter means this ran before and the touch listener is already
            // attached, so repeated builds do not stack listeners.
            val hasListener = recyclerView.adapter != null
            recyclerView.layoutManager = CustomLayoutManager(recyclerView.context)
            recyclerView.adapter = cardAdapter
            if (!hasListener) recyclerView.addOnItemTouchListener(
                RecyclerItemTouchListener(recyclerView.context, this, recyclerView)
            )
        } else {
            getView()?.findViewById<TextView>(R.id.tvNoMethod)?.showView()
        }

        // The add-card button is shown for cross-zone lists, or when location is shared.
        if (viewModel!!.isLocationShared() || crossZone) {
            getView()?.findViewById<TextView>(R.id.addCard)!!.showView()
        }
    }

    override fun getLayoutId(): Int =
        R.layout.list_cards_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        requireView().findViewById<TextView>(R.id.tvNoMethod).hideView()
        requireView().findViewById<TextView>(R.id.addCard).hideView()

        // Arguments are read first and saved state second, so a restored state overrides the
        // arguments. Both use the "cardData" key written by newInstance and onSaveInstanceState.
        arguments?.apply {
            (getSerializable("cardData") as AddCardRequest).also {
                crossZone = it.isCrossZone
                addCard = it.addCard
            }
        }

        savedInstanceState?.apply {
            (getSerializable("cardData") as AddCardRequest).also {
                crossZone = it.isCrossZone
                addCard = it.addCard
            }
        }

        requireView().findViewById<TextView>(R.id.addCard).setClickLogger {
            launchAddCard()
        }

        viewModel!!.getCcInfo().observe(viewLifecycleOwner, Observer {
            handleDeleteResponse(it!!)
        })

        // Defer initial setup by one second
        getView()?.findViewById<TextView>(R.id.tvNoMethod)?.postDelayed({
            if (isAdded) {
                setupCardList()
                ClickBinder.refresh()
            }
        }, 1000)
    }

    private fun handleCardAdded(w: PaymentCard2) {
        // Ignore cards added for the other zone
        if (crossZone != w.isCrossZone) return

        

        if (cardAdapter != null) {
            // Action 0 puts the card at the top. Action 3 does the same but first clears every
            // other default, so the new card is the only default. Any other action only hides the
            // empty message and refreshes.
            when (w.action) {
                0 -> {
                    cards.add(0, w)
                    cardAdapter?.addCard(w)
                }
                3 -> {
                    // the new card becomes the only default one
                    cards.forEach { it.isDefault = false }
                    cards.add(0, w)
                    cardAdapter?.addCard(w)
                    viewModel!!.setDefaultCard(w.getID)
                }
            }

            requireView().findViewById<TextView>(R.id.tvNoMethod).hideView()
            // A card's default flag alone changes how the whole list draws, hence a full refresh
            // rather than one item.
            requireActivity().runOnUiThread { cardAdapter!!.notifyDataSetChanged() }

        } else {
            // No adapter yet: build the list
            setupCardList()
        }
    }

    private fun setDefaultCard(position: Int) {
        var index = 0
        // Marks exactly one card as default. For example, with three cards and position 1, cards 0
        // and 2 get false and card 1 gets true, its token switched and its action set to 3.
        while (index < cards.size) {
            val w = cards[index]
            if (index == position) {
                w.isDefault = true
                if (!w.isCrossZone)
                    viewModel!!.switchToken(w.localToken!!, false)
                else viewModel!!.switchToken(w.crossToken!!, true)
                w.action = 3
                cardAdapter!!.refreshBoundHolder()
                //store the default card
                viewModel!!.setDefaultCard(w.getID)
            } else {
                w.isDefault = false
            }
            index++
        }
        cardAdapter?.notifyDataSetChanged()
        bus.post(CardsUpdatedEvent())
    }

    override fun onItemLongClick(view: View?, position: Int) {
        if (position == -1) return
        val card = cards[position]
        // Only type 0 cards can be selected. The first long press clears any earlier selection
        // before starting a new one.
        if (card.type == 0) {
            deleteMenuItem?.isVisible = true
            if (!selectionMode) { selectedCards.clear(); selectionMode = true }
            toggleSelection(position)
        }
    }

    private fun toggleSelection(position: Int) {
        if (position == -1) return
        val w = cards[position]
        if (w.type == 0) {
            // Tapping a selected card removes it. When the last one is removed, selection mode and
            // the delete item both turn off, so the next tap sets the default again.
            if (selectedCards.contains(w)) selectedCards.remove(w) else selectedCards.add(w)
            (requireView().findViewById<RecyclerView>(R.id.rvCards).adapter as CardAdapter).setSelectedCards(selectedCards)
            deleteMenuItem?.isVisible = selectedCards.isNotEmpty()
            selectionMode = selectedCards.isNotEmpty()
        }
    }
    private fun launchAddCard() {
        addCard ?: return
        // Warn the user about missing public key for Stripe
        val gateway = viewModel!!.getCardDetails("credit")?.gateway ?: "Stripe"
        val publicKey = addCard?.publicKey
        if ("Stripe" == gateway && (publicKey == null || publicKey.isEmpty())) {
            requireActivity().showErrorToastRes(R.string.error_415, false)
            return
        }
        // Request code 1 is the one onActivityResult handles.
        startActivityForResult(AddCardActivity.createIntent(requireContext(), AddCardRequest(addCard = addCard, isCrossZone = crossZone)), 1)
    }

    protected fun deleteSelectedCards() {
        if (selectedCards.size == 0) return
        // Every card in the request carries the same gateway, taken from the credit card details
        // rather than from each card.
        val gateway = viewModel!!.getCardDetails("credit")?.gateway ?: "Stripe"
        val jCards = JSONArray()
        for (i in 0 until selectedCards.size) {
            val w = selectedCards[i]
            val jObj = JSONObject()
            try {
                jObj.put("gateway", gateway)
                jObj.put("localToken", w.localToken)
                jObj.put("crossToken", w.crossToken)
                jCards.put(jObj)
            } catch (e: JSONException) { e.printStackTrace() }
        }
        // The reply arrives through the getCcInfo observer set in onViewCreated, which then runs
        // handleDeleteResponse.
        viewModel!!.deleteCards(jCards)
    }

    @Subscribe
    fun onCardsResponse(response: ApiResponse) {
        // A return code of 1 builds the list only when none exists yet; an existing list is left
        // as it is.
        if (1 == response.returnCode) {
            if (cardAdapter == null) setupCardList()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (AppCompatActivity.RESULT_OK != resultCode) return
        when (requestCode) {
            1 -> {
                // The cast is not nullable, so a result without "cardAdded" throws.
                val card = data?.getSerializableExtra("cardAdded") as PaymentCard2
                handleCardAdded(card)
                bus.post(CardsUpdatedEvent())
                return
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_delete, menu)
        deleteMenuItem = menu.findItem(R.id.actionDelete)
        // Hidden until a long press selects a card.
        deleteMenuItem?.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionDelete) { deleteSelectedCards(); return true }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() { paused = true; super.onPause() }
    /**
     * Rebuilds the list after a pause; runCatching discards any exception the rebuild throws.
     */
    override fun onResume() { super.onResume(); if (paused) { kotlin.runCatching { setupCardList() } }; paused = false }
    override fun onSaveInstanceState(outState: Bundle) { outState.putSerializable("cardData", AddCardRequest(addCard = addCard, isCrossZone = crossZone)); super.onSaveInstanceState(outState) }
    override fun onDestroyView() { super.onDestroyView() }

    companion object {
        fun newInstance(crossZone: Boolean, addCard: ApiResponse.AddCardInfo): CardListFragment {
            return CardListFragment().also {
                it.arguments = Bundle().also {
                    it.putSerializable("cardData", AddCardRequest(addCard = addCard, isCrossZone = crossZone))
                }
            }
        }
    }
}
