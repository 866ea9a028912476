package com.melnetor.antibiotic;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.melnetor.antibiotic.amazon.AmazonPurchaseObserver;
import com.melnetor.antibiotic.billing.BillingService;
import com.melnetor.antibiotic.full.R;

/**
 * Starts the upgrade purchase through the first store flavor check that passes, tried in a fixed
 * order, and falls back to a market page view when none does.
 */
final class UpgradeClickListener implements View.OnClickListener {
	final UpgradeActivity activity;

	UpgradeClickListener(UpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (StoreFlavor.isGoogleStore()) {
			BillingService billingService = new BillingService();
			billingService.attachContext(activity);

			// A false return means the request was not sent; the user sees an error toast and the
			// upgrade screen closes.
			if (!billingService.requestPurchase("", "inapp", null)) {
				MyApplication.showToast(activity, activity.getString(R.string.GOOGLE_INAPP_UNSPECIFIED_ERROR));
				activity.finish();
			}
		} else if (StoreFlavor.isSamsungStore()) {
			activity.initIap();

			activity.iapHelper.setPurchaseListener(new UpgradePlasmaCallback(this, activity));

			// The shared static counter is bumped before use, so each request carries a new id.
			RequestCounter.requestId++;
			// Unlike the first branch, a failed request here shows a toast but leaves the screen
			// open.
			if (!activity.iapHelper.requestPurchase(RequestCounter.requestId, "")) {
				MyApplication.showToast(activity, activity.getString(R.string.PLASMA_UNSPECIFIED_ERROR));
			}
		} else if (StoreFlavor.isAmazonStore()) {
			// Set in a static field before the request starts, so it is already in place when the
			// purchase begins.
			AmazonPurchaseObserver.pendingActivity = activity;
			PurchasingManager.initiatePurchaseRequest("");
		} else {
			// If opening the page throws, for example because no app handles the market URI, the
			// trace is printed and the screen stays open.
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=YOUR_APP_ID"));
				activity.startActivity(i);
				activity.finish();
				activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
