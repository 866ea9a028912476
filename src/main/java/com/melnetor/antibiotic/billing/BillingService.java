/*
 * Background service that passes billing commands to the market's billing service and handles what
 * that service sends back. handleCommand dispatches on the intent action. The confirm and
 * get-purchase-information actions create requests, a purchase-state change parses the signed
 * data, records each purchase and confirms its notification ids, and a response code goes to the
 * request registered under its id. Once onServiceConnected fires, the remote interface is kept in
 * the static marketService and pendingRequests is drained.
 */
package com.melnetor.antibiotic.billing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class BillingService extends Service implements ServiceConnection {

    /**
     * Static and shared by all requests, which read it directly; it is null before connection and
     * after a disconnect.
     */
    static com.a.a.a.a marketService;
    /**
     * Requests waiting at the head of the queue until runPendingRequests finds them ready.
     */
    static LinkedList pendingRequests = new LinkedList();
    /**
     * Maps a request id (a Long) to the BillingRequest that should receive its response code.
     */
    static HashMap callbacksById = new HashMap();
    /**
     * A null parse result ends handling quietly. Every parsed purchase is recorded, but only those
     * with a non-null token are confirmed, and no confirmation is sent when there are none.
     */
    private void handlePurchaseStateChanged(int startId, String signedData, String signature) {
        ArrayList purchases = SignedDataParser.parse(signedData, signature);
        if (purchases == null)
        {
            return;
        }
        ArrayList notifyList = new ArrayList();
        Iterator it = purchases.iterator();
        do   {
            if (!it.hasNext())
            {
                break;
            }
            PurchaseRecord2 purchase = (PurchaseRecord2)it.next();
            if (purchase.token != null)
            {
                notifyList.add(purchase.token);
            }
            BillingDispatcher.recordPurchase(this, purchase.state, purchase.sku, purchase.receiptData, purchase.time, purchase.extra);
        } while (true);

        if (!notifyList.isEmpty())
        {
            String ids[] = new String[notifyList.size()];
            notifyList.toArray(ids);
            confirmNotifications(startId, ids);
        }
    }
    private void handleResponseCode(long requestId, PurchaseError responseCode){
        BillingRequest request = (BillingRequest)callbacksById.get(Long.valueOf(requestId));
        if(request != null){
            request.onResponseCode(responseCode);
        }
        // The entry is removed even when no request was registered, so each response code is
        // delivered at most once.
        callbacksById.remove(Long.valueOf(requestId));
    }

    private boolean confirmNotifications(int startId, String as[])
    {
        ConfirmNotifications confirmnotifications = new ConfirmNotifications(this, startId, as);
        return confirmnotifications.execute();
    }

    private boolean getPurchaseInformation(int startId, String notifId[]) {
        GetPurchaseInfoRequest getpurchaseinfo = new GetPurchaseInfoRequest(this, startId, notifId);
        return getpurchaseinfo.execute();
    }
    /**
     * Flag 1 is Context.BIND_AUTO_CREATE. Returns true only when binding succeeds, and logs both a
     * refused bind and a SecurityException before returning false.
     */
    final boolean bindMarketService()
    {
        boolean flag = true;
        try {
            Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
            if (bindService(intent, this, 1)) {
                return flag;
            }
            Log.e("BillingService", "Could not bind to service.");
        } catch (SecurityException securityexception) {
            Log.e("BillingService", "Security exception: " + securityexception);
        }
        return false;
    }

    /**
     * Removes requests from the head while isReady() returns true and remembers the largest start
     * id. For example, ready requests with ids 3 and 5 followed by an empty queue lead to
     * stopSelf(5); stopSelf is skipped if nothing was removed. The first request that is not ready
     * stops the loop, stays queued, and a bind is attempted.
     */
    private void runPendingRequests()
    {
        BillingRequest billingrequest;
        int maxStartId = -1;
        do{
            billingrequest = (BillingRequest)pendingRequests.peek();
            if (billingrequest == null){
                if (maxStartId >= 0)
                    stopSelf(maxStartId);
                return;
            }
            if(!billingrequest.isReady()){
                break;
            }
            pendingRequests.remove();
            if (maxStartId < billingrequest.getStartId()){
                maxStartId = billingrequest.getStartId();
            }
        } while(true);

        bindMarketService();
    }

    /**
     * Makes attachBaseContext available so a caller can set the base context directly.
     */
    public void attachContext(Context context){
        attachBaseContext(context);
    }

    public void handleCommand(Intent intent, int startId)
    {
        String action;
        if(intent == null)
        {
            return;
        }
        try {
            action = intent.getAction();
            // The actions are compared with equals against a fixed string, so a null action
            // matches none of them and does nothing.
            if(!"com.example.subscriptions.CONFIRM_NOTIFICATION".equals(action)){
                if("com.example.subscriptions.GET_PURCHASE_INFORMATION".equals(action)){
                    getPurchaseInformation(startId, (new String[]{intent.getStringExtra("notification_id")}));
                }else if("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)){
                    handlePurchaseStateChanged(startId, intent.getStringExtra("inapp_signed_data"), intent.getStringExtra("inapp_signature"));
                }else if("com.android.vending.billing.RESPONSE_CODE".equals(action)){
                    // A missing request_id becomes -1; a missing response_code defaults to the
                    // ordinal of RESULT_ERROR.
                    handleResponseCode((long)intent.getLongExtra("request_id", -1), PurchaseError.fromOrdinal(intent.getIntExtra("response_code", PurchaseError.RESULT_ERROR.ordinal())));
                }
            }else{
                confirmNotifications(startId, intent.getStringArrayExtra("notification_id"));
            }
        } catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Each public entry point builds one request and returns whatever its execute() returns.
     */
    public boolean restoreTransactions()
    {
        HistoryResult historyresult = new HistoryResult(this);
        return historyresult.execute();
    }

    /**
     * itemType may be null, in which case the ITEM_TYPE key is left out of the request.
     */
    public boolean checkBillingSupported(String itemType)
    {
        CheckBillingSupported checkbillingsupported = new CheckBillingSupported(this, itemType);
        boolean bool = checkbillingsupported.execute();
        return bool;
    }

    public boolean requestPurchase(String productId, String itemType, String devPayload)
    {
        ProductListResult productlistresult = new ProductListResult(this, productId, itemType, devPayload);
        return productlistresult.execute();
    }

    /**
     * Returning null means no client can bind to this service.
     */
    public IBinder onBind(Intent intent){
        return null;
    }

    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        marketService = com.a.a.a.b.a(ibinder);
        runPendingRequests();
    }

    public void onServiceDisconnected(ComponentName componentname)
    {
        Log.w("BillingService", "Billing service disconnected");
        marketService = null;
    }
    /**
     * Every start command goes through handleCommand with its start id.
     */
    public void onStart(Intent intent, int startId)
    {
        handleCommand(intent, startId);
    }
}
