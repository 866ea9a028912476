package com.melnetor.antibiotic.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Base for billing listeners. Purchase results reach subclasses on the handler passed to the
 * constructor.
 */
public abstract class BillingObserver {

	/**
	 * Must match Activity.startIntentSender(IntentSender, Intent, int, int, int);
	 * startPendingIntent fills invokeArgs in this order.
	 */
	private static final Class[] startSenderParamTypes = { IntentSender.class,
			Intent.class, int.class, int.class, int.class };
	private final Activity activity;
	private final Handler handler;
	// Reused argument array for the reflective startIntentSender call
	private Object[] invokeArgs = new Object[5];

	private Method startIntentSenderMethod;

	public BillingObserver(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		findStartIntentSender();
	}

	public abstract void onPurchaseFinished(PurchaseState state, String sku,
			int purchaseStatus, long time, String payload);

	public abstract void onProductResult(ProductListResult result,
			PurchaseError error);

	public abstract void onHistoryResult(HistoryResult result,
			PurchaseError error);

	public abstract void onSdkStatus(boolean success, String error);

	/**
	 * Leaves startIntentSenderMethod null when the lookup fails, which makes startPendingIntent
	 * use PendingIntent.send instead.
	 */
	private void findStartIntentSender() {
		try {
			// Look up startIntentSender dynamically; it may not be available.
			startIntentSenderMethod = activity.getClass().getMethod(
					"startIntentSender", startSenderParamTypes);
		} catch (SecurityException e) {
			startIntentSenderMethod = null;
		} catch (NoSuchMethodException e) {
			// If we can't startIntentSender, fall back to PendingIntent.send
			startIntentSenderMethod = null;
		}
	}
	
	/**
	 * Run the pending intent from the observer's activity.
	 * 
	 * @param pendingIntent
	 *            The PendingIntent to start.
	 * @param intent
	 *            A fill-in Intent to apply to the pending intent.
	 */
	void startPendingIntent(PendingIntent pendingIntent, Intent intent) {
		// Failures on either path are only logged; the caller gets no error and no purchase
		// callback.
		if (startIntentSenderMethod != null) {
			// Start through Activity.startIntentSender found by reflection.
			try {
				invokeArgs[0] = pendingIntent.getIntentSender();
				invokeArgs[1] = intent;
				// Zero flagsMask, flagsValues and extraFlags, so no intent flags are changed.
				invokeArgs[2] = 0;
				invokeArgs[3] = 0;
				invokeArgs[4] = 0;
				startIntentSenderMethod.invoke(activity, invokeArgs);
			} catch (Exception e) {
				Log.e("PurchaseObserver", "error starting activity", e);
			}
		} else {
			try {
				pendingIntent.send(activity, 0, intent);
			} catch (PendingIntent.CanceledException e) {
				Log.e("PurchaseObserver", "error starting activity", e);
			}
		}
	}
	
	/**
	 * Posting runs onPurchaseFinished on the handler's thread, not on the thread that recorded the
	 * purchase.
	 */
	void postPurchaseFinished(PurchaseState state, String sku,
			int purchaseStatus, long time, String payload) {
		handler.post(new ObserverCallback(this, state, sku,
				purchaseStatus, time, payload));
	}
}
