/*
 * Purchase states kept in records. fromOrdinal maps PURCHASED to 0, CANCELED to 1 and REFUNDED to
 * 2, and gives CANCELED for any other value, so for example 5 or -1 becomes CANCELED.
 */
package com.melnetor.antibiotic.billing;

public enum PurchaseState {
    PURCHASED,
    CANCELED,
    REFUNDED;

    public static PurchaseState fromOrdinal( int ordinal ){
        PurchaseState[] values = PurchaseState.values();
        return (ordinal >= 0 && ordinal < values.length)
                ? values[ordinal] : CANCELED;
    }
}
