/*
 * Stand-in for the Amazon in-app purchasing SDK (com.amazon.inapp.purchasing). That SDK is not on
 * any package registry, so these classes are written from the project's calls alone, with only the
 * members it uses. Nothing is bought: PurchasingManager answers a purchase request unpaid unless a
 * test calls PurchasingManager.setAnswerPaid(true).
 */
package com.amazon.inapp.purchasing;

/**
 * Sends purchase requests and delivers the responses to the registered observer.
 */
public final class PurchasingManager {
    private static BasePurchasingObserver observer;
    private static boolean answerPaid;
    private static int purchaseCount;

    private PurchasingManager() {
    }

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
    }

    /**
     * For tests only: when true, the next purchase requests are answered SUCCESSFUL with a receipt
     * for the requested SKU. Off by default.
     */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /**
     * Answers at once through the registered observer: FAILED with no receipt, or SUCCESSFUL when a
     * test has called setAnswerPaid(true). Without an observer the request is dropped.
     */
    public static void initiatePurchaseRequest(String sku) {
        if (observer == null) {
            return;
        }
        if (answerPaid) {
            purchaseCount++;
            observer.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
                    new Receipt(sku, "purchase-" + purchaseCount)));
        } else {
            observer.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null));
        }
    }
}
