package com.melnetor.antibiotic.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * The purchase request for one product. The checkout screen is opened through the registered
 * observer; observers get this request back with the response code.
 */
public class ProductListResult extends BillingRequest {
    final BillingService service;
    final String productId;
    final String itemType;
    final String devPayload;
    public ProductListResult(BillingService service, String productId, String itemType, String devPayload) {
        super(service, -1);
        this.service = service;
        this.productId = productId;
        this.itemType = itemType;
        this.devPayload = devPayload;
    }

    protected long doRequest() throws RemoteException {
        Bundle request = createRequestBundle("REQUEST_PURCHASE");
        request.putString("ITEM_ID", productId);
        if (itemType != null) {
            request.putString("ITEM_TYPE", itemType);
        }
        if (devPayload != null) {
            request.putString("DEVELOPER_PAYLOAD", devPayload);
        }
        Bundle response = service.marketService.a(request);
        logRequest("requestPurchase", response);
        PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
        if (pendingIntent == null) {
            // Refused at once: no response code follows later, so the observer is told now.
            onResponseCode(PurchaseError.fromOrdinal(response.getInt("RESPONSE_CODE",
                    PurchaseError.RESULT_ERROR.ordinal())));
            return BillingConstants.NO_REQUEST_ID;
        }
        BillingDispatcher.launchPendingIntent(pendingIntent, new Intent());
        long requestId = response.getLong("REQUEST_ID",
                BillingConstants.NO_REQUEST_ID);
        return requestId;
    }

    void onResponseCode(PurchaseError responseCode) {
        BillingDispatcher.dispatchProductResult(service, this, responseCode);
    }
}
