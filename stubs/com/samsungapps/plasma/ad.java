/*
 * Stand-in for the Samsung in-app purchase SDK ("plasma"), under the shortened names the project
 * calls (com.samsungapps.plasma.ac, ad, aj, ak). That SDK is not on any package registry, so these
 * classes are written from the project's calls alone, with only the members it uses. Nothing is
 * bought: a purchase request is answered unpaid unless a test calls ac.setAnswerPaid(true).
 */
package com.samsungapps.plasma;

import java.util.ArrayList;

/**
 * Listener for the helper's results. A result of 0 means success.
 */
public interface ad {
    /** Item data result. */
    void a(int requestId, int result, aj itemData);

    /** Purchase result. */
    void a(int requestId, int result, ak receipt);

    /** Item list result. */
    void a(int requestId, int result, ArrayList list);

    /** Purchased items result; the list holds ak. */
    void b(int requestId, int result, ArrayList list);
}
