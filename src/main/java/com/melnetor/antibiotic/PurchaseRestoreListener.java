/*
 * Records restored purchases in the local store. After the superclass handles callback b, each
 * entry of the supplied list is inserted into the PurchaseDatabase with state PURCHASED, taking
 * its fields from the entry's accessors.
 */
package com.melnetor.antibiotic;

import android.content.Context;

import com.melnetor.antibiotic.billing.PurchaseDatabase;
import com.melnetor.antibiotic.billing.PurchaseState;
import com.melnetor.antibiotic.samsung.SamsungPurchaseListener;

import java.util.ArrayList;

final class PurchaseRestoreListener extends SamsungPurchaseListener {
	final MyApplication application;
	final PurchaseDatabase store;

	PurchaseRestoreListener(MyApplication application, Context context,
			PurchaseDatabase store) {
		super(context);
		this.application = application;
		this.store = store;
	}

	@Override
	public void b(int i, int j, ArrayList arraylist) {
		super.b(i, j, arraylist);
		// Inserts happen only when j is 0; any other value skips them after the base call.
		if (j == 0) {
			 for (com.samsungapps.plasma.ak info : (ArrayList<com.samsungapps.plasma.ak>) arraylist) {
                   store.insertPurchase(info.f(), info.a(), PurchaseState.PURCHASED, info.g().getTime(), null);
               }
		}
	}
}
