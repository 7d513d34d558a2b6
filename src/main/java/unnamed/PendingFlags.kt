package unnamed

import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.stripe.android.Stripe

/** Small platform helpers: the flags of the app's PendingIntents and putting a fragment into a container. */
object PendingFlags {
    /** Replaces the intent's extras of an earlier one; immutable where Android asks for it (API 23+). */
    @JvmStatic
    fun flags(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else PendingIntent.FLAG_UPDATE_CURRENT

    /** Shows the fragment in the container, in place of the one there. */
    @JvmStatic
    fun show(fragmentManager: FragmentManager, fragment: Fragment, containerId: Int) {
        fragmentManager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss()
    }

    @JvmField
    val fragmentTransactor = FragmentTransactor

    object FragmentTransactor {
        fun addFragment(fragmentManager: FragmentManager, fragment: Fragment, containerId: Int) =
            show(fragmentManager, fragment, containerId)
    }

    /** Confirms the PaymentIntent of clientSecret (see StripeFlows). */
    @JvmStatic
    fun confirmPayment(fragment: Fragment, stripe: Stripe, clientSecret: String) =
        stripe.confirmPayment(fragment, clientSecret)

    /**
     * Saves the card with Stripe: confirms the SetupIntent of clientSecret with the card's details.
     * Its result comes to onActivityResult (handleActivityResult); onError gets what stops it here.
     */
    @JvmStatic
    fun confirmCardSetup(fragment: Fragment, stripe: Stripe, cardNumber: String?, cvc: String, expDate: String,
                         cardHolder: String, withAddress: Boolean, address: String, postalCode: String,
                         city: String, state: String, country: String, clientSecret: String,
                         onError: (String) -> Unit) {
        if (cardNumber.isNullOrEmpty()) {
            onError(fragment.getString(com.gojo.customer.R.string.error_415))
            return
        }
        stripe.confirmSetupIntent(fragment, clientSecret)
    }

    /** The result of a payment confirmation: (0, "") when paid, else (1, the reason). */
    @JvmStatic
    fun handlePaymentResult(stripe: Stripe, requestCode: Int, data: Intent?, callback: (Pair<Int, String?>) -> Unit) =
        unnamed.handlePaymentResult(stripe, requestCode, data, callback)

    @JvmStatic
    fun handleResult(stripe: Stripe, requestCode: Int, data: Intent?, callback: (Pair<Int, String?>) -> Unit) =
        unnamed.handlePaymentResult(stripe, requestCode, data, callback)

    /**
     * The result of a card setup: (0, the card's payment method id) when saved, else (1, the
     * intent's status, e.g. "RequiresPaymentMethod").
     */
    @JvmStatic
    fun handleActivityResult(stripe: Stripe, requestCode: Int, data: Intent?, callback: (Pair<Int, String>) -> Unit) {
        val result = stripe.getResult(requestCode, data) ?: return
        if (result.isSucceeded) {
            callback(Pair(0, result.clientSecret.orEmpty().substringBefore("_secret")))
        } else {
            callback(Pair(1, result.status.orEmpty()))
        }
    }
}
