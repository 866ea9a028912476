package com.melnetor.antibiotic.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * Base of every request to the market billing service. A request runs at once when the service is
 * bound; otherwise it waits in BillingService.pendingRequests until the service connects.
 */
abstract class BillingRequest {
    private final BillingService service;
    private final int startId;

    public BillingRequest(BillingService service, int startId) {
        this.service = service;
        this.startId = startId;
    }

    int getStartId() {
        return startId;
    }

    /**
     * Returns false only when the request could not run and the service could not be bound.
     */
    boolean execute() {
        if (isReady()) {
            return true;
        }
        // Queued before binding, so the request is there when onServiceConnected runs the queue.
        BillingService.pendingRequests.add(this);
        if (service.bindMarketService()) {
            return true;
        }
        BillingService.pendingRequests.remove(this);
        return false;
    }

    /**
     * Runs the request if the market service is bound. An id returned by doRequest is kept in
     * BillingService.callbacksById, so the asynchronous response code reaches onResponseCode.
     */
    boolean isReady() {
        if (BillingService.marketService == null) {
            return false;
        }
        try {
            long requestId = doRequest();
            if (requestId != BillingConstants.NO_REQUEST_ID) {
                BillingService.callbacksById.put(Long.valueOf(requestId), this);
            }
            return true;
        } catch (RemoteException e) {
            Log.w("BillingService", "remote billing service crashed", e);
            // Cleared so the request stays queued and the service is bound again.
            BillingService.marketService = null;
            return false;
        }
    }

    void onResponseCode(PurchaseError responseCode) {

    }

    protected Bundle createRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 2);
        request.putString("PACKAGE_NAME", service.getPackageName());
        return request;
    }

    protected void logRequest(String method, Bundle response) {
        PurchaseError responseCode = PurchaseError.fromOrdinal(response.getInt("RESPONSE_CODE",
                PurchaseError.RESULT_ERROR.ordinal()));
        Log.i("BillingService", method + " received " + responseCode);
    }

    protected abstract long doRequest() throws RemoteException;
}
