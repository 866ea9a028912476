/*
 * Asks the billing service for the purchase details behind the given notification ids. doRequest
 * builds a GET_PURCHASE_INFORMATION bundle with a fresh nonce and the ids, then sends it through
 * the bound service. It logs the reply and returns its request id to BillingRequest.isReady.
 */
package com.melnetor.antibiotic.billing;

import android.os.Bundle;
import android.os.RemoteException;

class GetPurchaseInfoRequest extends BillingRequest {
    public GetPurchaseInfoRequest(BillingService service, int startId, String notifyIds[]) {
        super(service, startId);
        this.service = service;
        this.notifyIds = notifyIds;
    }
    final BillingService service;
    final String notifyIds[];
    protected long doRequest() throws RemoteException {
        Bundle request = createRequestBundle("GET_PURCHASE_INFORMATION");
        // The signed purchase data must carry this nonce back, or SignedDataParser rejects it.
        request.putLong("NONCE", SignedDataParser.generateNonce());
        request.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle response = service.marketService.a(request);
        logRequest("getPurchaseInformation", response);
        // NO_REQUEST_ID when the reply carries none, in which case isReady registers no callback
        // for this request.
        long requestId = response.getLong("REQUEST_ID",
                BillingConstants.NO_REQUEST_ID);
        return requestId;
    }
}
