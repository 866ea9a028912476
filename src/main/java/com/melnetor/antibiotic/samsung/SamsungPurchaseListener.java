/*
 * Listens for Samsung Plasma in-app purchase callbacks and treats a result of 0 as success. Three
 * of the four callbacks only pass a nonzero result to MyApplication.showPlasmaStatus. The receipt
 * callback also stores a successful purchase as PURCHASED in PurchaseDatabase and then shows a
 * success toast.
 */
package com.melnetor.antibiotic.samsung;

import android.content.Context;

import com.samsungapps.plasma.ad;
import com.samsungapps.plasma.aj;
import com.samsungapps.plasma.ak;
import com.melnetor.antibiotic.MyApplication;
import com.melnetor.antibiotic.billing.PurchaseDatabase;
import com.melnetor.antibiotic.billing.PurchaseState;
import com.melnetor.antibiotic.full.R;

import java.util.ArrayList;

public class SamsungPurchaseListener implements ad {
	private Context context;
	
	public SamsungPurchaseListener(Context context) {
		this.context = context;
	}
	
	@Override
	public void a(int code, int result, aj itemDatas) {
		if (result != 0) {
			MyApplication.showPlasmaStatus(context, result);			
		}
	}

	@Override
	public void a(int code, int result, ak receiptData) {
		PurchaseDatabase mPurchaseDatabase;
		
		if (result == 0) {
			mPurchaseDatabase = new PurchaseDatabase(context);

    		// Unlike the Amazon observer, the purchase time comes from the receipt's getTime()
    		// value rather than the current clock, and two separate receipt values fill the token
    		// and SKU positions.
    		mPurchaseDatabase.insertPurchase(receiptData.f(), receiptData.a(),
    				PurchaseState.PURCHASED, receiptData.g().getTime(), null);
    		
    		mPurchaseDatabase.close2();
    		
    		MyApplication.showToast(context, context.getString(R.string.PLASMA_PURCHASE_SUCCESS));
		}
		else {
			MyApplication.showPlasmaStatus(context, result);			
		}
	}

	@Override
	public void a(int code, int result, ArrayList purchaseData) {
		if (result != 0) {
			MyApplication.showPlasmaStatus(context, result);			
		}
	}

	@Override
	public void b(int code, int result, ArrayList purchaseData) {
		if (result != 0) {
			MyApplication.showPlasmaStatus(context, result);			
		}
	}

}
