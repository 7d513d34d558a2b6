// Stand-in for the Stripe Android SDK's PaymentConfiguration (not served): keeps the publishable key set by init.
package com.stripe.android;

import android.content.Context;

public class PaymentConfiguration {
    private static PaymentConfiguration instance;
    private final String publishableKey;

    private PaymentConfiguration(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public static void init(Context context, String publishableKey) {
        instance = new PaymentConfiguration(publishableKey);
    }

    public static PaymentConfiguration getInstance(Context context) {
        if (instance == null) throw new IllegalStateException("PaymentConfiguration was not initialized");
        return instance;
    }

    public String getPublishableKey() {
        return publishableKey;
    }
}
