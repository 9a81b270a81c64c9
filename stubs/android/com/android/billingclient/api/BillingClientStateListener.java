/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt here): told when the client is set up.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
