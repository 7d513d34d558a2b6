// Stand-in for the Stripe Android SDK client (not served): holds its key; never reports a payment as made.
package com.stripe.android;

import android.content.Context;

public class Stripe {
    private final Context context;
    private final String publishableKey;

    public Stripe(Context context, String publishableKey) {
        this.context = context.getApplicationContext();
        this.publishableKey = publishableKey;
    }
}
