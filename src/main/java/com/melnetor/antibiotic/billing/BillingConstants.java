/*
 * Holds NO_REQUEST_ID, the value of -1 that billing requests return when there is no market
 * request id.
 */
package com.melnetor.antibiotic.billing;

public class BillingConstants {
    public static long NO_REQUEST_ID = -1L;
}
