/*
 * Screen that lists bookings with an outstanding balance and lets the user pay the total with a
 * chosen payment method. In onViewCreated, the injected booking response fills in the currency,
 * zone and total fields and the list. The pay menu item filters the view model's methods, shows
 * them in a bottom sheet, and submits the chosen one through the view model. Results come back to
 * onPaymentStatus, either from the view model's LiveData or from the event bus. Return code 113
 * starts a Stripe confirmation whose activity result is handled in onActivityResult.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ListView
import com.gojo.customer.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.squareup.otto.Subscribe
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import java.util.Locale
import javax.inject.Inject
import kotlinx.android.synthetic.main.payment_pending_frag.*
import unnamed.PriceFormatter.Companion.instance as FormatUtils

class PaymentPendingFragment @Inject constructor() :
    BaseFragment<PaymentPendingViewModel>() {

    @JvmField
    @Inject
    var bookingModel: BookingListResponse? = null

    private var bookingAdapter: PaymentPendingAdapter? = null
    /**
     * Set once in onViewCreated, with 0.0 when the response has no total. It is the amount sent
     * with every payment submission.
     */
    private var totalOutstanding = 0.0
    private var stripe: Stripe? = null
    private var currency: String? = ""
    private var zoneId: String? = ""
    /**
     * Starts as true and is then set from whether the view model's pendingStatus is non-empty. The
     * filter passes it to filterCorporate.
     */
    private var hasPendingPayment = true

    /**
     * Runs only for return code 113. It needs both the server's client secret and the publishable
     * key from cardResponse.addCard, and shows an error toast if either is missing or empty. The
     * Stripe instance is kept in a field so that onActivityResult can pass the confirmation result
     * back to it.
     */
    private fun initStripe(clientSecret: String?) {
        val api = viewModel?.cardResponse?.addCard
        val publishableKey = api?.publicKey
        if (clientSecret.isNullOrEmpty() || publishableKey.isNullOrEmpty()) {
            activity?.showErrorToastRes(R.string.error_415, true)
            return
        }
        // PaymentConfiguration must be initialised before getInstance below can return the key.
        PaymentConfiguration.init(requireActivity(), publishableKey)
        stripe = Stripe(
            requireContext(),
            PaymentConfiguration.getInstance(requireActivity()).publishableKey
        )
        confirmStripePayment(this, stripe!!, clientSecret)
    }

    private fun findSelectedMethod(): CurrencyValue? {
        // With no currency known, no balance entry is preselected in the dialog.
        val selectedCurrency = currency ?: return null
        return viewModel!!.cardResponse?.map(selectedCurrency)
    }

    /**
     * Changes the list it is given and also returns it. Types 1 to 5 are always dropped, and any
     * remaining card for which filterCorporate returns null is dropped too. A type 0 card
     * therefore survives only if filterCorporate accepts it.
     */
    private fun filterPaymentMethods(
        hasPendingPayment: Boolean,
        methods: ArrayList<PaymentCard2>
    ): ArrayList<PaymentCard2> {
        // The loop walks a copy, because removing from the list being iterated would throw
        // ConcurrentModificationException.
        val listCopy = ArrayList(methods)
        for (m in listCopy) {
            val type = m.type
            when (type) {
                1, 2, 3, 4, 5 -> {
                    methods.remove(m)
                }
            }
            // A card already removed above makes this second remove a no-op.
            if (PaymentCard2.Companion.filterCorporate(hasPendingPayment, m) == null) methods.remove(m)
        }
        return methods
    }

    private fun setupBookingList(data: BookingListResponse.BookingListData) {
        bookingAdapter = PaymentPendingAdapter(requireActivity(), viewModel!!, currency ?: "")
        // Throws if the response has no booking list.
        bookingAdapter!!.addAll(data.listBooking!!)
        lvMyBookingNow!!.adapter = bookingAdapter
        bookingAdapter!!.notifyDataSetChanged()
    }

    /**
     * Maps the card's numeric type to the name the submission expects. Only types 0 and 1 send the
     * card's local token. The other listed types send an empty token, and any unlisted type sends
     * an empty type string.
     */
    private fun submitPaymentMethod(paymentCard: PaymentCard2?) {
        if (paymentCard == null) return
        var type = ""
        var token = ""
        when (paymentCard.type) {
            0 -> {
                type = "credit"
                token = paymentCard.localToken ?: ""
            }
            1 -> {
                type = "corporateCard"
                token = paymentCard.localToken ?: ""
            }
            5 -> type = "prePaid"
            6 -> type = "paxWallet"
            7 -> type = "tngeWallet"
            20 -> type = "vippseWallet"
        }
        // Because && binds tighter than ||, this is true for a PayTM card with PayTM installed, or
        // for a Vipps card with Vipps installed.
        val acceptPending =
            paymentCard.gateway == "PayTM" &&
                    PermissionUtils.isPaytmInstalled(requireActivity()) ||
                    paymentCard.gateway == "Vipps" &&
                    PermissionUtils.isVippsInstalled(requireActivity())
        viewModel!!.submitPayment(
            type,
            token,
            totalOutstanding,
            currency ?: "",
            zoneId ?: "",
            acceptPending
        )
    }

    @Subscribe
    fun onPaymentCompleted(model: PayOutStandingTnGResponse) {
        val response = model.response
        val returnCode = response?.returnCode
        val success = response != null && returnCode != null && returnCode == 200
        if (success) {
            bus.post(PaymentResultEvent())
            activity?.finish()
        }
    }

    @Subscribe
    fun onPaymentStatus(statusResponse: PayOutStandingResponse?) {
        if (statusResponse == null) return
        when (statusResponse.returnCode) {
            113 -> initStripe(statusResponse.response?.clientSecret)
            200 -> {
                // A 200 response with a URL continues the payment in the browser and leaves the
                // screen open. Without a URL, the payment is treated as finished.
                var url: String = statusResponse.response?.url ?: ""
                if (url.isNotEmpty()) {
                    requireActivity().openUrl(url)
                } else {
                    bus.post(PaymentResultEvent())
                    activity?.finish()
                }
            }
            else -> {
                // Other codes are mapped to an error string. Any server message is appended, for
                // example "Payment failed (card declined)". Nothing is shown when the mapped
                // string is empty.
                var message = getString(ErrorCode.getErrorRes(statusResponse.returnCode, typeApp = 1))
                if (message.isNotEmpty()) {
                    if (!TextUtils.isEmpty(statusResponse.response?.message)) {
                        message = String.format(
                            Locale.getDefault(),
                            "%s (%s)",
                            message,
                            statusResponse.response?.message
                        )
                    }
                    activity?.showErrorToast(message, true)
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun showMethodsDialog(methodList: ArrayList<PaymentCard2>) {
        val dialog: BottomSheetDialog = requireContext().createBottomSheetDialog()
        val dialogView: View = layoutInflater.inflate(R.layout.list_methods_dialog, null)
        val paymentMethodAdapter = CardSelectionAdapter(
            requireActivity(),
            viewModel!!.isPaxWalletEnabled,
            viewModel!!.useBankLogo
        )
        paymentMethodAdapter.clear()
        paymentMethodAdapter.addAll(methodList)
        paymentMethodAdapter.setSelectedBalance(findSelectedMethod())
        // A single available method is preselected, so Apply is enabled at once.
        if (methodList.size == 1) {
            paymentMethodAdapter.setSelectedPosition(0)
        }
        val btnApply = dialogView.findViewById<Button>(R.id.btnApply)
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
        btnApply!!.isEnabled = (paymentMethodAdapter.selectedCard != null)
        btnApply.setClickLogger {
            val selected = paymentMethodAdapter.selectedCard
            submitPaymentMethod(selected)
            dialog.cancel()
        }
        btnCancel!!.setClickLogger { dialog.cancel() }
        val listView = dialogView.findViewById<ListView>(R.id.lvPaymentMethods)
        listView.setOnItemClickListener { parent, v, position, id ->
            paymentMethodAdapter.setSelectedPosition(position)
            btnApply.isEnabled = (paymentMethodAdapter.selectedCard != null)
        }
        listView.adapter = paymentMethodAdapter
        dialog.setContentView(dialogView)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Does nothing when no Stripe flow was started, because stripe is still null. A first value of
     * 0 refreshes the view model. Otherwise, a non-empty message in the second value is shown as a
     * toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        stripe?.handlePaymentResult(requestCode, data) {
            if (it.first == 0) {
                viewModel?.refresh()
            } else if (!it.second.isNullOrEmpty()) {
                activity?.showErrorToast(it.second!!, true)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_pay, menu)
        menu.findItem(R.id.actionPay)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionPay) {
            val pm = hasPendingPayment
            // The view model's list is copied because filterPaymentMethods removes entries from
            // the list it receives.
            val pl = viewModel!!.getPaymentMethods(false)
            val methods = ArrayList(pl)
            val filtered = filterPaymentMethods(pm, methods)
            // An empty filtered list shows a "no method" toast instead of the dialog.
            if (filtered.size > 0) {
                showMethodsDialog(filtered)
            } else {
                activity?.showErrorToastRes(R.string.no_method, true)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // Without an injected booking model the screen closes. A model without a response only
        // returns early, leaving the screen open and empty.
        val model = bookingModel
        if (model != null) {
            val response = model.response ?: return
            val pendingStatus = viewModel!!.pendingStatus
            hasPendingPayment = !pendingStatus.isNullOrEmpty()
            currency = response.mCurrency
            zoneId = response.mZoneId
            totalOutstanding = response.totalOutstanding ?: 0.0
            tvPendingAmount.text =
                FormatUtils.formatCurrency(currency, totalOutstanding)
            setupBookingList(response)
            BottomSheetFragment()
            val paymentStatus = viewModel!!.paymentStatus
            // Tied to the view's lifecycle, so updates stop when the view is destroyed.
            paymentStatus.observe(viewLifecycleOwner, this::onPaymentStatus)
        } else {
            activity?.finish()
        }
    }

    override fun getLayoutResId(): Int = R.layout.payment_pending_frag
}
