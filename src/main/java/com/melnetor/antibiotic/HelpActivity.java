/*
 * start opens this activity with an explicit class intent; onCreate inflates R.layout.help and
 * then, through bindButton, hands the R.id.help_back button to a HelpCloseListener.
 */
package com.melnetor.antibiotic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melnetor.antibiotic.full.R;

/**
 * Help screen with a back button.
 */
public class HelpActivity extends BaseActivity {

	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, HelpActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.help);

		bindButton(R.id.help_back, new HelpCloseListener(this));
	}
}
