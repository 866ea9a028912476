package com.melnetor.antibiotic;

import android.app.Activity;
import android.os.Handler;

import com.melnetor.antibiotic.billing.BillingObserver;
import com.melnetor.antibiotic.billing.HistoryResult;
import com.melnetor.antibiotic.billing.ProductListResult;
import com.melnetor.antibiotic.billing.PurchaseError;
import com.melnetor.antibiotic.billing.PurchaseState;

/**
 * Billing observer for the level selection screen. A finished purchase shows its status and then
 * redraws the level buttons, and product and history results redraw them too, whatever error they
 * carry, so the lock state follows the latest billing answer.
 */
class SelectLevelPurchaseCallback extends BillingObserver {
	private boolean ready;
	final SelectLevelActivity activity;

	public SelectLevelPurchaseCallback(SelectLevelActivity activity, Activity _a, Handler _h) {
		super(_a, _h);
		this.activity = activity;
	}
	@Override
	public void onPurchaseFinished(PurchaseState purchaseState,
			String signedData, int length, long nonce, String signature) {
		MyApplication.showGooglePurchaseStatus(activity, purchaseState);
		activity.refreshLevelButtons();
	}

	@Override
	public void onProductResult(ProductListResult result, PurchaseError error) {
		activity.refreshLevelButtons();
	}

	@Override
	public void onHistoryResult(HistoryResult result, PurchaseError error) {
		activity.refreshLevelButtons();
	}
	@Override
	public void onSdkStatus(boolean isReady, String version) {
		// Set on any status report, whatever isReady says.
		ready = true;
	}

};
