package com.melnetor.antibiotic;

import android.app.Activity;
import android.os.Handler;

import com.melnetor.antibiotic.billing.BillingObserver;
import com.melnetor.antibiotic.billing.HistoryResult;
import com.melnetor.antibiotic.billing.ProductListResult;
import com.melnetor.antibiotic.billing.PurchaseError;
import com.melnetor.antibiotic.billing.PurchaseState;

/**
 * Billing observer for the upgrade screen. A finished purchase shows its status and closes the
 * screen, and product or history results close it too, whatever error they carry.
 */
class UpgradePurchaseCallback extends BillingObserver {
	private boolean ready;
	final UpgradeActivity activity;

	public UpgradePurchaseCallback(UpgradeActivity activity, Activity _a, Handler _h) {
		super(_a, _h);
		this.activity = activity;
	}

	@Override
	public void onPurchaseFinished(PurchaseState purchaseState,
			String signedData, int brightness, long sound, String applause) {
		MyApplication.showGooglePurchaseStatus(activity, purchaseState);
		activity.finish();
	}

	@Override
	public void onProductResult(ProductListResult result, PurchaseError error) {
		activity.finish();
	}

	@Override
	public void onHistoryResult(HistoryResult result, PurchaseError error) {
		activity.finish();
	}

	@Override
	public void onSdkStatus(boolean isReady, String version) {
		// Set on any status report, whatever isReady says.
		ready = true;
	}

};
