package com.melnetor.antibiotic;

import android.content.Context;

import com.melnetor.antibiotic.samsung.SamsungPurchaseListener;

/**
 * Purchase listener for the upgrade screen that runs the inherited result handling first and then
 * closes the screen that started the purchase.
 */
final class UpgradePlasmaCallback extends SamsungPurchaseListener {
	final UpgradeClickListener clickListener;
	UpgradePlasmaCallback(UpgradeClickListener clickListener, Context context) {
		super(context);
		this.clickListener = clickListener;
	}

	@Override
	public void a(int requestId, int resultCode,
			com.samsungapps.plasma.ak result) {
		super.a(requestId, resultCode, result);
		clickListener.activity.finish();
	}
}
