package com.ralvalix.pegasus.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.google.android.material.tabs.TabLayout
import com.squareup.otto.Subscribe
import com.ralvalix.pegasus.AppActivity2
import dagger.Lazy
import javax.inject.Inject
import unnamed.BookingFragment
import unnamed.BookingHistoryFragment
import unnamed.HomeViewModel
import unnamed.LanguageChangedEvent
import unnamed.LanguageUtils
import unnamed.NotificationFragment
import unnamed.PaymentMethodFragment2
import unnamed.PopUpModel
import unnamed.ShareModel
import unnamed.TransactionResult
import unnamed.UserProfileFragment

/**
 * The home screen: booking (tab 0), activity, wallet, inbox and account tabs in contentFrame. A
 * "toTab" extra (see [createIntent]) opens that tab.
 */
class HomeActivity : AppActivity2<HomeViewModel>() {

    @JvmField @Inject var bookingProvider: Lazy<BookingFragment>? = null
    @JvmField @Inject var activityProvider: Lazy<BookingHistoryFragment>? = null
    @JvmField @Inject var walletProvider: Lazy<PaymentMethodFragment2>? = null
    @JvmField @Inject var inboxProvider: Lazy<NotificationFragment>? = null
    @JvmField @Inject var accountProvider: Lazy<UserProfileFragment>? = null

    override val layoutRes: Int
        get() = R.layout.home_act

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    companion object {
        /** The tab names "toTab" takes, in tab order. */
        val TABS = listOf("Home", "Activity", "Wallet", "Inbox", "Account")

        fun createIntent(context: Context, tab: String): Intent =
            Intent(context, HomeActivity::class.java).putExtra("toTab", tab)
    }

    private var currentTab = -1
    private var tabLayout: TabLayout? = null

    fun getCurrentTab(): Int = currentTab

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tabs = findViewById<TabLayout>(R.id.tabLayout)
        tabLayout = tabs
        for (title in intArrayOf(R.string.tab_home, R.string.tab_activity, R.string.tab_wallet,
                R.string.tab_inbox, R.string.tab_account)) {
            tabs.addTab(tabs.newTab().setText(title), false)
        }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // A home opened anew starts with no vehicle type picked: its list shows (the home under the tracking screen keeps it)
        viewModel!!.bookingForm.selectedVehicleTypeLiveData.value = null
        handleIntent(intent)
        viewModel!!.loadCards()
    }

    /** Location is on: the booking tab's map opens where the device is; with no pickup yet (one a booking cleared) that place is the pickup. */
    override fun onLocationReady() {
        val home = supportFragmentManager.findFragmentById(R.id.contentFrame) as? BookingFragment ?: return
        home.centerMapOnCurrentLocation()
        if (viewModel!!.bookingForm.pickup == null) home.requestCurrentLocation()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    /**
     * Opens the tab the intent names, and shares what a "share" link brought ("shareModel"); a "topup" link
     * ("checkToTopUp") opens the top-up once the wallet tab has loaded the wallet; a pop-up's notification
     * ("PopUpModel") shows the pop-up.
     */
    private fun handleIntent(intent: Intent?) {
        selectTab(intent)
        (intent?.getSerializableExtra("shareModel") as? ShareModel)?.let { viewModel!!.share(it, this) }
        if (intent?.getBooleanExtra("checkToTopUp", false) == true) tabLayout?.post { walletProvider?.get()?.setAutoTopup(true) }
        (intent?.getSerializableExtra("PopUpModel") as? PopUpModel)?.let { showPopup(it) }
    }

    /** The tab named by "toTab", the wallet's for a balance update ("updatedBalance"); the home tab when there is none. */
    private fun selectTab(intent: Intent?) {
        val tab = if (intent?.getBooleanExtra("updatedBalance", false) == true) "Wallet" else intent?.getStringExtra("toTab")
        val index = TABS.indexOf(tab).coerceAtLeast(0)
        tabLayout?.getTabAt(index)?.select()
        if (currentTab != index) showTab(index)
    }

    /** A language picked in the account menu: the server is told, and the screen opens again under it (on the account tab). */
    @Subscribe
    fun onLanguageChanged(event: LanguageChangedEvent) {
        viewModel!!.pushLanguage(this, LanguageUtils.currentLanguage())
        startActivity(createIntent(this, TABS[currentTab.coerceAtLeast(0)]))
        finish()
    }

    /** The wallet's balance changed ("updatedBalance", a top-up): the card list again, as the start loads it. */
    @Subscribe
    fun onTransactionResult(event: TransactionResult) {
        if (event.isUpdate()) viewModel!!.loadCards()
    }

    private fun showTab(index: Int) {
        if (currentTab == index) return
        currentTab = index
        val fragment = when (index) {
            1 -> activityProvider?.get()
            2 -> walletProvider?.get()
            3 -> inboxProvider?.get()
            4 -> accountProvider?.get()
            else -> bookingProvider?.get()
        } as Fragment
        supportFragmentManager.beginTransaction()
            .replace(R.id.contentFrame, fragment)
            .commit()
    }
}
