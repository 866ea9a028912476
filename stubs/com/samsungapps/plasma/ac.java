/*
 * Stand-in for the Samsung in-app purchase SDK ("plasma"), under the shortened names the project
 * calls (com.samsungapps.plasma.ac, ad, aj, ak). That SDK is not on any package registry, so these
 * classes are written from the project's calls alone, with only the members it uses. Nothing is
 * bought: a purchase request is answered unpaid unless a test calls ac.setAnswerPaid(true).
 */
package com.samsungapps.plasma;

import android.content.Context;

import java.util.Date;

/**
 * The purchase helper. The project calls it under two sets of names (a(boolean)/a(int) and
 * setPurchaseListener/requestPurchase); this stand-in offers both.
 */
public class ac {
    /** The result this stand-in reports for a purchase request it does not fulfil. */
    public static final int RESULT_NOT_PURCHASED = 1;

    private static boolean answerPaid;

    private final String itemGroupId;
    private ad listener;

    public ac(String itemGroupId, Context context) {
        this.itemGroupId = itemGroupId;
    }

    /**
     * For tests only: when true, the next purchase requests are answered as paid (result 0, with a
     * receipt for the requested item). Off by default.
     */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /** Set-up call; accepted and ignored by the stand-in. */
    public void a(boolean value) {
    }

    /** Set-up call; accepted and ignored by the stand-in. */
    public void a(int value) {
    }

    public void setPurchaseListener(ad listener) {
        this.listener = listener;
    }

    /**
     * Answers at once through the listener's purchase callback: RESULT_NOT_PURCHASED with no
     * receipt, or 0 with a receipt when a test has called setAnswerPaid(true). Returns false when no
     * listener is set.
     */
    public boolean requestPurchase(int requestId, String itemId) {
        if (listener == null) {
            return false;
        }
        if (answerPaid) {
            listener.a(requestId, 0, new ak(itemId, itemGroupId + "-" + requestId, new Date()));
        } else {
            listener.a(requestId, RESULT_NOT_PURCHASED, (ak) null);
        }
        return true;
    }
}
