/*
 * Billing request that confirms a set of notification ids with the market service, logs the
 * response and returns the request id the service assigns, or NO_REQUEST_ID when the response
 * carries none.
 */
package com.melnetor.antibiotic.billing;

import android.os.Bundle;
import android.os.RemoteException;

class ConfirmNotifications extends BillingRequest {
    public ConfirmNotifications(BillingService service, int startId, String notifyIds[]) {
        super(service, startId);
        this.service = service;
        this.notifyIds = notifyIds;
    }
    final BillingService service;
    /**
     * Passed through as given; from handleCommand this is null when the intent lacks the extra.
     */
    final String notifyIds[];
    protected long doRequest() throws RemoteException {
        Bundle request = createRequestBundle("CONFIRM_NOTIFICATIONS");
        request.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle response = service.marketService.a(request);
        logRequest("confirmNotifications", response);
        long requestId = response.getLong("REQUEST_ID",
                BillingConstants.NO_REQUEST_ID);
        return requestId;
    }
}
