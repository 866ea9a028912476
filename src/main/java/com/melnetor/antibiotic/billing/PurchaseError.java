package com.melnetor.antibiotic.billing;

/**
 * Response codes of the market billing service. The ordinal of each constant is its code on the
 * wire, so the order must not change.
 */
public enum PurchaseError {
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;

    public static PurchaseError fromOrdinal( int ordinal ){
        PurchaseError[] values = PurchaseError.values();
        return (ordinal >= 0 && ordinal < values.length)
                ? values[ordinal] : RESULT_ERROR;
    }
}
