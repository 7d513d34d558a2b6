// Stand-in for the Stripe Android SDK client (not served): holds its key; never reports a payment as made.
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

public class Stripe {
    /** Request codes under which a confirmation's result comes back to onActivityResult. */
    public static final int PAYMENT_REQUEST_CODE = 50000;
    public static final int SETUP_REQUEST_CODE = 50001;

    private static final String EXTRA_CLIENT_SECRET = "stripe_client_secret";
    private static final String EXTRA_STATUS = "stripe_status";
    private static final String EXTRA_MESSAGE = "stripe_message";

    private final Context context;
    private final String publishableKey;

    public Stripe(Context context, String publishableKey) {
        this.context = context.getApplicationContext();
        this.publishableKey = publishableKey;
    }

    /** Confirms the PaymentIntent of clientSecret; its result reaches the fragment's onActivityResult. */
    public void confirmPayment(Fragment fragment, String clientSecret) {
        deliver(fragment, PAYMENT_REQUEST_CODE, clientSecret);
    }

    /** Confirms the SetupIntent (saving a card) of clientSecret; its result reaches the fragment's onActivityResult. */
    public void confirmSetupIntent(Fragment fragment, String clientSecret) {
        deliver(fragment, SETUP_REQUEST_CODE, clientSecret);
    }

    /**
     * Confirms from an activity. The stand-in has no authentication page to start for it, so no
     * result comes back and nothing is paid.
     */
    public void confirmPayment(Activity activity, String clientSecret) {
    }

    /**
     * Without Stripe's servers no card can be authenticated: the intent is reported as declined
     * (status RequiresPaymentMethod), as the SDK reports a refused card.
     */
    private void deliver(Fragment fragment, int requestCode, String clientSecret) {
        Intent data = new Intent()
                .putExtra(EXTRA_CLIENT_SECRET, clientSecret)
                .putExtra(EXTRA_STATUS, "RequiresPaymentMethod")
                .putExtra(EXTRA_MESSAGE, "Your card was declined.");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fragment.isAdded()) {
                fragment.onActivityResult(requestCode, Activity.RESULT_OK, data);
            }
        });
    }

    /** The outcome of a confirmation, or null when requestCode/data are not a Stripe result. */
    public Result getResult(int requestCode, Intent data) {
        if ((requestCode != PAYMENT_REQUEST_CODE && requestCode != SETUP_REQUEST_CODE) || data == null
                || !data.hasExtra(EXTRA_STATUS)) {
            return null;
        }
        return new Result(data.getStringExtra(EXTRA_STATUS), data.getStringExtra(EXTRA_MESSAGE),
                data.getStringExtra(EXTRA_CLIENT_SECRET));
    }

    public static final class Result {
        /** "Succeeded", or why not (e.g. "RequiresPaymentMethod"). */
        public final String status;
        public final String message;
        public final String clientSecret;

        Result(String status, String message, String clientSecret) {
            this.status = status;
            this.message = message;
            this.clientSecret = clientSecret;
        }

        public boolean isSucceeded() {
            return "Succeeded".equals(status);
        }
    }
}
