/*
 * Stand-in for the Amazon in-app purchasing SDK (com.amazon.inapp.purchasing). That SDK is not on
 * any package registry, so these classes are written from the project's calls alone, with only the
 * members it uses. Nothing is bought: PurchasingManager answers a purchase request unpaid unless a
 * test calls PurchasingManager.setAnswerPaid(true).
 */
package com.amazon.inapp.purchasing;

import java.util.Set;

/**
 * Response to a purchase updates request: the receipts of the user's purchases and the SKUs
 * revoked since. The stand-in never sends one by itself.
 */
public class PurchaseUpdatesResponse {
    public enum PurchaseUpdatesRequestStatus {
        SUCCESSFUL,
        FAILED
    }

    private final String requestId;
    private final PurchaseUpdatesRequestStatus status;
    private final Set<Receipt> receipts;
    private final Set<String> revokedSkus;

    public PurchaseUpdatesResponse(String requestId, PurchaseUpdatesRequestStatus status,
            Set<Receipt> receipts, Set<String> revokedSkus) {
        this.requestId = requestId;
        this.status = status;
        this.receipts = receipts;
        this.revokedSkus = revokedSkus;
    }

    public String getRequestId() {
        return requestId;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
        return status;
    }

    public Set<Receipt> getReceipts() {
        return receipts;
    }

    public Set<String> getRevokedSkus() {
        return revokedSkus;
    }
}
