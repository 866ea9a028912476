/*
 * Upgrade screen with an upgrade button and a back button. On Google builds a purchase callback
 * with a main-thread Handler is registered with BillingDispatcher in onStart and cleared in
 * onStop; onStop also clears AmazonPurchaseObserver.pendingActivity on every build.
 */
package com.melnetor.antibiotic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.melnetor.antibiotic.amazon.AmazonPurchaseObserver;
import com.melnetor.antibiotic.billing.BillingDispatcher;
import com.melnetor.antibiotic.full.R;

public class UpgradeActivity extends BaseActivity {

	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, UpgradeActivity.class);
		context.startActivity(intent);

	}

	private UpgradePurchaseCallback observer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the shared app field from the Application object before the typeface lookup below
		// uses it.
		app = (MyApplication) this.getApplication();

		this.setContentView(R.layout.upgrade);

		TextView tv = (TextView) findViewById(R.id.upgrade_text);
		tv.setTypeface(app.getTypeface());

		bindButton(R.id.upgrade_upgrade, new UpgradeClickListener(this));

		bindButton(R.id.upgrade_back, new UpgradeCloseListener(this));
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (StoreFlavor.isGoogleStore()) {
			this.observer = new UpgradePurchaseCallback(this, this,
					new Handler());
			BillingDispatcher.setObserver(this.observer);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (StoreFlavor.isGoogleStore()) {
			BillingDispatcher.clearObserver(this.observer);
		}

		AmazonPurchaseObserver.pendingActivity = null;
	}
}
