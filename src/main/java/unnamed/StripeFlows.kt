package unnamed

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.stripe.android.Stripe

/**
 * The app's steps around Stripe: confirming a PaymentIntent from its client secret, and reading
 * the confirmation's result in onActivityResult as (0, "") when paid, or (1, the reason) when not.
 */
fun confirmPayment(fragment: Fragment, stripe: Stripe, clientSecret: String) =
    stripe.confirmPayment(fragment, clientSecret)

fun confirmStripePayment(fragment: Fragment, stripe: Stripe, clientSecret: String) =
    confirmPayment(fragment, stripe, clientSecret)

@JvmName("confirmPaymentFrom")
fun Fragment.confirmPayment(stripe: Stripe, clientSecret: String) = confirmPayment(this, stripe, clientSecret)

fun Activity.confirmStripePayment(stripe: Stripe, clientSecret: String) = stripe.confirmPayment(this, clientSecret)

/** Hands the result to callback only when requestCode/data are a Stripe confirmation's. */
fun handlePaymentResult(stripe: Stripe, requestCode: Int, data: Intent?, callback: (Pair<Int, String?>) -> Unit) {
    val result = stripe.getResult(requestCode, data) ?: return
    if (result.isSucceeded) {
        callback(Pair(0, ""))
    } else {
        callback(Pair(1, result.message ?: result.status))
    }
}

fun handleResult(stripe: Stripe, requestCode: Int, data: Intent?, callback: (Pair<Int, String?>) -> Unit) =
    handlePaymentResult(stripe, requestCode, data, callback)

@JvmName("handlePaymentResultOf")
fun Stripe.handlePaymentResult(requestCode: Int, data: Intent?, callback: (Pair<Int, String?>) -> Unit) =
    handlePaymentResult(this, requestCode, data, callback)

@JvmName("handleStripeResultOf")
fun Stripe.handleStripeResult(requestCode: Int, data: Intent?, callback: (Pair<Int, String?>) -> Unit) =
    handlePaymentResult(this, requestCode, data, callback)
