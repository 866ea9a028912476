/*
 * Receives Amazon in-app purchasing callbacks and writes purchase results into the local
 * PurchaseDatabase. A successful purchase response is recorded as PURCHASED. It then shows a
 * success toast and finishes any waiting activity. Any other status is handed to MyApplication for
 * display. A successful purchase-updates response records each revoked SKU as REFUNDED and
 * qualifying receipts as PURCHASED, using one database instance that is closed after both loops.
 * The user-id, item-data and SDK-availability callbacks do nothing.
 */
package com.melnetor.antibiotic.amazon;

import android.app.Activity;
import android.content.Context;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;
import com.melnetor.antibiotic.MyApplication;
import com.melnetor.antibiotic.billing.PurchaseDatabase;
import com.melnetor.antibiotic.billing.PurchaseState;
import com.melnetor.antibiotic.full.R;

import java.util.Set;

public class AmazonPurchaseObserver extends BasePurchasingObserver {
    
	/**
	 * Activity to finish once a purchase succeeds. Because it is static, whichever caller set it
	 * last is the one finished. It is cleared right after, so each setting is finished at most
	 * once.
	 */
	public static Activity pendingActivity;
	private Context context;

    public AmazonPurchaseObserver(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
    	
    }

    @Override
    public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
    	
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
    	PurchaseDatabase mPurchaseDatabase;
    	Receipt mReceipt;
    	
    	// Only a SUCCESSFUL status can reach the database; every other status goes to the else
    	// branch.
    	if (purchaseResponse.getPurchaseRequestStatus().equals(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL)) {
    		mReceipt = purchaseResponse.getReceipt();
    		
    		if ("".equals(mReceipt.getSku())) {
	    		mPurchaseDatabase = new PurchaseDatabase(context);

	    		// The SKU fills both the token and SKU positions, and the recorded time is when
	    		// this callback runs, not a time taken from the receipt.
	    		mPurchaseDatabase.insertPurchase(mReceipt.getSku(), mReceipt.getSku(),
	    				PurchaseState.PURCHASED, System.currentTimeMillis(), null);
	    		
	    		mPurchaseDatabase.close2();
	    		
	    		MyApplication.showToast(context, context.getString(R.string.PLASMA_PURCHASE_SUCCESS));
				
				if (pendingActivity != null) {
					pendingActivity.finish();	
					pendingActivity = null;
				}
    		}
    	}
    	else {
			MyApplication.showAmazonPurchaseStatus(context, purchaseResponse.getPurchaseRequestStatus());	
    	}
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
    	PurchaseDatabase mPurchaseDatabase;
    	Set<String> revokedSkus;
    	Set<Receipt> mReceipts;
    	
        if (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus().equals(PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL)) {
        	
        	mPurchaseDatabase = new PurchaseDatabase(context);
        	
        	revokedSkus = purchaseUpdatesResponse.getRevokedSkus();
        	
        	// A null revoked set is skipped, so only the receipt loop runs.
        	if (revokedSkus != null) {
	        	for (String sku : revokedSkus) {
	        		// Purchases are keyed by their SKU, so the REFUNDED record replaces the purchase.
	        		mPurchaseDatabase.insertPurchase(sku, sku,
	        				PurchaseState.REFUNDED, System.currentTimeMillis(), null);
	        	}
        	}
        	
        	mReceipts = purchaseUpdatesResponse.getReceipts();

    		for (Receipt receipt : mReceipts) {
    			if ("".equals(receipt.getSku())) {
	        		mPurchaseDatabase.insertPurchase(receipt.getSku(), receipt.getSku(),
	        				PurchaseState.PURCHASED, System.currentTimeMillis(), null);
	        		
		    		MyApplication.showToast(context, context.getString(R.string.PLASMA_PURCHASE_SUCCESS));
    			}
    		}
    		
    		// The database is opened and closed only on the SUCCESSFUL path; a failed updates
    		// request touches no database and shows nothing.
    		mPurchaseDatabase.close2();
        }
    }

    @Override
    public void onSdkAvailable(final boolean isSandboxMode) {
    	
    }
}
