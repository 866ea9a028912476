package com.melnetor.antibiotic;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.melnetor.antibiotic.full.R;

/**
 * Full-screen translucent dialog that shows one line of text in the application's typeface; it
 * cannot be cancelled and reports every key as unhandled.
 */
public class ToastDialog extends Dialog {
	private TextView messageView;

	public ToastDialog(Activity activity) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		// The cast requires the activity's application object to be a MyApplication.
		MyApplication application = (MyApplication) activity.getApplication();
		setCancelable(false);
		setContentView(R.layout.dialog_toast);
		messageView = (TextView) findViewById(R.id.toast_line);
		messageView.setTypeface(application.getTypeface());
	}

	public void setMessage(String text) {
		messageView.setText(text);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
