/*
 * Stand-in for the Samsung in-app purchase SDK ("plasma"), under the shortened names the project
 * calls (com.samsungapps.plasma.ac, ad, aj, ak). That SDK is not on any package registry, so these
 * classes are written from the project's calls alone, with only the members it uses. Nothing is
 * bought: a purchase request is answered unpaid unless a test calls ac.setAnswerPaid(true).
 */
package com.samsungapps.plasma;

import java.util.Date;

/**
 * A purchase receipt.
 */
public class ak {
    private final String itemId;
    private final String purchaseId;
    private final Date purchaseDate;

    public ak(String itemId, String purchaseId, Date purchaseDate) {
        this.itemId = itemId;
        this.purchaseId = purchaseId;
        this.purchaseDate = purchaseDate;
    }

    /** The purchased item's id. */
    public String a() {
        return itemId;
    }

    /** The id of this purchase. */
    public String f() {
        return purchaseId;
    }

    /** When it was bought. */
    public Date g() {
        return purchaseDate;
    }
}
