/*
 * Static hub that routes billing events to a single registered BillingObserver and records
 * purchases off the calling thread. Each dispatch method forwards to the observer if one is set,
 * and otherwise drops the event. recordPurchase starts a thread running PurchaseRecordTask, which
 * stores the purchase and then reports back through the observer.
 */
package com.melnetor.antibiotic.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class BillingDispatcher {
	static BillingObserver observer;
	
	public static void launchPendingIntent(PendingIntent pendingIntent, Intent intent) {
		if (observer != null) {
			observer.startPendingIntent(pendingIntent, intent);
		}
	}

	public static void recordPurchase(Context context, PurchaseState state,
			String sku, String token, long time, String payload) {
		new Thread(new PurchaseRecordTask(context, token, sku, state, time,
				payload)).start();
	}

	public static void dispatchProductResult(Context context,
			ProductListResult result, PurchaseError error) {
		if (observer != null) {
			observer.onProductResult(result, error);
		}
	}

	public static void dispatchHistoryResult(Context context,
			HistoryResult result, PurchaseError error) {
		if (observer != null) {
			observer.onHistoryResult(result, error);
		}
	}

	public static synchronized void setObserver(BillingObserver o) {
		observer = o;
	}

	public static void dispatchSdkStatus(boolean success, String error) {
		if (observer != null) {
			observer.onSdkStatus(success, error);
		}
	}

	/**
	 * Clears only when the caller is still the registered observer, so a stale observer
	 * unregistering late cannot remove a newer one.
	 */
	public static synchronized void clearObserver(BillingObserver o) {
		if (observer == o) {
			observer = null;
		}
	}
}
