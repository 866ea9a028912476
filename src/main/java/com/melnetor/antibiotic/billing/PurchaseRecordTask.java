/*
 * Runnable, run on its own thread by BillingDispatcher.recordPurchase, that inserts one purchase
 * and closes the database. It then hands the insert's result code to the registered observer for
 * posting to its Handler.
 */
package com.melnetor.antibiotic.billing;

import android.content.Context;

final class PurchaseRecordTask implements Runnable {
	final Context context;
	final String token;
	final String sku;
	final PurchaseState state;
	final long time;
	final String extra;

	PurchaseRecordTask(Context context, String token, String sku,
			PurchaseState state, long time, String extra) {
		this.context = context;
		this.token = token;
		this.sku = sku;
		this.state = state;
		this.time = time;
		this.extra = extra;
	}

	@Override
	public void run() {
		PurchaseDatabase mPurchaseDatabase = new PurchaseDatabase(context);
		
		int resultCode = mPurchaseDatabase
				.insertPurchase(token, sku, state, time, extra);
		
		mPurchaseDatabase.close2();
		
		// Shares the class monitor with setObserver and clearObserver, so the observer cannot be
		// swapped mid-call; with none registered the result is stored but never reported.
		synchronized (BillingDispatcher.class) {
			if (BillingDispatcher.observer != null) {
				BillingDispatcher.observer.postPurchaseFinished(state, sku,
						resultCode, time, extra);
			}
		}
	}
}
