/*
 * Stand-in for the Heyzap SDK's check-in call, under the shortened name the project calls
 * (com.heyzap.sdk.p). That SDK is not on any package registry, so this class, written from the
 * project's calls alone, records each check-in message in memory so a test can see that it arrived.
 * No screen is shown and nothing is sent anywhere.
 */
package com.heyzap.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class p {
    /** At most this many check-ins are kept; older ones are dropped first. */
    public static final int MAX_CHECKINS = 100;

    /** Messages of the last check-ins, oldest first. */
    public static final List<String> checkins = new ArrayList<String>();

    private p() {
    }

    /** Check-in with a prefilled message. */
    public static void a(Context context, String message) {
        synchronized (checkins) {
            checkins.add(message);
            if (checkins.size() > MAX_CHECKINS) {
                checkins.remove(0);
            }
        }
    }
}
