package com.melnetor.antibiotic;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here: Android is Robolectric. Launches the launcher activity as Android does
 * (with MyApplication) and prints what its screen holds.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void launcherShowsMainMenu() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        StringBuilder screen = new StringBuilder();
        print(main.getWindow().getDecorView(), screen);
        System.out.println("MainActivity on screen:\n" + screen);
        assertTrue(screen.toString(), screen.indexOf("Button \"Arcade\"") >= 0);
    }

    private static void print(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            out.append("  ").append(v.getClass().getSimpleName()).append(" \"")
                    .append(((TextView) v).getText()).append("\"\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), out);
        }
    }
}
