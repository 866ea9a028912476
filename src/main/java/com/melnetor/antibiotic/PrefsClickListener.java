/*
 * Click handler that calls PrefsActivity.start with the stored main activity whenever the view is
 * clicked.
 */
package com.melnetor.antibiotic;

import android.view.View;

final class PrefsClickListener implements View.OnClickListener {

      final MainActivity activity;

      PrefsClickListener(MainActivity activity) {
        this.activity = activity;
      }

      @Override
      public void onClick(View v) {
        PrefsActivity.start(activity);
      }
    }
