/*
 * Stand-in for the Amazon in-app purchasing SDK (com.amazon.inapp.purchasing). That SDK is not on
 * any package registry, so these classes are written from the project's calls alone, with only the
 * members it uses. Nothing is bought: PurchasingManager answers a purchase request unpaid unless a
 * test calls PurchasingManager.setAnswerPaid(true).
 */
package com.amazon.inapp.purchasing;

/**
 * Response to an item data request; the project reads none of it.
 */
public class ItemDataResponse {
}
