/*
 * Handles two message codes for the loading dialog: 7 closes any open dialog and shows a fresh
 * loading one, 4 just closes it; other codes are ignored.
 */
package com.melnetor.antibiotic;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.melnetor.antibiotic.full.R;

public class LoadingDialogHandler extends Handler {
	private Activity activity;

	public LoadingDialogHandler(Activity activity) {
		super();
		this.activity = activity;
	}

	ToastDialog dialog;

	public void dismissDialog() {
		try {
			if (this.dialog != null) {
				this.dialog.dismiss();
				// Cleared after dismissing so a repeated call does nothing; errors from dismiss
				// are printed and swallowed.
				this.dialog = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 7: {
			this.dismissDialog();
			GameActivity.showLoadingDialog(activity, this,
					activity.getString(R.string.label_loading));
			break;
		}
		case 4: {
			this.dismissDialog();
			break;
		}

		}
	}

}
