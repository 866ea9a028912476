/*
 * Stand-in for the Amazon in-app purchasing SDK (com.amazon.inapp.purchasing). That SDK is not on
 * any package registry, so these classes are written from the project's calls alone, with only the
 * members it uses. Nothing is bought: PurchasingManager answers a purchase request unpaid unless a
 * test calls PurchasingManager.setAnswerPaid(true).
 */
package com.amazon.inapp.purchasing;

/**
 * The receipt of one purchase.
 */
public class Receipt {
    private final String sku;
    private final String purchaseToken;

    public Receipt(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
