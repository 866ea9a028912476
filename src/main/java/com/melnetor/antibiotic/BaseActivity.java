/*
 * Base class for the app's activities. On creation it applies a fade transition, caches the
 * application object in app and, for one store flavor, logs the display size. Subclasses look up
 * buttons with findButton or bindButton, which style each button with the application's typeface,
 * so they work only after onCreate has set app. Analytics calls are paired in onStart and onStop.
 */
package com.melnetor.antibiotic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melnetor.antibiotic.full.R;

public abstract class BaseActivity extends Activity {
    protected static int launchCount = 0;

    protected MyApplication app;
    /**
     * Casts the view to Button and applies the shared typeface; it dereferences app, so call it no
     * earlier than onCreate.
     */
    protected Button findButton(int label) {
        Button b = (Button) findViewById(label);
        b.setTypeface(this.app.getTypeface());
        return b;
    }
    protected Button bindButton(int label, View.OnClickListener handler) {
        Button b = findButton(label);
        b.setOnClickListener(handler);
        return b;
    }
    protected com.samsungapps.plasma.ac iapHelper;
    /**
     * Creates the in-app purchase helper for this activity; iapHelper stays null until this runs.
     */
    public void initIap() {
        this.iapHelper = new com.samsungapps.plasma.ac("YOUR_ITEM_GROUP_ID", this);
        this.iapHelper.a(true);
        this.iapHelper.a(0);
    }

    protected void onReady() {

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The same fade pair is used on creation and on back, so entering and leaving an activity
        // look alike.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        app = (MyApplication) getApplication();
        if(StoreFlavor.isSamsungStore()) {
            app.logDisplaySize(this);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onStart() {
        super.onStart();
        com.b.a.f.a(this, "YOUR_ANALYTICS_KEY");
    }
    @Override
    protected void onStop() {
        com.b.a.f.a(this);
        super.onStop();
    }


}
