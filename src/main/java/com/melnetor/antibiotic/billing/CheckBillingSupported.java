/*
 * Billing request that asks the market service whether billing is supported, optionally for one
 * item type. It reports the answer through BillingDispatcher.dispatchSdkStatus instead of through
 * a request id.
 */
package com.melnetor.antibiotic.billing;

import android.os.Bundle;
import android.os.RemoteException;

public class CheckBillingSupported extends BillingRequest {
    final BillingService service;
    public CheckBillingSupported(BillingService service, String itemType){
        super(service, -1);
        this.itemType = null;
        this.service = service;
        this.itemType = itemType;
    }

    public String itemType;
    protected long doRequest() throws RemoteException{
        Bundle bundle = createRequestBundle("CHECK_BILLING_SUPPORTED");
        if (itemType != null) {
            bundle.putString("ITEM_TYPE", itemType);
        }
        Bundle response = service.marketService.a(bundle);
        int responseCode = response.getInt("RESPONSE_CODE");
        // Supported only when the response code equals the ordinal of RESULT_OK; any other code
        // reports false.
        boolean supported = responseCode == PurchaseError.RESULT_OK.ordinal();
        BillingDispatcher.dispatchSdkStatus(supported, itemType);
        // Returns NO_REQUEST_ID whatever the answer.
        return BillingConstants.NO_REQUEST_ID;
    }
}
