package com.ralvalix.pegasus.ui.payment_method

import android.os.Bundle
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import unnamed.AddCardInfo
import unnamed.CardListFragment
import unnamed.HomeViewModel
import unnamed.addFragment

/** The payment methods (cards) screen: the list from the server, with the keys a new card needs. */
class CardActivity : AppActivity2<HomeViewModel>() {

    override val layoutRes: Int
        get() = R.layout.card_act

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment restored into the container is kept.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            viewModel!!.getTransactionsUpdated().observe(this) {
                if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
                    addFragment(CardListFragment.newInstance(viewModel!!.isCrossZone(), it.addCard ?: AddCardInfo()), R.id.contentFrame)
                }
            }
            // the wallet first (the list shows its balance, getCards), as the Wallet tab loads it, then the cards
            viewModel!!.getWalletInfo(null).observe(this) { viewModel!!.loadCards() }
        }
    }
}
