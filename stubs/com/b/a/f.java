/*
 * Stand-in for the analytics SDK the game reports sessions and level events to, under the
 * shortened names the project calls (com.b.a.f). That SDK is not on any package registry, so this
 * class, written from the project's calls alone, records the calls in memory so a test can see that
 * an event arrived. Nothing is sent anywhere.
 */
package com.b.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class f {
    /** At most this many calls are kept; older ones are dropped first. */
    public static final int MAX_EVENTS = 100;

    /**
     * The last calls, oldest first: "startSession" and "endSession" for the session calls, the
     * event name for the event calls.
     */
    public static final List<String> events = new ArrayList<String>();

    /** Parameters of the last event logged with parameters. */
    public static Map<String, String> lastParameters;

    private f() {
    }

    /** Session start, with the analytics key. */
    public static void a(Context context, String apiKey) {
        record("startSession");
    }

    /** Session end. */
    public static void a(Context context) {
        record("endSession");
    }

    public static void b(String event) {
        record(event);
    }

    public static void a(String event, Map<String, String> parameters) {
        synchronized (events) {
            lastParameters = new HashMap<String, String>(parameters);
        }
        record(event);
    }

    private static void record(String entry) {
        synchronized (events) {
            events.add(entry);
            if (events.size() > MAX_EVENTS) {
                events.remove(0);
            }
        }
    }
}
