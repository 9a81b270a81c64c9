/*
 * Owns one BillingClient and is its purchase listener, so both launchBillingFlow results and the
 * owned in-app purchases queried at setup pass through onPurchasesUpdated. That method's OK and
 * non-null checks decide what reaches the BillingUpdatesListener. The connection starts in the
 * constructor. destroy() closes it and clears the client field, after which late setup or purchase
 * callbacks no longer reach the listener.
 */
package com.alvilix.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects the billing client; once it is set up, tells the listener and reports the owned purchases
 * through onPurchasesUpdated (an empty list when none). A purchase flow's result comes back the same way.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, @BillingResponse int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * Not final because destroy() sets it to null, and both callbacks test for that before calling
     * the listener.
     */
    private BillingClient mBillingClient;

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingResponse int responseCode) {
                // The null test drops a setup result that arrives after destroy().
                if (responseCode == BillingResponse.OK && mBillingClient != null) {
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                    // Runs only on an OK setup, so the owned purchases reach the listener right
                    // after onBillingClientSetupFinished.
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * billingType is a BillingClient.SkuType value. Nothing is returned; the outcome arrives later
     * in onPurchasesUpdated.
     */
    public void initiatePurchaseFlow(String skuId, String billingType) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build();
        mBillingClient.launchBillingFlow(mActivity, params);
    }

    private void queryPurchases() {
        // Only INAPP purchases are asked for, so subscriptions are not reported at setup.
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        onPurchasesUpdated(result.getResponseCode(), result.getPurchasesList());
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Only a purchase that went through reaches the listener; a cancelled one grants nothing.
        if (responseCode == BillingResponse.OK && mBillingClient != null) {
            // A null list becomes an empty one, so the listener needs no null check; an OK with
            // nothing owned gives an empty list.
            mBillingUpdatesListener.onPurchasesUpdated(purchases == null ? new ArrayList<>() : purchases);
        } else {
            Log.w(TAG, "onPurchasesUpdated() response: " + responseCode);
        }
    }

    public void destroy() {
        // isReady() keeps endConnection off a client that never connected or has already dropped.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
        mBillingClient = null;
    }
}
