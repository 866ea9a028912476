/*
 * doRequest sends a RESTORE_TRANSACTIONS bundle with a fresh nonce and returns the reply's request
 * id, under which isReady keeps this request. When the asynchronous response code arrives,
 * onResponseCode passes it, together with this request, to
 * BillingDispatcher.dispatchHistoryResult.
 */
package com.melnetor.antibiotic.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * The restore request. The restored purchases arrive later as purchase state changes; observers get
 * only the response code.
 */
public class HistoryResult extends BillingRequest {
    final BillingService service;
    public HistoryResult(BillingService service) {
        super(service, -1);
        this.service = service;
    }

    protected long doRequest() throws RemoteException {
        Bundle request = createRequestBundle("RESTORE_TRANSACTIONS");
        // generateNonce also records the nonce in SignedDataParser, which accepts it only once,
        // when the restored signed data comes back.
        request.putLong("NONCE", SignedDataParser.generateNonce());
        Bundle response = service.marketService.a(request);
        logRequest("restoreTransactions", response);
        long requestId = response.getLong("REQUEST_ID",
                BillingConstants.NO_REQUEST_ID);
        return requestId;
    }

    void onResponseCode(PurchaseError responseCode) {
        BillingDispatcher.dispatchHistoryResult(service, this, responseCode);
    }
}
