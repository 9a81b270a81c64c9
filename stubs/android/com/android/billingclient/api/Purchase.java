/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt here): a bought product.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    private final String sku;

    /**
     * Takes a product id; Play Billing's Purchase takes purchase JSON and a signature instead.
     */
    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase. Sku: " + sku;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
