/*
 * Stand-in for the Amazon in-app purchasing SDK (com.amazon.inapp.purchasing). That SDK is not on
 * any package registry, so these classes are written from the project's calls alone, with only the
 * members it uses. Nothing is bought: PurchasingManager answers a purchase request unpaid unless a
 * test calls PurchasingManager.setAnswerPaid(true).
 */
package com.amazon.inapp.purchasing;

/**
 * Response to a purchase request; the receipt is set only when the status is SUCCESSFUL.
 */
public class PurchaseResponse {
    public enum PurchaseRequestStatus {
        SUCCESSFUL,
        FAILED
    }

    private final PurchaseRequestStatus status;
    private final Receipt receipt;

    public PurchaseResponse(PurchaseRequestStatus status, Receipt receipt) {
        this.status = status;
        this.receipt = receipt;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus() {
        return status;
    }

    public Receipt getReceipt() {
        return receipt;
    }
}
