/*
 * Carries one purchase result from BillingObserver.postPurchaseFinished onto the observer's
 * Handler. onPurchaseFinished then runs on the handler's thread with the values captured at
 * posting time.
 */
package com.melnetor.antibiotic.billing;

final class ObserverCallback implements Runnable {
	final BillingObserver owner;
	final PurchaseState state;
	final String sku;
	final int resultCode;
	final long time;
	final String extra;

	ObserverCallback(BillingObserver owner, PurchaseState state, String sku,
			int resultCode, long time, String extra) {
		this.owner = owner;
		this.state = state;
		this.sku = sku;
		this.resultCode = resultCode;
		this.time = time;
		this.extra = extra;
	}
	
	@Override
	public void run() {
		owner.onPurchaseFinished(state, sku, resultCode, time, extra);
	}
}
