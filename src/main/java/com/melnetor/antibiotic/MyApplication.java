package com.melnetor.antibiotic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.melnetor.antibiotic.amazon.AmazonPurchaseObserver;
import com.melnetor.antibiotic.billing.PurchaseDatabase;
import com.melnetor.antibiotic.billing.PurchaseState;
import com.melnetor.antibiotic.full.R;

/**
 * Holds the one Typeface that all Android widgets share, and shows the store status toasts.
 */
public class MyApplication extends Application {
	private Typeface typeface;

	@Override
	public void onCreate() {
		super.onCreate();

		// Purchase results reach the observer only once it is registered with the store.
		if (StoreFlavor.isAmazonStore()) {
			com.amazon.inapp.purchasing.PurchasingManager.registerObserver(new AmazonPurchaseObserver(this));
		}
	}

	/**
	 * Created on the first call and shared from then on.
	 */
	public Typeface getTypeface() {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(getAssets(), "data/RobinGraffitiFilledin.ttf");
		}
		return typeface;
	}

	/**
	 * Called from BaseActivity.onCreate for the Samsung flavor only. Besides logging the display,
	 * it hands the purchase restore listener to a plasma helper of this activity.
	 */
	public void logDisplaySize(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Log.d("MyApplication", "display " + metrics.widthPixels + "x" + metrics.heightPixels
				+ " density " + metrics.density);

		com.samsungapps.plasma.ac iapHelper = new com.samsungapps.plasma.ac("YOUR_ITEM_GROUP_ID", activity);
		iapHelper.setPurchaseListener(new PurchaseRestoreListener(this, activity,
				new PurchaseDatabase(activity)));
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showGooglePurchaseStatus(Context context, PurchaseState purchaseState) {
		switch (purchaseState) {
		case PURCHASED: {
			showToast(context, context.getString(R.string.GOOGLE_INAPP_PURCHASED));
			break;
		}
		case CANCELED: {
			showToast(context, context.getString(R.string.GOOGLE_INAPP_CANCELED));
			break;
		}
		case REFUNDED: {
			showToast(context, context.getString(R.string.GOOGLE_INAPP_REFUNDED));
			break;
		}
		}
	}

	/**
	 * The callers pass only nonzero result codes, which are shown with the code.
	 */
	public static void showPlasmaStatus(Context context, int resultCode) {
		showToast(context, context.getString(R.string.PLASMA_PURCHASE_FAILED, resultCode));
	}

	/**
	 * The caller passes only statuses other than SUCCESSFUL, which are shown by name.
	 */
	public static void showAmazonPurchaseStatus(Context context,
			PurchaseResponse.PurchaseRequestStatus status) {
		showToast(context, context.getString(R.string.AMAZON_PURCHASE_FAILED, status.toString()));
	}
}
